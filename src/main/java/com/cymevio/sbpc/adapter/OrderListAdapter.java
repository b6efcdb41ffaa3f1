/*
 * Shows order items as list rows, reusing inflated rows through a ViewHolder kept in each row's
 * tag, and opens the order detail screen with the item's ID on tap. Compared with the driver list
 * it shows a planned loading date, cut by BaseTools.subYearMonthDay, and takes product, receiver
 * and address from different item getters. After the customer name it adds a transfer label chosen
 * from the plan number's prefix by getTransferStatus.
 */
package com.cymevio.sbpc.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cymevio.sbpc.R;
import com.cymevio.sbpc.activity.OrderDetailActivity;
import com.cymevio.sbpc.dataclass.OrderListItem;
import com.cymevio.sbpc.utils.BaseTools;

import java.util.ArrayList;

public class OrderListAdapter extends BaseAdapter {
	
	/**
	 * Raw list; every element must be an OrderListItem or the cast in getView fails.
	 */
	private ArrayList dataList;
	private Context context;

	public OrderListAdapter(Context context,ArrayList dataList) {
		this.context=context;
		this.dataList=dataList;
	}

	@Override
	public int getCount() {
		
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// Inflate and look up the views only for a new row; recycled rows get their holder back
		// from the tag.
		if (convertView==null) {
			holder=new ViewHolder();
			
			convertView=LayoutInflater.from(context).inflate(R.layout.item_orderlist, null);
			holder.tv_CustomerName=(TextView)convertView.findViewById(R.id.tv_CustomerName);
			holder.tv_ProductName=(TextView)convertView.findViewById(R.id.tv_ProductName);
			holder.tv_person=(TextView)convertView.findViewById(R.id.tv_person);
			holder.tv_SaleNo=(TextView)convertView.findViewById(R.id.tv_SaleNo);
			holder.tv_Arrivaladdress=(TextView)convertView.findViewById(R.id.tv_Arrivaladdress);
			holder.tv_MT=(TextView)convertView.findViewById(R.id.tv_MT);
			holder.tv_DO=(TextView)convertView.findViewById(R.id.tv_DO);
			holder.tv_PlanLoadingDate=(TextView)convertView.findViewById(R.id.tv_PlanLoadingDate);
			
			convertView.setTag(holder);
		}
		else {
			holder=(ViewHolder)convertView.getTag();
		}
		
		// Final so the click listener can capture it; the listener is set on each bind, so a
		// recycled row always opens the item it now shows.
		final OrderListItem item=(OrderListItem) dataList.get(position);
		// The label is appended straight after the name and is empty when the plan number is empty
		// or has no known prefix.
		holder.tv_CustomerName.setText("客户Sold to party:"+item.getCustomerName()+getTransferStatus(item.getPlanNo()));
		holder.tv_ProductName.setText("品名："+item.getProductName());
		holder.tv_SaleNo.setText("销售单号："+item.getSaleNo());
		holder.tv_person.setText("收货人:"+item.getReceiver());
		holder.tv_Arrivaladdress.setText("到货地点："+item.getAddress());
		holder.tv_MT.setText("TM运单号/转库TM号:"+item.getTmNo());
		holder.tv_DO.setText("DO号/转库DO号:"+item.getDoNo());
		holder.tv_PlanLoadingDate.setText("计划装货日期:"+BaseTools.subYearMonthDay(item.getPlanLoadingDate()));

		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, OrderDetailActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("orderId", item.getID());
				intent.putExtras(bundle);
				context.startActivity(intent);
				BaseTools.getInstance().openActivityAnimation_RightIn(context);
			}
		});

		return convertView;
	}
	

	/**
	 * Returns a label with two leading spaces for plan numbers starting with "DO", "TS" or "TO",
	 * for example "TS123" gives "  (在途转库)"; null, empty or other prefixes give "". The prefix
	 * match is case-sensitive, and because the three prefixes differ, the order of the checks does
	 * not matter.
	 */
	private String getTransferStatus(String orderNo) {
		if (TextUtils.isEmpty(orderNo)) {
			return "";
		}
		String status="";
		if (orderNo.startsWith("DO")) {
			status="  (出货)";
		}else if (orderNo.startsWith("TS")) {
			status="  (在途转库)";
		}else if (orderNo.startsWith("TO")) {
			status="  (转库)";
		}
		
		return status;
	}


	public class ViewHolder{
		public TextView tv_CustomerName;
		public TextView tv_ProductName;
		public TextView tv_person;
		public TextView tv_SaleNo;
		public TextView tv_Arrivaladdress;
		public TextView tv_MT;
		public TextView tv_DO;
		public TextView tv_PlanLoadingDate;
	}

}
