/*
 * Walks the splash, guide, login, registration and password reset screens against the stub server.
 * Results are read through toasts, the next started activity, SessionManager, saved preferences
 * and the stub's users list. Checks the app makes locally are asserted right after the click,
 * while checks that need a server reply go through waitToast or waitFor. setRun and the saved
 * username and password preferences choose the splash's route, and verifySms plus submitPasswords
 * chain the two reset steps using the code the stub generated.
 */
package com.melvilio.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.melvilio.pay.activity.AccountActivity_;
import com.melvilio.pay.activity.EditLockActivity;
import com.melvilio.pay.activity.GuideActivity_;
import com.melvilio.pay.activity.LoginActivity_;
import com.melvilio.pay.activity.MApplication;
import com.melvilio.pay.activity.MainActivity;
import com.melvilio.pay.activity.RegisterActivity_;
import com.melvilio.pay.activity.ResetPwdStep1Activity_;
import com.melvilio.pay.activity.ResetPwdStep2Activity_;
import com.melvilio.pay.activity.SplashActivity_;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.stubs.StubServer;
import com.melvilio.util.AppUtil;
import com.melvilio.util.PrefsUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Launch, guide, login, register, password recovery; and the checks they rest on. */
public class LaunchAndLoginTest extends AppTestBase {

    /**
     * The application context, for reading and writing the same preferences the app uses.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Waits for the toast with this text; the app shows it after a server reply. */
    private static void waitToast(String text) {
        // Only the latest toast is compared, so a later toast with other text hides an earlier
        // match.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private JSONObject user(String mobile) {
        // A linear search of the stub's users by mobileNumber; a number missing from the data
        // fails the test with that number as the message.
        for (Object u : server.data().getJSONArray("users")) {
            if (((JSONObject) u).getString("mobileNumber").equals(mobile)) {
                return (JSONObject) u;
            }
        }
        throw new AssertionError(mobile);
    }

    private void setRun() {
        // The key carries the app's version name, so the flag marks the guide as seen only for
        // this version; without it the splash goes to the guide.
        PrefsUtil.putBoolean(app, "isRun" + AppUtil.getVersionName(app), true);
    }

    @Test
    public void firstLaunchFetchesConfigurationThenShowsGuide() {
        // No run flag is set here, so the splash sends this first launch to the guide.
        Activity guide = next(launch(SplashActivity_.class));
        assertTrue(guide instanceof GuideActivity_);
        // The push port must come from the configuration the splash fetched, and the raw reply is
        // saved under ConfigurationInfo.
        assertEquals(StubServer.PUSH_PORT, MApplication.configInfo.pushPort);
        assertTrue(PrefsUtil.getString(app, "ConfigurationInfo").contains("1.1.0"));
    }

    // the splash's routes by what is saved
    @Test
    public void launchRoutesBySavedLogin() {
        setRun();
        // With the guide marked as seen and no saved credentials, the splash goes to login.
        assertTrue(next(launch(SplashActivity_.class)) instanceof LoginActivity_);

        PrefsUtil.putString(app, "username", "13800000001");
        PrefsUtil.putString(app, "password", "abc12345");
        // Saved credentials log in automatically, and this user has no lock set, so the lock
        // editor opens next.
        assertTrue(next(launch(SplashActivity_.class)) instanceof EditLockActivity);
        assertNotNull(SessionManager.getLoginKey());

        // The session is cleared first so the failing auto-login below cannot pass on the strength
        // of the earlier one.
        SessionManager.logout();
        PrefsUtil.putString(app, "password", "wrong999");
        assertTrue(next(launch(SplashActivity_.class)) instanceof LoginActivity_);
        assertEquals("自动登录失败，请重新登录", ShadowToast.getTextOfLatestToast());
        // A failed auto-login blanks the saved password so the next launch does not retry it.
        assertEquals("", PrefsUtil.getString(app, "password"));
        assertNull(SessionManager.getLoginKey());
    }

