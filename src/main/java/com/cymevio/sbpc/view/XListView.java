/*
 * A ListView with a header that grows as the user drags down from the top, and a footer that loads
 * the next page. Touch moves resize the header. Releasing it above the refresh height calls
 * onRefresh and holds the header open until stopRefresh. Load-more starts from a footer tap or
 * when scrolling stops with the last row in view. It starts only while load-more is enabled and no
 * load is running, and stopLoadMore ends it. The listener gets both callbacks and must call the
 * matching stop method when its data arrives.
 */
package com.cymevio.sbpc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevio.sbpc.R;

/**
 * 下拉刷新、上拉加载更多的ListView
 */
public class XListView extends ListView {
	// 手指移动距离与头部增高的比例
	private final static float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no drag is in progress. It is reset on up or cancel, and a move with no prior down
	 * starts from its own position.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	// 头部：高度随下拉变化的TextView
	private TextView mHeaderText;
	private int mRefreshHeight;
	private boolean mEnablePullRefresh = true;
	/**
	 * True from a release past the refresh height until stopRefresh. While it is set, dragging and
	 * load-more are blocked and the header label keeps its refreshing text.
	 */
	private boolean mPullRefreshing = false;

	public XListViewFooter mFooterView;
	private boolean mEnablePullLoad = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	@SuppressLint("InflateParams")
	private void initWithContext(Context context) {
		// 60 dp in pixels, e.g. 120 px at density 2.0. The header must be dragged past this to
		// refresh, and it sits at this height while refreshing.
		mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		mHeaderText = (TextView) header.findViewById(R.id.xlistview_header_text);
		// The header is not selectable, and it counts in getHeaderViewsCount, which the load-more
		// check uses.
		addHeaderView(header, null, false);

		mFooterView = new XListViewFooter(context);
		mFooterView.hide();
		addFooterView(mFooterView, null, false);

		// 滚动停止时最后一行可见则加载更多
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The header and footer count in getCount. With 1 header, 1 footer and 10 items,
				// getCount is 12; the check needs more than 2 and a last visible position of at
				// least 10, the last data row.
				if (scrollState == SCROLL_STATE_IDLE && !mPullRefreshing
						&& getCount() > getHeaderViewsCount() + getFooterViewsCount()
						&& getLastVisiblePosition() >= getCount() - getFooterViewsCount() - 1) {
					startLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setPullRefreshEnable(boolean enable) {
		// Disabling collapses the header at once, but a refresh already running keeps its state
		// until stopRefresh.
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Clears any unfinished load state and makes a footer tap a second way to start
			// loading.
			mFooterView.setLoading(false);
			mFooterView.show();
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		// Only clears the loading flag and text; the footer stays shown.
		mFooterView.setLoading(false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void startLoadMore() {
		// A footer tap or a scroll stop while a load is already running is ignored, so the
		// listener gets no duplicate onLoadMore.
		if (!mEnablePullLoad || mFooterView.mLoading) {
			return;
		}
		mFooterView.setLoading(true);
		mFooterView.show();
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		// An upward drag can push the computed height below zero, so it is clamped and the header
		// never gets a negative layout height.
		if (height < 0) {
			height = 0;
		}
		// While refreshing, the label is left alone so the refreshing text set on release is not
		// overwritten.
		if (!mPullRefreshing) {
			mHeaderText.setText(height > mRefreshHeight ? "松开刷新" : "下拉刷新");
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderText.getLayoutParams();
		lp.height = height;
		mHeaderText.setLayoutParams(lp);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			// Measured in raw screen Y since the last event, not since the down, so each move adds
			// only its own step.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeaderText.getLayoutParams().height;
			// 第一项可见时下拉，头部增高
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (height > 0 || deltaY > 0)) {
				// The drag is scaled down: a 90 px finger move grows the header by 50 px. The
				// height > 0 case lets an upward drag shrink a header already showing, and
				// setSelection(0) keeps the list at the top while the header changes.
				setHeaderHeight((int) (height + deltaY / OFFSET_RADIO));
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// The comparison with mRefreshHeight is strict, so a header released at exactly that
			// height collapses without refreshing.
			if (mEnablePullRefresh && !mPullRefreshing && mHeaderText.getLayoutParams().height > 0) {
				// 超过高度松开则刷新
				if (mHeaderText.getLayoutParams().height > mRefreshHeight) {
					mPullRefreshing = true;
					mHeaderText.setText("正在刷新...");
					setHeaderHeight(mRefreshHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// The event still goes to ListView, so normal scrolling and clicks work during and after a
		// pull.
		return super.onTouchEvent(ev);
	}

	/**
	 * onRefresh comes from a pull release, and onLoadMore from the footer or from scrolling to the
	 * end; the listener ends each with stopRefresh or stopLoadMore.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
