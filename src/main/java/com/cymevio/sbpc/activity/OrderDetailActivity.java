/*
 * Shows one order's details, fetched from the server by the order number passed in the "orderId"
 * extra. onCreate reads the extra, binds the views in initView, then calls getData, which posts
 * the token and order number. A reply with status 200 and non-null data is stored in orderItem,
 * and showView fills the labels and the receipt-picture grid from it. Pull-to-refresh repeats the
 * same request. The timeline button hands the loaded orderItem to LogisticsTimeLineActivity, so it
 * only works after a successful load.
 */
package com.cymevio.sbpc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymevio.sbpc.Net;
import com.cymevio.sbpc.R;
import com.cymevio.sbpc.adapter.ShowPicAdapter;
import com.cymevio.sbpc.base.BaseActivity;
import com.cymevio.sbpc.config.Config;
import com.cymevio.sbpc.dataclass.DriverOrderDetailBean;
import com.cymevio.sbpc.dataclass.OrderListItem;
import com.cymevio.sbpc.utils.BaseTools;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 
 * <p>
 * <b>描述：订单详情</b>
 * </p>
 */
public class OrderDetailActivity extends BaseActivity implements OnClickListener, OnRefreshListener {
	private TextView tv_productName, tv_consignee, tv_carrier, tv_MT, tv_DO, tv_arrivaladdress, tv_Quantity, tv_carId,
			tv_driverName, tv_driverPhone, tv_loationTime, tv_currentLoation, tv_status,
			tv_PortCarrier, tv_GoalDriverName, tv_GoalDriverPhone, tv_GoalLicensePlate;
	private LinearLayout ll_bottom;
	private TextView tvplaceposition, btn_timeline;
	private TextView tv_title, tv_right, iv_back;
	private TextView tv_logistics, tv_ReceiptVoucher;
	private SwipeRefreshLayout mRefreshLayout;
	/**
	 * Holds the last successfully loaded order; showView and the timeline button both read it, and
	 * each successful reply replaces it.
	 */
	private OrderListItem orderItem;
	private ShowPicAdapter adapter;
	private GridView gridview;
	/**
	 * The same list instance is handed to ShowPicAdapter, so it must be changed in place and never
	 * reassigned.
	 */
	private ArrayList<String> listPics = new ArrayList<String>();
	private String orderNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be read before getData runs, because the request body carries this value.
		orderNo = getIntent().getStringExtra("orderId");
		setContentView(R.layout.activity_order_detail);
		// initView has to come before getData: the response callbacks use mRefreshLayout and
		// adapter, which are created there.
		initView();
		getData();
	}

	/**
	 * 请求数据
	 */
	private void getData() {
		RequestParams requestParams = new RequestParams(Net.URL + "api/default/GetOrderDetail");
		requestParams.addBodyParameter("token", Config.userinfo.Token);
		requestParams.addBodyParameter("orderNo", orderNo);
		// With this xUtils option the body parameters are sent as one JSON object rather than as
		// form fields.
		requestParams.setAsJsonContent(true);
		x.http().post(requestParams, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {
				try {
					Gson gson = new Gson();
					// A reply that is not valid JSON lands in the catch below and is only logged,
					// so the screen keeps whatever it showed before.
					DriverOrderDetailBean backdata = gson.fromJson(s, DriverOrderDetailBean.class);
					// Any code other than 200 shows the server's own message; a 200 with null data
					// leaves the screen unchanged.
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
			public void onError(Throwable throwable, boolean b) {
				// Network or server failures show the fixed load-failure text instead of any
				// server message.
				BaseTools.getInstance().showToast(mContext, Config.LoadFailMsg);
			}

			@Override
			public void onCancelled(Callback.CancelledException e) {
			}

			@Override
			public void onFinished() {
				// onFinished follows success, error and cancel alike, so the pull-to-refresh
				// spinner is always stopped here.
				mRefreshLayout.setRefreshing(false);
			}
		});

	}

	/**
	 * Writes each value after a fixed label. The destination-port rows are only ever switched to
	 * visible here, never hidden again, so on a refresh a row stays shown with its earlier text if
	 * the new reply lacks that value.
	 */
	private void showView() {
		if (orderItem != null) {
			tv_productName.setText("品名:" + orderItem.getProductName());
			tv_consignee.setText("收货人：" + orderItem.getReceiverName());
			tv_arrivaladdress.setText("到货地点：" + orderItem.getReceiverAddress());
			tv_Quantity.setText("装货量/MT:" + orderItem.getQuantity());
			tv_MT.setText("TM运单号/转库TM号:" + orderItem.getTmNo());
			tv_DO.setText("DO号/转库DO号:" + orderItem.getDoNo());
			tv_carrier.setText("承运商:" + orderItem.getCarrierName());
			tv_carId.setText("车牌号:" + orderItem.getLicensePlate());
			tv_driverName.setText("司机姓名：" + orderItem.getDriverName());
			tv_driverPhone.setText("司机电话：" + orderItem.getDriverPhone());
			tv_loationTime.setText("定位时间:" + orderItem.getLocationTime());
			tv_currentLoation.setText("所在位置：" + orderItem.getCurrentLocation());
			tv_status.setText("运输状态:" + orderItem.getStatus());
			// The destination carrier row appears only when the status text matches this
			// in-transit-at-destination-port value exactly.
			if (orderItem.getStatus().equals("目的港运输中")) {
				tv_PortCarrier.setVisibility(View.VISIBLE);
				tv_PortCarrier.setText("目的港承运商：" + orderItem.getGoalCarrierName());
			}

			if (!TextUtils.isEmpty(orderItem.getGoalDriverName())) {
				tv_GoalDriverName.setVisibility(View.VISIBLE);
				tv_GoalDriverName.setText("目的港运输司机姓名:" + orderItem.getGoalDriverName());
			}
			if (!TextUtils.isEmpty(orderItem.getGoalDriverPhone())) {
				tv_GoalDriverPhone.setVisibility(View.VISIBLE);
				tv_GoalDriverPhone.setText("目的港运输司机电话:" + orderItem.getGoalDriverPhone());
			}
			if (!TextUtils.isEmpty(orderItem.getGoalLicensePlate())) {
				tv_GoalLicensePlate.setVisibility(View.VISIBLE);
				tv_GoalLicensePlate.setText("目的港运车牌:" + orderItem.getGoalLicensePlate());
			}
			tv_ReceiptVoucher = (TextView) findViewById(R.id.tv_ReceiptVoucher);
			tv_ReceiptVoucher.setText("收货凭证:");
			// 刷新时先清空旧图片，避免重复
			listPics.clear();
			// Only non-empty picture fields are kept, in order pic1 to pic4; with pic1 and pic3
			// set and the others empty, the grid shows two images.
			if (!TextUtils.isEmpty(orderItem.getPic1())) {
				listPics.add(orderItem.getPic1());
			}
			if (!TextUtils.isEmpty(orderItem.getPic2())) {
				listPics.add(orderItem.getPic2());
			}
			if (!TextUtils.isEmpty(orderItem.getPic3())) {
				listPics.add(orderItem.getPic3());
			}
			if (!TextUtils.isEmpty(orderItem.getPic4())) {
				listPics.add(orderItem.getPic4());
			}
			// The adapter reads listPics directly, so this notification is all it needs to redraw.
			adapter.notifyDataSetChanged();

		}
	}

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_top_title);
		tv_title.setText("订单详情");
		gridview = (GridView) findViewById(R.id.gridview);
		// The adapter receives listPics itself, which showView later clears and refills.
		adapter = new ShowPicAdapter(listPics, mContext);
		gridview.setAdapter(adapter);

		tv_productName = (TextView) findViewById(R.id.tv_productName);
		tv_consignee = (TextView) findViewById(R.id.tv_consignee);
		tv_arrivaladdress = (TextView) findViewById(R.id.tv_arrivaladdress);
		tv_MT = (TextView) findViewById(R.id.tv_MT);
		tv_DO = (TextView) findViewById(R.id.tv_DO);
		tv_carrier = (TextView) findViewById(R.id.tv_carrier);
		tv_Quantity = (TextView) findViewById(R.id.tv_Quantity);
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
		tv_logistics = (TextView) findViewById(R.id.tv_logistics);
		btn_timeline = (TextView) findViewById(R.id.btn_timeline);
		btn_timeline.setOnClickListener(this);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		tvplaceposition = (TextView) findViewById(R.id.tvplaceposition);
		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_layout);
		// 设置下拉进度的主题颜色
		mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.app_theme_color));
		mRefreshLayout.setOnRefreshListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_timeline:
			// Before a load succeeds, or when the order has no ID, a toast is shown and nothing
			// opens.
			if (orderItem == null || orderItem.getID() == null) {
				showToast(Config.NoOrderMsg);
				return;
			}
			Intent intent = new Intent(this, LogisticsTimeLineActivity.class);
			Bundle bundle = new Bundle();
			// The whole order is passed as a Serializable extra rather than just its number.
			bundle.putSerializable("orderItem", orderItem);
			intent.putExtras(bundle);
			startActivity(intent);

			BaseTools.getInstance().openActivityAnimation_RightIn(mContext);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Reuses the initial request; its callback replaces orderItem and rebuilds the picture
		// list.
		getData();

	}
}
