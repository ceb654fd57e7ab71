/*
 * Drives the guide app's login, password reset, profile and logout screens in Robolectric against
 * responses served by the base class's mock server, checking toasts, stored preferences and which
 * activity starts next. Responses are registered before each activity is built, and await keeps
 * idling the main looper until an asynchronous result appears. Later steps of a test often rely on
 * earlier ones, such as a rejected click having sent no request.
 */
package com.dorlavio.guidelearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlavio.guidelearn.activity.FindPwdActivity;
import com.dorlavio.guidelearn.activity.LoginActivity;
import com.dorlavio.guidelearn.activity.MainActivity;
import com.dorlavio.guidelearn.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServiceTestBase {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Presets the stored login flag, ticket, user name and nickname so the login screen finishes
     * at once, then builds the main screen from the intent it started. Passing an empty nickname
     * lets a test check the fallback to the stored user name.
     */
    private MainActivity loggedIn(String nickname) {
        PreferenceUtils.putBoolean(RuntimeEnvironment.getApplication(), "isLogin", true);
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "userTgt", "TGT-1");
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "uname", "u13800000000");
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "nickname", nickname);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    @Test
    public void logInStoresUserAndOpensMain() throws Exception {
        // The route key is the request path; the stored userId is read back as text although the
        // JSON carries a number.
        answer("/login", "{\"errno\":\"1001\",\"userId\":4711,\"tgt\":\"TGT-9\",\"uname\":\"u1\",\"nickname\":\"小明\",\"imgurl\":\"https://guide.example/img.png\"}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Both fields are empty here, so the click must only toast. takeRequest below returns the
        // first request made, so any request from this click would fail the body check.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_mobile, "13800000000");
        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        await(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The form body is URL-decoded before comparing; the password is expected in the form
        // produced by FindPwdActivity.encryptAes.
        String body = URLDecoder.decode(takeRequest().getBody().readUtf8(), "UTF-8");
        assertEquals("mobile=13800000000&passwd=" + FindPwdActivity.encryptAes("secret1"), body);
        assertEquals("4711", PreferenceUtils.getString(login, "userId", ""));
        assertEquals("TGT-9", PreferenceUtils.getString(login, "userTgt", ""));
        assertEquals("小明", PreferenceUtils.getString(login, "nickname", ""));
        assertTrue(PreferenceUtils.getBoolean(login, "isLogin", false));
    }

    @Test
    public void failedLogInToastsAndFindPasswordFillsMobile() throws Exception {
        // A non-success errno with an errmsg should toast that message and leave the login screen
        // open.
        answer("/login", "{\"errno\":\"1002\",\"errmsg\":\"密码错误\"}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_mobile, "13800000000");
        type(login, R.id.et_password, "wrong1");
        login.findViewById(R.id.btn_login).performClick();
        await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        login.findViewById(R.id.tv_findpwd).performClick();
        // The find-password screen is started for a result; feeding back result code 100 with a
        // mobile extra must fill the login's mobile field.
        Intent find = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(FindPwdActivity.class.getName(), find.getComponent().getClassName());
        shadowOf(login).receiveResult(find, 100, new Intent().putExtra("mobile", "13900000000"));
        assertEquals("13900000000", ((EditText) login.findViewById(R.id.et_mobile)).getText().toString());
    }

    @Test
    public void sendCodeStartsCountdown() throws Exception {
        answer("/sendSMS", "{\"errno\":\"1331\",\"errmsg\":\"验证码已发送\"}");
        FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        Button code = (Button) find.findViewById(R.id.btn_verification);
        code.performClick();
        // An empty mobile number is rejected locally before any request.
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(find, R.id.num_register, "13800000000");
        code.performClick();
        // The button turning disabled marks the start of the countdown after the server replied.
        await(() -> !code.isEnabled());
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        assertTrue(code.getText().toString().startsWith("重新发送("));
        // Moving the main looper's clock 61 seconds ahead runs the whole countdown, which
        // re-enables the button and restores its label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(code.isEnabled());
        assertEquals("获取验证码", code.getText().toString());
    }

    @Test
    public void resetPasswordRules() throws Exception {
        // Both routes match on the verification code inside the form body, so one server answers a
        // failed and a successful reset.
        answer("vcode=111111", "{\"errno\":\"1101\",\"errmsg\":\"修改成功\"}");
        answer("vcode=222222", "{\"errno\":\"1102\",\"errmsg\":\"验证码错误\"}");
        FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        type(find, R.id.num_register, "13800000000");
        find.findViewById(R.id.btn_confirm_findpwd).performClick();
        // With only the mobile filled, the reset is refused as incomplete.
        assertEquals("请完善修改密码信息", ShadowToast.getTextOfLatestToast());
        type(find, R.id.verification_register, "222222");
        // A 5-character and a 17-character password are both rejected locally, and the 7-character
        // one further down reaches the server, so the accepted length lies between them.
        type(find, R.id.pwd_reset_register, "12345");
        find.findViewById(R.id.btn_confirm_findpwd).performClick();
        assertEquals("请重新设置密码", ShadowToast.getTextOfLatestToast());
        type(find, R.id.pwd_reset_register, "12345678901234567");
        find.findViewById(R.id.btn_confirm_findpwd).performClick();
        assertEquals("请重新设置密码", ShadowToast.getTextOfLatestToast());
        type(find, R.id.pwd_reset_register, "secret1");
        find.findViewById(R.id.btn_confirm_findpwd).performClick();
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(find.isFinishing());
        type(find, R.id.verification_register, "111111");
        find.findViewById(R.id.btn_confirm_findpwd).performClick();
        // A successful reset finishes with result code 100 and returns the mobile number, the same
        // contract the login test feeds back.
        await(find::isFinishing);
        assertEquals(100, shadowOf(find).getResultCode());
        assertEquals("13800000000", shadowOf(find).getResultIntent().getStringExtra("mobile"));
    }

    @Test
    public void profileShowsNameAndRoundAvatar() throws Exception {
        // A solid red 40x40 PNG is served as the avatar; after loading, a transparent corner pixel
        // and a red centre show that the image was clipped round.
        Bitmap square = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        square.compress(Bitmap.CompressFormat.PNG, 100, png);
        routes.put("/avatar.png", new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray())));
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "imgurl", "https://guide.example/avatar.png");
        MainActivity main = loggedIn("小明");
        main.findViewById(R.id.tab_mine).performClick();
        // Idling runs the work posted by the tab click before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("小明", ((TextView) main.findViewById(R.id.nickname)).getText().toString());
        ImageView head = (ImageView) main.findViewById(R.id.image_head);
        // The loaded image is layer 1 of the TransitionDrawable; it is drawn into a fresh bitmap
        // so its pixels can be read.
        await(() -> head.getDrawable() instanceof TransitionDrawable);
        Drawable loaded = ((TransitionDrawable) head.getDrawable()).getDrawable(1);
        Bitmap avatar = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        loaded.setBounds(0, 0, 40, 40);
        loaded.draw(new Canvas(avatar));
        assertEquals(0, Color.alpha(avatar.getPixel(0, 0)));
        assertEquals(Color.RED, avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2));

        // With an empty nickname the profile shows the stored user name instead.
        MainActivity unnamed = loggedIn("");
        unnamed.findViewById(R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("u13800000000", ((TextView) unnamed.findViewById(R.id.nickname)).getText().toString());
    }

    @Test
    public void logOutClearsUserAndReturnsToLogin() throws Exception {
        // The route matches the ticket stored by loggedIn inside the logout request.
        answer("tgt=TGT-1", "{\"errno\":\"1601\",\"errmsg\":\"已退出\"}");
        MainActivity main = loggedIn("小明");
        main.findViewById(R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.quit).performClick();
        await(main::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The ticket must be stored as an empty string; a removed key would return the null
        // default and fail this check.
        assertEquals("", PreferenceUtils.getString(main, "userTgt", null));
        assertFalse(PreferenceUtils.getBoolean(main, "isLogin", true));

        routes.clear();
        // Second case: an expired-login errno must only toast, not return to login.
        answer("tgt=TGT-1", "{\"errno\":\"1602\",\"errmsg\":\"登录已失效\"}");
        main = loggedIn("小明");
        main.findViewById(R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.quit).performClick();
        await(() -> "登录已失效".equals(ShadowToast.getTextOfLatestToast()));
        // Checked on the freshly built main activity, so null means its quit click started
        // nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
