/*
 * Lets a user sign off one delivery order. It shows the order passed in the starting intent,
 * collects up to five photos from the camera or a gallery picker into a grid, and posts them with
 * a remark and the passed location to the backend. mListPicture drives everything: it holds photo
 * file paths followed by an "add" entry while fewer than picNum entries exist, and the grid
 * callback, the photo dialog, onActivityResult and the delete button all read or rewrite it. On
 * submit, dealPicture encodes each path with ImageFactory.bitmapToString and joins the results
 * with commas; sendData then posts them and finishes with RESULT_OK when the server reports
 * success.
 */
package com.cymevio.sbpc.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevio.sbpc.Net;
import com.cymevio.sbpc.R;
import com.cymevio.sbpc.adapter.CommonAdapter;
import com.cymevio.sbpc.base.BaseActivity;
import com.cymevio.sbpc.config.Config;
import com.cymevio.sbpc.dataclass.ConfirmOrderBean;
import com.cymevio.sbpc.dataclass.LocationItem;
import com.cymevio.sbpc.dataclass.OrderListItem;
import com.cymevio.sbpc.utils.BaseTools;
import com.cymevio.sbpc.utils.ImageFactory;
import com.cymevio.sbpc.utils.ScreenUtils;
import com.cymevio.sbpc.view.BottomDialog;
import com.cymevio.sbpc.view.MyGridView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ConfirmationOrderActivity extends BaseActivity implements View.OnClickListener{

    @ID("gvaddpicture")
    private MyGridView gvaddpicture;
    /**
     * Typed as Activity and set to this in onCreate so it can be passed to
     * ActivityCompat.requestPermissions, which takes an Activity rather than a plain Context.
     */
    private Activity mContext;
    private int screeWidth;
    private int screeHeight;
    private CommonAdapter mCommonadapter;
    /**
     * Grid model: photo file paths in display order, then the sentinel "add" for the add-photo
     * tile whenever fewer than picNum entries are present. With five photos the sentinel is
     * dropped, so the list holds at most picNum entries and the grid shows no add tile.
     */
    private ArrayList<String> mListPicture = new ArrayList<String>();
    /**
     * Paths returned by the gallery picker in the latest CHOOSEPICTURE result; each result
     * replaces this list rather than merging into it.
     */
    private List<String> mListPictureAddTemp = new ArrayList<String>();
    private static final int CAMER_REQUEST_CODE = 101;
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 100;
    private static final int CHOOSEPICTURE = 1000;
    /**
     * File path the camera is told to write to in takePhoto. The TAKE_PICTURE result reads this
     * path instead of the returned intent, so it has to survive activity recreation.
     */
    private String mCamerPath;
    private String mCurrentPhotoPath=null;
    private static final int TAKE_PICTURE = 1001;

    /**
     * Limit on entries in mListPicture with the "add" tile counted, which caps real photos at
     * five.
     */
    private int picNum = 5;
    private TextView tv_top_title,tv_ProductName,tv_Receiver,tv_Arrivaladdress,tv_MT,tv_DO,tv_commit;
    private EditText et_text;

    /**
     * Comma-joined ImageFactory.bitmapToString output for every photo; dealPicture rebuilds it
     * before each submit and it is sent as imgs.
     */
    private String uploadPictureStr= "";

    private OrderListItem orderListItem;
    private LocationItem locationItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Restores the pending camera path so a photo taken while the activity was destroyed can
        // still be added in onActivityResult.
        if (savedInstanceState != null) {
            mCamerPath = savedInstanceState.getString("camerPath");
        }
        // Both extras are required: getExtras() is dereferenced here, and sendData reads
        // orderListItem and locationItem without null checks. A missing orderItem only leaves the
        // labels blank in showView.
        orderListItem = (OrderListItem) getIntent().getExtras().getSerializable("orderItem");
        locationItem = (LocationItem) getIntent().getExtras().getSerializable("locationItem");
        setContentView(R.layout.act_confirmation_order);
        initView();
        showView(orderListItem);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //相机打开时页面可能被回收，保存拍照路径
        outState.putString("camerPath", mCamerPath);
    }

    /**
     * Prefixes each order field with its label. If a getter throws, the exception is printed and
     * the labels not yet set keep their layout text.
     */
    private void showView(OrderListItem orderListItem) {
        if(orderListItem != null){
            try {
                tv_ProductName.setText("品名:"+orderListItem.getGoodsName());
                tv_Receiver.setText("收货人ship to party:"+orderListItem.getReceiverName());
                tv_Arrivaladdress.setText("到货地点:"+orderListItem.getReceiverAddress());
                tv_MT.setText("MT运单号/转库MT号:"+orderListItem.getTmNo());
                tv_DO.setText("DO号/转库DO号:"+orderListItem.getDoNo());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        screeWidth= ScreenUtils.getScreenWidth(this);
        screeHeight= ScreenUtils.getScreenHeight(this);

        //顶部栏
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED );
                finish();
            }
        });

        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        tv_top_title.setText("客户签收单");

        tv_ProductName = (TextView) findViewById(R.id.tv_ProductName);
        tv_Receiver = (TextView) findViewById(R.id.tv_Receiver);
        tv_Arrivaladdress = (TextView) findViewById(R.id.tv_Arrivaladdress);
        tv_MT = (TextView) findViewById(R.id.tv_MT);
        tv_DO = (TextView) findViewById(R.id.tv_DO);
        et_text = (EditText) findViewById(R.id.et_text);
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        tv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A submit needs at least one real photo. An empty list, or one holding only the
                // "add" sentinel, is rejected: ["add"] shows a toast while ["/x.jpg", "add"]
                // proceeds.
                if(mListPicture.size() == 0 || (mListPicture.size() == 1 && !TextUtils.isEmpty(mListPicture.get(0)) && mListPicture.get(0).equals("add"))){
                    showToast("请拍摄照片凭证");
                }else {
                    //提交前隐藏键盘
                    BaseTools.getInstance().closeKeyBoard(v);
                    // Encodes every image on the UI thread before the request starts; sendData
                    // then reads uploadPictureStr.
                    dealPicture();
                }

            }
        });


        // Seeds the grid with only the add tile, so the first cell opens the photo dialog.
        mListPicture.add("add");
        // The adapter receives this same list object, so every later change to mListPicture is
        // followed by notifyDataSetChanged to redraw the grid.
        mCommonadapter = new CommonAdapter(getApplicationContext(), mListPicture,
                R.layout.item_addpicture, ViewHolder.class, mHandleCallBack);
        gvaddpicture.setAdapter(mCommonadapter);
    }

    /**
     * Skips empty entries and the "add" sentinel and joins the rest in list order. The index-0
     * branch starts the string without a comma, so [a.jpg, b.jpg, add] gives enc(a) + "," +
     * enc(b).
     */
    private void dealPicture() {
        if (mListPicture.size() > 0) {
            uploadPictureStr = "";
            for(int i=0;i<mListPicture.size();i++){
                if(i == 0 && !TextUtils.isEmpty(mListPicture.get(i)) && !mListPicture.get(i).equals("add")){
                    uploadPictureStr = ImageFactory.bitmapToString(mListPicture.get(i));
                }else if(!TextUtils.isEmpty(mListPicture.get(i)) && !mListPicture.get(i).equals("add")){
                    uploadPictureStr = uploadPictureStr + ","+ImageFactory.bitmapToString(mListPicture.get(i));
                }
            }
        }else {
            uploadPictureStr = "";
        }

        sendData();
    }

    private void sendData() {
        // Stays disabled until onFinished re-enables it, so a second tap cannot post the same
        // order again while the request is in flight.
        tv_commit.setEnabled(false);
        showProgressDialog("正在保存...");
        // Net.URL is used as a plain prefix, so it has to end with a slash for this path to join
        // correctly; ChangeServerUrlActivity may have replaced it at runtime.
        RequestParams params = new RequestParams(Net.URL + "api/default/ConfirmOrder");
        params.addBodyParameter("orderNo",orderListItem.getID());
        // userId is filled from Config.userinfo.RoleId, so Config.userinfo has to be set before
        // this screen submits.
        params.addBodyParameter("userId", Config.userinfo.RoleId);
        params.addBodyParameter("imgs",uploadPictureStr);
        params.addBodyParameter("remark",et_text.getText().toString());
        params.addBodyParameter("XValue",locationItem.getLocationX());
        params.addBodyParameter("YValue",locationItem.getLocationY());
        params.addBodyParameter("CurrentLocation",locationItem.getAddress());

        // Sends the body parameters as one JSON object; the connect timeout is 20 000 ms.
        params.setAsJsonContent(true);
        params.setConnectTimeout(20*1000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    ConfirmOrderBean backData = gson.fromJson(result, ConfirmOrderBean.class);
                    // Success needs both a status_code of 200 and data.isSuccess(). A 200 with a
                    // false flag only shows a failure toast and keeps the screen open for another
                    // try.
                    if (backData.status_code == 200) {
                        if(backData.data.isSuccess()){
                            showToast("保存成功");
                            setResult(Activity.RESULT_OK);
                            finish();
                        }else {
                            showToast("保存失败");
                        }
                    } else {
                        // Any other status_code shows the server's own message text.
                        BaseTools.getInstance().showToast(mContext, backData.message);
                    }
                } catch (JsonSyntaxException e) {
                    // A body Gson cannot parse is reported as a failed submit instead of escaping
                    // the callback.
                    e.printStackTrace();
                    BaseTools.getInstance().showToast(mContext,"订单提交失败" );
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Network errors show a generic failure toast; onFinished still dismisses the
                // dialog and re-enables the button.
                BaseTools.getInstance().showToast(mContext,"订单提交失败" );            }

            @Override
            public void onCancelled(CancelledException cex) {}

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the progress dialog and the button are
                // restored on every path.
                dismissProgressDialog();
                tv_commit.setEnabled(true);
            }
        });
    }

    /**
     * Binds one grid cell. CommonAdapter passes the cell's ViewHolder as object, and the "add"
     * sentinel decides whether the cell becomes the add tile or a photo with a delete button.
     */
    private CommonAdapter.HandleCallBack mHandleCallBack = new CommonAdapter.HandleCallBack() {
        @Override
        public void handle(final int position, View view, ViewGroup parent, Object object, Object item) {
            final ViewHolder viewHolder = (ViewHolder) object;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.ivsendpicture
                    .getLayoutParams();
            // Square thumbnails a third of the screen width minus 20 px; a 1080 px wide screen
            // gives 340 x 340.
            layoutParams.width = screeWidth / 3 - 20;
            layoutParams.height = screeWidth / 3 - 20;
            viewHolder.ivsendpicture.setLayoutParams(layoutParams);
            if (!TextUtils.isEmpty(mListPicture.get(position)) && mListPicture.get(position).equals("add")) {

                viewHolder.ivdeletepicture.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.addpicture,
                        viewHolder.ivsendpicture);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides the soft keyboard the remark field may have opened before the
                        // bottom dialog appears.
                        View view = getWindow().peekDecorView();
                        if (view != null) {
                            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        choicePhoto();
                    }
                });
            } else {
                // Clears any click listener an earlier binding of this view set for the add tile,
                // so tapping a photo does nothing.
                view.setOnClickListener(null);
                ImageLoader.getInstance().displayImage("file://" + mListPicture.get(position),
                        viewHolder.ivsendpicture);
                viewHolder.ivdeletepicture.setVisibility(View.VISIBLE);
            }

            viewHolder.ivdeletepicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove(Object) drops the first entry equal to this path. An "add" tile is
                    // then restored if the list was full: deleting p2 from [p1..p5] gives [p1, p3,
                    // p4, p5, add].
                    mListPicture.remove(mListPicture.get(position));
                    if (mListPicture.size() < picNum) {
                        if (!mListPicture.get(mListPicture.size() - 1).equals("add")) {
                            mListPicture.add("add");
                        }
                    }
                    mCommonadapter.notifyDataSetChanged();
                }
            });
        }
    };

    @Override
    public void onClick(View view) {

    }

    private void choicePhoto() {

        // 图片选择
        final BottomDialog dialog = new BottomDialog(mContext);

        Button button1 = dialog.getButton1();
        Button button2 = dialog.getButton2();
        button1.setText("拍照");
        button2.setText("图库");
        //拍照
        dialog.btn_1_Listener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // 验证权限
                    if (ContextCompat.checkSelfPermission(mContext,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // When a permission is missing, this only requests it and leaves the
                        // dialog open. onRequestPermissionsResult does not start the camera, so
                        // the user taps the button again after granting.
                        ActivityCompat.requestPermissions(mContext, new String[] { Manifest.permission.CAMERA }, CAMER_REQUEST_CODE);
                    }else {
                        if (ContextCompat.checkSelfPermission(mContext,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(mContext, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                        }else {
                            // Reached only when both CAMERA and WRITE_EXTERNAL_STORAGE are held;
                            // the dialog closes after the camera intent is sent.
                            takePhoto();
                            dialog.dismiss();
                        }

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        //图库
        dialog.btn_2_Listener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // 验证权限
                    if (ContextCompat.checkSelfPermission(mContext,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(mContext, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                    }else {

                        // Number of photos the picker may return, counting the "add" entry as a
                        // free slot. [p1, add] gives 6 - 2 = 4, [add] gives 5, four photos plus
                        // add (size 5) gives 1, and five photos stop here with a toast.
                        int canChooseNum = 0;
                        if (mListPicture != null && mListPicture.size() > 0
                                && mListPicture.size() < picNum) {
                            canChooseNum = (picNum + 1) - mListPicture.size();
                        } else if (mListPicture != null && mListPicture.size() == picNum && mListPicture.get(picNum - 1).equals("add")) {
                            canChooseNum = 1;
                        } else if (mListPicture != null && mListPicture.size() == picNum && !mListPicture.get(picNum - 1).equals("add")) {
                            showToast("当前已经选择了" + picNum + "张照片");
                            return;
                        } else {
                            // Covers an empty list, allowing the full picNum.
                            canChooseNum = picNum;
                        }

                        Intent intent = new Intent(mContext, ReadLocalImageActivity.class);
                        // The limit travels under the extra "picNum", and the picked paths come
                        // back in onActivityResult as CHOOSEPICTURE.
                        intent.putExtra("picNum",canChooseNum);
                        startActivityForResult(intent, CHOOSEPICTURE);
                        dialog.dismiss();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        dialog.btn_cancel_Listener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 启动相机获取图片
     */
    public void takePhoto(){
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The current time gives a unique file name under myimage on external storage. The parent
        // directory is created when the file is absent; an existing file at that path is deleted
        // so the camera writes a fresh image.
        mCamerPath = Environment.getExternalStorageDirectory() + "/myimage/" + System.currentTimeMillis() + ".jpg";
        File file = new File(mCamerPath);
        if (!file.exists()) {
            File dir = file.getParentFile();
            dir.mkdirs();
        } else {
            if (file.exists()) {
                file.delete();
            }
        }

        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            imageUri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            imageUri = Uri.fromFile(file);
        }

        // EXTRA_OUTPUT makes the camera write the full image to imageUri, which is why the
        // TAKE_PICTURE branch adds mCamerPath rather than reading the returned data.
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and cancelled photos are ignored, leaving the grid unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHOOSEPICTURE:
                    // Strips the trailing sentinel first. At size picNum the last entry is removed
                    // only if it is "add"; below that the last entry is removed as is, and by the
                    // list's layout it is the sentinel.
                    if (mListPicture.size() <= picNum) {
                        mListPictureAddTemp.clear();
                        if (mListPicture.size() > 0) {
                            if (mListPicture.size() == picNum) {
                                if (mListPicture.get(mListPicture.size() - 1).equals("add")) {
                                    mListPicture.remove(mListPicture.size() - 1);
                                }
                            } else {
                                mListPicture.remove(mListPicture.size() - 1);
                            }
                        }
                        mListPictureAddTemp = data.getStringArrayListExtra("selectorpicture");
                        // Appends the picks and restores the sentinel only while the total stays
                        // below picNum: [p1] plus two picks gives [p1, n1, n2, add]. A total of
                        // exactly picNum leaves no add tile.
                        if (mListPicture.size() + mListPictureAddTemp.size() < picNum) {
                            mListPicture.addAll(data.getStringArrayListExtra("selectorpicture"));
                            mListPicture.add("add");
                        } else if (mListPicture.size() + mListPictureAddTemp.size() == picNum) {
                            mListPicture.addAll(data.getStringArrayListExtra("selectorpicture"));
                        } else if (mListPicture.size() + mListPictureAddTemp.size() > picNum && mListPicture.size() < picNum) {
                            // Extra picks are truncated to the free slots: [p1, p2] plus four
                            // picks leaves 3 free slots, keeps the first three, and fills the list
                            // without an add tile.
                            int reamonCount = picNum - mListPicture.size();
                            if (mListPictureAddTemp.size() > reamonCount) {
                                for (int i = 0; i < reamonCount; i++) {
                                    mListPicture.add(mListPictureAddTemp.get(i));
                                }
                            } else if (mListPictureAddTemp.size() < reamonCount) {
                                for (int i = 0; i < mListPictureAddTemp.size(); i++) {
                                    mListPicture.add(mListPictureAddTemp.get(i));
                                }
                            }
                        }

                        dismissProgressDialog();
                        mCommonadapter.notifyDataSetChanged();
                    } else {
                        showToast("最多允许添加" + picNum + "张图片");
                    }

                    break;
                case TAKE_PICTURE:

                    // Removes the sentinel, adds the camera photo, and restores the sentinel only
                    // if room remains. [p1, p2, p3, p4, add] becomes [p1, p2, p3, p4, camera path]
                    // with no add tile.
                    if (mListPicture.size() > 0) {
                        if (!TextUtils.isEmpty(mListPicture.get(mListPicture.size() - 1))) {
                            if (mListPicture.get(mListPicture.size() - 1).equals("add")) {
                                mListPicture.remove(mListPicture.size() - 1);
                            }
                        }
                    }
                    if (mListPicture.size() < picNum) {
                        mListPicture.add(mCamerPath);
                        if (mListPicture.size() < picNum) {
                            mListPicture.add("add");
                        }

                        mCommonadapter.notifyDataSetChanged();
                    } else {
                        showToast("最多允许添加" + picNum + "张图片");
                    }

                    dismissProgressDialog();
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // A granted camera permission chains a request for storage, since taking a photo needs
            // both. No case here starts the camera or the gallery.
            case CAMER_REQUEST_CODE:
                // An empty grantResults, which occurs when the request is interrupted, counts as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    if (ContextCompat.checkSelfPermission(mContext,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(mContext, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                    }
                    showToast("授权成功");
                } else {
                    // Permission Denied
                    showToast("授权失败");
                }
                break;
            case WRITE_EXTERNAL_STORAGE_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    showToast("授权成功");

                } else {
                    // Permission Denied
                    showToast("授权失败");
                }
                break;
        }
    }

    /**
     * Passed as a class to CommonAdapter. mHandleCallBack casts the object it receives to this
     * type and reads both image views from it.
     */
    public static class ViewHolder {
        ImageView ivsendpicture;
        ImageView ivdeletepicture;
    }

}
