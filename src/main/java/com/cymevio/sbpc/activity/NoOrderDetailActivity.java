/*
 * Order-detail screen shown to a driver who has no active order; it checks again whenever the user
 * pulls to refresh. Each refresh posts the logged-in user's token and ID. If the server returns an
 * order whose status is not "4", the screen opens DriverOrderDetailActivity and finishes itself;
 * otherwise it shows the server's message.
 */
package com.cymevio.sbpc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.cymevio.sbpc.Net;
import com.cymevio.sbpc.R;
import com.cymevio.sbpc.base.BaseActivity;
import com.cymevio.sbpc.config.Config;
import com.cymevio.sbpc.dataclass.DriverOrderDetailBean;
import com.cymevio.sbpc.utils.BaseTools;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NoOrderDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private TextView tvTitle;
    private SwipeRefreshLayout mRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_no_order);
        // No request is made on creation; the first check happens only when the user pulls to
        // refresh.
        initView();

    }

    private void initView() {

        // The back button is hidden on this screen.
        findViewById(R.id.iv_back).setVisibility(View.GONE);
        tvTitle = (TextView) findViewById(R.id.tv_top_title);
        tvTitle.setText("订单详情");
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_layout);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.app_theme_color));
        mRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * 获取接口数据
     */
    private void getData() {
        RequestParams requestParams = new RequestParams(Net.URL + "api/default/GetOrderDetail4Driver");
        // Reads Config.userinfo directly, so a user must be set before a refresh.
        requestParams.addBodyParameter("token", Config.userinfo.Token);
        requestParams.addBodyParameter("userId", "" + Config.userinfo.Id);
        // 使用body参数传递json
        requestParams.setAsJsonContent(true);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    DriverOrderDetailBean backdata = gson.fromJson(result, DriverOrderDetailBean.class);
                    // A status of "4" or a missing order counts as no current order and goes to
                    // the message branch, even when status_code is 200.
                    if (backdata.status_code == 200 && backdata.data != null && !backdata.data.getStatus().equals("4")) {
                        // 有进行中的订单时跳转到订单详情
                        if (backdata.data != null) {
                            startActivity(new Intent(mContext, DriverOrderDetailActivity.class));
                            finish();
                        }
                    } else {
                        BaseTools.getInstance().showToast(mContext, backdata.message);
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
                // Stops the refresh spinner after every outcome, including after the screen has
                // finished itself.
                mRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        getData();
    }
}
