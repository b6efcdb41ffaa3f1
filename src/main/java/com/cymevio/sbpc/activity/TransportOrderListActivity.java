/*
 * Shows a paged, pull-to-refresh list of transport orders from the server, filtered by a search
 * key, a product group and an optional planned loading date range. Each fetch posts the signed-in
 * user's identity, the current filters and the page index, and appends the returned items to the
 * list behind the adapter. Every filter change goes through listViewReLoad, which bumps a
 * generation counter, empties the list and returns to page 0, so replies to earlier requests are
 * dropped. Load-more advances the page index before requesting and steps it back when the request
 * fails or the server returns a code other than 200. The product group is picked in a separate
 * activity whose result comes back with request code 100.
 */
package com.cymevio.sbpc.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.cymevio.sbpc.Net;
import com.cymevio.sbpc.R;
import com.cymevio.sbpc.adapter.OrderListAdapter;
import com.cymevio.sbpc.base.BaseActivity;
import com.cymevio.sbpc.config.Config;
import com.cymevio.sbpc.dataclass.GetOrderListBean;
import com.cymevio.sbpc.dataclass.OrderListItem;
import com.cymevio.sbpc.dataclass.Page;
import com.cymevio.sbpc.utils.BaseTools;
import com.cymevio.sbpc.utils.TimeFormateUtils;
import com.cymevio.sbpc.view.XListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 运输指令
 */

public class TransportOrderListActivity extends BaseActivity implements View.OnClickListener {

