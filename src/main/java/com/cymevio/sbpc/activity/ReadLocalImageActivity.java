/*
 * Lists images found on the device as a grid, from which the user picks at most picNum of them (4
 * unless the caller passes another count). The paths come from ImageFetcher, and each cell is
 * drawn through the shared Universal Image Loader instance. The chosen paths are kept in
 * mListPictureSelector, and each image view's tag mirrors whether its path is chosen. The finish
 * button returns the chosen paths as "selectorpicture". The back icon, the finish button and any
 * key reaching onKeyDown all call setInstanceNull on the ImageFetcher.
 */
package com.cymevio.sbpc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevio.sbpc.R;
import com.cymevio.sbpc.adapter.CommonAdapter;
import com.cymevio.sbpc.base.BaseActivity;
import com.cymevio.sbpc.utils.ImageFetcher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示手机上保存的图片，主要实现多张照片选择
 * 
 */
public class ReadLocalImageActivity extends BaseActivity implements OnClickListener {
	@BaseActivity.ID("gvselectorpic")
	private GridView gvselectorpic;
	private List<String> mListPicture;
	/**
	 * Holds chosen paths in tap order; a path appears at most once because selecting is only
	 * offered when it is not yet chosen.
	 */
	private ArrayList<String> mListPictureSelector;// 存放拍照选择的图片
	private ImageFetcher mHelper;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	private CommonAdapter mCommonAdapter;
	/**
	 * Upper limit on chosen images, read from the "picNum" extra.
	 */
	private int picNum;
	@BaseActivity.ID("tv_right")
	private TextView tv_right;
	@BaseActivity.ID("tv_top_title")
	private TextView tv_top_title;
	@BaseActivity.ID("iv_back")
	private ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_readlocalimage);
		initControl();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so a second listing is fetched just after the
		// one in initControl.
		mListPicture = mHelper.getImagesBucketList(true);
		mCommonAdapter.notifyDataSetChanged();
	}

	private void initControl() {
		this.picNum = getIntent().getIntExtra("picNum", 4);
		mListPicture = new ArrayList<String>();
		mListPictureSelector = new ArrayList<String>();
		imageLoader = ImageLoader.getInstance();
		// Initialises the process-wide ImageLoader singleton with its default configuration.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		// The same placeholder is used while loading, for an empty URI and on failure. RGB_565
		// stores 2 bytes per pixel instead of 4, with no alpha.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.addpicture_send)
				.showImageForEmptyUri(R.drawable.addpicture_send).showImageOnFail(R.drawable.addpicture_send)
				.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		mHelper = ImageFetcher.getInstance(getApplicationContext());
		mListPicture = mHelper.getImagesBucketList(false);
		tv_right.setText("完成");
		tv_right.setTextColor(getResources().getColor(R.color.white));
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setTextSize(18);
		tv_top_title.setText("");
		tv_right.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		// Row binding is handed to mHandleCallBack, which CommonAdapter calls for each cell.
		mCommonAdapter = new CommonAdapter(getApplicationContext(), mListPicture, R.layout.item_selctorpicture,
				ViewHolder.class, mHandleCallBack);
		gvselectorpic.setAdapter(mCommonAdapter);
	}

	private CommonAdapter.HandleCallBack mHandleCallBack = new CommonAdapter.HandleCallBack() {
		@Override
		public void handle(final int position, View convertView, ViewGroup parent, Object holder, Object item) {
			final ViewHolder viewHolder = (ViewHolder) holder;
			// Tag and check mark follow the selection on every bind. An empty tag, or anything
			// other than "selector", counts as not selected.
			boolean selected = mListPictureSelector.contains(mListPicture.get(position));
			viewHolder.ivselectorpicture.setTag(selected ? "selector" : "");
			viewHolder.ivselctortag.setBackgroundResource(selected ? R.drawable.selector_radio_check : R.drawable.selector_radio);
			imageLoader.displayImage("file://" + mListPicture.get(position), viewHolder.ivselectorpicture, options);
			viewHolder.ivselectorpicture.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any tag other than "selector" counts as not chosen, so this branch selects.
					if (TextUtils.isEmpty(viewHolder.ivselectorpicture.getTag().toString())
							|| !viewHolder.ivselectorpicture.getTag().equals("selector")) {
						// Example: with picNum 4 and four already chosen, a fifth tap only shows
						// the limit toast; deselecting is never limited.
						if (mListPictureSelector.size() >= picNum) {
							showToast("最多选择" + picNum + "张图片");
							return;
						}
						mListPictureSelector.add(mListPicture.get(position));
						viewHolder.ivselectorpicture.setTag("selector");
						viewHolder.ivselctortag.setBackgroundResource(R.drawable.selector_radio_check);
					} else {
						viewHolder.ivselectorpicture.setTag("");
						viewHolder.ivselctortag.setBackgroundResource(R.drawable.selector_radio);
						// remove(Object) drops the first entry equal to this path.
						mListPictureSelector.remove(mListPicture.get(position));
					}
				}
			});
		}
	};

	public static class ViewHolder {
		ImageView ivselectorpicture;
		ImageView ivselctortag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// 选择返回时，要把ImageFetcher类中的instance置为null
			mHelper.setInstanceNull();
			finish();
			break;
		case R.id.tv_right:
			mHelper.setInstanceNull();
			Intent intent = new Intent();
			// Returns the chosen paths in the order they were tapped.
			intent.putStringArrayListExtra("selectorpicture", mListPictureSelector);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 选择返回时，要把ImageFetcher类中的instance置为null
		mHelper.setInstanceNull();
		// Passing the event on keeps the default key handling, such as back closing the screen.
		return super.onKeyDown(keyCode, event);
	}
}
