/*
 * Robolectric tests of the driver's screens. They run against a backend whose recorded requests
 * each test reads, and whose order data some tests edit before the app asks for it. Most tests
 * follow one path: log in as the driver, wait for the order list, open the in-transit order's
 * detail screen, then feed it a simulated location fix. The helpers driverList, detail,
 * driverOrder and fix build that path step by step. Results between screens are handed back by
 * hand with receiveResult. The nested Media provider serves a fixed three-picture list to the
 * gallery screen.
 */
package com.cymevio.sbpc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.cymevio.sbpc.activity.*;
import com.cymevio.sbpc.dataclass.LocationItem;
import com.cymevio.sbpc.dataclass.OrderListItem;
import com.cymevio.sbpc.view.XListView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Locale;

import javax.imageio.ImageIO;

public class DriverTest extends AppTestBase {
    /**
     * ADDR is the one address the geocoder returns in fix, so the tests expect it on screen and
     * inside upload and confirm requests; the other constants are request paths.
     */
    private static final String ADDR = "浙江省杭州市萧山区北干路20号", UPLOAD = "api/default/UploadCurrentLocation",
            CONFIRM = "api/default/ConfirmOrder", DETAIL = "api/default/GetOrderDetail4Driver";

    // A driver's orders and the in-transit order button.
    @Test
    public void driverOrderList() throws Exception {
        DriverOrderListActivity list = driverList();
        // The list request carries the logged-in phone number as driverPhone.
        assertEquals("13800000001", s(request("api/default/GetOrderList4Driver"), "driverPhone"));
        XListView lv = list.findViewById(R.id.xlistview);
        // XListView wraps its adapter in a HeaderViewListAdapter for the header and footer views,
        // so the real rows come from the wrapped adapter; counting the outer one would include
        // those extra views.
        Adapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        waitFor(() -> rows.getCount() == 3);
        String[] labels = new String[3];
        for (int i = 0; i < 3; i++) {
            // Passing a null convertView makes the adapter bind a fresh row view for position i.
            labels[i] = text(rows.getView(i, null, lv), R.id.tv_status);
        }
        assertArrayEquals(new String[]{"状态:待装货", "状态:运输中", "状态:已交货"}, labels);
        // Sets the third server order to status code "2", the same code detail(false) uses to
        // leave the driver with no order in transit.
        status("2");
        ((XListView.IXListViewListener) field(lv, "mListViewListener")).onRefresh();
        // After the refresh finds no order in transit, the in-transit order button is hidden.
        waitFor(() -> list.findViewById(R.id.btn_myOrder).getVisibility() == View.GONE);
    }

