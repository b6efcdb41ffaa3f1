/*
 * Sets up process-wide services before any screen runs: xUtils, and the image loader with default
 * settings. It then records the app's version name and the device ANDROID_ID in static fields for
 * screens to read.
 */
package com.cymevio.sbpc.application;

import android.app.Application;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xutils.x;

public class SBPC_Application extends Application {

    /**
     * The app's version name, shown under the login form.
     */
    public static String os;
    /**
     * The device's ANDROID_ID, sent as phoneCode at login.
     */
    public static String device_code;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        // This has to run before any displayImage call, such as those from the picture adapter.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        try {
            // If the package lookup fails, os stays null and startup goes on.
            os = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        device_code = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
