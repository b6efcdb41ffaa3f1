/*
 * OrderScreens holds the shared helpers for the order list tests: open logs in and taps a home
 * button, rows reads a list's real adapter, after waits for a new request to a path, more loads
 * the next page, pick sets a date, and order finds an order in the server's data. OrderListsTest
 * covers the transport and search lists, the product group picker, the row texts and the search's
 * default date window. Each test first edits server data if needed, then drives the screen and
 * checks the request parameters and the row count that follow.
 */
package com.cymevio.sbpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevio.sbpc.activity.HomeActivity;
import com.cymevio.sbpc.activity.OrderDetailActivity;
import com.cymevio.sbpc.activity.ProdunctGroupActivity;
import com.cymevio.sbpc.activity.SearchOrderListActivity;
import com.cymevio.sbpc.activity.TransportOrderListActivity;
import com.cymevio.sbpc.view.XListView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

abstract class OrderScreens extends AppTestBase {
    static final String LIST = "api/default/GetOrderList", SEARCH = "api/default/SearchOrderInfo";
    /**
     * TODAY is an ISO yyyy-MM-dd date, the form the list requests use.
     */
    static final String TODAY = LocalDate.now().toString();

    <T extends Activity> T open(String user, String password, int button) {
        HomeActivity home = login(user, password);
        click(home, button);
        return follow(home);
    }

    static BaseAdapter rows(Activity a) {
        ListView list = a.findViewById(R.id.xlistview);
        // The list wraps its adapter for the header and footer, so the rows come from the wrapped
        // adapter.
        return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        // Searching the decor view finds ids anywhere in the window.
        return text(a.getWindow().getDecorView(), id);
    }

    static String row(Activity a, int i, int id) {
        // Binds row i with no convertView or parent and reads one of its texts.
        return text(rows(a).getView(i, null, null), id);
    }

    static String s(JsonObject o, String key) {
        // A missing key makes get return null and getAsString throw, so callers test for absence
        // with has.
        return o.get(key).getAsString();
    }

    JsonObject after(String path, Runnable action) {
        // The old request is compared by identity, so a new request with the same content still
        // ends the wait; an action that sends nothing makes the wait fail.
        JsonObject old = server.lastRequest(path);
        action.run();
        waitFor(() -> server.lastRequest(path) != old);
        return server.lastRequest(path);
    }

    JsonObject more(Activity a, String path) {
        XListView list = a.findViewById(R.id.xlistview);
        JsonObject r = after(path, list.mFooterView::performClick);
        // The footer hint is hidden again once the page load finishes.
        waitFor(() -> list.mFooterView.findViewById(R.id.xlistview_footer_hint).getVisibility() == View.GONE);
        return r;
    }

