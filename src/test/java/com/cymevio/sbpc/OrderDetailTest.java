/*
 * Robolectric tests of the order detail, logistics timeline and map track screens, reached from
 * the admin's transport order list. detail opens the row whose ID matches, timeline goes on to the
 * timeline screen, and tap turns a latitude and longitude into a point on a 480x800 map view and
 * touches it. The paging, text and request helpers come from OrderScreens.
 */
package com.cymevio.sbpc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.baidu.mapapi.map.MapView;
import com.cymevio.sbpc.activity.LogisticsTimeLineActivity;
import com.cymevio.sbpc.activity.MapActivity;
import com.cymevio.sbpc.activity.OrderDetailActivity;
import com.cymevio.sbpc.activity.TransportOrderListActivity;
import com.cymevio.sbpc.dataclass.OrderListItem;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

public class OrderDetailTest extends OrderScreens {
    static final String DETAIL = "api/default/GetOrderDetail", INFO = "api/default/GetLogisticsInfo";
    /**
     * WEST and NORTH with the two spans form the bounding box of the two track points mapTrack
     * taps: longitude 120.7555 to 121.4737, latitude 30.7469 to 31.2304.
     */
    static final double WEST = 120.7555, NORTH = 31.2304, SPAN_X = 121.4737 - WEST, SPAN_Y = NORTH - 30.7469;

    OrderDetailActivity detail(String id) {
        TransportOrderListActivity list = open("admin", "admin123", R.id.tv_transport_order);
        // The admin sees five transport orders.
        waitFor(() -> rows(list).getCount() == 5);
        BaseAdapter rows = rows(list);
        for (int i = 0; i < rows.getCount(); i++) {
            if (((OrderListItem) rows.getItem(i)).getID().equals(id)) {
                // The rows are bound without a parent, and the click on the matching row opens its
                // detail.
                rows.getView(i, null, null).performClick();
            }
        }
        return follow(list);
    }

    LogisticsTimeLineActivity timeline(String id) {
        OrderDetailActivity d = detail(id);
        // Waiting until the DO number contains "DN" means the detail has loaded.
        waitFor(() -> text(d, R.id.tv_DO).contains("DN"));
        click(d, R.id.btn_timeline);
        return follow(d);
    }