    // a splash the user leaves before its delay opens no screen
    @Test
    public void leavingTheSplashEarlyOpensNoScreen() {
        setRun();
        // configInfo is nulled so the wait below can tell when the splash's fetch has finished.
        MApplication.configInfo = null;
        Activity splash = launch(SplashActivity_.class);
        splash.finish();
        waitFor(() -> MApplication.configInfo != null);
        // Advancing 2000 takes the clock past the splash delay, and a finished splash must start
        // nothing.
        advance(2000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void guideHasFourPagesWithIndicatorThenLogin() {
        GuideActivity_ guide = launch(GuideActivity_.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(guide.findViewById(R.id.indicator).isShown());
        // The start button is tapped on the last page, index 3 of 4. setRun is never called in
        // this test, so the tap itself must record the guide as seen for the final launch.
        pager.setCurrentItem(3);
        click(guide, R.id.btn_start);
        assertTrue(next(guide) instanceof LoginActivity_);
        assertTrue(guide.isFinishing());
        // the guide is shown once: the next launch goes to login
        assertTrue(next(launch(SplashActivity_.class)) instanceof LoginActivity_);
    }

    @Test
    public void loginSavesSessionThenOpensLockSetup() {
        LoginActivity_ login = launch(LoginActivity_.class);
        type(login, R.id.edt_username, "13800000002");
        type(login, R.id.edt_password, "abc23456");
        click(login, R.id.btn_login);
        // This user has no lock flag saved, so login leads to lock setup.
        assertTrue(next(login) instanceof EditLockActivity);
        assertNotNull(SessionManager.getLoginKey());
        assertEquals("13800000002", SessionManager.getUsername());
        assertEquals("abc23456", SessionManager.getPassword());
    }

    // phone check, wrong password, button state, a user with a lock goes to main
    @Test
    public void loginChecksPhoneAndPasswordAndRoutesByLock() {
        LoginActivity_ login = launch(LoginActivity_.class);
        type(login, R.id.edt_username, "13800000001");
        // The button stays disabled until both fields hold text.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.edt_password, "abc12345");
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());

        type(login, R.id.edt_username, "1380000000");
        // A 10-digit number fails locally, so the toast is checked without waiting.
        click(login, R.id.btn_login);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        type(login, R.id.edt_username, "13800000001");
        type(login, R.id.edt_password, "abc99999");
        click(login, R.id.btn_login);
        // The server rejects the wrong password, hence the wait for the toast, and no session is
        // kept.
        waitToast("手机号或密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(SessionManager.getLoginKey());

        // The per-user lock flag makes a successful login go straight to the main screen.
        PrefsUtil.putBoolean(app, "isLockKeySet13800000001", true);
        type(login, R.id.edt_password, "abc12345");
        click(login, R.id.btn_login);
        waitFor(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerOpensFromLoginAndCloses() {
        LoginActivity_ login = launch(LoginActivity_.class);
        click(login, R.id.tv_login_register);
        Activity register = next(login);
        assertTrue(register instanceof RegisterActivity_);
        assertEquals("注册", title(register));
        click(register, R.id.include_return_id);
        assertTrue(register.isFinishing());
    }

    /** Step one: asks for a code, types the one the server sent, goes on to step two. */
    private Activity verifySms(Activity step1, String mobile) {
        type(step1, R.id.edt_phoneNumber, mobile);
        click(step1, R.id.btn_get_captcha);
        waitToast("验证码已发送");
        // server.smsCode reads back the code the stub sent to this number.
        type(step1, R.id.edt_captcha, server.smsCode(mobile));
        click(step1, R.id.btn_submit);
        Activity step2 = next(step1);
        assertTrue(step2 instanceof ResetPwdStep2Activity_);
        return step2;
    }

    private static void submitPasswords(Activity step2, String pwd, String confirm) {
        type(step2, R.id.edt_new_password, pwd);
        type(step2, R.id.edt_confirm_new_password, confirm);
        click(step2, R.id.btn_submit);
    }

    // login password (entrance 1, from login)
    @Test
    public void forgotLoginPasswordIsResetWithSmsCode() {
        LoginActivity_ login = launch(LoginActivity_.class);
        click(login, R.id.tv_login_forget);
        Activity step1 = next(login);
        assertTrue(step1 instanceof ResetPwdStep1Activity_);
        assertEquals("找回登录密码", title(step1));
        Activity step2 = verifySms(step1, "13800000002");
        assertEquals("重置登录密码", title(step2));
        submitPasswords(step2, "new12345", "new12345");
        waitFor(() -> step2.isFinishing());
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        // The stub's user record now holds the new login password.
        assertEquals("new12345", user("13800000002").getString("pwd"));
    }

    // pay password (entrance 2, from the account screen, by the session)
    @Test
    public void payPasswordIsResetWithSmsCode() {
        login("13800000001", "abc12345");
        AccountActivity_ account = launch(AccountActivity_.class);
        click(account, R.id.btn_reset_pwd);
        Activity step1 = next(account);
        assertEquals("短信验证", title(step1));
        Activity step2 = verifySms(step1, "13800000001");
        assertEquals("重置支付密码", title(step2));
        submitPasswords(step2, "654321", "654321");
        waitFor(() -> step2.isFinishing());
        assertEquals("654321", user("13800000001").getString("payPwd"));
        // Resetting the pay password leaves the login password untouched.
        assertEquals("abc12345", user("13800000001").getString("pwd"));
    }

    // invalid phone, missing and wrong code, passwords that differ or are malformed
    @Test
    public void resetRefusesBadPhoneCodeAndPasswords() {
        // Entrance 1 is the login-password flow, here launched directly with the builder's intent.
        ResetPwdStep1Activity_ step1 = launch(ResetPwdStep1Activity_.class,
                ResetPwdStep1Activity_.intentBuilder(app).setEntrance(1).get());
        type(step1, R.id.edt_phoneNumber, "2380000000");
        click(step1, R.id.btn_get_captcha);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // A refused number leaves the code button enabled; after a successful send it becomes
        // disabled.
        assertTrue(step1.findViewById(R.id.btn_get_captcha).isEnabled());

        type(step1, R.id.edt_phoneNumber, "13800000003");
        click(step1, R.id.btn_submit);
        // An empty code is refused locally. A code typed before any was requested is refused by
        // the server, which is why that toast is waited for.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(step1, R.id.edt_captcha, "000000");
        click(step1, R.id.btn_submit);
        waitToast("请先获取验证码");
        click(step1, R.id.btn_get_captcha);
        waitToast("验证码已发送");
        assertFalse(step1.findViewById(R.id.btn_get_captcha).isEnabled());
        String code = server.smsCode("13800000003");
        // Picks a code that surely differs from the real one: 111111 if the stub sent 000000,
        // otherwise 000000.
        type(step1, R.id.edt_captcha, code.equals("000000") ? "111111" : "000000");
        click(step1, R.id.btn_submit);
        waitToast("验证码错误");
        assertNull(shadowOf(step1).getNextStartedActivity());

        type(step1, R.id.edt_captcha, code);
        click(step1, R.id.btn_submit);
        Activity step2 = next(step1);
        // Mismatched and malformed passwords are both refused locally, and the stored password
        // must keep its original value.
        submitPasswords(step2, "abc45678", "abc45679");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        submitPasswords(step2, "ab#", "ab#");
        assertEquals("密码格式不正确，请重新输入", ShadowToast.getTextOfLatestToast());
        assertFalse(step2.isFinishing());
        assertEquals("abc34567", user("13800000003").getString("pwd"));
    }
}
