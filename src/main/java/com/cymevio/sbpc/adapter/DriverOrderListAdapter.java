/*
 * Shows a list of order items as rows in a driver-facing list view and opens the order detail
 * screen when a row is tapped. getView inflates a row only when no recycled view is supplied, and
 * keeps its text views in a ViewHolder stored as the row's tag. Each bind then fills the labels
 * from the item at that position and puts a fresh click listener on the row.
 */
package com.cymevio.sbpc.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cymevio.sbpc.R;
import com.cymevio.sbpc.activity.OrderDetailActivity;
import com.cymevio.sbpc.config.Config;
import com.cymevio.sbpc.dataclass.OrderListItem;
import com.cymevio.sbpc.utils.BaseTools;

import java.util.ArrayList;

public class DriverOrderListAdapter extends BaseAdapter {
	
	/**
	 * Raw list: getView casts each element to OrderListItem, so any other element type throws
	 * ClassCastException when its row is shown.
	 */
	private ArrayList dataList;
	private Context context;

	public DriverOrderListAdapter(Context context,ArrayList dataList) {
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
		
		// The id is just the position, so it does not stay with an item if the list is reordered.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// views are looked up once; recycled rows reuse the holder from their tag and skip
		// findViewById.
		if (convertView==null) {
			holder=new ViewHolder();
			
			// With a null parent the root's layout_* attributes from the XML are not applied,
			// which is why the lint warning is suppressed.
			convertView=LayoutInflater.from(context).inflate(R.layout.item_orderlist_driver, null);
			holder.tv_CustomerName=(TextView)convertView.findViewById(R.id.tv_CustomerName);
			holder.tv_ProductName=(TextView)convertView.findViewById(R.id.tv_ProductName);
			holder.tv_person=(TextView)convertView.findViewById(R.id.tv_person);
			holder.tv_SaleNo=(TextView)convertView.findViewById(R.id.tv_SaleNo);
			holder.tv_Arrivaladdress=(TextView)convertView.findViewById(R.id.tv_Arrivaladdress);
			holder.tv_MT=(TextView)convertView.findViewById(R.id.tv_MT);
			holder.tv_DO=(TextView)convertView.findViewById(R.id.tv_DO);
	    holder.tv_status=(TextView)convertView.findViewById(R.id.tv_status);
	    
			convertView.setTag(holder);
		}
		else {
			holder=(ViewHolder)convertView.getTag();
		}
		
		// Final so the anonymous listener can capture it; the listener is replaced on every bind,
		// so a recycled row opens its current item, not the one it showed before.
		final OrderListItem item=(OrderListItem) dataList.get(position);
		holder.tv_CustomerName.setText("客户Sold to party:"+item.getCustomerName());
		holder.tv_ProductName.setText("品名："+item.getGoodsName());
		holder.tv_SaleNo.setText("销售单号："+item.getSaleNo());
		holder.tv_person.setText("收货人:"+item.getReceiverName());
		holder.tv_Arrivaladdress.setText("到货地点："+item.getReceiverAddress());
	  holder.tv_MT.setText("TM运单号/转库TM号:"+item.getTmNo());
	  holder.tv_DO.setText("DO号/转库DO号:"+item.getDoNo());
	  // Config.getOrderStatus throws on a null status and gives an empty label for codes outside
	  // "0" to "4".
	  holder.tv_status.setText("状态:"+Config.getOrderStatus(item.getStatus()));
	  convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, OrderDetailActivity.class);
				Bundle bundle=new Bundle();
				// The order ID goes under the key "orderId"; the detail screen has to read that
				// same key.
				bundle.putString("orderId", item.getID());
				intent.putExtras(bundle);
				context.startActivity(intent);
				BaseTools.getInstance().openActivityAnimation_RightIn(context);
			}
		});

		return convertView;
	}
	
	public class ViewHolder{
		public TextView tv_CustomerName;
		public TextView tv_ProductName;
		public TextView tv_person;
		public TextView tv_SaleNo;
		public TextView tv_Arrivaladdress;
		public TextView tv_MT;
		public TextView tv_DO;
		public TextView tv_status;
	
	}

}
