package com.cymevio.sbpc.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.cymevio.sbpc.R;

/**
 * Shared helpers: toasts, screen transition animations, GPS check, alert dialog and keyboard.
 */
public class BaseTools {

    private static BaseTools instance;

    public static BaseTools getInstance() {
        if (instance == null) {
            instance = new BaseTools();
        }
        return instance;
    }

    public void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The new screen slides in from the right. Does nothing when context is not an Activity.
     */
    public void openActivityAnimation_RightIn(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Called right after finish(): the closing screen slides out to the right.
     */
    public void closeActivityAnimation_RightOut(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public boolean isOpenGPS(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void alertDialog(Context context, String title, String message, boolean cancelable) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton("确定", null)
                .show();
    }

    public void closeKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The yyyy-MM-dd part of a date time such as "2020-05-06T08:00:00"; "" for null or empty.
     */
    public static String subYearMonthDay(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        return date.length() > 10 ? date.substring(0, 10) : date;
    }
}
