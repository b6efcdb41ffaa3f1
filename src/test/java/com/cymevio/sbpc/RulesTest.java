/*
 * Robolectric checks of single app rules: order status labels, TimeFormateUtils date helpers,
 * SPreferencesmyy storage, the login and server-address form refusals, and which update dialog the
 * version data produces. Each test works through the app, server, launch, click and waitFor
 * members it inherits from AppTestBase. Tests that edit server.data() change the live data the
 * backend answers from, so later launches in the same test see those edits.
 */
package com.cymevio.sbpc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cymevio.sbpc.activity.ChangeServerUrlActivity;
import com.cymevio.sbpc.activity.LoginActivity;
import com.cymevio.sbpc.config.Config;
import com.cymevio.sbpc.utils.SPreferencesmyy;
import com.cymevio.sbpc.utils.TimeFormateUtils;
import com.cymevio.sbpc.utils.update.UpdataDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.TimeZone;

public class RulesTest extends AppTestBase {

    // Status codes 0..4 have labels, others none.
    @Test
    public void orderStatus() {
        // The trailing empty label makes the loop also check code 5, the first code past the
        // labelled ones.
        String[] labels = {"待装货", "运输中", "已交货", "目的港运输中", "已交港", ""};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], Config.getOrderStatus(String.valueOf(i)));
        }
    }

    // TimeFormateUtils day arithmetic, the one-hour rule and seconds to date.
    @Test
    public void timeFormate() {
        assertEquals("2023-12-31", TimeFormateUtils.getBeforeDay("2024-01-01"));
        // 2024 is a leap year, so the day after February 29 is checked to roll into March rather
        // than to February 30.
        assertEquals("2024-03-01", TimeFormateUtils.getAfterDay("2024-02-29"));
        // A negative count moves backwards: seven days before March 3 passes through February 29
        // and lands on February 25.
        assertEquals("2024-02-25", TimeFormateUtils.getBeforeDays("2024-03-03", -7));
        // The two asserts pin the boundary: one second under an hour (3599000 ms) gives true,
        // exactly an hour (3600000 ms) gives false.
        assertTrue(TimeFormateUtils.isGreaterThanCurrentTime(new Date(0), new Date(3599000)));
        assertFalse(TimeFormateUtils.isGreaterThanCurrentTime(new Date(0), new Date(3600000)));
        TimeZone zone = TimeZone.getDefault();
        // timedate formats in the default zone, so UTC is pinned to fix which calendar day the
        // seconds fall on; the finally restores the zone for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("2023-11-14", TimeFormateUtils.timedate("1700000000"));
            assertNull(TimeFormateUtils.timedate(""));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    // SPreferencesmyy stores the five supported types and gives the default otherwise.
    @Test
    public void preferences() {
        // Values and defaults pair by index and cover String, Long, Boolean, Float and Integer;
        // assertEquals compares the boxed objects, so each value must come back with its own type.
        Object[] values = {"v", 5L, true, 1.5f, 7};
        Object[] defaults = {"", 0L, false, 0f, 0};
        for (int i = 0; i < values.length; i++) {
            assertTrue(SPreferencesmyy.setData(app, "k" + i, values[i]));
            assertEquals(values[i], SPreferencesmyy.getData(app, "k" + i, defaults[i]));
        }
        assertEquals(3, SPreferencesmyy.getData(app, "absent", 3));
        // A Double is not one of the five types, so setData returns false and nothing is stored
        // under "d", which is why the next read gives its default "x".
        assertFalse(SPreferencesmyy.setData(app, "d", 2.0));
        assertEquals("x", SPreferencesmyy.getData(app, "d", "x"));
    }

    // The login form refuses an empty name, an empty password and an unchecked privacy policy.
    @Test
    public void loginRefusals() {
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        // Each click fills one more field than the last, so the toasts show the checks in their
        // order: name first, then password, then the privacy box.
        click(login, R.id.tv_login);
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.et_name)).setText("carrier");
        click(login, R.id.tv_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
        assertFalse(((CheckBox) login.findViewById(R.id.cbUserPrivate)).isChecked());
        click(login, R.id.tv_login);
        assertEquals("请先阅读并勾选隐私政策", ShadowToast.getTextOfLatestToast());
        LoginTest.updateDialog();
        // The backend records every path it receives, so null here means no login request was sent
        // for any of the three refusals.
        assertNull(server.lastRequest("api/auth/login"));
    }

    // A non-http address is refused and kept out; an empty one just closes.
    @Test
    public void serverAddressRefusal() {
        ChangeServerUrlActivity change = launch(ChangeServerUrlActivity.class, new Intent(app, ChangeServerUrlActivity.class));
        ((EditText) change.findViewById(R.id.et_text)).setText("ftp://127.0.0.1/");
        click(change, R.id.tv_right);
        assertEquals("输入的地址不是合法的http地址", ShadowToast.getTextOfLatestToast());
        // The refused address is not stored: ServerUrl still holds the backend's own address.
        assertEquals(server.url(), SPreferencesmyy.getData(app, "ServerUrl", ""));
        assertFalse(change.isFinishing());
        ((EditText) change.findViewById(R.id.et_text)).setText("");
        // Confirming with an empty field closes the screen without a result, which shows as
        // RESULT_CANCELED.
        click(change, R.id.tv_right);
        assertTrue(change.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(change).getResultCode());
    }

    // The current version gets no update dialog, one below minVersion the forced one.
    @Test
    public void updateDialogs() {
        server.data().getAsJsonObject("version").addProperty("versionNo", 1);
        launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        // The wait lasts until something is logged under the "update" tag, so the no-dialog assert
        // runs only after the check has answered.
        waitFor(() -> !ShadowLog.getLogsForTag("update").isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
        // versionNo is still 1 from the edit above, so a minVersion of 2 places the installed
        // version below the minimum.
        server.data().getAsJsonObject("version").addProperty("minVersion", 2);
        launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        UpdataDialog dialog = LoginTest.updateDialog();
        // The forced dialog hides both its cancel row and its close icon, which leaves no way to
        // dismiss it.
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_cancle).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_del_updata_dialog).getVisibility());
    }
}
