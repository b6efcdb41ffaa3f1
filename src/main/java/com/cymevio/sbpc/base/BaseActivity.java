package com.cymevio.sbpc.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.cymevio.sbpc.utils.BaseTools;
import com.cymevio.sbpc.utils.update.UpdataAPP;
import com.cymevio.sbpc.utils.update.UpdateInfo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

/**
 * Base of every screen: toasts, a progress dialog, views bound by {@link ID}, the update check
 * and swipe-right to go back.
 */
public class BaseActivity extends Activity implements GestureDetector.OnGestureListener {

    /**
     * Marks a field that setContentView fills with the view whose id name is the value.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface ID {
        String value();
    }

    protected Activity mContext;
    private ProgressDialog progressDialog;
    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        gestureDetector = new GestureDetector(this, this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fields marked @ID on the screen class get their views right after the layout is set.
        for (Field field : getClass().getDeclaredFields()) {
            ID id = field.getAnnotation(ID.class);
            if (id != null) {
                try {
                    field.setAccessible(true);
                    field.set(this, findViewById(getResources().getIdentifier(id.value(), "id", getPackageName())));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void showToast(String msg) {
        BaseTools.getInstance().showToast(this, msg);
    }

    public void showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Hands the server's latest version info to the updater, which decides which dialog to show.
     */
    public void UpDataAppMethod(UpdateInfo info) {
        new UpdataAPP(this).updateAPP(info);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A mostly horizontal fling to the right of more than 200 px closes the screen.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        if (dx > 200 && Math.abs(dy) < dx / 2) {
            finish();
            BaseTools.getInstance().closeActivityAnimation_RightOut(this);
            return true;
        }
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }
}
