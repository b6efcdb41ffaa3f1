/*
 * Adapts a list of strings without a dedicated adapter per screen. Each new row view gets a fresh
 * instance of the given holder class, and each of its fields is filled by matching the field name
 * to a view id name in the row layout. The holder is cached as the row's tag, so recycled rows
 * skip the reflection. Every row, new or reused, is passed with its holder and string to the
 * callback, which binds the data.
 */
package com.cymevio.sbpc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;

/**
 * 通用适配器：按holder类的字段名找到同名id的控件，填充交给回调处理
 */
public class CommonAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Kept as the caller's list, so in-place changes plus notifyDataSetChanged refresh the rows.
	 */
	private List<String> data;
	private int layoutId;
	private Class<?> holderClass;
	private HandleCallBack callBack;

	public CommonAdapter(Context context, List<String> data, int layoutId, Class<?> holderClass,
			HandleCallBack callBack) {
		this.context = context;
		this.data = data;
		this.layoutId = layoutId;
		this.holderClass = holderClass;
		this.callBack = callBack;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
			try {
				// The holder class needs a no-argument constructor; setAccessible lets a private
				// one work too. Any reflection failure is rethrown unchecked and stops the list.
				Constructor<?> constructor = holderClass.getDeclaredConstructor();
				constructor.setAccessible(true);
				holder = constructor.newInstance();
				for (Field field : holderClass.getDeclaredFields()) {
					// A field named tv_title is filled with the view whose id name is tv_title; a
					// name with no such id makes getIdentifier return 0.
					int id = context.getResources().getIdentifier(field.getName(), "id", context.getPackageName());
					field.setAccessible(true);
					field.set(holder, convertView.findViewById(id));
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			convertView.setTag(holder);
		} else {
			holder = convertView.getTag();
		}
		// Runs for recycled rows too, so the callback must set every view, or values from another
		// position stay visible.
		callBack.handle(position, convertView, parent, holder, data.get(position));
		return convertView;
	}

	public interface HandleCallBack {
		void handle(int position, View convertView, ViewGroup parent, Object holder, Object item);
	}
}
