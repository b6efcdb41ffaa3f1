/*
 * Reads the file paths of all images in shared external storage from MediaStore, newest first. The
 * list is built on the first getImagesBucketList call and is rebuilt only when refresh is true.
 */
package com.cymevio.sbpc.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取手机中的图片路径（最新的在前）
 */
public class ImageFetcher {
	private static ImageFetcher instance;
	private Context context;
	// 同一个列表对象，刷新时就地重新加载
	private List<String> imageList = new ArrayList<String>();
	private boolean hasBuildImagesList = false;

	private ImageFetcher(Context context) {
		this.context = context;
	}

	/**
	 * The context from the first call is kept, and the contexts of later calls are ignored.
	 */
	public static ImageFetcher getInstance(Context context) {
		if (instance == null) {
			instance = new ImageFetcher(context);
		}
		return instance;
	}

	/**
	 * @param refresh 是否重新读取
	 */
	public List<String> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesList) {
			buildImagesList();
		}
		return imageList;
	}

	private void buildImagesList() {
		imageList.clear();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				imageList.add(cursor.getString(0));
			}
			cursor.close();
		}
		hasBuildImagesList = true;
	}

	/**
	 * Clears only the static reference. The current object and its list stay usable by anyone
	 * holding them, and the next getInstance builds a new object with an empty list.
	 */
	public void setInstanceNull() {
		instance = null;
	}
}
