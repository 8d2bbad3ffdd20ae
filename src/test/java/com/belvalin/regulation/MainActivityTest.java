/*
 * Robolectric tests that drive MainActivity against a MockWebServer started by LawApiServer on the
 * port of the app's default base URL, then check the list, the count, the tabs, the condition
 * popups, the filter chips and the failure paths. Most tests call start(), which builds the
 * activity and then uses awaitLoaded() to wait for the progress dialog to close. awaitLoaded()
 * also drains the recorded requests and keeps the body of the last queryLaw.do request in
 * lastQuery, so assertions can check what query was sent. Expected names and counts are computed
 * from LawTestSupport's law data with predicates. Popup content is measured and laid out by hand
 * so that its entries exist and can be tapped by label.
 */
package com.belvalin.regulation;

import static com.belvalin.regulation.LawTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belvalin.regulation.activity.DetailActivity;
import com.belvalin.regulation.adapters.RulesItemAdapter;
import com.belvalin.regulation.models.QueryLawByGroupItem;
import com.belvalin.regulation.service.ApiManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.belvalin.regulation.standin.LawApiServer;
import com.belvalin.regulation.utils.CustomLoadMore;
import com.belvalin.regulation.utils.EnhanceTabLayout;
import com.belvalin.regulation.utils.MyProgressDialog;
import com.belvalin.regulation.utils.WarpLinearLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tbruyelle.rxpermissions2.RxPermissions;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Read from the api_base_url resource in startServer and reused when a test starts a
     * replacement server on the same port.
     */
    private int port;
    private MockWebServer server;
    private MainActivity activity;
    /**
     * JSON body of the latest queryLaw.do request that awaitLoaded saw; it keeps its earlier value
     * when no new request of that kind arrived.
     */
    private JsonObject lastQuery;

    @Before
    public void startServer() {
        // The stand-in listens where the app's default base URL (a string resource) points.
        port = HttpUrl.get(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).port();
        // Started before every test, so the requests the activity sends during setup() have a
        // listener.
        server = LawApiServer.start(port);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private void start() {
        // setup() runs create, start and resume, so the requests made in those steps are already
        // in flight when awaitLoaded runs.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitLoaded();
    }

    /** Waits for the list request in flight to be answered and remembers its query. */
    private void awaitLoaded() {
        // The closing of the progress dialog is taken as the sign that the response has been
        // handled.
        await(() -> !MyProgressDialog.isShow());
        RecordedRequest request;
        try {
            // takeRequest returns null once no request arrives for 50 ms, so the loop drains
            // everything recorded so far, and lastQuery ends on the last queryLaw.do body.
            while ((request = server.takeRequest(50, TimeUnit.MILLISECONDS)) != null) {
                if (request.getPath().endsWith("queryLaw.do")) {
                    // The body is parsed as JSON, so this helper only fits the JSON-posting list
                    // calls.
                    lastQuery = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
                }
            }
        } catch (InterruptedException e) {
            // An interruption while waiting becomes a test failure.
            throw new AssertionError(e);
        }
        // Runs the pending main-looper tasks so the adapter and the views show the response before
        // any assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.rules_recyclerView);
    }

    private int rows() {
        // Example: a first page of 10 laws gives the adapter 11 items, so rows() returns 10.
        return list().getAdapter().getItemCount() - 1; // less the load-more footer
    }

    private String rowTitle(int position) {
        RecyclerView list = list();
        // Scrolling first makes the RecyclerView bind a holder at that position, because
        // findViewHolderForAdapterPosition returns null for a row that was never laid out.
        list.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvRuleName))
                .getText().toString();
    }

    /** Scrolls as a fling does, to the CustomLoadMore footer. */
    private void scrollToFooter() {
        // Index rows() is the footer itself, for example 10 after a first page of 10.
        list().smoothScrollToPosition(rows());
        // Advances simulated time by two seconds so the smooth scroll finishes and the footer's
        // load-more trigger runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    private String count() {
        return ((TextView) activity.findViewById(R.id.tvListItemNum)).getText().toString();
    }

    private static List<String> names(Predicate<JsonObject> filter) {
        // lawName of each law that matches filter, in LawTestSupport's order; tests use it for
        // expected titles and counts.
        return LawTestSupport.laws(filter).stream().map(l -> l.get("lawName").getAsString()).collect(Collectors.toList());
    }

    private String query(String name) {
        // Throws if the field was not in the last query, so a missing parameter fails the test.
        return lastQuery.get(name).getAsString();
    }

    /** Opens a condition popup through its button and taps the entry with that label. */
    private void pick(int buttonId, String label) {
        activity.findViewById(buttonId).performClick();
        // Robolectric's shadow application keeps the most recently shown popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        tapInPopup(popup, label);
    }

    private static void tapInPopup(PopupWindow popup, String label) {
        View content = popup.getContentView();
        // The popup content is measured at 480 px wide and at most 4000 px tall, then laid out by
        // hand, so its RecyclerView creates child views; only entries laid out within that height
        // can be found.
        content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 480, content.getMeasuredHeight());
        RecyclerView items = (RecyclerView) findRecycler(content);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            // The first child whose R.id.title text equals the label is clicked.
            if (label.equals(((TextView) item.findViewById(R.id.title)).getText().toString())) {
                item.performClick();
                return;
            }
        }
        // Fails when no laid-out entry carries that label.
        throw new AssertionError("no entry " + label);
    }

    /**
     * Depth-first search that returns the first RecyclerView in the tree, or null when there is
     * none.
     */
    private static View findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findRecycler(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String key(String dictionary, String label) {
        JsonObject map = LawTestSupport.data().getAsJsonObject(dictionary);
        // Reverse lookup: returns the first dictionary key whose value equals the label; get()
        // throws NoSuchElementException when no value matches.
        return map.keySet().stream().filter(k -> label.equals(map.get(k).getAsString())).findFirst().get();
    }

    @Test
    public void startShowsColumnTabsFirstPageAndCount() {
        start();
        List<String> expected = names(LawTestSupport.firstColumnValid());
        // More than 10 laws are needed so that the first page is full and a second page exists.
        assertTrue(expected.size() > 10);
        // The count shows the total number of matching laws, not the number of rows shown.
        assertEquals(String.valueOf(expected.size()), count());
        EnhanceTabLayout tabs = activity.findViewById(R.id.type_tab_layout);
        assertEquals(LawTestSupport.data().getAsJsonArray("columns").size(), tabs.getTabCount());
        // Only the first page of 10 is shown at start.
        assertEquals(10, rows());
        String first = rowTitle(0);
        // The row title begins with the law name and carries the status label appended after it.
        assertTrue(first, first.startsWith(expected.get(0)) && first.contains("现行有效"));
        TextView comment = list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvComment);
        assertTrue(comment.getText().toString().contains("实施"));
        // Glide was built through ImageLoaderUtils with CouponModule's halved pools
        assertEquals(new MemorySizeCalculator.Builder(activity).build().getBitmapPoolSize() / 2,
                Glide.get(activity).getBitmapPool().getMaxSize());
    }

    @Test
    public void footerLoadsNextPageUntilAShortPageEndsPaging() throws Exception {
        // After page 2 arrives, every law in expected is listed, and row 10 is the first law of
        // page 2.
        start();
        List<String> expected = names(LawTestSupport.firstColumnValid());
        scrollToFooter();
        awaitLoaded();
        // The footer request asks for page 2.
        assertEquals(2, lastQuery.get("pn").getAsInt());
        assertEquals(expected.size(), rows());
        assertTrue(rowTitle(10).startsWith(expected.get(10)));
        // 13 items on page 2 are fewer than 2 * 10: no further page is asked for.
        scrollToFooter();
        // A null result within 300 ms means that no request for page 3 was sent.
        assertEquals(null, server.takeRequest(300, TimeUnit.MILLISECONDS));
        // The error layout stays hidden while rows exist.
        assertEquals(View.GONE, activity.findViewById(R.id.error_layout).getVisibility());
        // a footer that waits for a tap says so
        CustomLoadMore footer = new CustomLoadMore(activity);
        footer.onWaitToLoadMore(null);
        assertEquals("点击加载更多", ((TextView) footer.findViewById(R.id.tv_load_more_message)).getText().toString());
    }

    @Test
    public void pullToRefreshReloadsPageOne() {
        start();
        scrollToFooter();
        awaitLoaded();
        assertTrue(rows() > 10);
        // The pull is reproduced by setting the refreshing state and then calling the listener
        // read from SwipeRefreshLayout's private mListener field, since no drag gesture is
        // simulated.
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeRefreshLayout);
        refresh.setRefreshing(true); // as the pull does
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        awaitLoaded();
        assertEquals(1, lastQuery.get("pn").getAsInt());
        // The refresh replaces the two loaded pages with page one alone and then clears the
        // spinner.
        assertEquals(10, rows());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void failedRefreshToastsClosesDialogAndShowsEmptyFooter() throws Exception {
        start();
        // With the server shut down, the refresh request fails to connect.
        server.shutdown();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        await(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(MyProgressDialog.isShow());
        // The failure empties the list and shows the error layout instead of rows.
        assertEquals(0, rows());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_layout).getVisibility());
    }

    @Test
    public void startErrorsToastAndCloseTheDialog() throws Exception {
        // The server is down before the activity is built, so the requests made at startup fail.
        server.shutdown();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(MyProgressDialog.isShow());
        // without dictionaries the condition and filter buttons do nothing
        for (int id : new int[] {R.id.typeSearch, R.id.validByBtn, R.id.orderByBtn, R.id.lawTypeBtn, R.id.filterBtn}) {
            // Each click must return without throwing.
            activity.findViewById(id).performClick();
        }

        // A replacement server on the same port answers lawColumn.do with an empty data array and
        // every other path with an empty data object, which leads to a different toast.
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("{\"data\":" + (request.getPath().endsWith("lawColumn.do") ? "[]}" : "{}}"));
            }
        });
        server.start(port);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> "获取类型栏目数据失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(MyProgressDialog.isShow());
    }

    @Test
    public void tabResetsTheSearchAndLoadsItsColumn() {
        start();
        EditText key = activity.findViewById(R.id.tvSearchKey);
        key.setText("条例");
        pick(R.id.orderByBtn, "发布日期倒序");
        awaitLoaded();
        EnhanceTabLayout tabs = activity.findViewById(R.id.type_tab_layout);
        // Selecting another tab resets the keyword, the order and the validity before loading that
        // tab's column.
        tabs.getTabAt(1).select();
        awaitLoaded();
        String column = LawTestSupport.data().getAsJsonArray("columns").get(1).getAsJsonObject().get("columnId").getAsString();
        assertEquals(column, query("columnId"));
        assertEquals("", query("keyWord"));
        assertEquals("", query("orderType"));
        // Validity goes back to "2001", the same value the expected rows below are filtered by.
        assertEquals("2001", query("timeValidId"));
        assertEquals("", key.getText().toString());
        // Comparing rows with the full match count holds only while that column has at most one
        // page of such laws, because rows() counts loaded rows.
        assertEquals(names(l -> column.equals(l.get("columnId").getAsString())
                && "2001".equals(l.get("timeValid").getAsString())).size(), rows());
    }

    @Test
    public void keywordSearchByEnterAndImgSearchInBothScopes() {
        start();
        Predicate<JsonObject> base = LawTestSupport.firstColumnValid();
        EditText key = activity.findViewById(R.id.tvSearchKey);
        // The spaces around the keyword test the trimming that the query below shows.
        key.setText(" 许可证 ");
        // Pressing Enter in the field starts the search, as imgSearch does.
        key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        awaitLoaded();
        assertEquals("许可证", query("keyWord"));
        // In the default scope, the keyword is matched against law names only.
        assertEquals(String.valueOf(names(base.and(l -> l.get("lawName").getAsString().contains("许可证"))).size()), count());

        // Picking a scope through the popup also sends a query, which awaitLoaded drains.
        pick(R.id.typeSearch, "正文");
        awaitLoaded();
        activity.findViewById(R.id.imgSearch).performClick();
        awaitLoaded();
        assertEquals("正文", query("searchScope"));
        assertEquals("正文", ((TextView) activity.findViewById(R.id.typeSearch)).getText().toString());
        // In this scope the keyword is matched against the law content, so the count can differ
        // from the name search.
        assertEquals(String.valueOf(names(base.and(l -> l.get("content").getAsString().contains("许可证"))).size()), count());

        // A keyword that matches nothing leads to a toast instead of rows.
        key.setText("没有这样的法规");
        activity.findViewById(R.id.imgSearch).performClick();
        awaitLoaded();
        assertEquals("未查询到任何数据！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearIconEmptiesTheSearchKey() {
        start();
        EditText key = activity.findViewById(R.id.tvSearchKey);
        key.setText("条例");
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP near the right edge, where the clear icon sits, empties the field; the
        // one at x=1 leaves the text.
        key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 5, 0));
        assertEquals("条例", key.getText().toString());
        key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, key.getWidth() - 2, 5, 0));
        assertEquals("", key.getText().toString());
    }

    @Test
    public void conditionPopupsFilterOrderAndRestoreTheButtons() {
        start();
        Predicate<JsonObject> base = LawTestSupport.firstColumnValid();
        pick(R.id.orderByBtn, "发布日期倒序");
        awaitLoaded();
        assertEquals("pubDown", query("orderType"));
        // The latest pubTime is found by string comparison over the matching laws.
        String latest = LawTestSupport.laws(base).stream().map(l -> l.get("pubTime").getAsString()).max(String::compareTo).get();
        // With descending order, row 0 must be the first law that carries that latest pubTime.
        assertTrue(rowTitle(0).startsWith(names(base.and(l -> latest.equals(l.get("pubTime").getAsString()))).get(0)));
        // dismissal restores the buttons and the window
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // After the pick, the window alpha is back at 1 and the button text is back in deep_gray.
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0f);
        assertEquals(activity.getResources().getColor(R.color.deep_gray),
                ((TextView) activity.findViewById(R.id.orderByBtn)).getCurrentTextColor());

        // law types take several picks; the key tapped last comes first
        JsonObject types = LawTestSupport.data().getAsJsonObject("lawType");
        // Takes the second and third lawType keys (indexes 1 and 2), skipping the first;
        // List.copyOf keeps the keySet's iteration order.
        List<String> ids = List.copyOf(types.keySet()).subList(1, 3);
        pick(R.id.lawTypeBtn, types.get(ids.get(0)).getAsString());
        awaitLoaded();
        pick(R.id.lawTypeBtn, types.get(ids.get(1)).getAsString());
        awaitLoaded();
        // Example: picking key A and then key B sends "B,A".
        assertEquals(ids.get(1) + "," + ids.get(0), query("lawTypeId"));
        assertEquals(String.valueOf(names(base.and(l -> ids.contains(l.get("lawType").getAsString()))).size()), count());
        // The entry with this label clears every law type, so an empty lawTypeId is sent.
        pick(R.id.lawTypeBtn, "全部");
        awaitLoaded();
        assertEquals("", query("lawTypeId"));

        // the validity label is looked up in the dictionary
        pick(R.id.validByBtn, "尚未生效");
        awaitLoaded();
        String notYet = key("timeValid", "尚未生效");
        assertEquals(notYet, query("timeValidId"));
        // The expected count drops firstColumnValid's validity part and uses the picked validity
        // key instead.
        assertEquals(String.valueOf(names(l -> LawTestSupport.firstColumnId().equals(l.get("columnId").getAsString())
                && notYet.equals(l.get("timeValid").getAsString())).size()), count());
    }

    @Test
    public void filterPickShowsAChipNarrowsAndTheChipRemovesIt() {
        start();
        Predicate<JsonObject> base = LawTestSupport.firstColumnValid();
        // The filter button opens its own popup, and this test keeps that PopupWindow to tap it
        // again later.
        activity.findViewById(R.id.filterBtn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        tapInPopup(popup, "法律");
        awaitLoaded();
        String level = key("validLevel", "法律");
        assertEquals(level, query("validLevelId"));
        assertEquals(String.valueOf(names(base.and(l -> level.equals(l.get("validLevel").getAsString()))).size()), count());
        WarpLinearLayout chips = activity.findViewById(R.id.filterKeysLinearLayout);
        // The pick adds one chip with the same label and shows the filter bar.
        assertEquals(1, chips.getChildCount());
        assertEquals("法律", ((TextView) chips.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayoutFilters).getVisibility());

        // Tapping the chip removes it, hides the bar and sends an empty validLevelId, which
        // restores the unfiltered count.
        chips.getChildAt(0).performClick();
        awaitLoaded();
        assertEquals(0, chips.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayoutFilters).getVisibility());
        assertEquals("", query("validLevelId"));
        assertEquals(String.valueOf(names(base).size()), count());

        // publishing department and law category chips filter too
        String dept = key("pubDepart", "国务院");
        String type = key("lawType", "综合管理");
        // The kept popup reference is tapped again, so this relies on the button showing the same
        // window once more.
        activity.findViewById(R.id.filterBtn).performClick();
        tapInPopup(popup, "国务院");
        awaitLoaded();
        // Picks from two sections combine: both deptId and lawTypeId are sent, and the count must
        // satisfy both.
        tapInPopup(popup, "综合管理");
        awaitLoaded();
        assertEquals(dept, query("deptId"));
        assertEquals(type, query("lawTypeId"));
        assertEquals(String.valueOf(names(base.and(l -> dept.equals(l.get("pubDepart").getAsString())
                && type.equals(l.get("lawType").getAsString()))).size()), count());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void badgeCoversTheAppendedStatusOnly() {
        start();
        // A separate adapter that is not attached to any list, so binding can be checked on a
        // holder made by hand.
        RulesItemAdapter adapter = new RulesItemAdapter(activity);
        ArrayList<QueryLawByGroupItem> items = new ArrayList<>();
        // The first title itself contains the status text, and the second law has an empty status.
        for (String[] law : new String[][] {{"关于现行有效规章的决定", "现行有效"}, {"某某条例", ""}}) {
            QueryLawByGroupItem item = new QueryLawByGroupItem();
            item.setLawTitle(law[0]);
            item.setLawTimeValid(law[1]);
            items.add(item);
        }
        adapter.setItems(items);
        RecyclerView.Adapter raw = adapter;
        // View type 0 with a FrameLayout parent gives a row holder that is not the footer.
        RecyclerView.ViewHolder holder = raw.createViewHolder(new FrameLayout(activity), 0);
        raw.bindViewHolder(holder, 1); // an empty status is bound too
        // The same holder is bound again, so whatever text and spans came from row 1 must be
        // replaced.
        raw.bindViewHolder(holder, 0);
        Spanned name = (Spanned) ((TextView) holder.itemView.findViewById(R.id.tvRuleName)).getText();
        // The title has 11 characters, so the span must start at 12, just after one separator, and
        // not at the copy of the status inside the title.
        assertEquals("关于现行有效规章的决定".length() + 1,
                name.getSpanStart(name.getSpans(0, name.length(), BackgroundColorSpan.class)[0]));
    }

    @Test
    public void formOverloadOfTheLawQueryIsSentAsAForm() throws Exception {
        ApiManager.getInstance().init("");
        // blockingFirst waits until the call completes, so the request is already recorded when it
        // is taken.
        ApiManager.webApi.apiGetLawsList(Collections.singletonMap("pn", "1")).blockingFirst();
        assertTrue(server.takeRequest().getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
    }

    @Test
    public void rowOpensTheDetailOfThatLaw() {
        start();
        // Tapping the llRuleSon view of the first row should start DetailActivity.
        list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llRuleSon).performClick();
        // The shadow records the started intent instead of launching it, so the test builds
        // DetailActivity from it below.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        JsonObject law = LawTestSupport.laws(LawTestSupport.firstColumnValid()).get(0);
        // The lawId extra carries the id of the first matching law.
        assertEquals(law.get("id").getAsString(), intent.getStringExtra("lawId"));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        TextView name = detail.findViewById(R.id.tvLawName);
        // Waits until the detail response has filled in the name.
        await(() -> name.getText().length() > 0);
        assertEquals(law.get("lawName").getAsString(), name.getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.tvLawContent)).getText().toString()
                .contains(law.get("content").getAsString()));

        // An id that the server does not know leads to the failure toast.
        Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("lawId", "none")).setup();
        await(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void deniedPermissionThatMayBeAskedAgainShowsTheRationale() {
        start();
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE};
        // The rationale flag is set only for READ_PHONE_STATE, the permission denied below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        // The result callback of the RxPermissions fragment is called directly with request code
        // 42, the first two permissions granted and the third denied.
        activity.getSupportFragmentManager().findFragmentByTag(RxPermissions.TAG).onRequestPermissionsResult(42, asked,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A denied permission whose rationale may be shown again leads to a MaterialDialog with an
        // explanation.
        assertTrue(dialog instanceof MaterialDialog && dialog.isShowing());
        assertEquals("该权限用于读取和保存文件", ((MaterialDialog) dialog).getContentView().getText().toString());
    }
}
