/*
 * Shows the signed-in driver's current transport order, tracks the phone's position with the Baidu
 * location SDK and uploads it to the server. onCreate builds the views, starts location and
 * requests the order; getData stores the reply in orderItem and showView fills the labels from it.
 * Each location fix lands in MyLocationListener, which saves it in mLocation, shows the address
 * and calls isAutoSendLocation, which calls sendLocation when no automatic upload has been
 * recorded yet or at least 30 minutes have passed. The 完成 button hands the order and position to
 * the confirmation screen, and a pull-to-refresh reloads the order and restarts location.
 */
package com.cymevio.sbpc.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cymevio.sbpc.Net;
import com.cymevio.sbpc.R;
import com.cymevio.sbpc.base.BaseActivity;
import com.cymevio.sbpc.config.Config;
import com.cymevio.sbpc.dataclass.AllBackData;
import com.cymevio.sbpc.dataclass.DriverOrderDetailBean;
import com.cymevio.sbpc.dataclass.LocationItem;
import com.cymevio.sbpc.dataclass.OrderListItem;
import com.cymevio.sbpc.utils.BaseTools;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 司机端运输订单详情页面
 */

public class DriverOrderDetailActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {

    private TextView tv_productName;    //货名
    private TextView tv_consignee;      //收货人
    private TextView tv_arrivaladdress; //到货地点
    private TextView tv_MT;             //MT
    private TextView tv_DO;             //DO号
    private TextView tv_carrier;        //承运商
    private TextView tv_carId;          //车牌号
    private TextView tv_driverName;     //司机姓名
    private TextView tv_driverPhone;    //司机电话
    private TextView tv_loationTime;    //定位时间
    private TextView tv_currentLoation; //所在位置
    private TextView tv_status;//订单状态
    //目的港运输信息
    private TextView tv_PortCarrier;    //目的港承运商
    private TextView tv_GoalDriverName; //目的港运输司机姓名
    private TextView tv_GoalDriverPhone;    //目的港司机电话
    private TextView tv_GoalLicensePlate;    //目的港车牌号
    private SwipeRefreshLayout mRefreshLayout;
    private OrderListItem orderItem;        //订单详情bean
    private TextView btn_timeline;   //物流时间线
    private LinearLayout ll_bottom;
    private TextView btn_location;  //上传位置
    private TextView tvplaceposition;   //实时位置信息
    /**
     * Set only after a successful automatic upload, in "yyyy-MM-dd HH:mm" form. While it is empty,
     * isAutoSendLocation treats the next fix as due for upload.
     */
    private String lastSendLoationTime = "";    //上次定位提交时间
    /**
     * Compared with the whole-minute difference computed in isAutoSendLocation, so it counts
     * minutes, not milliseconds.
     */
    private int aotuSendTime = 30;      //自动上传位置的间隔 分钟
    /**
     * Set to true just before an upload request and cleared in that request's onFinished, or at
     * once when there is no address to send. sendLocation drops any call made while it is true.
     */
    private boolean isSending = false;  //是否在提交中（防止重复提交）
    private TextView tv_ReceiptVoucher; //收货凭证（验空凭证）
    private TextView tv_title,tv_logistics;//标题
    private TextView tv_right;//完成

    /**
     * Replaced by a new client each time initLocation runs, so other code must use the field
     * rather than a saved copy.
     */
    public LocationClient mLocationClient = null;//定位sdk核心类
    /**
     * Latest fix from the listener, kept even when it has no address. It stays null until the
     * first callback, which sendLocation and onClick both check for.
     */
    private BDLocation mLocation;
    /**
     * Kept as a field so the listener can change the scan span and apply it again to the running
     * client.
     */
    private LocationClientOption option;
    private MyLocationListener myListener = new MyLocationListener();

