/*
 * Draws the recorded route of one order on a Baidu map. onCreate initialises the map SDK before
 * inflating the layout that holds the MapView, reads orderId from the intent, sets up the title
 * and the marker-click handler, and posts one request for the location history. A successful
 * response is appended to data and passed to showInMap. showInMap turns each record that has both
 * coordinates into a point and adds a start marker, blue markers for records of upload type "1", a
 * green polyline and, when there are two or more points, an end marker. Each marker carries its
 * LocationItem in an extra bundle, so a tap can show its address and time.
 */
package com.cymevio.sbpc.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.cymevio.sbpc.Net;
import com.cymevio.sbpc.R;
import com.cymevio.sbpc.base.BaseActivity;
import com.cymevio.sbpc.config.Config;
import com.cymevio.sbpc.dataclass.GetLocationHistoryBean;
import com.cymevio.sbpc.dataclass.LocationItem;
import com.cymevio.sbpc.utils.BaseTools;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MapActivity extends BaseActivity {
    private TextView tvTitle;
    /**
     * Order ID received under "orderId" and sent together with the token.
     */
    private String orderId;


    private ArrayList<LocationItem> data = new ArrayList<>();
    private MapView mMapView = null;

    private BaiduMap mBaiduMap;
    /**
     * Coordinates of the usable records, in order; these feed the polyline.
     */
    private List<LatLng> points = new ArrayList<LatLng>();
    /**
     * Used by showInMap to detect the first record with coordinates; it is reset at the start of
     * each pass.
     */
    boolean isFirstXY;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before setContentView because the layout contains the MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.act_map);
        orderId = getIntent().getStringExtra("orderId");
        initView();
        initMap();
        getData();
    }

    private void initMap() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();

        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // 点击标记时显示地址和时间
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                try {
                    // This is the bundle attached through setExtraInfo in showInMap; a marker
                    // without one shows nothing.
                    Bundle bundle = marker.getExtraInfo();
                    if (bundle != null) {
                        LocationItem item = (LocationItem) bundle.getSerializable("item");
                        if (item != null) {
                            String msg = item.getAddress() + "(" + item.getLocationTime() + ")";
                            Toast.makeText(MapActivity.this.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });


    }

    /**
     * Overrides the inherited fling handler so that a fling on this screen does nothing and is
     * reported as not handled.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_top_title);
        tvTitle.setText("地图轨迹");

        //返回按钮
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapActivity.this.finish();
            }
        });
    }

    /**
     * 获取接口的数据
     */
    private void getData() {
        RequestParams requestParams = new RequestParams(Net.URL + "api/default/GetLocationHistory");
        // Falls back to an empty token when no user is set or the token is null.
        requestParams.addBodyParameter("token", Config.userinfo != null && Config.userinfo.Token != null ? Config.userinfo.Token : "");
        requestParams.addBodyParameter("orderId", orderId);
        // 使用body参数传递json
        requestParams.setAsJsonContent(true);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    GetLocationHistoryBean backdata = gson.fromJson(result, GetLocationHistoryBean.class);
                    // Needs both a 200 status and a false is_error; an empty data list draws
                    // nothing and shows no message.
                    if (backdata.status_code == 200 && !backdata.is_error) {
                        if (backdata.data != null && backdata.data.size() > 0) {
                            data.addAll(backdata.data);
                            showInMap();
                        }
                    } else {
                        BaseTools.getInstance().showToast(mContext, backdata.message);
                    }
                } catch (JsonSyntaxException e) {
                    // Malformed JSON is only logged; the map stays empty and no message is shown.
                    e.printStackTrace();
                }
            }


            @Override
            public void onError(Throwable throwable, boolean b) {
                BaseTools.getInstance().showToast(mContext, Config.LoadFailMsg);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {


            }
        });
    }

    /**
     * Example: for records A, B with a blank X, and C, the points are A and C. A gets the start
     * marker, the polyline is added when C is reached, and the end marker goes on C. A coordinate
     * that fails to parse throws NumberFormatException into the catch, which ends the pass with
     * only the points drawn so far.
     */
    private void showInMap() {
        try {
            double lat = 0, lng = 0;
            ArrayList<LocationItem> XYdata = new ArrayList<>();
            isFirstXY = true;
            for (int i = 0; i < data.size(); i++) {
                // A record with a blank X or Y is skipped completely: it gets no point, marker or
                // line.
                if (TextUtils.isEmpty(data.get(i).getLocationX().trim()) || TextUtils.isEmpty(data.get(i).getLocationY().trim())) {
                } else {
                    XYdata.add(data.get(i));
                    // LocationX is used as the latitude and LocationY as the longitude.
                    lat = Double.parseDouble(data.get(i).getLocationX());
                    lng = Double.parseDouble(data.get(i).getLocationY());
                    LatLng lineLatLng = new LatLng(lat, lng);
                    points.add(lineLatLng);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("item", data.get(i));

                    // Only the first valid point gets the start marker.
                    if (isFirstXY) {
                        isFirstXY = false;
                        mBaiduMap.addOverlay(getMarkerOption(lat, lng, R.drawable.ic_map_star)).setExtraInfo(bundle);
                    }
                    // A record of upload type "1" also gets a blue marker; if it is the first
                    // usable record, it carries both the start marker and the blue marker.
                    if (data.get(i).getUploadType().equals("1")) {
                        MarkerOptions option = getMarkerOption(lat, lng, R.drawable.ic_location_bule_1);
                        mBaiduMap.addOverlay(option).setExtraInfo(bundle);
                    }

                    LatLng ll = new LatLng(lat, lng);
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                    // The camera moves to each point in turn, so it ends on the last usable one.
                    mBaiduMap.animateMapStatus(u);
                    if (points.size() >= 2) {
                        OverlayOptions ooPolyline = new PolylineOptions().width(10).color(Color.GREEN).points(points);
                        mBaiduMap.addOverlay(ooPolyline);
                    }
                }

            }
            // lat and lng still hold the last usable record, which is also the last entry of
            // XYdata, so the end marker and its bundle refer to the same record. With only one
            // point, no end marker is added.
            if (XYdata.size() >= 2) {
                Bundle bundleEnd = new Bundle();
                bundleEnd.putSerializable("item", XYdata.get(XYdata.size() - 1));
                mBaiduMap.addOverlay(getMarkerOption(lat, lng, R.drawable.ic_map_end)).setExtraInfo(bundleEnd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The MapView's lifecycle calls follow the activity's here and in onResume and onPause.
        mMapView.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();

    }

    /**
     * An anchor of (0.5, 1) puts the bottom centre of the icon on the coordinate; the markers
     * cannot be dragged, are slightly transparent and are not animated.
     */
    private MarkerOptions getMarkerOption(double lat, double lng, int icon) {
        LatLng point = new LatLng(lat, lng);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(point);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(icon));
        markerOptions.draggable(false);
        markerOptions.anchor(0.5f, 1f);
        markerOptions.alpha(0.8f);
        markerOptions.animateType(MarkerOptions.MarkerAnimateType.none);
        markerOptions.flat(false);
        markerOptions.zIndex(1);
        markerOptions.period(10);

        return markerOptions;
    }
}
