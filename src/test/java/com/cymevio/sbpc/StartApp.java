/*
 * Starts the app's launcher screen against a fresh local backend and gives the update check time
 * to answer. It then draws the screen, and any dialog showing over it, into target/screen.png and
 * prints every visible text. It runs as a JUnit test only to get Robolectric's environment, and
 * asserts nothing.
 */
package com.cymevio.sbpc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.cymevio.sbpc.backend.BackendServer;
import com.cymevio.sbpc.utils.SPreferencesmyy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The host's part of starting the app (run by the README's start command, not by the test command):
 * the backend stand-in, the app's "ServerUrl" setting pointed at it, then the launcher screen.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * With the PAUSED looper mode, main-thread tasks run only when the test idles the main looper,
     * which is why the wait loop below idles it by hand.
     */
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer server = BackendServer.start(0);
        // The address is stored before the activity is built, so it is already in place when the
        // launcher screen starts.
        SPreferencesmyy.setData(app, "ServerUrl", server.url());
        // The launcher activity is read from the manifest and loaded by class name, so no screen
        // class is written into this code.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().visible().get();
        // the update check answers on another thread: idle the main looper a while after it is asked
        long start = System.currentTimeMillis();
        // The loop runs for at least 2 s, stops once the version request has been recorded, and
        // stops in any case after 15 s. For example, a request seen at 0.5 s still keeps it idling
        // until 2 s.
        while (System.currentTimeMillis() - start < 15000
                && (server.lastRequest("api/default/GetAppLastVersion") == null || System.currentTimeMillis() - start < 2000)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle runs whatever was posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();

        View root = screen.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so an unlaid view is drawn into a 1-pixel
        // bitmap instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog has its own window outside the activity's decor view, so it has to be drawn
        // onto the same canvas separately.
        if (dialog != null && dialog.isShowing()) {
            // the dialog's own view, laid out over the whole screen
            View dialogView = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            // Measuring with EXACTLY at the bitmap's size stretches the dialog's content over the
            // whole image before it is drawn.
            dialogView.measure(View.MeasureSpec.makeMeasureSpec(bitmap.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(bitmap.getHeight(), View.MeasureSpec.EXACTLY));
            dialogView.layout(0, 0, bitmap.getWidth(), bitmap.getHeight());
            dialogView.draw(canvas);
        }
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + screen.getClass().getSimpleName() + " (target/screen.png)");
        printTexts(root);
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
        server.stop();
    }

    /**
     * Walks the tree depth first and prints the text of each non-empty TextView, which includes
     * subclasses such as buttons and edit fields. A view that is GONE or INVISIBLE is skipped
     * together with all its children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
