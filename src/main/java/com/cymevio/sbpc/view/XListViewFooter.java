/*
 * Footer row for XListView, whose hint reads either as a load button or as a load in progress.
 * XListView reads and sets mLoading directly through package access to block duplicate loads.
 */
package com.cymevio.sbpc.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymevio.sbpc.R;

/**
 * XListView的脚部："加载更多"，加载时显示"正在加载..."
 */
public class XListViewFooter extends LinearLayout {
	private TextView mHintView;
	// 正在加载，hide()或stopLoadMore结束
	boolean mLoading = false;

	public XListViewFooter(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this);
		mHintView = (TextView) findViewById(R.id.xlistview_footer_hint);
	}

	void setLoading(boolean loading) {
		mLoading = loading;
		mHintView.setText(loading ? "正在加载..." : "加载更多");
	}

	/** 隐藏脚部（高度为0），同时结束加载状态 */
	public void hide() {
		setLoading(false);
		mHintView.setVisibility(GONE);
	}

	public void show() {
		// Leaves the loading flag as it is, so a footer shown during a load keeps its loading
		// text.
		mHintView.setVisibility(VISIBLE);
	}
}
