/*
 * Drives the account, related-account, password, settings, feedback, about and update screens
 * through Robolectric against the stub server, and checks both what is shown and what the server
 * stored. Most tests first log in through AppTestBase.login, because every test starts logged out.
 * The started helpers click a view and read the next intent the screen started, naming a class for
 * in-app screens and action plus data for outside ones. Toasts and dialogs are read as the latest
 * one shown, so each check must directly follow the action that raised it.
 */
package com.melvilio.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.melvilio.pay.activity.AboutActivity_;
import com.melvilio.pay.activity.AccountActivity_;
import com.melvilio.pay.activity.ChangeLoginPwdActivity_;
import com.melvilio.pay.activity.ConfirmLockActivity;
import com.melvilio.pay.activity.FeedBackActivity;
import com.melvilio.pay.activity.LoginActivity_;
import com.melvilio.pay.activity.RelatedAccountActivity_;
import com.melvilio.pay.activity.ResetPwdStep1Activity_;
import com.melvilio.pay.activity.SetActivity;
import com.melvilio.pay.activity.SplashActivity_;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.util.PrefsUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account, related accounts, login password, settings, feedback, about, update check. */
public class AccountAndSettingsTest extends AppTestBase {

    /** The splash screen fetches the configuration (newest version, download page) as at every start. */
    static void fetchConfig() {
        // Launching the splash starts the fetch. The wait ends once a non-empty value is stored
        // under "ConfigurationInfo".
        launch(SplashActivity_.class);
        waitFor(() -> !PrefsUtil.getString(RuntimeEnvironment.getApplication(), "ConfigurationInfo").isEmpty());
    }

    static String started(Activity from, int id) {
        return started(from, from.findViewById(id));
    }

