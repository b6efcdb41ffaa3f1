package com.cymevio.sbpc.application;

import android.provider.Settings;

/**
 * Robolectric runs this instead of SBPC_Application (its "Test" name rule): a real device always has an
 * ANDROID_ID, Robolectric's has none, and the app's login request cannot be built without it.
 */
public class TestSBPC_Application extends SBPC_Application {
    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        super.onCreate();
    }
}
