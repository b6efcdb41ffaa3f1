package com.cymevio.sbpc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;


import com.cymevio.sbpc.activity.LoginActivity;
import com.cymevio.sbpc.backend.BackendServer;
import com.cymevio.sbpc.config.Config;
import com.cymevio.sbpc.utils.SPreferencesmyy;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.function.BooleanSupplier;

/**
 * Runs the app against the backend stand-in: the app's own "ServerUrl" setting points at it, and
 * screens are reached the way the app reaches them.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    protected Application app;
    protected BackendServer server;

    @Before
    public void startBackend() {
        app = RuntimeEnvironment.getApplication();
        server = BackendServer.start(0);
        SPreferencesmyy.setData(app, "ServerUrl", server.url());
    }

    @After
    public void stopBackend() {
        server.stop();
        Config.userinfo = null;
    }

    /** Runs the main looper until the condition holds, as the app's answers arrive on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the request the app sends to that path and gives its parameters. */
    protected com.google.gson.JsonObject request(String path) {
        waitFor(() -> server.lastRequest(path) != null);
        return server.lastRequest(path);
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Builds the screen that this one started, with the intent it sent. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            Class<T> type = (Class<T>) Class.forName(next[0].getComponent().getClassName());
            return launch(type, next[0]);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Fills the login form as a user would and sends it. */
    protected LoginActivity loginForm(String name, String password) {
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_name)).setText(name);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        ((CheckBox) login.findViewById(R.id.cbUserPrivate)).setChecked(true);
        click(login, R.id.tv_login);
        return login;
    }

    /** Logs in and gives the screen the app opens for that user. */
    protected <T extends Activity> T login(String name, String password) {
        return follow(loginForm(name, password));
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
