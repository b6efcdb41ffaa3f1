// Stand-in for Android-PickerView's OnTimeSelectChangeListener: told each date the user moves to.
package com.bigkoo.pickerview.listener;

import java.util.Date;

public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