    /** Clicks the view and tells the screen started: its class, or its action and address. */
    static String started(Activity from, View clicked) {
        clicked.performClick();
        // One millisecond of looper time lets the click's posted work run before the started
        // intent is read.
        advance(1);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // An explicit intent yields its class name; an implicit one yields its action and data,
        // e.g. ACTION_VIEW with a web page.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void accountShowsDetailsOpensEntriesAndLogsOut() {
        login("13800000001", "abc12345");
        Activity account = launch(AccountActivity_.class);
        String text = visibleText(account.getWindow().getDecorView());
        assertTrue(text, text.contains("账户信息") && text.contains("杭州美维商贸有限公司") && text.contains("张伟")
                && text.contains("13800000001"));
        // Each started call clicks one entry and takes that intent off the shadow's queue, so the
        // four checks do not interfere.
        assertEquals(RelatedAccountActivity_.class.getName(), started(account, R.id.btn_related_account));
        assertEquals(ChangeLoginPwdActivity_.class.getName(), started(account, R.id.btn_change_pwd));
        assertEquals(ResetPwdStep1Activity_.class.getName(), started(account, R.id.btn_reset_pwd));
        assertEquals(ConfirmLockActivity.class.getName(), started(account, R.id.btn_editLock));

        // Read before logging out, because the report may name the user by this key.
        String key = SessionManager.getLoginKey();
        account.findViewById(R.id.btn_signout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Logout first asks for confirmation; nothing is cleared until the positive button is
        // clicked.
        assertTrue(visibleText(dialog.getWindow().getDecorView()).startsWith("确认退出款道？"));
        dialog.findViewById(R.id.positiveButton).performClick();
        assertEquals(LoginActivity_.class, next(account).getClass());
        // Logout clears the key to null but the password to "", so the two checks expect different
        // values.
        assertNull(SessionManager.getLoginKey());
        assertEquals("", SessionManager.getPassword());
        // The report and the logout go out together: the server may see the key already logged out.
        waitFor(() -> !server.data().getJSONArray("reports").isEmpty());
        JSONObject report = server.data().getJSONArray("reports").getJSONObject(0);
        // The pattern is an alternation, so the user field must be entirely either the number or
        // the old key.
        assertTrue(report.getString("user"), report.getString("user").matches("13800000001|" + key));
        assertEquals(12, report.getIntValue("code"));
    }

    @Test
    public void relatedAccountsListTheOtherUsers() {
        login("13800000001", "abc12345");
        final Activity related = launch(RelatedAccountActivity_.class);
        // The list arrives from the server asynchronously, so the test waits for the last expected
        // row before reading the text.
        waitFor(() -> visibleText(related.getWindow().getDecorView()).contains("王强"));
        String text = visibleText(related.getWindow().getDecorView());
        assertTrue(text, text.contains("关联账户") && text.contains("李娜 | (13800000002) | 付款审批")
                && text.contains("王强 | (13800000003) | 查询"));
        // The logged-in user's own number must not appear among the related accounts.
        assertFalse(text, text.contains("13800000001"));
    }

    /**
     * Fills all three fields, then submits, and returns the screen so callers can check whether it
     * finished.
     */
    private static Activity changePassword(String oldPwd, String newPwd, String confirm) {
        Activity screen = launch(ChangeLoginPwdActivity_.class);
        ((EditText) screen.findViewById(R.id.edt_old_password)).setText(oldPwd);
        ((EditText) screen.findViewById(R.id.edt_new_password)).setText(newPwd);
        ((EditText) screen.findViewById(R.id.edt_confirm_new_password)).setText(confirm);
        screen.findViewById(R.id.btn_submit).performClick();
        return screen;
    }

    @Test
    public void changeLoginPasswordChangesItOnTheServer() {
        login("13800000001", "abc12345");
        final Activity screen = changePassword("abc12345", "newPwd789", "newPwd789");
        // The screen finishes itself only after a successful reply.
        waitFor(screen::isFinishing);
        assertEquals("密码修改成功", toast());
        // Logging in with each password proves the server replaced it: the new one yields a key,
        // the old one a response without one.
        login("13800000001", "newPwd789");
        assertNotNull(SessionManager.getLoginKey());
        login("13800000001", "abc12345");
        assertNull(SessionManager.getLoginKey());
    }

    @Test
    public void changeLoginPasswordRefusesEmptyFieldsMismatchBadFormatAndWrongOldPassword() {
        login("13800000001", "abc12345");
        Activity screen = launch(ChangeLoginPwdActivity_.class);
        ((EditText) screen.findViewById(R.id.edt_old_password)).setText("abc12345");
        ((EditText) screen.findViewById(R.id.edt_new_password)).setText("newPwd789");
        // With the confirm field empty, submit stays disabled; any text there, even one character,
        // enables it.
        assertFalse(screen.findViewById(R.id.btn_submit).isEnabled());
        ((EditText) screen.findViewById(R.id.edt_confirm_new_password)).setText("x");
        assertTrue(screen.findViewById(R.id.btn_submit).isEnabled());

        // A mismatch and then a too-short new password are each refused with their own toast.
        changePassword("abc12345", "newPwd789", "newPwd780");
        assertEquals("两次输入的密码不一致", toast());
        changePassword("abc12345", "abc", "abc");
        assertEquals("密码格式不正确，请重新输入", toast());
        final Activity wrong = changePassword("abc00000", "newPwd789", "newPwd789");
        // A wrong old password is known only after the server replies, so the test waits for that
        // toast.
        waitFor(() -> "原密码错误".equals(toast()));
        assertFalse(wrong.isFinishing());
        // After all three refusals, the server still holds the original password.
        assertEquals("abc12345", server.data().getJSONArray("users").getJSONObject(0).getString("pwd"));
    }

    @Test
    public void settingsSwitchNotificationsAndOpenTheirEntries() {
        login("13800000001", "abc12345");
        Activity set = launch(SetActivity.class);
        String text = visibleText(set.getWindow().getDecorView());
        // The settings screen shows the installed version name.
        assertTrue(text, text.contains("设置") && text.contains("v1.0.0"));
        View toggle = set.findViewById(R.id.notify_set_img_btn);
        // The switch state is read from the drawable resource the background was created from.
        assertEquals(R.drawable.ic_news_switch_on, shadowOf(toggle.getBackground()).getCreatedFromResId());
        toggle.performClick();
        assertEquals(R.drawable.ic_news_switch_off, shadowOf(toggle.getBackground()).getCreatedFromResId());
        // The flag is stored per user under the prefix plus the mobile number. A default of true
        // here means only an explicit stored false passes.
        assertFalse(PrefsUtil.getBooleanOrDefault(set, "IS_RECEIVE_NOTIFY13800000001", true));
        // A fresh SetActivity reads the stored flag, so the off state carries over to a new
        // screen.
        assertEquals(R.drawable.ic_news_switch_off, shadowOf(
                launch(SetActivity.class).findViewById(R.id.notify_set_img_btn).getBackground()).getCreatedFromResId());
        toggle.performClick();
        // A default of false here means only an explicit stored true passes.
        assertTrue(PrefsUtil.getBooleanOrDefault(set, "IS_RECEIVE_NOTIFY13800000001", false));

        // The download entry opens a web page with ACTION_VIEW, not an in-app screen.
        assertEquals(Intent.ACTION_VIEW + " http://app.downloadsite.example/", started(set, R.id.xia_zai_zhang_zhong_gang_shi));
        assertEquals(FeedBackActivity.class.getName(), started(set, R.id.feed_back_btn));
        assertEquals(AboutActivity_.class.getName(), started(set, R.id.abort_line_relative_layout));
        set.findViewById(R.id.call_phone_tv).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        assertTrue(visibleText(call.getWindow().getDecorView()).startsWith("确定致电客服热线?"));
        // The confirm dialog's positive button starts ACTION_CALL with the hotline as a tel:
        // address.
        assertEquals(Intent.ACTION_CALL + " tel:4000000000", started(set, call.findViewById(R.id.positiveButton)));
    }

    @Test
    public void feedbackIsSentToTheServer() {
        login("13800000001", "abc12345");
        Activity feedback = launch(FeedBackActivity.class);
        String content = new String(new char[50]).replace("\0", "界面清晰"); // 200 characters, the most allowed
        ((EditText) feedback.findViewById(R.id.comment_content_id)).setText(content);
        feedback.findViewById(R.id.feed_back_submit_btn).performClick();
        waitFor(feedback::isFinishing);
        assertEquals("您的反馈内容已成功提交", toast());
        // The stub server kept the submitted row with the logged-in number and the full text.
        JSONObject row = server.data().getJSONArray("feedbacks").getJSONObject(0);
        assertEquals("13800000001", row.getString("mobileNumber"));
        assertEquals(content, row.getString("content"));
    }

    @Test
    public void feedbackRefusesEmptyOrOver200Characters() {
        login("13800000001", "abc12345");
        Activity feedback = launch(FeedBackActivity.class);
        // With the field empty, submitting only shows a toast.
        feedback.findViewById(R.id.feed_back_submit_btn).performClick();
        assertEquals("请输入反馈内容", toast());
        ((EditText) feedback.findViewById(R.id.comment_content_id)).setText(new String(new char[201]).replace("\0", "长"));
        // 201 characters, one over the limit, is refused.
        feedback.findViewById(R.id.feed_back_submit_btn).performClick();
        assertEquals("反馈信息不能超过200字", toast());
        // A second of looper time gives any delayed finish or request the chance to run before the
        // test checks that nothing happened.
        advance(1000);
        assertFalse(feedback.isFinishing());
        assertTrue(server.data().getJSONArray("feedbacks").isEmpty());
    }

    @Test
    public void aboutShowsTheAppAndReturns() {
        Activity about = launch(AboutActivity_.class);
        String text = visibleText(about.getWindow().getDecorView());
        // The expected name is read from resources rather than written as a literal.
        assertTrue(text, text.contains("关于") && text.contains(about.getString(R.string.app_name)));
        // The header's return control finishes the screen.
        about.findViewById(R.id.include_return_id).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void updateCheckOffersTheNewerVersionsDownloadPage() {
        // The stub server's default configuration announces a version newer than the installed
        // one.
        fetchConfig();
        Activity set = launch(SetActivity.class);
        set.findViewById(R.id.check_update_tv).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        assertEquals("最新版本 1.1.0，是否前往下载？", shadowOf(dialog).getMessage().toString());
        // The positive button opens the configured download address with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW + " http://localhost:18080/download",
                started(set, dialog.getButton(DialogInterface.BUTTON_POSITIVE)));
    }

    @Test
    public void updateCheckWhenUpToDateOnlyToasts() {
        // Lowering the announced versionCode before the splash fetch makes it no newer than the
        // installed app, so only the toast appears.
        server.data().getJSONObject("config").put("versionCode", 1);
        fetchConfig();
        Activity set = launch(SetActivity.class);
        set.findViewById(R.id.check_update_tv).performClick();
        assertEquals("已是最新版本", toast());
        // No alert dialog was created during this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
