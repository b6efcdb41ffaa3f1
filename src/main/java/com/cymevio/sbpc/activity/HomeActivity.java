/*
 * Shows the home screen with two entries, transport orders and order search. The layout must be
 * set before initView looks up its views. Both entries send their clicks to this activity's
 * onClick, which opens the matching list screen and then plays the right-in slide.
 */
package com.cymevio.sbpc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cymevio.sbpc.R;
import com.cymevio.sbpc.base.BaseActivity;
import com.cymevio.sbpc.utils.BaseTools;

/**
 * 首页：运输指令、订单搜索
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);
        initView();
    }

    private void initView() {
        // Hides the back arrow of the shared title bar, which this screen does not use.
        findViewById(R.id.iv_back).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_top_title)).setText("首页");
        findViewById(R.id.tv_transport_order).setOnClickListener(this);
        findViewById(R.id.tv_search_order).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_transport_order:
                startActivity(new Intent(mContext, TransportOrderListActivity.class));
                // The transition override has to follow startActivity to apply to that launch.
                BaseTools.getInstance().openActivityAnimation_RightIn(mContext);
                break;
            case R.id.tv_search_order:
                startActivity(new Intent(mContext, SearchOrderListActivity.class));
                BaseTools.getInstance().openActivityAnimation_RightIn(mContext);
                break;
            default:
                break;
        }
    }
}
