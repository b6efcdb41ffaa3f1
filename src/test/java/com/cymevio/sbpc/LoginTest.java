/*
 * Robolectric tests of start-up and login: launcher entry, login and remembered credentials, the
 * optional update download, the hidden server-address screen, the privacy page, the carrier's home
 * screen and the saved user table. They run against the backend server and check the requests it
 * recorded. updateDialog waits for the update dialog that a new login screen shows; text reads a
 * view's text.
 */
package com.cymevio.sbpc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cymevio.sbpc.activity.*;
import com.cymevio.sbpc.application.SBPC_Application;
import com.cymevio.sbpc.backend.BackendServer;
import com.cymevio.sbpc.config.Config;
import com.cymevio.sbpc.dao.DatabaseHelper;
import com.cymevio.sbpc.dataclass.UserClass;
import com.cymevio.sbpc.db.DBHelper;
import com.cymevio.sbpc.utils.SPreferencesmyy;
import com.cymevio.sbpc.utils.update.UpdataDialog;
import com.cymevio.sbpc.view.webview.WebUrlActivity;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.io.File;

public class LoginTest extends AppTestBase {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static UpdataDialog updateDialog() {
        // The update dialog appears only after the version check completes, so the test waits
        // until it is the newest dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdataDialog);
        return (UpdataDialog) ShadowDialog.getLatestDialog();
    }

    // The launcher opens the login screen of an initialised application.
    @Test
    public void start() throws Exception {
        // Taking the launch intent from the package manager makes the test follow the manifest's
        // launcher entry.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity login = launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
        assertTrue(login instanceof LoginActivity);
        assertTrue(app instanceof SBPC_Application);
        // Application start-up must have initialised xUtils and the image loader.
        assertNotNull(x.app());
        assertTrue(ImageLoader.getInstance().isInited());
        // The version label shows SBPC_Application.os, which is "1.0".
        assertEquals(SBPC_Application.os, text(login, R.id.tv_version));
        assertEquals("1.0", SBPC_Application.os);
        ((EditText) login.findViewById(R.id.et_name)).setText("carrier");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
        // Ticks the privacy agreement checkbox before logging in.
        login.findViewById(R.id.cbUserPrivate).performClick();
        click(login, R.id.tv_login);
        String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The login request sends the device's ANDROID_ID as phoneCode.
        assertEquals(id, request("api/auth/login").get("phoneCode").getAsString());
    }

    // Login remembers the user, sets Config.userinfo and opens the driver's list; a wrong password shows the server's message.
    @Test
    public void login() {
        DriverOrderListActivity driver = login("13800000001", "123456");
        JsonObject sent = server.lastRequest("api/auth/login");
        assertEquals("13800000001", sent.get("UserName").getAsString());
        assertEquals("123456", sent.get("Password").getAsString());
        // The driver list receives the login name as its phoneNum extra.
        assertEquals("13800000001", driver.getIntent().getStringExtra("phoneNum"));
        assertEquals(101, Config.userinfo.Id);
        // Name and password are remembered in the SAVE_USENAME preferences file; mode 0 is
        // MODE_PRIVATE.
        SharedPreferences sp = app.getSharedPreferences("SAVE_USENAME", 0);
        assertEquals("13800000001", sp.getString("name", null));
        assertEquals("123456", sp.getString("pwd", null));
        // A rejected login shows the server's message as a toast.
        loginForm("carrier", "bad");
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Remember unchecked at one start and checked again at the next login: the start after that fills the form.
        ((CheckBox) launch(LoginActivity.class, new Intent(app, LoginActivity.class)).findViewById(R.id.cbrember)).setChecked(false);
        LoginActivity again = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        ((CheckBox) again.findViewById(R.id.cbrember)).setChecked(true);
        ((EditText) again.findViewById(R.id.et_name)).setText("carrier");
        ((EditText) again.findViewById(R.id.et_pwd)).setText("123456");
        ((CheckBox) again.findViewById(R.id.cbUserPrivate)).setChecked(true);
        click(again, R.id.tv_login);
        // Follows the login through to its next screen.
        follow(again);
        LoginActivity next = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        assertEquals("carrier 123456", text(next, R.id.et_name) + " " + text(next, R.id.et_pwd));
    }

