// Stand-in for Android-PickerView's TimePickerView: shows a system DatePickerDialog starting at the
// set date and limited to the set range; each date the user moves to goes to the change listener
// (a date set through setDate does not), and the confirmed one (with the DatePicker as the view)
// to the select listener.
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    private final Context context;
    private final OnTimeSelectListener selectListener;
    private final OnTimeSelectChangeListener changeListener;
    private final Calendar date;
    private final Calendar startDate;
    private final Calendar endDate;
    private final boolean outSideCancelable;
    private DatePickerDialog dialog;
    private boolean settingDate;

    public TimePickerView(Context context, OnTimeSelectListener selectListener,
                          OnTimeSelectChangeListener changeListener, Calendar date,
                          Calendar startDate, Calendar endDate, boolean outSideCancelable) {
        this.context = context;
        this.selectListener = selectListener;
        this.changeListener = changeListener;
        this.date = (Calendar) (date != null ? date : Calendar.getInstance()).clone();
        this.startDate = startDate;
        this.endDate = endDate;
        this.outSideCancelable = outSideCancelable;
    }

    public void show() {
        if (dialog == null) {
            dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    if (selectListener != null) {
                        selectListener.onTimeSelect(toDate(year, month, dayOfMonth), view);
                    }
                }
            }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
            DatePicker picker = dialog.getDatePicker();
            if (startDate != null) {
                picker.setMinDate(startDate.getTimeInMillis());
            }
            if (endDate != null) {
                picker.setMaxDate(endDate.getTimeInMillis());
            }
            picker.setOnDateChangedListener(new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
                    if (changeListener != null && !settingDate) {
                        changeListener.onTimeSelectChanged(toDate(year, month, dayOfMonth));
                    }
                }
            });
            dialog.setCanceledOnTouchOutside(outSideCancelable);
        }
        dialog.show();
    }

    public void setDate(Calendar date) {
        this.date.setTimeInMillis(date.getTimeInMillis());
        if (dialog != null) {
            // A date the program sets moves the picker without reaching the change listener.
            settingDate = true;
            try {
                dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
                        date.get(Calendar.DAY_OF_MONTH));
            } finally {
                settingDate = false;
            }
        }
    }

    // The picked day, at the time of day of the date the picker was set to.
    private Date toDate(int year, int month, int dayOfMonth) {
        Calendar picked = (Calendar) date.clone();
        picked.set(year, month, dayOfMonth);
        return picked.getTime();
    }
}
