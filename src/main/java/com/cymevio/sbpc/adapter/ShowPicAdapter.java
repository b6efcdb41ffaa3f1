/*
 * Shows one picture per URL. Each row inflates item_showpic only once and then asks the shared
 * ImageLoader to fill its image view from the URL at that position.
 */
package com.cymevio.sbpc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cymevio.sbpc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 订单回执凭证图片，按URL加载
 */
public class ShowPicAdapter extends BaseAdapter {
	private ArrayList<String> urls;
	private Context context;

	public ShowPicAdapter(ArrayList<String> urls, Context context) {
		this.urls = urls;
		this.context = context;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_showpic, parent, false);
		}
		ImageView iv_showpic = (ImageView) convertView.findViewById(R.id.iv_showpic);
		// Recycled rows reach this line too, so the image view is always pointed at this
		// position's URL.
		ImageLoader.getInstance().displayImage(urls.get(position), iv_showpic);
		return convertView;
	}
}
