/*
 * Lists an order's location history, one LocationItem per row with its time and address. New rows
 * are inflated from item_timeline, and their two text views are cached in a ViewHolder tag, so
 * recycled rows skip findViewById. Every call then writes the item at that position into both
 * views.
 */
package com.cymevio.sbpc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cymevio.sbpc.R;
import com.cymevio.sbpc.dataclass.LocationItem;

import java.util.ArrayList;

/**
 * 物流时间轴：每行显示时间和地址
 */
public class TimeLineListAadapter extends BaseAdapter {
	private Context context;
	private ArrayList<LocationItem> dataList;

	public TimeLineListAadapter(Context context, ArrayList<LocationItem> dataList) {
		this.context = context;
		this.dataList = dataList;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_timeline, parent, false);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LocationItem item = dataList.get(position);
		// Both texts are set on every call, overwriting what a recycled row showed before.
		holder.tv_time.setText(item.getLocationTime());
		holder.tv_address.setText(item.getAddress());
		return convertView;
	}

	/**
	 * Holds a row's two text views and is stored as the row's tag.
	 */
	class ViewHolder {
		TextView tv_time;
		TextView tv_address;
	}
}
