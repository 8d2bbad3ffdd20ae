/*
 * Downloads a file over OkHttp into a local download directory, resumes from a partial file with
 * an HTTP Range request and reports progress through RxJava. A download call runs on the io
 * scheduler: a URL that already has a running call is dropped, the total length is probed with a
 * separate request, with apkSize as the fallback, and getRealFileName picks the local file and the
 * resume offset. DownloadSubscribe then streams the body to disk and emits the same DownloadInfo
 * after each chunk to the observer on the main thread. fileName and apkSize are fields of the
 * single shared instance, so callers set them through the fluent setters before each download.
 * downCalls links each URL to its running Call so that cancel can reach it.
 */
package com.belvalin.regulation.downloader;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载APK的入口
 */
public class DownloadApkManager {

    /**
     * compareAndSet lets getInstance create the instance once without a lock.
     */
    private static final AtomicReference<DownloadApkManager> INSTANCE = new AtomicReference<>();
    /**
     * Replaced on every getInstance call; getFilePath reads it during construction for the
     * internal-storage fallback.
     */
    private static Context context;

    /**
     * Key is the URL; an entry means a download of that URL is running, which is what the filter
     * in download checks.
     */
    private ConcurrentHashMap<String, Call> downCalls;//用于存放网络请求,下载线程和调用者都会改动

    private OkHttpClient mClient;//OKHttpClient;

    /**
     * Computed once in the constructor, before its body runs, so it needs context, which
     * getInstance sets first.
     */
    private String DOWNLOAD_FILE = getFilePath();

    private String fileName;

    private long apkSize = 0;

    /**
     * If another thread wins compareAndSet, the instance built here is discarded and the loop
     * returns the winner's instance.
     */
    public static DownloadApkManager getInstance(Context context) {
        DownloadApkManager.context = context;
        DownloadApkManager instance = null;
        for (; ; ) {
            instance = INSTANCE.get();
            if (instance != null) {
                return instance;
            }
            instance = new DownloadApkManager();
            if (INSTANCE.compareAndSet(null, instance)) {
                return instance;
            }
        }

    }


