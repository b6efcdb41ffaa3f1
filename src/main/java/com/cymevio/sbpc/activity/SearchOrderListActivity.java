/*
 * Shows a searchable, paged list of orders that the user can filter by keyword, status tab,
 * product group and a loading-date range, fetched from a remote search endpoint. Every filter
 * change goes through listViewReLoad, which bumps a generation counter, clears the shared list and
 * page index, then calls getData to request page zero. getData builds a JSON POST from the current
 * widget texts and fields and appends successful results to the list backing the adapter.
 * Responses whose captured generation no longer matches are dropped, so a late reply from an older
 * filter cannot mix into the new list. Pull-up loading advances the page and calls getData without
 * clearing.
 */
package com.cymevio.sbpc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 订单搜索界面
 */

public class SearchOrderListActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_top;
    private LinearLayout ll_search;
    private EditText et_search;
    private TextView tv_news_search;
    private XListView xlistview;
    private LinearLayout ll_status_all;
    private LinearLayout ll_status_ing;
    private LinearLayout ll_status_finish;
    private TextView tv_status_all;
    private TextView tv_status_ing;
    private TextView tv_status_finish;
    @ID("ll_status_product_group")
    private LinearLayout ll_status_product_group;
    @ID("tv_status_product_group")
    private TextView tv_status_product_group;
    @ID("tv_time_start")
    private TextView tv_time_start;
    @ID("tv_time_end")
    private TextView tv_time_end;
    private TimePickerView mTimePickerStart;
    private TimePickerView mTimePickerEnd;

    private OrderListAdapter adapter;
    /**
     * Backing list shared by reference with the adapter; it is mutated in place and followed by
     * notifyDataSetChanged, so it must never be reassigned.
     */
    private ArrayList<OrderListItem> data = new ArrayList<>();
    /**
     * Both stay empty until the product-group screen returns a non-empty selection; an empty
     * GroupId is what lets the default seven-day window apply in getData.
     */
    private String GroupId = "";
    private String groupNames = "";

    /**
     * pageIndex starts at 0, goes up by one on each load-more, and goes back down by one on a
     * failed page so the same page is retried.
     */
    private Page page = new Page();
    private int reloads = 0;//每次重载加一，之前请求的返回不再处理
    /**
     * Holds the status tab's display text; getData maps it to the numeric code the server expects.
     */
    private String orderby = "全部";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_order_list);
        initView();
        initTimePick();
        // The first request runs with placeholder date texts, an empty key and no group, so it
        // takes the default last-seven-days branch in getData.
        getData();
    }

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

    /**
     * Builds a fresh picker on each tap, so any earlier scroll position is lost. The selectable
     * range ends at the current moment, and the wheel opens on today.
     */
    private void clickTimeStart() {
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        startDate.set(2000, 1, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2027, 2, 28);

        //时间选择器
        mTimePickerStart = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Clamps a chosen future date to today's date string, so the start label never
                // shows a day after today.
                String selectTime = "";
                if (TimeFormateUtils.isGreaterThanCurrentTime(date, new Date())) {
                    selectTime = TimeFormateUtils.getCurrentDay();
                } else {
                    selectTime = TimeFormateUtils.getTime(date);
                }
                tv_time_start.setText(selectTime);
                // Once a start date is chosen, an end label still showing its placeholder is set
                // to today. This lets getData send a complete range, because it sends a date range
                // only when both labels are real dates.
                if (tv_time_end.getText().equals("结束时间")) {
                    tv_time_end.setText(TimeFormateUtils.getCurrentDay());
                }
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        // Snaps the wheels back to now while the user scrolls past the current
                        // time, which matters because cyclic scrolling can wrap into future
                        // values.
                        if (TimeFormateUtils.isGreaterThanCurrentTime(date, new Date())) {
                            mTimePickerStart.setDate(Calendar.getInstance());
                        }
                    }
                })
                .setCancelColor(R.color.app_theme_color)
                //年月日时分秒 的显示与否，不设置则默认全部显示
                .setType(new boolean[]{true, true, true, false, false, false})
                .setOutSideCancelable(true)
                .isCyclic(true)//是否循环滚动
                .setTextColorCenter(Color.BLACK)//设置选中项的颜色
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setBgColor(getResources().getColor(R.color.f5))//滚轮背景颜色
                .setDate(selectedDate)// 如果不设置的话，默认是系统时间
                .setRangDate(startDate, selectedDate)//起始终止年月日设定
                .setLabel("年", "月", "日", "时", "分", "秒")//默认设置为年月日时分秒
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .build();

        mTimePickerStart.show();//弹出时间选择器
    }

    /**
     * Same picker setup as the start picker, but it writes only the end label. It makes no check
     * that the end date is on or after the start date.
     */
    private void clickTimeEnd() {
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        startDate.set(2000, 1, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2027, 2, 28);

        //时间选择器
        mTimePickerEnd = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                String selectTime = "";
                if (TimeFormateUtils.isGreaterThanCurrentTime(date, new Date())) {
                    selectTime = TimeFormateUtils.getCurrentDay();
                } else {
                    selectTime = TimeFormateUtils.getTime(date);
                }
                tv_time_end.setText(selectTime);
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        if (TimeFormateUtils.isGreaterThanCurrentTime(date, new Date())) {
                            mTimePickerEnd.setDate(Calendar.getInstance());
                        }
                    }
                })
                .setCancelColor(R.color.app_theme_color)
                //年月日时分秒 的显示与否，不设置则默认全部显示
                .setType(new boolean[]{true, true, true, false, false, false})
                .setOutSideCancelable(true)
                .isCyclic(true)//是否循环滚动
                .setTextColorCenter(Color.BLACK)//设置选中项的颜色
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setBgColor(getResources().getColor(R.color.f5))//滚轮背景颜色
                .setDate(selectedDate)// 如果不设置的话，默认是系统时间
                .setRangDate(startDate, selectedDate)//起始终止年月日设定
                .setLabel("年", "月", "日", "时", "分", "秒")//默认设置为年月日时分秒
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .build();

        mTimePickerEnd.show();//弹出时间选择器
    }

    //订单
    private void getData() {
        RequestParams params = new RequestParams(Net.URL + "api/default/SearchOrderInfo");
        String key = et_search.getText().toString().trim();

        // An empty or whitespace-only search box is sent as an empty key, never omitted.
        if (!TextUtils.isEmpty(key)) {
            params.addBodyParameter("key", key);
        } else {
            params.addBodyParameter("key", "");
        }

        // Maps the tab text to the server's code: "全部" becomes "0", "运输中" becomes "1" and "已完成"
        // becomes "2". Any other value is sent as an empty string.
        if (!TextUtils.isEmpty(orderby) && orderby.equals("全部")) {
            params.addBodyParameter("orderby", "0");
        } else if (!TextUtils.isEmpty(orderby) && orderby.equals("运输中")) {
            params.addBodyParameter("orderby", "1");
        } else if (!TextUtils.isEmpty(orderby) && orderby.equals("已完成")) {
            params.addBodyParameter("orderby", "2");
        } else {
            params.addBodyParameter("orderby", "");
        }
        params.addBodyParameter("pageIndex", String.valueOf(page.pageIndex));
        params.addBodyParameter("pageSize", String.valueOf(page.pageSize));
        params.addBodyParameter("innerRole", "" + Config.userinfo.InternalRole);

        // Missing carrier or customer ids are sent as empty strings so the fields are always
        // present. The token is sent as it is, even when null.
        params.addBodyParameter("carrierId", Config.userinfo.CarrierId == null ? "" : Config.userinfo.CarrierId);
        params.addBodyParameter("customerId", Config.userinfo.CustomerId == null ? "" : Config.userinfo.CustomerId);
        params.addBodyParameter("token", Config.userinfo.Token);
        String starTime = tv_time_start.getText().toString();
        String endTime = tv_time_end.getText().toString();
        // A date range is sent only when neither label shows its placeholder. If just one date is
        // set, no date filter is sent at all.
        if (!starTime.equals("开始时间") && !endTime.equals("结束时间")) {
            params.addBodyParameter("PlanLoadingDateStart", starTime);
            params.addBodyParameter("PlanLoadingDateEnd", endTime);
        } else {
            // With no dates, no group and no keyword, the request is limited by update time to the
            // last seven days. For example, if getCurrentDay returns a given day, the start is
            // that day shifted by -7 days. Any keyword or group selection lifts this limit.
            if (starTime.equals("开始时间") && endTime.equals("结束时间") &&
                    TextUtils.isEmpty(GroupId) && TextUtils.isEmpty(key)) {
                //默认显示七天的数据
                String nowTime = TimeFormateUtils.getCurrentDay();
                String beforTime = TimeFormateUtils.getBeforeDays(nowTime, -7);
                params.addBodyParameter("UpdateTimeStart", beforTime);
                params.addBodyParameter("UpdateTimeEnd", nowTime);
            }
        }
        params.addBodyParameter("GroupId", GroupId);
        params.setAsJsonContent(true);
        // Snapshot of the generation when the request was sent; the callbacks compare it with
        // reloads to detect a reload made since then.
        final int reload = reloads;
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (reload != reloads) {
                    return;
                }
                // Undoes the load-more increment so the next pull asks for the same page again.
                // Example: page 2 fails, pageIndex drops to 1, and the next load-more requests 2
                // again. Page zero is never decremented.
                if (page.pageIndex > 0) page.pageIndex--;
                BaseTools.getInstance().showToast(mContext, Config.LoadFailMsg);
            }

            @Override
            public void onCancelled(CancelledException cancelledException) {
            }

            // Runs after success, error or cancel, so the refresh indicator and footer always
            // reset. Cancellations show nothing else.
            @Override
            public void onFinished() {
                stopRefresh();
            }

            @Override
            public void onSuccess(String json) {
                if (reload != reloads) {
                    return;
                }
                try {
                    Gson gson = new Gson();
                    GetOrderListBean backdata = gson.fromJson(json, GetOrderListBean.class);
                    // Only a 200 status appends data. A null outer or inner data block returns
                    // silently, so an empty page looks the same as reaching the end.
                    if (backdata.status_code == 200) {
                        if (backdata.data == null) {
                            return;
                        }
                        if (backdata.data.data == null) {
                            return;
                        }
                        data.addAll(backdata.data.data);
                        adapter.notifyDataSetChanged();
                    } else {
                        // The server rejected the page, so the index is rolled back as in onError
                        // and the server's message is shown.
                        if (page.pageIndex > 0) page.pageIndex--;
                        BaseTools.getInstance().showToast(mContext, backdata.message);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds the views and listeners and creates the adapter over the shared list; onCreate runs it
     * before initTimePick, which needs the time labels.
     */
    private void initView() {
        findViewById(R.id.iv_back_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                BaseTools.getInstance().closeActivityAnimation_RightOut(SearchOrderListActivity.this);
            }
        });
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_news_search = (TextView) findViewById(R.id.tv_news_search);
        tv_news_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listViewReLoad();
            }
        });
        ll_status_all = (LinearLayout) findViewById(R.id.ll_status_all);
        ll_status_ing = (LinearLayout) findViewById(R.id.ll_status_ing);
        ll_status_finish = (LinearLayout) findViewById(R.id.ll_status_finish);
        tv_status_all = (TextView) findViewById(R.id.tv_status_all);
        tv_status_ing = (TextView) findViewById(R.id.tv_status_ing);
        tv_status_finish = (TextView) findViewById(R.id.tv_status_finish);
        ll_status_all.setOnClickListener(this);
        ll_status_ing.setOnClickListener(this);
        ll_status_finish.setOnClickListener(this);

        ll_status_product_group.setOnClickListener(this);
        xlistview = (XListView) findViewById(R.id.xlistview);
        // Resets both indicators and turns on pull-to-refresh and pull-to-load. A refresh reloads
        // from page zero, while load-more appends the next page.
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
                // Incremented before the request; onError and the non-200 branch decrement it if
                // the page fails.
                page.pageIndex += 1;
                getData();
            }

        });

        adapter = new OrderListAdapter(this, data);
        xlistview.setAdapter(adapter);
        // Hides the footer at start so no load-more indicator shows before the first response.
        xlistview.mFooterView.hide();
    }

    /**
     * Hides the footer after every request instead of stopping load-more, so the list has no
     * separate end-of-data state.
     */
    private void stopRefresh() {
        xlistview.stopRefresh();
        xlistview.mFooterView.hide();
    }

    @Override
    public void onClick(View view) {
        // Each status tab recolours the tabs, sets the order filter and reloads. The product-group
        // row opens a picker whose result comes back through onActivityResult with request code
        // 100.
        switch (view.getId()) {
            case R.id.ll_status_all:
                sortClick(view.getId());
                orderby = "全部";
                listViewReLoad();
                break;
            case R.id.ll_status_ing:
                sortClick(view.getId());
                orderby = "运输中";
                listViewReLoad();
                break;
            case R.id.ll_status_finish:
                sortClick(view.getId());
                orderby = "已完成";
                listViewReLoad();
                break;
            case R.id.ll_status_product_group:
                Intent intent = new Intent(mContext, ProdunctGroupActivity.class);
                // Passes the current group names so the picker can show the existing selection.
                intent.putExtra("groupNames", groupNames);
                startActivityForResult(intent, 100);
                break;
            default:
                break;
        }
    }

    /**
     * Greys all four labels, then highlights the chosen status tab. The group label is highlighted
     * again whenever a group is selected, so it can be lit together with a status tab.
     */
    private void sortClick(int id) {
        tv_status_all.setTextColor(getResources().getColor(R.color.all_c6));
        tv_status_ing.setTextColor(getResources().getColor(R.color.all_c6));
        tv_status_finish.setTextColor(getResources().getColor(R.color.all_c6));
        tv_status_product_group.setTextColor(getResources().getColor(R.color.all_c6));
        if (id == R.id.ll_status_all) {
            tv_status_all.setTextColor(getResources().getColor(R.color.app_theme_color));
        } else if (id == R.id.ll_status_ing) {
            tv_status_ing.setTextColor(getResources().getColor(R.color.app_theme_color));
        } else if (id == R.id.ll_status_finish) {
            tv_status_finish.setTextColor(getResources().getColor(R.color.app_theme_color));
        }

        if (!TextUtils.isEmpty(groupNames)) {
            tv_status_product_group.setTextColor(getResources().getColor(R.color.app_theme_color));
        }
        // Stamps the new status text on every loaded item and refreshes. Each caller reloads right
        // after, which clears these items.
        for (int i = 0; i < data.size(); i++) {
            if (id == R.id.ll_status_all) {
                data.get(i).setStatus("");
            } else if (id == R.id.ll_status_ing) {
                data.get(i).setStatus("运输中");
            } else if (id == R.id.ll_status_finish) {
                data.get(i).setStatus("已完成");
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Order matters: reloads is raised before the request so replies to older requests are
     * dropped. The list is cleared and the adapter notified before fetching, so old rows never
     * show beside new ones.
     */
    private void listViewReLoad() {
        reloads++;
        data.clear();
        page.pageIndex = 0;
        adapter.notifyDataSetChanged();
        getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100: {
                    // A non-empty group selection resets the status to "全部" and shows the chosen
                    // names. An empty one restores the default label and clears both group fields,
                    // so the seven-day default can apply again.
                    groupNames = data.getStringExtra("groupNames");
                    GroupId = data.getStringExtra("groupIds");
                    if (!TextUtils.isEmpty(groupNames)) {
                        sortClick(R.id.ll_status_all);
                        orderby = "全部";
                        tv_status_product_group.setText(groupNames);
                    } else {
                        tv_status_product_group.setText("产品组筛选");
                        GroupId = "";
                        groupNames = "";
                    }
                    // Reloads after either outcome, so the list always matches the group filter
                    // that was just set.
                    listViewReLoad();
                    break;
                }
            }
        }
    }
}