    // GPS reminder, location shown and uploaded (auto and manual), 完成 and timeline screens.
    @Test
    public void driverOrderDetail() {
        DriverOrderDetailActivity d = driverOrder();
        // detail turned the GPS provider off, which is why this reminder dialog appears.
        assertEquals("为保障系统正常运行，请开启GPS定位！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(ADDR, text(d.getWindow().getDecorView(), R.id.tvplaceposition));
        JsonObject r = request(UPLOAD);
        // uploadType "0" is the automatic upload sent after the fix, for order 1003, with the
        // fix's latitude and longitude.
        assertEquals("0 1003 30.18 120.26", s(r, "uploadType") + " " + s(r, "orderId") + " " + s(r, "xValue") + " " + s(r, "yValue"));
        // The address is sent as Base64 of its UTF-8 bytes; the MIME decoder is used because it
        // accepts line breaks inside the encoded text.
        assertEquals(ADDR, new String(Base64.getMimeDecoder().decode(s(r, "currentLocation")), StandardCharsets.UTF_8));
        // The click is repeated on each check of the condition, so the wait ends only once a
        // manual upload with uploadType "1" has been recorded.
        waitFor(() -> {
            click(d, R.id.btn_location);
            return s(server.lastRequest(UPLOAD), "uploadType").equals("1");
        });
        click(d, R.id.tv_right);
        Intent next = shadowOf(d).getNextStartedActivity();
        assertEquals(ConfirmationOrderActivity.class.getName(), next.getComponent().getClassName());
        // The confirmation screen receives the order and the located address as serializable
        // extras.
        assertEquals("1003", ((OrderListItem) next.getSerializableExtra("orderItem")).getID());
        assertEquals(ADDR, ((LocationItem) next.getSerializableExtra("locationItem")).getAddress());
        click(d, R.id.btn_timeline);
        assertEquals(LogisticsTimeLineActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        // One location client at a time: a refresh replaces it, and leaving the page stops it.
        d.onRefresh();
        // Exactly one location listener is registered after the refresh.
        assertEquals(1, shadowOf(locations()).getLocationUpdateListeners().size());
        // Instrumentation runs the activity's onDestroy, after which no listener may remain.
        new Instrumentation().callActivityOnDestroy(d);
        assertTrue(shadowOf(locations()).getLocationUpdateListeners().isEmpty());
    }

    // No upload without a fix or without an order in transit.
    @Test
    public void driverOrderUploadRefused() {
        // detail(false) leaves no order in transit and delivers no fix yet.
        DriverOrderDetailActivity d = detail(false);
        click(d, R.id.btn_location);
        assertEquals("未获取到位置信息！", ShadowToast.getTextOfLatestToast());
        // The fix triggers an automatic upload attempt, which is refused with the no-order toast.
        fix(d);
        assertEquals("当前无订单信息", ShadowToast.getTextOfLatestToast());
        // The toast is cleared so the next assertion proves the manual click shows it again,
        // rather than reading the one left by fix.
        ShadowToast.reset();
        click(d, R.id.btn_location);
        assertEquals("当前无订单信息", ShadowToast.getTextOfLatestToast());
        // Neither the automatic nor the manual attempt reached the server.
        assertNull(server.lastRequest(UPLOAD));
    }

    // Photo from the gallery, remark and location confirmed; the driver's order closes.
    @Test
    public void confirmDelivery() throws Exception {
        DriverOrderDetailActivity d = driverOrder();
        click(d, R.id.tv_right);
        ConfirmationOrderActivity c = follow(d);
        // Taps the add cell, then the dialog's gallery button; with no photo chosen yet, the
        // gallery is told it may pick five.
        Intent gallery = gallery(c, addDialog(c));
        assertEquals(5, gallery.getIntExtra("picNum", 0));
        // A real 8x6 JPEG is written so the screen can load and encode it; a few lines on, the
        // decoded imgs field must parse as an image.
        File jpg = File.createTempFile("pic", ".jpg");
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        pick(c, gallery, jpg.getPath());
        ((EditText) c.findViewById(R.id.et_text)).setText("已签收");
        click(c, R.id.tv_commit);
        JsonObject r = request(CONFIRM);
        assertEquals("1003 已签收 " + ADDR, s(r, "orderNo") + " " + s(r, "remark") + " " + s(r, "CurrentLocation"));
        // imgs holds the picture as Base64, decoded with the MIME decoder for the same line-break
        // reason as the location.
        assertNotNull(ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(s(r, "imgs")))));
        waitFor(c::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        // Robolectric does not route results between activities, so the confirmation's RESULT_OK
        // is passed to the detail screen by hand.
        shadowOf(d).receiveResult(c.getIntent(), Activity.RESULT_OK, null);
        assertTrue(d.isFinishing());
        // Once the delivery is confirmed, the detail screen closes and opens the no-order screen.
        assertEquals(NoOrderDetailActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }

    // A photo is required; at most five photos.
    @Test
    public void confirmPhotoRules() {
        DriverOrderDetailActivity d = driverOrder();
        click(d, R.id.tv_right);
        ConfirmationOrderActivity c = follow(d);
        // Committing with no photo shows a toast and sends nothing.
        click(c, R.id.tv_commit);
        assertEquals("请拍摄照片凭证", ShadowToast.getTextOfLatestToast());
        // Both dialogs are opened before any pick, so the second one can test the limit after five
        // photos are in.
        Dialog first = addDialog(c), second = addDialog(c);
        // The paths need not exist; the grid only lists them, in the order given.
        pick(c, gallery(c, first), "/p/1.jpg", "/p/2.jpg", "/p/3.jpg", "/p/4.jpg", "/p/5.jpg");
        AdapterView<?> grid = c.findViewById(R.id.gvaddpicture);
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("/p/5.jpg", grid.getAdapter().getItem(4));
        // With five photos chosen, the gallery button shows a toast instead of starting the
        // gallery.
        second.findViewById(R.id.btn_2).performClick();
        assertEquals("当前已经选择了5张照片", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(c).getNextStartedActivity());
        assertNull(server.lastRequest(CONFIRM));
    }

    // The phone's pictures, picked up to picNum, returned in tap order.
    @Test
    public void galleryPicker() {
        // Registers Media under the authority "media", the one MediaStore content URIs use, so the
        // gallery's query reaches it.
        Robolectric.setupContentProvider(Media.class, "media");
        // picNum caps the selection at two pictures.
        ReadLocalImageActivity r = launch(ReadLocalImageActivity.class, new Intent(app, ReadLocalImageActivity.class).putExtra("picNum", 2));
        AdapterView<?> grid = r.findViewById(R.id.gvselectorpic);
        assertEquals(3, grid.getAdapter().getCount());
        // Taps c (cell 2), then a (cell 0); the third tap on b exceeds picNum 2 and is refused
        // with the toast.
        for (int i : new int[]{2, 0, 1}) {
            cell(grid, i).findViewById(R.id.ivselectorpicture).performClick();
        }
        assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
        // A picked cell bound again (scrolled away and back) still shows it picked, and a tap drops it.
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.ivselectorpicture).performClick();
        // With a slot free again, b is picked, so the result in tap order is a then b.
        cell(grid, 1).findViewById(R.id.ivselectorpicture).performClick();
        click(r, R.id.tv_right);
        assertEquals(Arrays.asList("/p/a.jpg", "/p/b.jpg"), shadowOf(r).getResultIntent().getStringArrayListExtra("selectorpicture"));
    }

    // Pull to refresh stays without an order in transit and opens it when there is one.
    @Test
    public void noOrderRefresh() {
        login("13800000001", "123456");
        // With no order in transit, the first refresh must keep this screen open.
        status("2");
        NoOrderDetailActivity n = launch(NoOrderDetailActivity.class, new Intent(app, NoOrderDetailActivity.class));
        n.onRefresh();
        waitFor(() -> "当前无订单信息".equals(ShadowToast.getTextOfLatestToast()));
        // The detail request carries the logged-in driver's id, 101.
        assertEquals("101", s(server.lastRequest(DETAIL), "userId"));
        assertFalse(n.isFinishing());
        // Once the third order is back in transit, the next refresh closes this screen and opens
        // the order detail.
        status("1");
        n.onRefresh();
        waitFor(n::isFinishing);
        assertEquals(DriverOrderDetailActivity.class.getName(), shadowOf(n).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The query ignores its URI, projection and selection and always returns a single _data column
     * of three picture paths; the write methods do nothing.
     */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data"});
            // On Java 8 and later, "abc".split("") gives a, b and c with no leading empty string,
            // so the rows are /p/a.jpg, /p/b.jpg and /p/c.jpg.
            for (String n : "abc".split("")) c.addRow(new Object[]{"/p/" + n + ".jpg"});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Waiting for the order button to become visible means the list has loaded and an order is in
     * transit.
     */
    private DriverOrderListActivity driverList() {
        DriverOrderListActivity list = login("13800000001", "123456");
        waitFor(() -> list.findViewById(R.id.btn_myOrder).getVisibility() == View.VISIBLE);
        return list;
    }

    private DriverOrderDetailActivity detail(boolean inTransit) {
        // Permissions are granted before any screen starts; location is needed for the fix and
        // storage for the photos.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        DriverOrderListActivity list = driverList();
        // The status changes only after the list has shown its button, so the button can still be
        // clicked, while the detail screen's own request then finds no order in transit.
        if (!inTransit) status("2");
        click(list, R.id.btn_myOrder);
        return follow(list);
    }

    /**
     * Waits for the product name so the order detail has loaded before the fix arrives.
     */
    private DriverOrderDetailActivity driverOrder() {
        DriverOrderDetailActivity d = detail(true);
        waitFor(() -> text(d.getWindow().getDecorView(), R.id.tv_productName).equals("品名:聚乙烯 2426H"));
        fix(d);
        return d;
    }

    private void fix(DriverOrderDetailActivity d) {
        Address a = new Address(Locale.CHINA);
        a.setAddressLine(0, ADDR);
        // The activity's location client holds its own Geocoder, so it is reached by reflection
        // and given a single-address result.
        shadowOf((Geocoder) field(d.mLocationClient, "geocoder")).setFromLocation(Collections.singletonList(a));
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(30.18);
        l.setLongitude(120.26);
        l.setTime(System.currentTimeMillis());
        // The fix comes from the network provider, since detail turned GPS off.
        shadowOf(locations()).simulateLocation(l);
        // Idling the main looper runs the location and geocoding callbacks before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LocationManager locations() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    private static Dialog addDialog(ConfirmationOrderActivity c) {
        // Returns the newest dialog, which is the one this tap on the first picture cell opened.
        cell(c.findViewById(R.id.gvaddpicture), 0).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static Intent gallery(ConfirmationOrderActivity c, Dialog d) {
        // btn_2 is the dialog's gallery choice.
        d.findViewById(R.id.btn_2).performClick();
        Intent i = shadowOf(c).getNextStartedActivity();
        assertEquals(ReadLocalImageActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    private static void pick(ConfirmationOrderActivity c, Intent gallery, String... paths) {
        // Returns the paths under "selectorpicture", the same key the gallery screen uses for its
        // result, then idles so the grid rebinds.
        shadowOf(c).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selectorpicture", new ArrayList<>(Arrays.asList(paths))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View cell(AdapterView<?> grid, int i) {
        // Idling first lets the grid lay out its children; getChildAt counts only visible
        // children, so i matches the adapter position only while the grid is scrolled to the top.
        shadowOf(Looper.getMainLooper()).idle();
        return grid.getChildAt(i);
    }

    private void status(String code) {
        // Edits the server's data in place, so it only affects requests made afterwards.
        server.data().getAsJsonArray("orders").get(2).getAsJsonObject().addProperty("Status", code);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String s(JsonObject o, String name) {
        // A null request or a missing field reads as "", so checks on requests that never happened
        // compare against an empty string.
        return o == null || !o.has(name) ? "" : o.get(name).getAsString();
    }

    private static Object field(Object o, String name) {
        try {
            // getDeclaredField searches only the object's own class, not its superclasses.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes an AssertionError, so the test fails there without
            // declaring checked exceptions.
            throw new AssertionError(e);
        }
    }
}
