/*
 * Lets the user pick product groups from a list loaded from the server and returns the picks to
 * the caller. The caller passes the previous choice as comma-separated names in "groupNames", and
 * getData marks the groups whose names match before filling the list shared with GroupAdapter.
 * Tapping a cell flips that item's selected flag. Commit joins the selected names and ids in list
 * order and returns them with RESULT_OK. Cancel and the back icon finish without setting a result.
 */
package com.cymevio.sbpc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cymevio.sbpc.Net;
import com.cymevio.sbpc.R;
import com.cymevio.sbpc.config.Config;
import com.cymevio.sbpc.dataclass.ProdunctGroupBean;
import com.cymevio.sbpc.dataclass.ProdunctGroupItem;
import com.cymevio.sbpc.utils.BaseTools;
import com.cymevio.sbpc.view.MyGridView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ProdunctGroupActivity extends Activity {
	private TextView tv_title, tv_cancle, tv_commit;
	private MyGridView gridview;
	private Activity mContext;
	/**
	 * Shared with GroupAdapter, which reads it directly; it is filled in place once the reply
	 * arrives.
	 */
	private ArrayList<ProdunctGroupItem> list = new ArrayList<>();
	private GroupAdapter adapter;
	private String groupNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The previous selection as comma-separated names; null or empty means nothing was chosen
		// before.
		groupNames = getIntent().getStringExtra("groupNames");
		setContentView(R.layout.act_produnct_group);
		// initViewGroup must create the adapter before getData, whose callback notifies it.
		initViewGroup();
		initBottom();
		getData();
	}

	private void initBottom() {
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		tv_commit = (TextView) findViewById(R.id.tv_commit);
		tv_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		tv_commit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				// 获取选中的名字
				String groupNames = "";
				String groupIds = "";
				if (list != null && list.size() > 0) {
					// Example: groups A (id 1) and C (id 3) selected and B not gives "A,C," and
					// "1,3,".
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).isSelected()) {
							groupNames += list.get(i).getGroupName() + ",";
							groupIds += list.get(i).getId() + ",";
						}
					}
				}
				// Cuts the trailing comma, so the example returns "A,C" and "1,3"; with nothing
				// selected, both extras are empty strings.
				if (groupNames.endsWith(",")) {
					intent.putExtra("groupNames", groupNames.substring(0, groupNames.length() - 1));
					intent.putExtra("groupIds", groupIds.substring(0, groupIds.length() - 1));
				} else {
					intent.putExtra("groupNames", groupNames);
					intent.putExtra("groupIds", groupIds);
				}
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void getData() {
		RequestParams requestParams = new RequestParams(Net.URL + "api/default/GetProductGroup");
		requestParams.addBodyParameter("token", Config.userinfo.Token);
		requestParams.setAsJsonContent(true);
		x.http().get(requestParams, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {
				try {
					Gson gson = new Gson();
					ProdunctGroupBean backdata = gson.fromJson(s, ProdunctGroupBean.class);
					if (backdata.status_code == 200) {
						if (backdata.data != null) {
							// With no previous choice, every group is added unselected.
							if (TextUtils.isEmpty(groupNames)) {
								list.addAll(backdata.data);
							} else {
								// Matching is exact string equality on each piece with no
								// trimming, so a previous value of "A, B" marks A but not B, since
								// " B" differs from "B".
								String[] groups = groupNames.split(",");
								for (int i = 0; i < backdata.data.size(); i++) {
									for (int j = 0; j < groups.length; j++) {
										if (backdata.data.get(i).getGroupName().equals(groups[j])) {
											backdata.data.get(i).setSelected(true);
										}
									}
								}
								// Appends rather than replaces; this is safe only because getData
								// runs once, from onCreate.
								list.addAll(backdata.data);
							}
							adapter.notifyDataSetChanged();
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
				BaseTools.getInstance().showToast(mContext, Config.LoadFailMsg);
			}

			@Override
			public void onCancelled(Callback.CancelledException e) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	private void initViewGroup() {
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_top_title);
		tv_title.setText("选择产品组");
		gridview = (MyGridView) findViewById(R.id.gridview);
		adapter = new GroupAdapter(mContext, list);
		gridview.setAdapter(adapter);

	}

	/**
	 * Renders each group as a cell and toggles the group's selected flag on tap. getItem and
	 * getItemId return placeholders because getView reads datas directly.
	 */
	public class GroupAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<ProdunctGroupItem> datas;

		public GroupAdapter(Context context, ArrayList<ProdunctGroupItem> datas) {
			this.context = context;
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_sortedit, null);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Colour and background are reset from the flag on every bind, so a recycled view
			// never keeps the previous item's look.
			if (datas.get(position).isSelected()) {
				viewHolder.textView.setTextColor(context.getResources().getColor(R.color.app_theme_color));
				viewHolder.textView.setBackgroundResource(R.drawable.bg_product_edit_press);
			} else {
				viewHolder.textView.setTextColor(context.getResources().getColor(R.color.all_c2));
				viewHolder.textView.setBackgroundResource(R.drawable.bg_product_edit_nomal);
			}
			viewHolder.textView.setText(datas.get(position).getGroupName());
			// The listener is set again on every bind so that it captures the current position,
			// not the one the recycled view had before.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips only the flag on the model item, then redraws the whole grid so the
					// cell picks up its new colours.
					datas.get(position).setSelected(!datas.get(position).isSelected());
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView textView;
		}
	}
}