    @ID("et_search")
    private EditText et_search;
    private OrderListAdapter adapter;
    private XListView xlistview;
    /**
     * List shown by the adapter; it is changed only by the request callback (append) and
     * listViewReLoad (clear), and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<OrderListItem> data = new ArrayList<OrderListItem>();
    private ImageView iv_back_search;
    private LinearLayout ll_top;
    private LinearLayout ll_search;
    private LinearLayout ll_status_all;
    private TextView tv_status_all;
    private LinearLayout ll_status_product_group;
    private TextView tv_status_product_group;
    /**
     * Empty string means no product group filter, and it is sent as is in the groupId body
     * parameter.
     */
    private String groupId = "";// 产品组id
    private String groupNames = "";// 产品组名称
    private TextView tv_title;
    private Page page = new Page();
    /**
     * getData captures this value per request; if a reload happens before the reply arrives (say
     * request made at 3, user refreshes to 4), the reply for 3 is ignored.
     */
    private int reloads = 0;//每次重载加一，之前请求的返回不再处理
    @ID("tv_time_start")
    private TextView tv_time_start;
    @ID("tv_time_end")
    private TextView tv_time_end;
    @ID("tv_news_search")
    private TextView tv_news_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before getData, because the request callbacks use adapter and
        // xlistview, which initView creates.
        setContentView(R.layout.act_transport_order_list);
        initView();
        initTimePick();
        getData();
    }

    private TimePickerView mTimePickerStart, mTimePickerEnd;// 时间选择器

    private void initTimePick() {
        tv_time_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTimeStart();
            }
        });
        tv_time_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTimeEnd();
            }
        });
    }

    // 起始时间
    private void clickTimeStart() {
        // Calendar months are zero-based, so startDate below is 1 February 2000; the picker range
        // then runs from that date to today, which keeps future dates out of reach.
        Calendar selectedDate = Calendar.getInstance();// 系统当前时间

        Calendar startDate = Calendar.getInstance();
        startDate.set(2000, 1, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2027, 2, 28);

        // 时间选择器
        mTimePickerStart = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {// 选中事件回调

                String selectTime = null;
                // 如果超过今天，则默认为今天
                if (TimeFormateUtils.isGreaterThanCurrentTime(date, new Date())) {
                    selectTime = TimeFormateUtils.getCurrentDay();// 获取当前时间
                } else {
                    selectTime = TimeFormateUtils.getTime(date);
                }
                // The start label now holds a real date, and getData sends it only once the end
                // label also stops showing its placeholder.
                tv_time_start.setText(selectTime);

                // 未选择结束时间时，默认结束日期为今天
                if (tv_time_end.getText().equals("结束时间")) {
                    tv_time_end.setText(TimeFormateUtils.getCurrentDay());
                }

            }
        }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {

            @Override
            public void onTimeSelectChanged(Date date) {

                // 控制选择超过当前时间则默认为当前系统时间
                if (TimeFormateUtils.isGreaterThanCurrentTime(date, new Date())) {
                    // Snaps the wheel back to now while scrolling, so the wheel never rests on a
                    // future date even with cyclic scrolling enabled.
                    mTimePickerStart.setDate(Calendar.getInstance());
                }
            }
        }).setCancelColor(R.color.app_theme_color).setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setOutSideCancelable(true) // 点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)// 是否循环滚动
                .setTextColorCenter(Color.BLACK) // 设置选中项的颜色
                .setTitleColor(Color.BLACK)// 标题字体颜色
                .setBgColor(getResources().getColor(R.color.f5))// 背景色
                .setDate(selectedDate)// 注：如果不设置，默认系统当前时间
                .setRangDate(startDate, selectedDate)// 可供选择的范围 注：变成了从最小值到最大值
                .setLabel("年", "月", "日", "时", "分", "秒").isCenterLabel(false) // 是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .build();
        mTimePickerStart.show();
    }

    // 结束时间
    private void clickTimeEnd() {

        // Same range and future-date rule as the start picker, but the end picker never touches
        // the start label.
        Calendar selectedDate = Calendar.getInstance();// 系统当前时间
        Calendar startDate = Calendar.getInstance();
        startDate.set(2000, 1, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2027, 2, 28);

        mTimePickerEnd = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {// 选中事件回调
                String selectTime = null;

                // 如果超过今天，则默认为今天
                if (TimeFormateUtils.isGreaterThanCurrentTime(date, new Date())) {
                    selectTime = TimeFormateUtils.getCurrentDay();// 获取当前时间
                } else {
                    selectTime = TimeFormateUtils.getTime(date);
                }

                // No ordering check is made against the start date here, so an end date earlier
                // than the start can be sent.
                tv_time_end.setText(selectTime);
            }
        }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {

            @Override
            public void onTimeSelectChanged(Date date) {

                // 控制选择超过当前时间则默认为当前系统时间
                if (TimeFormateUtils.isGreaterThanCurrentTime(date, new Date())) {
                    mTimePickerEnd.setDate(Calendar.getInstance());
                }
            }
        }).setCancelColor(R.color.app_theme_color).setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setOutSideCancelable(true) // 点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)// 是否循环滚动
                .setTextColorCenter(Color.BLACK) // 设置选中项的颜色
                .setTitleColor(Color.BLACK)// 标题字体颜色
                .setBgColor(getResources().getColor(R.color.f5))// 背景色
                .setDate(selectedDate)// 注：如果不设置，默认系统当前时间
                .setRangDate(startDate, selectedDate)// 可供选择的范围 注：变成了从最小值到最大值
                .setLabel("年", "月", "日", "时", "分", "秒").isCenterLabel(false) // 是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .build();
        mTimePickerEnd.show();
    }

    private void getData() {
        // 请求参数
        RequestParams params = new RequestParams(Net.URL + "api/default/GetOrderList");
        // Null carrier or customer ids are sent as empty strings, so both keys are always present
        // in the body.
        params.addBodyParameter("innerRole", "" + Config.userinfo.InternalRole);
        params.addBodyParameter("carrierId", Config.userinfo.CarrierId == null ? "" : Config.userinfo.CarrierId);
        params.addBodyParameter("customerId", Config.userinfo.CustomerId == null ? "" : Config.userinfo.CustomerId);
        params.addBodyParameter("token", Config.userinfo.Token);
        params.addBodyParameter("groupId", groupId);
        params.addBodyParameter("ifShowComplete", "false");
        params.addBodyParameter("pageIndex", String.valueOf(page.pageIndex));
        params.addBodyParameter("pageSize", String.valueOf(page.pageSize));

        // 查询订单号参数
        String key = et_search.getText().toString().trim();
        // The key parameter is always sent: the trimmed search text, or an empty string when the
        // box is blank or only spaces.
        if (!TextUtils.isEmpty(key)) {
            params.addBodyParameter("key", key);
        } else {
            params.addBodyParameter("key", "");
        }

        // 时间
        String starTime = tv_time_start.getText().toString();
        String endTime = tv_time_end.getText().toString();
        // 必须同时设置一个时间范围
        if (!starTime.equals("开始时间") && !endTime.equals("结束时间")) {
            params.addBodyParameter("PlanLoadingDateStart", starTime);
            params.addBodyParameter("PlanLoadingDateEnd", endTime);
        }

        // Sends the body parameters as a JSON request body rather than as form fields.
        params.setAsJsonContent(true);
        final int reload = reloads;
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // Stale reply from before the latest listViewReLoad; dropping it keeps old pages
                // out of the freshly cleared list.
                if (reload != reloads) {
                    return;
                }
                try {
                    Gson gson = new Gson();
                    // A malformed body throws JsonSyntaxException, which is only logged below; the
                    // list and the page index then stay as they were.
                    GetOrderListBean backdata = gson.fromJson(s, GetOrderListBean.class);

                    // Only status_code 200 is treated as success. Any other code shows the server
                    // message, leaves the list unchanged and steps a load-more's page back.
                    if (backdata.status_code == 200) {
                        if (backdata.data != null) {
                            if (backdata.data.data != null) {
                                // Appends rather than replaces, so page 2 lands after page 1; a
                                // reload empties the list first.
                                data.addAll(backdata.data.data);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // Undoes onLoadMore's increment, so the next load-more asks for the same
                        // page again; page 0 is never pushed below zero.
                        if (page.pageIndex > 0) page.pageIndex--;
                        BaseTools.getInstance().showToast(mContext,backdata.message);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (reload != reloads) {
                    return;
                }
                // Example: on page 2 the user loads more, pageIndex becomes 3, the request fails,
                // and it returns to 2.
                if (page.pageIndex > 0) page.pageIndex--;
                BaseTools.getInstance().showToast(mContext, Config.LoadFailMsg);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel, including stale replies, so the
                // refresh spinner always stops.
                stopRefresh();
            }
        });
    }

    private void initView() {

        iv_back_search = (ImageView) findViewById(R.id.iv_back_search);
        // 注册返回事件
        iv_back_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Called after finish() to play the right-out exit animation for this screen.
                BaseTools.getInstance().closeActivityAnimation_RightOut(TransportOrderListActivity.this);
            }
        });

        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        // 标签切换
        ll_status_all = (LinearLayout) findViewById(R.id.ll_status_all);
        ll_status_product_group = (LinearLayout) findViewById(R.id.ll_status_product_group);
        tv_status_all = (TextView) findViewById(R.id.tv_status_all);
        tv_status_product_group = (TextView) findViewById(R.id.tv_status_product_group);

        ll_status_all.setOnClickListener(this);
        ll_status_product_group.setOnClickListener(this);

        // The search button only triggers a reload; getData reads the search text and date labels
        // afresh on every request.
        tv_news_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listViewReLoad();
            }
        });

        xlistview = (XListView) findViewById(R.id.xlistview);
        // 设置为可下拉刷新和加载
        xlistview.stopLoadMore();
        xlistview.stopRefresh();
        xlistview.setPullLoadEnable(true);
        xlistview.setPullRefreshEnable(true);

        xlistview.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                listViewReLoad();
            }

            @Override
            public void onLoadMore() {
                // Advances the page before fetching; the callbacks step it back on failure.
                page.pageIndex++;
                getData();
            }
        });
        adapter = new OrderListAdapter(this, data);
        xlistview.setAdapter(adapter);
        // The footer is hidden again after each request in stopRefresh.
        xlistview.mFooterView.hide();// 隐藏脚部（列表最后面的一行）
    }

    private void stopRefresh() {
        xlistview.stopRefresh();
        // 隐藏脚部（列表最后面的一行）
        xlistview.mFooterView.hide();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_status_all:// 标签切换
                // Switching back to all orders clears the group filter and its names, then reloads
                // from page 0.
                sortClick(v.getId());
                groupId = "";
                groupNames = "";
                listViewReLoad();
                break;
            case R.id.ll_status_product_group:// 产品组
                Intent intent = new Intent(this, ProdunctGroupActivity.class);
                // Passes the current names so the group screen can show what is already selected;
                // the reply is handled in onActivityResult under code 100.
                intent.putExtra("groupNames", groupNames);
                startActivityForResult(intent, 100);
                break;
        }
    }

    /**
     * Greys both tab labels first and then highlights the chosen one, so only one tab is ever
     * highlighted.
     */
    private void sortClick(int itemKey) {
        tv_status_all.setTextColor(getResources().getColor(R.color.all_c6));
        tv_status_product_group.setTextColor(getResources().getColor(R.color.all_c6));
        if (itemKey == R.id.ll_status_all) {
            tv_status_all.setTextColor(getResources().getColor(R.color.app_theme_color));
            // Choosing all resets the group tab's text to its default label.
            tv_status_product_group.setText("产品组筛选");

        } else if (itemKey == R.id.ll_status_product_group) {
            tv_status_product_group.setTextColor(getResources().getColor(R.color.app_theme_color));
        }
        adapter.notifyDataSetChanged();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The data parameter here is the result Intent; it hides the list field of the same name.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            groupNames = data.getStringExtra("groupNames");
            // groupId is taken from the groupIds extra even when names come back empty, in which
            // case no reload happens.
            groupId = data.getStringExtra("groupIds");
            if (!TextUtils.isEmpty(groupNames)) {
                sortClick(R.id.ll_status_product_group);
                tv_status_product_group.setText(groupNames);
                listViewReLoad();
            } else {
                tv_status_product_group.setText("产品组筛选");
            }
        }
    }

    // 页面重载
    private void listViewReLoad() {
        // Incrementing first makes every request still in flight stale before the list is emptied.
        reloads++;
        data.clear();
        page.pageIndex = 0;
        // Notifying before the fetch empties the visible list at once instead of showing old rows
        // until the reply arrives.
        adapter.notifyDataSetChanged();

        getData();
    }
}
