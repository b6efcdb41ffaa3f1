/*
 * Full-screen update prompt that shows release notes and a version label, builds and shows itself
 * from the constructor, and reports the update tap through HandleCallBack. isShow makes it
 * mandatory by hiding the cancel controls, and the back key is ignored either way.
 */
package com.cymevio.sbpc.utils.update;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymevio.sbpc.R;

public class UpdataDialog extends Dialog implements View.OnClickListener {

    private Activity mContext;
    private View view;
    private TextView tv_content, tv_code, tv_notice;
    private ImageView iv_del_updata_dialog;
    private ImageView iv_adv_home_window;
    private ImageView iv_delete_home_window;
    private TextView tv_updata;
    private LinearLayout ll_cancle;
    private RelativeLayout llshareview;
    private RelativeLayout rlsharecancel;
    private String imageurl = "";
    private String loadurl = "";
    private String content = "";
    private String version = "";
    private HandleCallBack mHandler = null;
    private boolean isShow = false;
    private String token;
    private String sessionId;

    /**
     * Builds the dialog from the two URL strings only; content, version and the callback keep
     * their defaults.
     */
    public UpdataDialog(Activity context, String imageurl,
                        String loadurl) {
        super(context, R.style.dialogUpdate);
        mContext = context;
        this.loadurl = loadurl;
        this.imageurl = imageurl;
        setDialogView();
    }

    /**
     * When isShow is true, the cancel row and close icon are hidden. mHandler receives the
     * update-button tap.
     */
    public UpdataDialog(Activity context, String content, String version,
                        HandleCallBack mHandler,boolean isShow) {
        super(context, R.style.dialogUpdate);
        mContext = context;
        this.content = content;
        this.version = version;
        this.mHandler = mHandler;
        this.isShow = isShow;
        setDialogView();
    }

    /**
     * Views are bound and filled before the inflated view becomes the content, and show comes
     * last, so constructing the dialog displays it.
     */
    private void setDialogView() {
        view = this.getLayoutInflater().inflate(R.layout.updata_dialog, null);
        view.setClickable(true);
        initView();
        initData();
        super.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = super.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = mContext.getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Pushes the edited attributes to the window so the full-screen size takes effect.
        super.onWindowAttributesChanged(wl);
        super.setCanceledOnTouchOutside(false);//点击外部不消失
        super.show();// 显示
    }

    /**
     * Left empty so the back key does not close the dialog; it closes only through onClick.
     */
    @Override
    public void onBackPressed() {

    }

    private void initView() {

        // Any exception during lookup is printed, and the remaining bindings after it are skipped.
        try {

            LinearLayout mLinearLayout = view.findViewById(R.id.lldaynighmode);
            // The layout may lack this container, so it is tinted only when found.
            if (null != mLinearLayout){
                mLinearLayout.setBackgroundColor(Color.parseColor("#99000000"));
            }

            iv_del_updata_dialog = view.findViewById(R.id.iv_del_updata_dialog);
            iv_del_updata_dialog.setOnClickListener(this);
            tv_updata = view.findViewById(R.id.tv_updata);
            tv_updata.setOnClickListener(this);
            tv_notice = view.findViewById(R.id.tv_notice);
            tv_notice.setOnClickListener(this);
            tv_content = view.findViewById(R.id.tv_content);
            tv_code = view.findViewById(R.id.tv_code);
            // Lets long release notes scroll inside the text view.
            tv_content.setMovementMethod(new ScrollingMovementMethod());
            ll_cancle = view.findViewById(R.id.ll_cancle);


            if (isShow){
                ll_cancle.setVisibility(View.GONE);
                iv_del_updata_dialog.setVisibility(View.GONE);
            }else {
                ll_cancle.setVisibility(View.VISIBLE);
                iv_del_updata_dialog.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initData() {

        tv_content.setText(content);
        tv_code.setText(version);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_del_updata_dialog:
            case R.id.tv_notice:
                super.dismiss();
                break;
            case R.id.tv_updata:
                // The callback runs before dismissal, so the download progress dialog opens while
                // this one is still showing.
                mHandler.handle();
                super.dismiss();
                break;
        }
    }

    /**
     * Single-method callback fired when the update button is tapped.
     */
    public interface HandleCallBack {
        void handle();
    }

}
