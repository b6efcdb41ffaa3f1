/*
 * A dialog pinned to the bottom of the screen, with two action buttons and a cancel button. The
 * constructor builds it and shows it at once, so callers attach listeners afterwards through the
 * btn_*_Listener methods. Until a listener is set, a button does nothing, and no button dismisses
 * the dialog by itself.
 */
package com.cymevio.sbpc.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.cymevio.sbpc.R;

/**
 * 底部弹出的对话框：两个按钮和取消，创建即显示
 */
public class BottomDialog extends Dialog {
	private Button btn_1, btn_2, btn_cancel;

	public BottomDialog(Activity context) {
		super(context);
		// This must come before setContentView, or the feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_bottom);
		btn_1 = (Button) findViewById(R.id.btn_1);
		btn_2 = (Button) findViewById(R.id.btn_2);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		show();
	}

	public Button getButton1() {
		return btn_1;
	}

	public Button getButton2() {
		return btn_2;
	}

	public void btn_1_Listener(View.OnClickListener listener) {
		btn_1.setOnClickListener(listener);
	}

	public void btn_2_Listener(View.OnClickListener listener) {
		btn_2.setOnClickListener(listener);
	}

	public void btn_cancel_Listener(View.OnClickListener listener) {
		btn_cancel.setOnClickListener(listener);
	}
}
