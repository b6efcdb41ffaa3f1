/*
 * Shows the logistics details of one order: header fields plus a paged, pull-to-refresh list of
 * location records that can be filtered by upload type. onCreate reads the order from the intent
 * and requests page 0. getData posts the order ID, the page and the current uploadType filter, and
 * appends each returned page to the data list that the adapter displays. Pull-down and a filter
 * tap both go through listViewReLoad, which clears the list and restarts at page 0; pull-up moves
 * pageIndex forward and fetches the next page. Each callback compares the reload number it
 * captured with reloads, so responses from an earlier load are dropped.
 */
package com.cymevio.sbpc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymevio.sbpc.Net;
import com.cymevio.sbpc.R;
import com.cymevio.sbpc.adapter.TimeLineListAadapter;
import com.cymevio.sbpc.base.BaseActivity;
import com.cymevio.sbpc.dataclass.LocationItem;
import com.cymevio.sbpc.dataclass.LogisticsTimeLine;
import com.cymevio.sbpc.dataclass.LogisticsTimeLineBean;
import com.cymevio.sbpc.dataclass.OrderListItem;
import com.cymevio.sbpc.dataclass.Page;
import com.cymevio.sbpc.config.Config;
import com.cymevio.sbpc.utils.BaseTools;
import com.cymevio.sbpc.view.XListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 物流详情
 */