    static String tap(MapView map, double lat, double lng) {
        // Measuring and laying out at 480x800 gives the map a size, so the touches land on it.
        map.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 480, 800);
        // The track is fitted into 400x720 inside 40-pixel margins: scale = min(400/0.7182,
        // 720/0.4835), which is about 557 pixels per degree. A point on the west edge gets x = 40
        // and one on the east edge x = 440; the span is centred vertically, so NORTH lands near y
        // 264 after the one-pixel upward shift.
        double scale = Math.min(400 / SPAN_X, 720 / SPAN_Y);
        float x = (float) (40 + (400 - SPAN_X * scale) / 2 + (lng - WEST) * scale);
        float y = (float) (40 + (720 - SPAN_Y * scale) / 2 + (NORTH - lat) * scale) - 1;
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // The marker's tap shows its text as a toast, which is returned.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test // Order detail fields, destination-port rows, receipt pictures, refresh, timeline button
    public void orderDetail() {
        JsonObject o = order("1005");
        for (int n : new int[]{1, 2, 4}) {
            // Pictures 1, 2 and 4 are set and 3 is left out, so the grid must skip the gap.
            o.addProperty("Pic" + n, server.url() + "pics/" + n + ".jpg");
        }
        OrderDetailActivity d = detail("1005");
        assertEquals("1005", s(request(DETAIL), "orderNo"));
        GridView grid = d.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter().getCount() == 3);
        // With Pic3 absent, the third grid item is picture 4.
        assertEquals(server.url() + "pics/4.jpg", grid.getAdapter().getItem(2));
        assertEquals("品名:聚丙烯 K8003", text(d, R.id.tv_productName));
        assertEquals("运输状态:目的港运输中", text(d, R.id.tv_status));
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_PortCarrier).getVisibility());
        assertEquals("目的港承运商：甬港运输", text(d, R.id.tv_PortCarrier));
        assertEquals("目的港运输司机姓名:赵师傅", text(d, R.id.tv_GoalDriverName));
        assertEquals("目的港运车牌:浙B45678", text(d, R.id.tv_GoalLicensePlate));
        // Once Pic3 is added, the refresh puts it at index 2, so the pictures follow their Pic
        // number.
        o.addProperty("Pic3", server.url() + "pics/3.jpg");
        after(DETAIL, d::onRefresh);
        waitFor(() -> grid.getAdapter().getCount() == 4);
        assertEquals(server.url() + "pics/3.jpg", grid.getAdapter().getItem(2));
        click(d, R.id.btn_timeline);
        Intent next = shadowOf(d).getNextStartedActivity();
        assertEquals(LogisticsTimeLineActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1005", ((OrderListItem) next.getSerializableExtra("orderItem")).getID());
    }

    @Test // Logistics timeline header, history rows, upload-type tab, paging, map button
    public void logisticsTimeline() {
        LogisticsTimeLineActivity t = timeline("1003");
        JsonObject r = request(INFO);
        assertEquals("1003", s(r, "logisticsNo"));
        // The first timeline request sends uploadType as an empty value, not an absent one.
        assertEquals("", s(r, "uploadType"));
        waitFor(() -> rows(t).getCount() == 3);
        assertEquals("客户Sort to party:南方塑料制品厂", text(t, R.id.tv_CustomerName));
        assertEquals("DO号/转库DO号:DN8003", text(t, R.id.tv_DO));
        assertEquals("浙江省嘉兴市南湖区中山路5号", row(t, 0, R.id.tv_address));
        // The driver-upload tab asks again with uploadType "1".
        assertEquals("1", s(after(INFO, () -> click(t, R.id.ll_status_driver_send)), "uploadType"));
        waitFor(() -> rows(t).getCount() == 1);
        assertEquals("上海市松江区中山中路1号", row(t, 0, R.id.tv_address));
        // The next page keeps the tab's uploadType, and the row count stays at one, so that page
        // added nothing.
        r = more(t, INFO);
        assertEquals("1", s(r, "pageIndex"));
        assertEquals("1", s(r, "uploadType"));
        assertEquals(1, rows(t).getCount());
        click(t, R.id.btn_map);
        Intent next = shadowOf(t).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1003", next.getStringExtra("orderId"));
    }

    @Test // Map track drawn as markers and a polyline; a tapped marker shows address(time)
    public void mapTrack() {
        LogisticsTimeLineActivity t = timeline("1003");
        click(t, R.id.btn_map);
        MapActivity m = follow(t);
        assertEquals("1003", s(request("api/default/GetLocationHistory"), "orderId"));
        MapView map = m.findViewById(R.id.bmapView);
        // The track's times are on yesterday's date.
        String day = LocalDate.now().minusDays(1) + " ";
        // The tap is repeated until the markers are drawn and the first point's marker answers.
        waitFor(() -> ("浙江省嘉兴市南湖区中山路5号(" + day + "18:00:00)").equals(tap(map, 30.7469, 120.7555)));
        assertEquals("上海市黄浦区人民大道200号(" + day + "10:00:00)", tap(map, 31.2304, 121.4737));
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        map.draw(canvas);
        // Drawing the map paints two paths, and the second one is green.
        assertEquals(2, shadowOf(canvas).getPathPaintHistoryCount());
        assertEquals(Color.GREEN, shadowOf(canvas).getDrawnPathPaint(1).getColor());
        // Splitting on the drawable name and subtracting one counts how often it appears in the
        // canvas description.
        assertEquals(1, shadowOf(canvas).getDescription().split("drawable/ic_map_star").length - 1); // start marker on the first point only
    }
}