    private DownloadApkManager() {
        downCalls = new ConcurrentHashMap<>();

        SSLSocketFactory sslFactory = null;
        SSLContext sslContext = SSLContextUtil.getDefaultSSLContext();
        if (sslContext != null) {
            sslFactory = sslContext.getSocketFactory();
        }

        // Sends Accept-Encoding: identity on every request so OkHttp does not gzip the body
        // transparently; the bytes and Content-Length then match the file on disk, and the Range
        // offsets depend on that.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request originalRequest = chain.request();
                        Request.Builder builder = originalRequest.newBuilder()
                                .header("Accept-Encoding", "identity");
                        Request newRequest = builder.method(originalRequest.method(), originalRequest.body()).build();
                        return chain.proceed(newRequest);
                    }
                });

        // The custom socket factory is used only together with the system trust manager; otherwise
        // OkHttp keeps its defaults.
        if (sslFactory != null) {
            X509TrustManager trustManager = getSystemTrustManager();
            if (trustManager != null) {
                builder.sslSocketFactory(sslFactory, trustManager);
            }
        }
        builder.hostnameVerifier(SSLContextUtil.HOSTNAME_VERIFIER);
        mClient = builder.build();
    }

    /**
     * 获取系统默认的证书校验器
     */
    private static X509TrustManager getSystemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sets the base name that the next download starts from and that getFileLocalPath uses.
     */
    public DownloadApkManager setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public DownloadApkManager setApkSize(long apkSize) {
        this.apkSize = apkSize;
        return this;
    }

    /**
     * 获取文件的保存路径
     */
    private String getFilePath() {
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());//判断sd卡是否准备好
        boolean sdExists = Environment.getExternalStorageDirectory().exists();//判断SD是否存在
        String DOWNLOAD_FILE;
        if (sdCardExist && sdExists) {
            DOWNLOAD_FILE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/";
        } else {
            DOWNLOAD_FILE = context.getFilesDir().getAbsolutePath() + "/download/";
        }
        File fileDir = new File(DOWNLOAD_FILE);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return DOWNLOAD_FILE;
    }

    public void download(String url, DownLoadObserver observer) {
        // subscribeOn moves the whole chain, including the blocking length probe in
        // createDownInfo, onto the io scheduler wherever it sits; observeOn delivers events on the
        // main thread. A filtered-out URL produces only onComplete.
        Observable.just(url)
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String url) throws Exception {
                        return !downCalls.containsKey(url);//call为空才进行下载
                    }
                })
                .flatMap(new Function<String, ObservableSource<DownloadInfo>>() {
                    @Override
                    public ObservableSource<DownloadInfo> apply(String downLoadUrl) throws Exception {
                        return Observable.just(createDownInfo(downLoadUrl));//通过url创建downloadInfo
                    }
                })
                .flatMap(new Function<DownloadInfo, ObservableSource<DownloadInfo>>() {
                    @Override
                    public ObservableSource<DownloadInfo> apply(DownloadInfo downLoadInfo) {
                        return Observable.create(new DownloadSubscribe(downLoadInfo));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(observer);
    }

    /**
     * Cancelling makes the blocking execute or read inside DownloadSubscribe fail, which reaches
     * the observer as onError; the entry is removed even when no call is stored.
     */
    public void cancel(String url) {
        Call call = downCalls.get(url);
        if (call != null) {
            call.cancel();//取消
        }
        downCalls.remove(url);
    }


    /**
     * 创建DownInfo
     */
    private DownloadInfo createDownInfo(String url) {
        // getContentLength returns -1 for unknown, zero or failed lengths, so any non-positive
        // result falls back to apkSize.
        DownloadInfo downloadInfo = new DownloadInfo(url);
        long contentLength = getContentLength(url);//获得文件大小
        if (contentLength <= 0) {
            contentLength = apkSize;
        }
        downloadInfo.setTotal(contentLength);
        downloadInfo.setFileName(fileName);
        return getRealFileName(downloadInfo);
    }

    /**
     * 获取真正的文件名字 用于断点续传不至于出现两次下载的文件重名的问题
     */
    private DownloadInfo getRealFileName(DownloadInfo info) {
        // A file already at least as long as the total counts as finished, so a numbered name is
        // tried before the extension, e.g. "app.apk" complete at total 100 leads to "app(1).apk",
        // then "app(2).apk". The first shorter or missing file is chosen, and its length becomes
        // the resume offset.
        String fileName = info.getFileName();
        long downloadLength = 0, contentLength = info.getTotal();
        File file = new File(DOWNLOAD_FILE, fileName);
        if (file.exists()) {
            //找到了文件,代表已经下载过,则获取其长度
            downloadLength = file.length();
        }
        //之前下载过,需要重新来一个文件(总长度未知时无从比较,沿用原文件)
        int i = 1;
        // Without the positive-total check, an unknown total would let a missing file's length 0
        // satisfy the comparison forever.
        while (contentLength > 0 && downloadLength >= contentLength) {
            int dotIndex = fileName.lastIndexOf(".");
            String fileNameOther;
            if (dotIndex == -1) {
                fileNameOther = fileName + "(" + i + ")";
            } else {
                fileNameOther = fileName.substring(0, dotIndex)
                        + "(" + i + ")" + fileName.substring(dotIndex);
            }
            File newFile = new File(DOWNLOAD_FILE, fileNameOther);
            file = newFile;
            downloadLength = newFile.length();
            i++;
        }
        //设置改变过的文件名/大小
        info.setProgress(downloadLength);
        info.setFileName(file.getName());
        return info;
    }

    /**
     * Built from the caller-set fileName; any numbered name chosen by getRealFileName lives only
     * in the DownloadInfo.
     */
    public String getFileLocalPath() {
        return DOWNLOAD_FILE + fileName;
    }

    public String getDownloadPath() {
        return DOWNLOAD_FILE;
    }

    /**
     * 获取下载长度
     */
    private long getContentLength(String downloadUrl) {
        // A synchronous GET that reads only the Content-Length header and closes the body unread;
        // a non-2xx response or an IOException gives -1.
        Request request = new Request.Builder()
                .addHeader("Accept-Encoding", "identity")
                .url(downloadUrl)
                .build();
        try {
            Response response = mClient.newCall(request).execute();
            if (response.isSuccessful()) {
                long contentLength = response.body().contentLength();
                response.close();
                return contentLength == 0 ? -1 : contentLength;
            }
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Performs one blocking transfer when subscribed, on the io thread chosen in download.
     */
    private class DownloadSubscribe implements ObservableOnSubscribe<DownloadInfo> {
        private DownloadInfo downloadInfo;

        public DownloadSubscribe(DownloadInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
        }

        @Override
        public void subscribe(ObservableEmitter<DownloadInfo> e) throws Exception {
            String url = downloadInfo.getUrl();

            Log.e("DownloadApkManager",url);

            long downloadLength = downloadInfo.getProgress();//已经下载好的长度
            long contentLength = downloadInfo.getTotal();//文件的总长度

            //初始进度信息
            e.onNext(downloadInfo);

            // Requests from the saved offset to the total, e.g. progress 300 and total 1000 send
            // "bytes=300-1000".
            Request request = new Request.Builder()
                    .addHeader("RANGE", "bytes=" + downloadLength + "-" + contentLength)
                    .url(url)
                    .build();
            Call call = mClient.newCall(request);
            // Registered before execute so cancel can reach it; every exit path below removes it
            // so the URL can be downloaded again.
            downCalls.put(url, call);//把这个添加到call里,方便取消
            Response response;
            try {
                response = call.execute();
            } catch (IOException e1) {
                downCalls.remove(url);
                // An exception thrown from subscribe reaches the observer through onError.
                throw e1;
            }
            // An error status has no file in its body.
            if (!response.isSuccessful()) {
                downCalls.remove(url);
                response.close();
                e.onError(new IOException("HTTP " + response.code() + " for " + url));
                return;
            }
            // Only 206 answers the range; any other success is the whole file, written afresh.
            if (response.code() != 206) {
                downloadLength = 0;
                downloadInfo.setProgress(0);
            }


            File file = new File(DOWNLOAD_FILE, downloadInfo.getFileName());
            String endFileName = file.getName().substring(fileName.lastIndexOf(".") + 1);
            // An existing file with a tmp extension is deleted so the write starts from an empty
            // file.
            if ("tmp".equals(endFileName)) {
                if (file.exists()) {
                    file.delete();
                }
            }

            InputStream is = null;
            FileOutputStream fileOutputStream = null;
            try {
                is = response.body().byteStream();
                // Appends only when resuming; with an offset of 0, including after a non-206
                // reply, the file is truncated and written fresh.
                fileOutputStream = new FileOutputStream(file, downloadLength > 0);
                byte[] buffer = new byte[2048];//缓冲数组2kB
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, len);
                    // Progress counts the resumed bytes too, and the same DownloadInfo object is
                    // changed and re-emitted after each read of up to 2048 bytes.
                    downloadLength += len;
                    downloadInfo.setProgress(downloadLength);
                    e.onNext(downloadInfo);
                }
                fileOutputStream.flush();
            } catch (Exception e1) {
                e.onError(e1);
            } finally {
                downCalls.remove(url);
                //关闭IO流
                if(is != null) {
                    is.close();
                }
                if(fileOutputStream != null) {
                    fileOutputStream.close();
                }
            }
            // If onError was already signalled, the emitter drops this onComplete.
            e.onComplete();
        }
    }

}