    /**
     * Time of the first back press, used by exitPressAgain to spot a second press within 2000 ms.
     */
    private long exitTime = 0;
    /**
     * Request code for the confirmation screen; onActivityResult acts only on this code with
     * RESULT_OK.
     */
    private static final int INTENT_CODE = 1000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_order_detail);
        // The views must exist first: the listener writes to tvplaceposition and getData's
        // onFinished uses mRefreshLayout.
        initView();
        initLocation();
        getData();
        // Only warns the user; location and the order request have already been started and go on
        // either way.
        if(!BaseTools.getInstance().isOpenGPS(mContext)){
            BaseTools.getInstance().alertDialog(mContext,"温馨提醒","为保障系统正常运行，请开启GPS定位！",false);
        }
    }

    //开启定位
    private void initLocation() {
        // A new client is created on each call; onRefresh stops the old one before calling this again.
        mLocationClient = new LocationClient(getApplicationContext()); //声明LocationClient类
        //注册监听函数
        mLocationClient.registerLocationListener(myListener);

        // A fresh option object is built on each call, so a refresh also resets the scan span to 8
        // seconds.
        option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //设置定位模式
        option.setIsNeedAddress(true);  //返回当前位置信息 包含国家，省，街道信息
        option.setCoorType("bd09ll");  //设置定位坐标系
        // Scans every 8 s only until a fix carries an address; the listener then raises the span
        // to 30 s.
        option.setScanSpan(8000);   //间隔8秒 自动定位
        option.setOpenGps(true);    //使用gps
        option.setLocationNotify(false);     //不按1S/1次频率输出GPS结果
        option.setIgnoreKillProcess(false);  //允许定位service随app一起被杀掉
        option.SetIgnoreCacheException(false);
        option.setWifiCacheTimeOut(5 * 60 * 1000);  //wifi缓存有效期 5分钟
        option.setEnableSimulateGps(false);   //过滤GPS仿真结果
        mLocationClient.setLocOption(option);  //保存定位参数
        //检查定位权限，未授权则先申请
        try {
            // Only coarse location is checked. If it is not granted, the client is not started
            // here; onRequestPermissionsResult starts it once request code 10 is granted.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //请求权限,定位
                ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 10);
            } else {
                mLocationClient.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    //判断距上次提交是否已满30分钟，满则提交位置信息
    private void isAutoSendLocation() throws ParseException{
        // Both times are cut to whole minutes, so the gap is measured in minute steps. Example:
        // last upload at 10:05:59 is stored as 10:05, and at 10:35:00 the gap counts as 30, so an
        // upload fires after only about 29 real minutes.
        Date day=new Date();
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String nowTime=simpleFormat.format(day);
        // If no automatic upload is recorded and one is still in flight, the else branch parses an
        // empty string. That throws ParseException, which the listener catches, so no second
        // request starts.
        if(TextUtils.isEmpty(lastSendLoationTime) && !isSending){
            sendLocation(false);
        }else {
            long t1 = simpleFormat.parse(lastSendLoationTime).getTime();
            long t2 = simpleFormat.parse(nowTime).getTime();
            // Example: last 10:05, now 10:34 gives 29 and nothing is sent; at 10:35 the value is
            // 30, which meets aotuSendTime, and sendLocation is called.
            int timeDiffer = (int) ((t2 - t1) / (1000 * 60));
            if(timeDiffer >= aotuSendTime){
                sendLocation(false);
            }
        }
    }

    /**
     * 响应授权
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 10 matches the request made in initLocation. Only the first result is checked,
        // because exactly one permission was requested.
        if (requestCode == 10) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showToast("授权成功");
                mLocationClient.start();
            } else {
                showToast("拒绝授权，定位失败！");
            }
        }
    }


    private void getData() {
        // Sends only the token and user id as JSON, so the server decides which order belongs to
        // this driver.
        RequestParams requestParams = new RequestParams(Net.URL + "api/default/GetOrderDetail4Driver");
        requestParams.addBodyParameter("token", Config.userinfo.Token);
        requestParams.addBodyParameter("userId", "" + Config.userinfo.Id);
        requestParams.setAsJsonContent(true);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    DriverOrderDetailBean backdata = gson.fromJson(result, DriverOrderDetailBean.class);
                    // A 200 reply with null data leaves orderItem and the labels as they were and
                    // shows no message.
                    if (backdata.status_code == 200) {
                        if (backdata.data != null) {
                            orderItem = backdata.data;
                            showView();
                        }
                    } else {
                        BaseTools.getInstance().showToast(mContext, backdata.message);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                BaseTools.getInstance().showToast(mContext, Config.LoadFailMsg);
            }

            @Override
            public void onCancelled(CancelledException cex) {}

            @Override
            public void onFinished() {
                // onFinished runs after success and after error, so the pull-to-refresh spinner
                // always stops.
                mRefreshLayout.setRefreshing(false);//刷新动画结束
            }
        });
    }

    /**
     * 展示订单详情
     */
    private void showView() {
        if(orderItem != null){
            tv_productName.setText("品名:"+orderItem.getGoodsName());
            tv_consignee.setText("收货人："+orderItem.getReceiverName());
            tv_arrivaladdress.setText("到货地点：" + orderItem.getReceiverAddress());
            tv_MT.setText("TM运单号/转库TM号:"+orderItem.getTmNo());
            tv_DO.setText("DO号/转库DO号:"+orderItem.getDoNo());
            tv_carrier.setText("承运商:"+orderItem.getCarrierName());
            tv_carId.setText("车牌号:"+orderItem.getLicensePlate());
            tv_driverName.setText("司机姓名："+orderItem.getDriverName());
            tv_driverPhone.setText("司机电话：" +orderItem.getDriverPhone());
            tv_loationTime.setText("定位时间:"+orderItem.getLocationTime());
            tv_currentLoation.setText("所在位置："+orderItem.getCurrentLocation());
            tv_status.setText("运输状态:"+orderItem.getStatus());
            // The destination-port rows are only ever made visible here, for this one status.
            if(orderItem.getStatus().equals("目的港运输中")){
                tv_PortCarrier.setVisibility(View.VISIBLE);
                tv_PortCarrier.setText("目的港承运商：" + orderItem.getGoalCarrierName());
                tv_GoalDriverName.setVisibility(View.VISIBLE);
                tv_GoalDriverName.setText("目的港运输司机姓名:"+orderItem.getGoalDriverName());
                tv_GoalDriverPhone.setVisibility(View.VISIBLE);
                tv_GoalDriverPhone.setText("目的港运输司机电话:"+orderItem.getGoalDriverPhone());
                tv_GoalLicensePlate.setVisibility(View.VISIBLE);
                tv_GoalLicensePlate.setText("目的港运车牌:"+orderItem.getGoalLicensePlate());
            }
            // This label is looked up here rather than in initView, so it is assigned only once an
            // order has loaded.
            tv_ReceiptVoucher = (TextView) findViewById(R.id.tv_ReceiptVoucher);

            tv_ReceiptVoucher.setText("收货凭证:");

        }
    }

    private void initView(){
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The 完成 label shares onClick with the timeline button; the two are told apart by view id.
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("完成");
        tv_right.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_top_title);
        tv_title.setText("订单详情");
        tv_productName = (TextView) findViewById(R.id.tv_productName);
        tv_consignee = (TextView) findViewById(R.id.tv_consignee);
        tv_arrivaladdress = (TextView) findViewById(R.id.tv_arrivaladdress);
        tv_MT = (TextView) findViewById(R.id.tv_MT);
        tv_DO = (TextView) findViewById(R.id.tv_DO);
        tv_carrier = (TextView) findViewById(R.id.tv_carrier);
        tv_carId = (TextView) findViewById(R.id.tv_carId);
        tv_driverName = (TextView) findViewById(R.id.tv_driverName);
        tv_driverPhone = (TextView) findViewById(R.id.tv_driverPhone);
        tv_loationTime = (TextView) findViewById(R.id.tv_loationTime);
        tv_currentLoation = (TextView) findViewById(R.id.tv_currentLoation);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_PortCarrier = (TextView) findViewById(R.id.tv_PortCarrier);
        tv_GoalDriverName = (TextView) findViewById(R.id.tv_GoalDriverName);
        tv_GoalDriverPhone = (TextView) findViewById(R.id.tv_GoalDriverPhone);
        tv_GoalLicensePlate = (TextView) findViewById(R.id.tv_GoalLicensePlate);
        tv_logistics =(TextView) findViewById(R.id.tv_logistics);
        btn_timeline = (TextView) findViewById(R.id.btn_timeline);
        btn_timeline.setOnClickListener(this);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        tvplaceposition = (TextView) findViewById(R.id.tvplaceposition);
        btn_location = (TextView) findViewById(R.id.btn_location);
        // Manual upload: isUserSend true sends uploadType 1 and shows a success toast, but does
        // not reset the automatic 30-minute timer.
        btn_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendLocation(true);
            }
        });
        //为下拉刷新控件设置自定义方法
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_layout);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.app_theme_color));
        mRefreshLayout.setOnRefreshListener(this);

    }


    //提交位置信息
    private void sendLocation(final boolean isUserSend){
        // Checked before the order so a missing fix is reported first; a fix without an address is
        // caught later, at the address check.
        if (mLocation == null) {
            showToast("未获取到位置信息！");
            return;
        }
        if(orderItem ==null || orderItem.getID()== null){
            showToast(Config.NoOrderMsg);
        }else if(!isSending){
            isSending = true;
            RequestParams requestParams = new RequestParams(Net.URL + "api/default/UploadCurrentLocation");
            requestParams.addBodyParameter("token", Config.userinfo.Token);
            requestParams.addBodyParameter("userId", "" + Config.userinfo.Id);
            requestParams.addBodyParameter("orderId", orderItem.getID());
            // Latitude is sent as xValue and longitude as yValue, the same mapping used for
            // LocationItem in onClick.
            requestParams.addBodyParameter("xValue", "" + mLocation.getLatitude());
            requestParams.addBodyParameter("yValue", "" + mLocation.getLongitude());
            String location = mLocation.getAddrStr();
            if(!TextUtils.isEmpty(location)){
                //上传之前需要base64编码
                requestParams.addBodyParameter("currentLocation", Base64.encodeToString(location.getBytes(), Base64.DEFAULT));
                // uploadType tells the server who started the upload: 1 for the button, 0 for the
                // automatic timer.
                if(isUserSend){
                    requestParams.addBodyParameter("uploadType", "1");
                }else {
                    requestParams.addBodyParameter("uploadType", "0");
                }
                requestParams.setAsJsonContent(true);
                x.http().post(requestParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        AllBackData backdata = new Gson().fromJson(result, AllBackData.class);
                        // A non-200 reply leaves lastSendLoationTime unchanged, so the next fix
                        // with an address tries the automatic upload again.
                        if (backdata.status_code != 200) {
                            showToast("发送定位失败");
                            return;
                        }
                        if(isUserSend){
                            showToast("发送定位成功");
                        }else{
                            Date day=new Date();
                            SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            // Only automatic uploads move the timer forward, so a manual upload
                            // does not put off the next automatic one.
                            lastSendLoationTime = simpleFormat.format(day);
                        }
                    }
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                       showToast("发送定位失败");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {}

                    @Override
                    public void onFinished() {
                        // Runs after success, error and cancel alike, so the guard is always
                        // released once the request ends.
                        isSending = false;
                    }
                });
            }else {
                // No request was started, so the flag is released here; otherwise every later
                // upload would be blocked.
                isSending = false;
                showToast("未获取到位置信息！");
            }
        }
    }


    /**
     * 百度定位 返回结果
     */
    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Every fix is stored, including ones without an address, so onClick and sendLocation
            // always check the latest one.
            mLocation = location;
            if(!TextUtils.isEmpty(location.getAddrStr())){
                // Set again on every fix that has an address. Only the first change from 8 s to 30
                // s alters anything.
                option.setScanSpan(30000);  //获取到地址间隔 30 秒 自动定位
                LogUtil.d("重新获取了定位---");
                mLocationClient.setLocOption(option);
                tvplaceposition.setText(location.getAddrStr());
                try {
                    // Runs only when an address is present, because sendLocation cannot upload
                    // without one.
                    isAutoSendLocation();    //提交位置信息
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }else{
                tvplaceposition.setText("定位中...");
            }

            double radius = location.getRadius();// 获取定位的精度信息
            double locationX = location.getLatitude();  // 获取纬度信息
            double locationY = location.getLongitude();   // 获取经度信息
            String address = location.getAddrStr();  //这里返回的地址可能为 null
            String country = location.getCountry(); //国家
            String province = location.getProvince();  //获取省份信息
            String city = location.getCity();
            String district = location.getDistrict();
            String street = location.getStreet();
            String coorType = location.getCoorType();  //坐标系
            int locType = location.getLocType();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_right:         //点击到货完成按钮
                if(orderItem ==null || orderItem.getID()== null){
                    showToast(Config.NoOrderMsg);
                }else if(mLocation == null || mLocation.getLatitude() == 0 || mLocation.getLongitude() == 0 || TextUtils.isEmpty(mLocation.getAddrStr())){
                    BaseTools.getInstance().alertDialog(mContext,"温馨提醒","系统未获取到当前位置信息，请检查是否开启GPS、网络和定位权限", false);
                }else{
                    LocationItem locationItem = new LocationItem();
                    locationItem.setLocationX("" + mLocation.getLatitude());
                    locationItem.setLocationY("" + mLocation.getLongitude());
                    locationItem.setAddress(mLocation.getAddrStr());
                    Intent intent = new Intent(this,ConfirmationOrderActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("orderItem",orderItem);
                    bundle.putSerializable("locationItem",locationItem);
                    intent.putExtras(bundle);
                    // Started for result so that onActivityResult can close this screen once the
                    // order is confirmed.
                    startActivityForResult(intent, INTENT_CODE);
                    BaseTools.getInstance().openActivityAnimation_RightIn(mContext);
                }
                break;
            case R.id.btn_timeline:     //点击物流时间线
                // The timeline screen gets only the order; no location is passed to it.
                if(orderItem ==null || orderItem.getID()== null){
                    showToast(Config.NoOrderMsg);
                }else{
                    Intent intent = new Intent(this,LogisticsTimeLineActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("orderItem",orderItem); //传入订单头
                    intent.putExtras(bundle);
                    startActivity(intent);
                    BaseTools.getInstance().openActivityAnimation_RightIn(mContext);
                }
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a confirmed order, the listener is removed and this screen is swapped for the
        // no-order screen. onDestroy then stops the client.
        if (requestCode == INTENT_CODE && resultCode == RESULT_OK) {
            mLocationClient.unRegisterLocationListener(myListener);
            startActivity(new Intent(mContext,NoOrderDetailActivity.class));
            finish();
        }
    }
    private void commitOrder() {
        // Sends the order id as orderNo and the role id as userId, with an empty image list. On
        // success it opens the confirmation screen with the order only, without a LocationItem.
        RequestParams requestParams = new RequestParams(Net.URL + "/api/default/ConfirmOrder");
        requestParams.addBodyParameter("orderNo", orderItem.getID());
        requestParams.addBodyParameter("userId", Config.userinfo.RoleId);
        requestParams.addBodyParameter("imgs", "");
        requestParams.setAsJsonContent(true);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                Intent intent = new Intent(DriverOrderDetailActivity.this,ConfirmationOrderActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("orderItem",orderItem);
                intent.putExtras(bundle);
                startActivity(intent);
                BaseTools.getInstance().openActivityAnimation_RightIn(mContext);
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                System.out.print("");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {}
        });
    }

    @Override
    public void onRefresh() {
        // The order is requested again while location restarts. The old client is stopped first so
        // it does not keep delivering fixes to the shared listener.
        getData();
        mLocationClient.stop();
        initLocation();
    }

    @Override
    protected void onDestroy() {
        // Stops whichever client initLocation created last, since every refresh replaces the
        // field.
        super.onDestroy();
        //页面关闭时停止定位
        mLocationClient.stop();
    }

    private void exitPressAgain() {
        // The first press, or any press more than 2000 ms after the last recorded one, shows a
        // hint and records the time. Example: presses at 0 ms and 1500 ms close the screen, but a
        // second press at 2500 ms only shows the hint again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            BaseTools.getInstance().showToast(getApplicationContext(), "再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

}
