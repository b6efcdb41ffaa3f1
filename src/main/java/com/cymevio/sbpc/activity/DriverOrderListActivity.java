/*
 * Shows a pull-to-refresh list of transport orders for the driver whose phone number arrives in
 * the launching intent, and shows a button that opens the driver's current order detail when the
 * server reports one. Two requests run independently: getData fills the list, and
 * checkHasDriverData only switches the button's visibility. Both run from onCreate, again from
 * onResume, and again on each pull-down refresh through reLoad. getData refills the single list
 * instance that the adapter wraps and then notifies it. initView must run before either request,
 * because both callbacks touch views and the adapter it creates.
 */
package com.cymevio.sbpc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cymevio.sbpc.Net;
import com.cymevio.sbpc.R;
import com.cymevio.sbpc.adapter.DriverOrderListAdapter;
import com.cymevio.sbpc.base.BaseActivity;
import com.cymevio.sbpc.config.Config;
import com.cymevio.sbpc.dataclass.DriverOrderDetailBean;
import com.cymevio.sbpc.dataclass.GetOrderList4DriverBean;
import com.cymevio.sbpc.dataclass.OrderListItem;
import com.cymevio.sbpc.utils.BaseTools;
import com.cymevio.sbpc.view.XListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DriverOrderListActivity extends BaseActivity{
    private XListView xlistview;
    /**
     * Shared with the adapter by reference, so it is always changed in place with clear and
     * addAll; assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<OrderListItem> data = new ArrayList<>();
    private DriverOrderListAdapter adapter;
    private TextView btn_myOrder;
    private String phoneNum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_list);
        // The login screen puts the typed user name under this key for driver accounts.
        phoneNum = getIntent().getStringExtra("phoneNum");
        initView();
        checkHasDriverData();
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkHasDriverData();
        getData();
    }

    /**
     * 判断司机是否已有订单在运输中
     */
    private void checkHasDriverData() {
        // Posts the token and user id from Config.userinfo as JSON; the button becomes visible
        // only when the status is 200 and data is non-null.
        RequestParams requestParams = new RequestParams(Net.URL+"api/default/GetOrderDetail4Driver");
        // A null token is sent as an empty string rather than omitted.
        String token = Config.userinfo.Token!=null?Config.userinfo.Token:"";
        requestParams.addBodyParameter("token", token);
        requestParams.addBodyParameter("userId", Config.userinfo.Id+"");
        requestParams.setAsJsonContent(true);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String jsonDT) {
                try {
                    Gson gs = new Gson();
                    DriverOrderDetailBean backdata = gs.fromJson(jsonDT, DriverOrderDetailBean.class);
                    // Any other status code, and any network error, leave the button's visibility
                    // as it was: hidden from initView, or whatever the last successful check set.
                    if (backdata.status_code == 200) {
                        if (backdata.data!=null){
                            btn_myOrder.setVisibility(View.VISIBLE);
                        }else {
                            btn_myOrder.setVisibility(View.GONE);
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tv_top_title);
        tvTitle.setText("司机运输订单列表");
        btn_myOrder = (TextView)findViewById(R.id.btn_myOrder);
        // Stays hidden until checkHasDriverData confirms an order.
        btn_myOrder.setVisibility(View.GONE);
        btn_myOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DriverOrderListActivity.this.startActivity(new Intent(mContext,DriverOrderDetailActivity.class));
                BaseTools.getInstance().openActivityAnimation_RightIn(mContext);
            }
        });
        xlistview = (XListView) findViewById(R.id.xlistview);
        xlistview.stopLoadMore();
        xlistview.stopRefresh();
        // Only pull-down refresh is enabled, and it routes to reLoad; the load-more callback below
        // does nothing.
        xlistview.setPullLoadEnable(false);
        xlistview.setPullRefreshEnable(true);
        xlistview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                reLoad();
            }

            @Override
            public void onLoadMore() {
            }
        });
        adapter = new DriverOrderListAdapter(mContext, data);
        xlistview.setAdapter(adapter);
        // The footer is hidden because paging is off; stopRefresh hides it again after each load.
        xlistview.mFooterView.hide();
    }

    private void reLoad() {
            if (data != null) {
                // Emptying the list first means the screen stays blank until the new response
                // arrives.
                data.clear();
                adapter.notifyDataSetChanged();
            }
            getData();
            checkHasDriverData();
    }

    private void getData() {
        // Without a phone number no request is sent, so onFinished never runs and stopRefresh is
        // not called for this attempt.
        if (TextUtils.isEmpty(phoneNum))return;
        RequestParams requestParams = new RequestParams(Net.URL+"api/default/GetOrderList4Driver");
        requestParams.addBodyParameter("driverPhone", phoneNum);
        requestParams.setAsJsonContent(true);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String jsonDT) {
                try {
                    Gson gs = new Gson();
                    GetOrderList4DriverBean backdata = gs.fromJson(jsonDT, GetOrderList4DriverBean.class);
                    if (backdata.status_code == 200) {
                        if (backdata.data!=null){
                            // Rows are replaced, not appended, so repeated loads from onCreate,
                            // onResume and refresh never duplicate orders.
                            if (data!=null&&data.size()>0){
                                data.clear();
                            }
                            // A 200 response with null data keeps whatever rows were already
                            // shown.
                            data.addAll(backdata.data);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        BaseTools.getInstance().showToast(mContext,backdata.message);
                    }
                } catch (JsonSyntaxException e) {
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
                // onFinished follows success, error and cancel alike, so the refresh indicator
                // stops in each case.
                stopRefresh();
            }
        });
    }

    private void stopRefresh() {
        xlistview.stopRefresh();
        xlistview.mFooterView.hide();
    }

}