public class LogisticsTimeLineActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Header labels filled by showView; each shows its caption in front of the server value.
     */
    private TextView tv_CustomerName;//客户Sort to party
    private TextView tv_ProductName;//品名
    private TextView tv_SaleNo;//销售单号
    private TextView tv_Receiver;//收货人ship to party
    private TextView tv_Arrivaladdress;//到货地点
    private TextView tv_MT;//MT运单号/转库MT号
    private TextView tv_DO;//DO号/转库DO号

    private TextView btn_map;
    private TextView tv_title;


    /**
     * The four filter tabs; onClick maps each one to an uploadType value.
     */
    private LinearLayout ll_status_all;
    private LinearLayout ll_status_auto;
    private LinearLayout ll_status_driver_send;
    private LinearLayout ll_status_server_add;

    /**
     * Tab captions, recoloured by sortClick so that only the selected tab uses the theme colour.
     */
    private TextView tv_status_all;
    private TextView tv_status_auto;
    private TextView tv_status_driver_send;
    private TextView tv_status_server_add;


    private TimeLineListAadapter adapter;
    private XListView xlistview;
    /**
     * Backing list shared with the adapter; pages are appended here, and only listViewReLoad
     * clears it.
     */
    private ArrayList<LocationItem> data = new ArrayList<>();

    /**
     * pageIndex starts at 0, is moved forward by load-more, and is moved back by a failed request.
     */
    private Page page = new Page();
    private int reloads = 0;//每次重载加一，之前请求的返回不再处理

    /**
     * The order passed in under "orderItem"; its ID is sent here as logisticsNo and handed to
     * MapActivity as orderId.
     */
    private OrderListItem orderListItem;

    /**
     * Filter sent with every request: empty for all records, or "0", "1" or "2" as set by onClick.
     */
    private String uploadType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logistics_time_line);
        // The launching intent must carry extras holding a serializable OrderListItem under
        // "orderItem"; the code assumes both are present.
        orderListItem = (OrderListItem) getIntent().getExtras().getSerializable("orderItem");
        initView();
        getData();
    }

    /**
     * Fills the header from one response; it runs on every successful page, so later pages rewrite
     * the same labels.
     */
    private void showView(LogisticsTimeLine bean){
        tv_CustomerName.setText("客户Sort to party"+":"+bean.getCustomerName());
        tv_ProductName.setText("品名"+":"+bean.getProductName());
        tv_SaleNo.setText("销售单号"+":"+bean.getSaleNo());
        tv_Receiver.setText("收货人ship to party"+":"+bean.getReceiver());
        tv_Arrivaladdress.setText("到货地点"+":"+bean.getAddress());
        tv_MT.setText("MT运单号/转库MT号"+":"+bean.getTmNo());
        tv_DO.setText("DO号/转库DO号"+":"+bean.getDoNo());

    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogisticsTimeLineActivity.this.finish();
                BaseTools.getInstance().closeActivityAnimation_RightOut(LogisticsTimeLineActivity.this);
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_top_title);
        tv_title.setText("物流详情");

        tv_CustomerName = (TextView) findViewById(R.id.tv_CustomerName);
        tv_ProductName = (TextView) findViewById(R.id.tv_ProductName);
        tv_SaleNo = (TextView) findViewById(R.id.tv_SaleNo);
        tv_Receiver = (TextView) findViewById(R.id.tv_Receiver);
        tv_Arrivaladdress = (TextView) findViewById(R.id.tv_Arrivaladdress);
        tv_MT = (TextView) findViewById(R.id.tv_MT);
        tv_DO = (TextView) findViewById(R.id.tv_DO);
        btn_map = (TextView) findViewById(R.id.btn_map);

        btn_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LogisticsTimeLineActivity.this, MapActivity.class);
                intent.putExtra("orderId",orderListItem.getID());
                startActivity(intent);
            }
        });

        ll_status_all = (LinearLayout) findViewById(R.id.ll_status_all);
        ll_status_auto = (LinearLayout) findViewById(R.id.ll_status_auto);
        ll_status_driver_send = (LinearLayout) findViewById(R.id.ll_status_driver_send);
        ll_status_server_add = (LinearLayout) findViewById(R.id.ll_status_server_add);

        tv_status_all = (TextView) findViewById(R.id.tv_status_all);
        tv_status_auto = (TextView) findViewById(R.id.tv_status_auto);
        tv_status_driver_send = (TextView) findViewById(R.id.tv_status_driver_send);
        tv_status_server_add = (TextView) findViewById(R.id.tv_status_server_add);

        //分类的点击事件
        ll_status_all.setOnClickListener(this);
        ll_status_auto.setOnClickListener(this);
        ll_status_driver_send.setOnClickListener(this);
        ll_status_server_add.setOnClickListener(this);

        xlistview = (XListView) findViewById(R.id.xlistview);
        // Both loading indicators are reset and both pull gestures are enabled before the listener
        // is attached.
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
                // The page number is moved forward before the request. A failed request steps it
                // back: a failure while pageIndex is 3 leaves it at 2, so the next pull-up asks
                // for page 3 again.
                page.pageIndex++;
                getData();
            }
        });
        adapter = new TimeLineListAadapter(this, data);
        xlistview.setAdapter(adapter);
        // The footer starts hidden, and stopRefresh hides it again after every request.
        xlistview.mFooterView.hide();
    }

    private void stopRefresh() {
        xlistview.stopRefresh();
        xlistview.mFooterView.hide();
    }

    private void getData() {
        RequestParams requestParams = new RequestParams(Net.URL + "api/default/GetLogisticsInfo");
        requestParams.addBodyParameter("logisticsNo",orderListItem.getID());
        requestParams.addBodyParameter("pageIndex", String.valueOf(page.pageIndex));
        requestParams.addBodyParameter("pageSize", String.valueOf(page.pageSize));
        requestParams.addBodyParameter("uploadType", uploadType);
        // 使用body参数传递json
        requestParams.setAsJsonContent(true);
        // Reload number at send time; the callbacks compare it with reloads to discard responses
        // meant for a list that has since been cleared.
        final int reload = reloads;
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (reload != reloads) {
                    return;
                }
                try {

                    Gson gson = new Gson();
                    LogisticsTimeLineBean backdata = gson.fromJson(result, LogisticsTimeLineBean.class);
                    // Any status other than 200 is treated as a failed page.
                    if (backdata.status_code == 200) {

                        showView(backdata.data);

                        // A null or empty history list leaves the list unchanged, so an empty last
                        // page adds no rows.
                        if (backdata.data.getLocationHistoryList() != null && backdata.data.getLocationHistoryList().size() > 0) {
                            data.addAll(backdata.data.getLocationHistoryList());
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // Undoes the load-more increment so that the same page is requested again;
                        // the guard keeps the index from going below 0 when page 0 fails.
                        if (page.pageIndex > 0) page.pageIndex--;
                        BaseTools.getInstance().showToast(mContext, backdata.message);
                    }


                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    BaseTools.getInstance().showToast(mContext, Config.LoadFailMsg);
                }

            }


            @Override
            public void onError(Throwable throwable, boolean b) {
                if (reload != reloads) {
                    return;
                }
                if (page.pageIndex > 0) page.pageIndex--;
                BaseTools.getInstance().showToast(mContext, Config.LoadFailMsg);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel and is not checked against reloads, so a
                // stale request also stops the refresh indicator.
                stopRefresh();

            }
        });

    }

    @Override
    public void onClick(View v) {
        // Each tab sets the filter before sortClick, because sortClick ends in a reload that sends
        // uploadType.
        switch (v.getId()) {
            case R.id.ll_status_all:
                uploadType = "";
                sortClick(v.getId());
                break;
            case R.id.ll_status_auto:
                uploadType = "0";
                sortClick(v.getId());
                break;
            case R.id.ll_status_driver_send:
                uploadType = "1";
                sortClick(v.getId());
                break;
            case R.id.ll_status_server_add:
                uploadType = "2";
                sortClick(v.getId());
                break;
            default:
                break;
        }
    }

    /**
     * Resets every tab caption to the normal colour, highlights the tab whose container ID was
     * passed in, then reloads with the new filter.
     */
    private void sortClick(int v) {
        tv_status_all.setTextColor(getResources().getColor(R.color.all_c6));
        tv_status_auto.setTextColor(getResources().getColor(R.color.all_c6));
        tv_status_driver_send.setTextColor(getResources().getColor(R.color.all_c6));
        tv_status_server_add.setTextColor(getResources().getColor(R.color.all_c6));
        if (v == R.id.ll_status_all) {
            tv_status_all.setTextColor(getResources().getColor(R.color.app_theme_color));
        } else if (v == R.id.ll_status_auto) {
            tv_status_auto.setTextColor(getResources().getColor(R.color.app_theme_color));
        } else if (v == R.id.ll_status_driver_send) {
            tv_status_driver_send.setTextColor(getResources().getColor(R.color.app_theme_color));
        } else if (v == R.id.ll_status_server_add) {
            tv_status_server_add.setTextColor(getResources().getColor(R.color.app_theme_color));
        }
        listViewReLoad();
    }

    /**
     * reloads is incremented before the list is cleared, so a request still in flight is ignored
     * when it returns instead of adding rows to the new list. pageIndex goes back to 0, and the
     * adapter is told about the empty list before the first page is fetched.
     */
    private void listViewReLoad(){
        reloads++;
        data.clear();
        page.pageIndex = 0;
        adapter.notifyDataSetChanged();
        getData();
    }
}
