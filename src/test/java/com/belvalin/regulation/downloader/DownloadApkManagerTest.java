/*
 * Tests DownloadApkManager against a MockWebServer whose dispatcher serves a fixed 50,000-byte
 * body. Plain GETs get the whole body, and ranged GETs get a 206 from the requested offset. The
 * failure and slow fields switch to a 404, a broken-off body, a chunked reply that ignores Range,
 * or a throttled body. Obs records the progress, the completion and the error reported for each
 * download. The helpers start a download by file name and read the written file from the manager's
 * download path.
 */
package com.belvalin.regulation.downloader;

import static com.belvalin.regulation.LawTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvalin.regulation.LawTestSupport;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadApkManagerTest {

    /**
     * Filled with seed 7 before every test, so each file written can be compared byte for byte.
     */
    private final byte[] body = new byte[50_000];
    /**
     * Range headers of ranged requests in arrival order; written on the server's thread and read
     * by the test.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the test thread sets these fields and the dispatcher thread reads them.
     */
    private volatile boolean slow;
    private volatile String failure; // "404", "cut" (the body breaks off) or "no range" (whole file, chunked)
    private final MockWebServer server = new MockWebServer();
    private DownloadApkManager manager;
    private String url;

    static class Obs extends DownLoadObserver {
        /**
         * -1 until the first progress report arrives.
         */
        long last = -1;
        boolean done;
        boolean shrank;
        Throwable error;

        @Override
        public void onNext(DownloadInfo info) {
            super.onNext(info);
            // Once any report goes below the one before it, shrank stays true.
            shrank |= info.getProgress() < last;
            last = info.getProgress();
        }

        @Override
        public void onComplete() {
            done = true;
        }

        @Override
        public void onError(Throwable e) {
            error = e;
        }
    }

    @Before
    public void setUp() throws Exception {
        // A process-wide singleton: its download dir would stay the first test's.
        LawTestSupport.clearStatic(DownloadApkManager.class, "INSTANCE");
        manager = DownloadApkManager.getInstance(RuntimeEnvironment.getApplication());
        new Random(7).nextBytes(body);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String range = request.getHeader("Range");
                // A chunked body has no Content-Length and ignores Range, so the whole file comes
                // back.
                if ("no range".equals(failure)) { // no length, Range ignored
                    return new MockResponse().setChunkedBody(new Buffer().write(body), 4096);
                }
                if (range == null) { // getContentLength's plain GET
                    return new MockResponse().setBody(new Buffer().write(body));
                }
                ranges.add(range);
                if ("404".equals(failure)) {
                    return new MockResponse().setResponseCode(404).setBody("not found");
                }
                // Example: "bytes=20000-50000" gives a start of 20000, so the last 30,000 bytes
                // are sent.
                int from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
                MockResponse part = new MockResponse().setResponseCode(206)
                        .setBody(new Buffer().write(body, from, body.length - from));
                if ("cut".equals(failure)) {
                    // The connection drops part of the way through the body.
                    part.setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
                }
                // At 1024 bytes per 100 ms, the 50,000 bytes take about five seconds, which leaves
                // time to cancel.
                return slow ? part.throttleBody(1024, 100, TimeUnit.MILLISECONDS) : part;
            }
        });
        url = server.url("/app.apk").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Obs start(String fileName) {
        Obs obs = new Obs();
        // setFileName returns the manager, so the call chains into download.
        manager.setFileName(fileName).download(url, obs);
        return obs;
    }

    private Obs download(String fileName) {
        Obs obs = start(fileName);
        // Waits for either completion or an error, then requires that no error was reported.
        await(() -> obs.done || obs.error != null);
        assertNull(obs.error);
        return obs;
    }

    private byte[] read(String name) throws Exception {
        // Files are looked up in the manager's download directory.
        return Files.readAllBytes(new File(manager.getDownloadPath(), name).toPath());
    }

    @Test
    public void downloadReportsProgressToTotalAndWritesFile() throws Exception {
        Obs obs = download("a.apk");
        assertEquals(body.length, obs.downloadInfo.getTotal());
        assertEquals(body.length, obs.last);
        // Progress never went down and ended at the total.
        assertFalse(obs.shrank);
        assertArrayEquals(body, read("a.apk"));
    }

    @Test
    public void partialFileResumesAndCompleteOneGoesToNextFreeName() throws Exception {
        // A 20,000-byte prefix of the body is already on disk.
        Files.write(new File(manager.getDownloadPath(), "a.apk").toPath(), Arrays.copyOf(body, 20_000));
        download("a.apk");
        // The download resumes from the size of the file already present.
        assertEquals("bytes=20000-50000", ranges.get(0));
        assertArrayEquals(body, read("a.apk"));

        // The file is now complete, so a full download from 0 goes to a(1).apk and leaves a.apk
        // unchanged.
        download("a.apk");
        assertEquals("bytes=0-50000", ranges.get(1));
        assertArrayEquals(body, read("a(1).apk"));
        assertArrayEquals(body, read("a.apk"));
    }

    @Test
    public void serverIgnoringRangeOfUnknownLengthRewritesThePartialFile() throws Exception {
        // The server ignores the resume range and sends the whole body, so the partial file must
        // be rewritten; appending would give 70,000 bytes.
        Files.write(new File(manager.getDownloadPath(), "a.apk").toPath(), Arrays.copyOf(body, 20_000));
        failure = "no range";
        download("a.apk");
        assertArrayEquals(body, read("a.apk"));
    }

    @Test
    public void failedDownloadsReportErrorsAndCanBeRetried() throws Exception {
        // A 404 reports an error and creates no file.
        failure = "404";
        Obs obs = start("a.apk");
        await(() -> obs.done || obs.error != null);
        assertNotNull(obs.error);
        assertFalse(new File(manager.getDownloadPath(), "a.apk").exists());

        // A body that breaks off also reports an error instead of completing.
        failure = "cut";
        Obs cut = start("a.apk");
        await(() -> cut.done || cut.error != null);
        assertNotNull(cut.error);

        // With the failures cleared, the same name downloads in full.
        failure = null;
        download("a.apk");
        assertArrayEquals(body, read("a.apk"));
    }

    @Test
    public void cancelStopsRunningDownload() throws Exception {
        slow = true;
        Obs obs = start("a.apk");
        // Waits until some bytes have arrived, so the cancel hits a running transfer.
        await(() -> obs.last > 0);
        // Cancelling by url ends the stream with an error, not a completion, and the partial file
        // stays shorter than the body.
        manager.cancel(url);
        await(() -> obs.error != null || obs.done);
        assertNotNull(obs.error);
        assertFalse(obs.done);
        assertTrue(read("a.apk").length < body.length);
    }
}