    // The optional update dialog downloads the APK with progress and starts the installer.
    @Test
    public void update() {
        // External storage is marked as mounted before the download starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        UpdataDialog dialog = updateDialog();
        // A visible cancel row means this update is optional.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_cancle).getVisibility());
        dialog.findViewById(R.id.tv_updata).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        TextView percent = progress.findViewById(R.id.tv_process_num);
        // getNextStartedActivity removes the intent it returns, so the one-element array keeps the
        // installer found on an earlier poll while the wait continues for 100%.
        Intent[] installer = new Intent[1];
        waitFor(() -> (installer[0] != null || (installer[0] = shadowOf(login).getNextStartedActivity()) != null)
                && "100%".contentEquals(percent.getText()));
        assertNotNull(server.lastRequest("download/sbpc.apk"));
        // The downloaded file is 8 * 1024 = 8192 bytes, in the app's external files directory.
        assertEquals(8 * 1024, new File(app.getExternalFilesDir(null), "sbpc.apk").length());
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        Uri uri = installer[0].getData();
        // The installer gets a content URI from the app's FileProvider authority, not a file path.
        assertEquals("content", uri.getScheme());
        assertEquals("com.cymevio.sbpc.fileProvider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("sbpc.apk"));
        // A download that fails closes the progress dialog and says so.
        launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        UpdataDialog again = updateDialog();
        // Stopping the server before the tap makes the second download fail.
        server.stop();
        again.findViewById(R.id.tv_updata).performClick();
        Dialog failed = ShadowDialog.getLatestDialog();
        // The wait ends once the failure has closed the progress dialog.
        waitFor(() -> !failed.isShowing());
        assertEquals("下载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    // Eleven taps on the header open the address screen; a new address is kept and asked for the update.
    @Test
    public void serverAddress() {
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        // Eleven taps on the header open the address screen for a result.
        for (int i = 0; i < 11; i++) {
            click(login, R.id.ll_login_top);
        }
        Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
        ChangeServerUrlActivity change = launch(ChangeServerUrlActivity.class, started);
        // Port 0 lets the system pick any free port for a second backend.
        BackendServer second = BackendServer.start(0);
        try {
            ((EditText) change.findViewById(R.id.et_text)).setText(second.url());
            click(change, R.id.tv_right);
            assertTrue(change.isFinishing());
            // The new address is saved in preferences under ServerUrl and also set in Net.URL.
            assertEquals(second.url(), SPreferencesmyy.getData(app, "ServerUrl", ""));
            assertEquals(second.url(), Net.URL);
            // Results are not routed automatically, so the address screen's result is handed to
            // the login screen, which then asks the new server for the latest version.
            shadowOf(login).receiveResult(started, Activity.RESULT_OK, shadowOf(change).getResultIntent());
            waitFor(() -> second.lastRequest("api/default/GetAppLastVersion") != null);
        } finally {
            // The second server is stopped even when an assertion fails.
            second.stop();
        }
    }

    // The privacy policy link shows its page.
    @Test
    public void privacyPolicy() {
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        click(login, R.id.tvUserPrivate);
        WebUrlActivity web = follow(login);
        assertEquals("隐私政策", text(web, R.id.tv_top_title));
        String url = web.getIntent().getStringExtra("intentUrl");
        // The page address comes from the intentUrl extra and is the one the WebView last loaded.
        assertTrue(url.startsWith("http"));
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    // A carrier reaches the home screen, whose buttons open the two order lists.
    @Test
    public void home() {
        // A carrier's login opens the home screen rather than the driver's list.
        HomeActivity home = login("carrier", "123456");
        click(home, R.id.tv_transport_order);
        assertTrue(follow(home) instanceof TransportOrderListActivity);
        click(home, R.id.tv_search_order);
        assertTrue(follow(home) instanceof SearchOrderListActivity);
    }

    // The saved user (id 1) is read from the ORMLite "user" table.
    @Test
    public void savedUser() throws Exception {
        // No user row exists before one is created.
        assertNull(DBHelper.getUserClassFromDB(app));
        UserClass user = new UserClass();
        user.Id = 1;
        user.UserName = "carrier";
        // The row is written through the DatabaseHelper's DAO, the same store getUserClassFromDB
        // reads.
        new DatabaseHelper(app).getDao(UserClass.class).create(user);
        assertEquals("carrier", DBHelper.getUserClassFromDB(app).UserName);
    }
}
