/*
 * Stores and reads single values in the private preference file save_shared_data, choosing the
 * typed SharedPreferences call from the runtime type of the value or the default. Callers must
 * read with the same type they wrote, because the default's type picks the getter.
 */
package com.cymevio.sbpc.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPreferencesmyy {
    private final static String SP_NAME = "save_shared_data";

    /**
     * Returns the result of commit, which writes synchronously. A null context, a null value, or
     * any type other than String, Long, Boolean, Float and Integer writes nothing and returns
     * false.
     */
    public static boolean setData(Context context, String key, Object data) {

        if (context == null) {
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        boolean result = false;

        if (data instanceof String) {
            result = sp.edit().putString(key, (String) data).commit();
        } else if (data instanceof Long) {
            result = sp.edit().putLong(key, (Long) data).commit();
        } else if (data instanceof Boolean) {
            result = sp.edit().putBoolean(key, (Boolean) data).commit();
        } else if (data instanceof Float) {
            result = sp.edit().putFloat(key, (Float) data).commit();
        } else if (data instanceof Integer) {
            result = sp.edit().putInt(key, (Integer) data).commit();
        }

        return result;

    }


    /**
     * A literal 0 default reads with getInt, while 0L reads with getLong. A null context, a null
     * default or an unsupported default type returns null.
     */
    public static Object getData(Context context, String key, Object defaultValues) {

        if (context == null) {
            return null;
        }
        Object objectResult = null;
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);

        if (defaultValues instanceof String) {
            objectResult = sp.getString(key, (String) defaultValues);
        } else if (defaultValues instanceof Long) {
            objectResult = sp.getLong(key, (Long) defaultValues);
        } else if (defaultValues instanceof Boolean) {
            objectResult = sp.getBoolean(key, (Boolean) defaultValues);
        } else if (defaultValues instanceof Float) {
            objectResult = sp.getFloat(key, (Float) defaultValues);
        } else if (defaultValues instanceof Integer) {
            objectResult = sp.getInt(key, (Integer) defaultValues);
        }
        return objectResult;
    }
}