    static void pick(Activity a, int id, LocalDate day) {
        click(a, id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0, so LocalDate's 1-12 month is lowered by one: 5 March
        // becomes updateDate(year, 2, 5).
        dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the date listener before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the live server object, so edits to it show up in later responses; an unknown ID
     * fails with that ID.
     */
    JsonObject order(String id) {
        for (JsonElement e : server.data().getAsJsonArray("orders")) {
            if (s(e.getAsJsonObject(), "ID").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }
}

public class OrderListsTest extends OrderScreens {

    static GridView groups(ProdunctGroupActivity g, int... toggle) {
        GridView grid = g.findViewById(R.id.gridview);
        // The picker shows four product groups.
        waitFor(() -> grid.getAdapter().getCount() == 4);
        for (int i : toggle) {
            // Each tap toggles a group, so tapping the same index twice leaves it as it was.
            grid.getAdapter().getView(i, null, grid).performClick();
        }
        // Committing sets the result the caller reads.
        click(g, R.id.tv_commit);
        return grid;
    }

    JsonObject pull(Activity a) {
        XListView list = a.findViewById(R.id.xlistview);
        JsonObject r = after(LIST, () -> {
            // A drag from y 0 to y 400 past the header, then release, starts a pull-to-refresh.
            for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
                list.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 0, e[1], 0));
            }
        });
        View header = list.getAdapter().getView(0, null, list).findViewById(R.id.xlistview_header_text);
        // Height 0 means the header has collapsed after the refresh.
        waitFor(() -> header.getLayoutParams().height == 0);
        return r;
    }

    @Test // Transport orders filtered by keyword, dates and product group, paged, a row opens its detail
    public void transportOrders() {
        TransportOrderListActivity a = open("carrier", "123456", R.id.tv_transport_order);
        // A carrier's list request carries its carrierId, C1.
        assertEquals("C1", s(request(LIST), "carrierId"));
        waitFor(() -> rows(a).getCount() == 3);
        ((EditText) a.findViewById(R.id.et_search)).setText("DN800");
        LocalDate from = LocalDate.now().minusDays(3);
        pick(a, R.id.tv_time_start, from);
        pick(a, R.id.tv_time_end, LocalDate.now()); // today, held there by the screen's change listener
        // The search sends the keyword and both chosen dates.
        JsonObject r = after(LIST, () -> click(a, R.id.tv_news_search));
        assertEquals("DN800", s(r, "key"));
        assertEquals(from.toString(), s(r, "PlanLoadingDateStart"));
        assertEquals(TODAY, s(r, "PlanLoadingDateEnd"));
        waitFor(() -> rows(a).getCount() == 2);
        click(a, R.id.ll_status_product_group);
        ProdunctGroupActivity g = follow(a);
        groups(g, 0);
        // The picker's result is handed back by hand, and the list reloads with the chosen group.
        r = after(LIST, () -> shadowOf(a).receiveResult(g.getIntent(), Activity.RESULT_OK, shadowOf(g).getResultIntent()));
        assertEquals("1", s(r, "groupId"));
        waitFor(() -> rows(a).getCount() == 1);
        assertEquals("聚乙烯", text(a, R.id.tv_status_product_group));
        // Paging asks for page 1 and adds no rows.
        assertEquals("1", s(more(a, LIST), "pageIndex"));
        assertEquals(1, rows(a).getCount());
        // Pull-to-refresh starts again from page 0.
        assertEquals("0", s(pull(a), "pageIndex"));
        assertEquals(1, rows(a).getCount());
        rows(a).getView(0, null, null).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        // A row opens its detail with the order's ID as the orderId extra.
        assertEquals("1003", next.getStringExtra("orderId"));
    }

    @Test // Order search by status tab and keyword, paged
    public void searchOrders() {
        SearchOrderListActivity a = open("admin", "admin123", R.id.tv_search_order);
        waitFor(() -> rows(a).getCount() == 7);
        // The in-transit tab sends orderby "1".
        assertEquals("1", s(after(SEARCH, () -> click(a, R.id.ll_status_ing)), "orderby"));
        waitFor(() -> rows(a).getCount() == 3);
        ((EditText) a.findViewById(R.id.et_search)).setText("TS24");
        JsonObject r = after(SEARCH, () -> click(a, R.id.tv_news_search));
        assertEquals("TS24", s(r, "key"));
        assertEquals("1", s(r, "orderby"));
        waitFor(() -> rows(a).getCount() == 1);
        // A row with a TS plan number is tagged as an in-transit transfer.
        assertEquals("客户Sold to party:南方塑料制品厂  (在途转库)", row(a, 0, R.id.tv_CustomerName));
        assertEquals("1", s(more(a, SEARCH), "pageIndex"));
        assertEquals(1, rows(a).getCount());
    }

    @Test // Product groups picked and toggled on the group screen filter the list screen
    public void productGroups() {
        SearchOrderListActivity a = open("admin", "admin123", R.id.tv_search_order);
        waitFor(() -> rows(a).getCount() == 7);
        click(a, R.id.ll_status_product_group);
        ProdunctGroupActivity g = follow(a);
        // Tapping 0, 2, 1 and 1 leaves groups 0 and 2 picked, since the second tap on 1 unpicks
        // it.
        GridView grid = groups(g, 0, 2, 1, 1);
        // Checks that the group list was requested.
        request("api/default/GetProductGroup");
        assertEquals("聚丙烯", text(grid.getAdapter().getView(1, null, grid), R.id.tv_text));
        Intent result = shadowOf(g).getResultIntent();
        assertEquals("聚乙烯,苯乙烯", result.getStringExtra("groupNames"));
        assertEquals("1,3", result.getStringExtra("groupIds"));
        JsonObject r = after(SEARCH, () -> shadowOf(a).receiveResult(g.getIntent(), Activity.RESULT_OK, result));
        assertEquals("1,3", s(r, "GroupId"));
        // Once groups are chosen, the search drops the UpdateTime window.
        assertFalse(r.has("UpdateTimeStart"));
        waitFor(() -> rows(a).getCount() == 4);
        assertEquals("聚乙烯,苯乙烯", text(a, R.id.tv_status_product_group));
    }

    @Test // Transfer tag by PlanNo prefix and the loading date's yyyy-MM-dd part in the rows
    public void rowTexts() {
        // Three plan numbers are changed before the list loads: a TO prefix, an empty value and a
        // lowercase prefix; the expected names show which rows carry a tag.
        order("1002").addProperty("PlanNo", "TO1");
        order("1005").addProperty("PlanNo", "");
        order("1007").addProperty("PlanNo", "ts7");
        TransportOrderListActivity a = open("admin", "admin123", R.id.tv_transport_order);
        waitFor(() -> rows(a).getCount() == 5);
        String[] names = {"华东化工有限公司  (出货)", "华东化工有限公司  (转库)", "南方塑料制品厂  (在途转库)", "南方塑料制品厂", "南方塑料制品厂"};
        for (int i = 0; i < 5; i++) {
            assertEquals("客户Sold to party:" + names[i], row(a, i, R.id.tv_CustomerName));
        }
        // Only the date part of the loading time is shown, and the first row's date is tomorrow.
        assertEquals("计划装货日期:" + LocalDate.now().plusDays(1), row(a, 0, R.id.tv_PlanLoadingDate));
    }

    @Test // The search screen's seven-day default window and its status codes
    public void searchWindowAndStatusCodes() {
        SearchOrderListActivity a = open("admin", "admin123", R.id.tv_search_order);
        JsonObject r = request(SEARCH);
        assertEquals("0", s(r, "orderby"));
        // With no keyword, the first search covers the last seven days up to today.
        assertEquals(LocalDate.now().minusDays(7).toString(), s(r, "UpdateTimeStart"));
        assertEquals(TODAY, s(r, "UpdateTimeEnd"));
        // The finished tab sends orderby "2".
        assertEquals("2", s(after(SEARCH, () -> click(a, R.id.ll_status_finish)), "orderby"));
        waitFor(() -> rows(a).getCount() == 2);
        ((EditText) a.findViewById(R.id.et_search)).setText("24");
        // A keyword search drops the UpdateTime window.
        assertFalse(after(SEARCH, () -> click(a, R.id.tv_news_search)).has("UpdateTimeStart"));
        waitFor(() -> rows(a).getCount() == 3);
        ((EditText) a.findViewById(R.id.et_search)).setText("");
        // Clearing the keyword and choosing a start date 30 days back makes the all tab search by
        // planned loading date.
        pick(a, R.id.tv_time_start, LocalDate.now().minusDays(30));
        r = after(SEARCH, () -> click(a, R.id.ll_status_all));
        assertEquals("0", s(r, "orderby"));
        assertEquals(TODAY, s(r, "PlanLoadingDateEnd"));
        assertFalse(r.has("UpdateTimeStart"));
        waitFor(() -> rows(a).getCount() == 6);
    }

    @Test // Preselected "groupNames" and the joined names and ids (trailing comma trimmed, none gives "")
    public void groupPreselectionAndJoin() {
        login("admin", "admin123");
        // The groupNames extra preselects the groups with those names when the picker opens.
        Intent in = new Intent(app, ProdunctGroupActivity.class).putExtra("groupNames", "聚丙烯,乙二醇");
        ProdunctGroupActivity g = launch(ProdunctGroupActivity.class, in);
        // Committing with no taps returns the preselected names and their ids 2 and 4.
        groups(g);
        assertEquals("聚丙烯,乙二醇", shadowOf(g).getResultIntent().getStringExtra("groupNames"));
        assertEquals("2,4", shadowOf(g).getResultIntent().getStringExtra("groupIds"));
        ProdunctGroupActivity none = launch(ProdunctGroupActivity.class, in);
        // Toggling 1 and 3 unpicks both preselected groups; the result is still RESULT_OK, with
        // empty names and ids.
        groups(none, 1, 3);
        assertEquals(Activity.RESULT_OK, shadowOf(none).getResultCode());
        assertEquals("", shadowOf(none).getResultIntent().getStringExtra("groupNames"));
        assertEquals("", shadowOf(none).getResultIntent().getStringExtra("groupIds"));
    }
}
