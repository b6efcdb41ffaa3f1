/*
 * Screen where the base server address can be replaced at runtime. Tapping the right-hand 完成
 * button trims the input. A value starting with http is stored with SPreferencesmyy under
 * ServerUrl, copied into Net.URL, and the screen finishes with RESULT_OK. Any other non-empty
 * value only shows a toast, and empty input just closes the screen.
 */
package com.cymevio.sbpc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cymevio.sbpc.Net;
import com.cymevio.sbpc.R;
import com.cymevio.sbpc.base.BaseActivity;
import com.cymevio.sbpc.utils.BaseTools;
import com.cymevio.sbpc.utils.SPreferencesmyy;

public class ChangeServerUrlActivity extends BaseActivity {

    private TextView tv_title,tv_right;
    private EditText et_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_change_url);

        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_title = (TextView) findViewById(R.id.tv_top_title);
        tv_right = (TextView) findViewById(R.id.tv_right);
        et_text = (EditText) findViewById(R.id.et_text);

        tv_right.setVisibility(View.VISIBLE);
        tv_title.setText("修改服务器地址");
        tv_right.setText("完成");
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newUrl = et_text.getText().toString().trim();

                if(!TextUtils.isEmpty(newUrl) && newUrl.startsWith("http")){
                    SPreferencesmyy.setData(mContext,"ServerUrl",newUrl);
                    // If Net has not been loaded yet, its static block runs before this
                    // assignment, so the typed value still replaces the default.
                    Net.URL = newUrl;
                    Intent intent = new Intent();
                    setResult(RESULT_OK,intent);
                    finish();
                }else {
                    // Empty input acts as cancel: finishing without setResult gives the caller
                    // RESULT_CANCELED.
                    if(!TextUtils.isEmpty(newUrl))
                        BaseTools.getInstance().showToast(mContext,"输入的地址不是合法的http地址");
                    else
                        finish();
                }
            }
        });
    }
}
