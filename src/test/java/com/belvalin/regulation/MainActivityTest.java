package com.belvalin.regulation;

import static com.belvalin.regulation.LawTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvalin.regulation.standin.LawApiServer;
import com.belvalin.regulation.utils.EnhanceTabLayout;
import com.google.gson.JsonObject;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MockWebServer server;
    private MainActivity activity;

    @Before
    public void startServer() throws Exception {
        // The stand-in listens where the app's default base URL (a string resource) points.
        int port = HttpUrl.get(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).port();
        server = LawApiServer.start(port);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private TextView row(int position) {
        RecyclerView list = activity.findViewById(R.id.rules_recyclerView);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvRuleName);
    }

    @Test
    public void startShowsColumnTabsFirstPageAndCount() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView count = activity.findViewById(R.id.tvListItemNum);
        await(() -> count.getText().length() > 0);

        List<JsonObject> expected = LawTestSupport.laws(LawTestSupport.firstColumnValid());
        assertTrue(expected.size() > 10);
        assertEquals(String.valueOf(expected.size()), count.getText().toString());
        EnhanceTabLayout tabs = activity.findViewById(R.id.type_tab_layout);
        assertEquals(LawTestSupport.data().getAsJsonArray("columns").size(), tabs.getTabCount());
        RecyclerView list = activity.findViewById(R.id.rules_recyclerView);
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(10 + 1, list.getAdapter().getItemCount()); // ten rows and the load-more footer
        String first = row(0).getText().toString();
        assertTrue(first, first.startsWith(expected.get(0).get("lawName").getAsString()));
        assertTrue(first, first.contains("现行有效"));
    }
}
