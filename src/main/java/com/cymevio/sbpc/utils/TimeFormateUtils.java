/*
 * Formats and parses dates with SimpleDateFormat in the device's default time zone, and steps
 * yyyy-MM-dd strings by whole days through Calendar. Each method builds its own formatter, so no
 * format instance is shared between calls.
 */
package com.cymevio.sbpc.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormateUtils {

    /**
     * 格式化时间
     *
     * @param data 毫秒时间戳
     */
    public static String timestamp(long data) {
        String time = null;
        Date date = new Date(data);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            time = simpleDateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 秒级时间戳转为 yyyy-MM-dd
     */
    public static String timedate(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd");

        // Non-numeric input throws NumberFormatException. Multiplying by 1000L widens the product
        // to long, so a value such as 1700000000 seconds does not overflow int.
        int seconds = Integer.parseInt(time);

        return sdr.format(new Date(seconds * 1000L));
    }

    public static String getStringDate() {

        Date currentTime = new Date();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return formatter.format(currentTime);

    }


    public static String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    public static Date getDateFromString(String currentDateString) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return format.parse(currentDateString);
        } catch (ParseException e) {
            e.printStackTrace();
            // Unparseable input falls back to the current date, so the day-stepping methods then
            // count from today.
            return new Date();
        }
    }


    public static String getCurrentDay() {
        Date date = new Date();
        return getTime(date);
    }


    public static String getBeforeDay(String currentDate) {
        Date date = getDateFromString(currentDate);
        Calendar ca = Calendar.getInstance();
        ca.setTime(date);
        ca.add(Calendar.DATE, -1);
        return TimeFormateUtils.getTime(ca.getTime());
    }

    /**
     * beforeDay is added as given, so callers pass a negative count to go back. Calendar carries
     * the result across month and year ends.
     */
    public static String getBeforeDays(String currentDate, int beforeDay){
        Date date = getDateFromString(currentDate);
        Calendar ca = Calendar.getInstance();
        ca.setTime(date);
        ca.add(Calendar.DATE, beforeDay);
        return TimeFormateUtils.getTime(ca.getTime());
    }

    public static String getAfterDay(String currentDate) {
        Date date = getDateFromString(currentDate);
        Calendar ca = Calendar.getInstance();
        ca.setTime(date);
        ca.add(Calendar.DATE, 1);
        return TimeFormateUtils.getTime(ca.getTime());
    }

    /**
     * 判断 时间加一小时后是否大于当前时间
     *
     * @param slippingTime 要判断的时间
     * @param currentTime  当前的时间
     */
    public static boolean isGreaterThanCurrentTime(Date slippingTime, Date currentTime) {
        // Both times are truncated to whole seconds. The result is true only when slippingTime
        // plus 3600 seconds is strictly later: 10:00:00 against 10:59:59 gives true, but against
        // 11:00:00 gives false.
        long currentTimeTamp = currentTime.getTime() / 1000;
        long slippingTimeTamp = slippingTime.getTime() / 1000;
        if (3600 + slippingTimeTamp > currentTimeTamp) {
            return true;
        } else {
            return false;
        }

    }
}
