/*
 * Tests TestActivity's dictionary handling against the law API. The R.id.btn fetch stores the
 * lawType, validLevel, pubDepart and timeValid dictionaries as key, value and type rows in the
 * dictionary table. A new screen's R.id.btn_delete_db button then reads those rows back and
 * toasts. With no server running, the fetch toasts a failure and stores nothing.
 */
package com.belvalin.regulation.activity;

import static com.belvalin.regulation.LawTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvalin.regulation.LawTestSupport;
import com.belvalin.regulation.R;
import com.belvalin.regulation.standin.LawApiServer;
import com.belvalin.regulation.utils.Constants;
import com.belvalin.regulation.utils.MyProgressDialog;
import com.belvalin.regulation.utils.database.DataBaseOperator;
import com.google.gson.JsonElement;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    private int port;

    @Before
    public void setUp() throws Exception {
        // Clears the cached singleton so that getInstance builds an operator for this test's
        // application.
        LawTestSupport.clearStatic(DataBaseOperator.class, "instance");
        port = HttpUrl.get(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).port();
    }

    private static List<Map<String, Object>> storedDics() {
        // Reads the rows back through the same operator the app writes with.
        return DataBaseOperator.getInstance(RuntimeEnvironment.getApplication()).queryListMap(Constants.DIC_TABLE_NAME, null);
    }

    @Test
    public void fetchStoresDictionariesReadBackToastsAndHomeFinishes() throws Exception {
        MockWebServer server = LawApiServer.start(port);
        try {
            TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
            activity.findViewById(R.id.btn_delete_db).performClick(); // nothing stored yet: no toast
            assertNull(ShadowToast.getTextOfLatestToast());
            activity.findViewById(R.id.btn).performClick();
            // Waits until the fetch has written rows.
            await(() -> !storedDics().isEmpty());
        } finally {
            // Shutdown sits in finally so that a failed wait still frees the port.
            server.shutdown();
        }
        List<Map<String, Object>> expected = new ArrayList<>();
        // Expected rows follow this dictionary order and, within each dictionary, the JSON entry
        // order, since List.equals compares in order; the row maps compare by content.
        for (String type : new String[]{"lawType", "validLevel", "pubDepart", "timeValid"}) {
            for (Map.Entry<String, JsonElement> e : LawTestSupport.data().getAsJsonObject(type).entrySet()) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("key", e.getKey());
                row.put("value", e.getValue().getAsString());
                row.put("type", type);
                expected.add(row);
            }
        }
        assertEquals(expected, storedDics());
        assertFalse(MyProgressDialog.isShow());

        // A new screen has nothing in memory, so its toast comes from the rows read back.
        TestActivity reader = Robolectric.buildActivity(TestActivity.class).setup().get();
        reader.findViewById(R.id.btn_delete_db).performClick();
        assertEquals("dicDatasList.size()>0", ShadowToast.getTextOfLatestToast());
        // The home view finishes the screen.
        reader.findViewById(R.id.llHome).performClick();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void fetchWithServerDownToastsFailure() {
        // No server is started in this test, so the fetch fails to connect.
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        activity.findViewById(R.id.btn).performClick();
        await(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(MyProgressDialog.isShow());
        // A failed fetch writes no rows.
        assertTrue(storedDics().isEmpty());
    }
}
