/*
 * Lets a user reset a forgotten password by phone. The code button posts the number to an SMS
 * endpoint, and only an errno of 1331 in the reply starts a 60-second countdown that keeps the
 * button disabled. The confirm button checks the three inputs, AES-encrypts the new password and
 * posts phone, code and ciphertext to a reset endpoint. Both requests share the loadingDialog
 * field, which each callback dismisses, and Gson parses each reply into a bean whose errno and
 * errmsg decide the outcome. bindListeners relies on initViews having already created the views
 * and the timer.
 */
package com.dorlavio.guidelearn.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorlavio.guidelearn.R;
import com.dorlavio.guidelearn.base.BaseTwoActivity;
import com.dorlavio.guidelearn.bean.FindPwd;
import com.dorlavio.guidelearn.bean.Verification;
import com.dorlavio.guidelearn.util.CountDownTimerHelper;
import com.dorlavio.guidelearn.dialog.LoadingDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;

/**
 * 找回密码活动
 *
 */

public class FindPwdActivity extends BaseTwoActivity {
    private static final String TAG = FindPwdActivity.class.getSimpleName();

    private ImageView backButton;//返回按钮
    private EditText phoneInput;//手机号码
    private EditText pwdInput;//密码
    private EditText codeInput;//验证码
    private Button codeButton;//获取验证码
    private Button confirmButton;//确认按钮

    /**
     * Read from the inputs at click time; the reset callback reads mobile again to hand it back to
     * the caller.
     */
    private String mobile;
    private String verificationCode;
    private String password;
    private String encryptedPwd;
    /**
     * Replaced on every request, so onDestroy can only dismiss the most recently created dialog.
     */
    private LoadingDialog loadingDialog;

    /**
     * Created in initViews and started only after a 1331 SMS reply; onDestroy cancels it.
     */
    private CountDownTimerHelper countDownTimer;

    /**
     * Its bytes form the AES key; 16 ASCII characters give 16 bytes, which selects AES-128.
     */
    private static String secretKey = "AES_KEY_16_BYTES";//密钥16位
    /**
     * Its bytes form the CBC initialisation vector, which must be exactly 16 bytes, the AES block
     * size.
     */
    private static String iv = "3c34427b3ea52ca0";//向量16位

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_findpwd);
        backButton = (ImageView) findViewById(R.id.iv_back);
        phoneInput = (EditText) findViewById(R.id.num_register);
        codeInput = (EditText) findViewById(R.id.verification_register);
        pwdInput = (EditText) findViewById(R.id.pwd_reset_register);
        codeButton = (Button) findViewById(R.id.btn_verification);
        confirmButton = (Button) findViewById(R.id.btn_confirm_findpwd);
        // 60 000 ms in total with a 1 000 ms interval gives roughly one tick per second, e.g. a
        // tick at 59 999 ms left shows 59.
        countDownTimer = new CountDownTimerHelper(60000, 1000);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_verification:
                sendVerificationCode();
                break;
            case R.id.btn_confirm_findpwd:
                Log.i(TAG, "processData: ");
                resetPassword();
                break;
        }
    }

    @Override
    protected void bindListeners() {
        backButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // The listener field is assigned when the object is constructed, so it is already non-null
        // here.
        countDownTimer.setCountDownListener(countDownListener);
    }

    private void resetPassword() {
        mobile = phoneInput.getText().toString().trim();
        verificationCode = codeInput.getText().toString().trim();
        password = pwdInput.getText().toString().trim();
        // All three trimmed fields must be non-empty; otherwise only a hint toast appears and
        // nothing is sent.
        if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(verificationCode) && !TextUtils.isEmpty(password)) {
            // Accepts 6 to 16 characters: a 5-character password fails the first test and a
            // 17-character one fails the second, and both fall to the reset-password toast.
            if (password.length() > 5 && password.length() < 17) {
                try {
                    encryptedPwd = encryptAes(password);//加密
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A new dialog is built for each request and the old reference is overwritten.
                loadingDialog = new LoadingDialog(FindPwdActivity.this,R.style.loading_dialog);
                loadingDialog.show();
                // Posts the form fields mobile, vcode and passwdNew, where passwdNew is the Base64
                // ciphertext.
                OkHttpUtils.post().url("https://service.example/appService/AppService/updatePasswdByMobile"
                ).addParams("mobile", mobile).addParams("vcode", verificationCode)
                        .addParams("passwdNew", encryptedPwd).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        // A transport failure only closes the dialog; the user sees no toast.
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        loadingDialog.dismiss();
                        // The body is read as a FindPwd bean, and its errno is compared as a
                        // string.
                        FindPwd findPwd = new Gson().fromJson(response, FindPwd.class);
                        String errno = findPwd.getErrno();
                        String errmsg = findPwd.getErrmsg();
                        Log.i(TAG, "onResponse: errno=====" + errno);
                        if (errno.equals("1101")) {//重置密码成功
                            Log.i(TAG, "onResponse: 1117");
                            Intent data = new Intent();
                            data.putExtra("mobile", mobile);
                            // Result code 100 with the phone number tells the launching screen
                            // which account was reset.
                            setResult(100, data);
                            finish();//关闭当前activity
                        }
                        // Runs for every parsed reply, including after finish() on success, so the
                        // server's errmsg is always shown.
                        Toast.makeText(FindPwdActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Toast.makeText(this, "请重新设置密码", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "请完善修改密码信息", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 发送验证码
     */
    private void sendVerificationCode() {
        Log.i(TAG, "getVerificationData:验证码。。。");
        mobile = phoneInput.getText().toString().trim();
        // Only emptiness is checked here; the number's format is left to the server.
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else {
             loadingDialog = new LoadingDialog(FindPwdActivity.this,R.style.loading_dialog);
            loadingDialog.show();
            OkHttpUtils.post().url("https://service.example/appService/AppService/sendSMS").addParams("mobile", mobile).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    e.printStackTrace();
                    loadingDialog.dismiss();
                }

                @Override
                public void onResponse(String response, int id) {
                    loadingDialog.dismiss();
                    Log.i(TAG, "getVerificationData:response");
                    Verification verification = new Gson().fromJson(response, Verification.class);
                    String errno = verification.getErrno();
                    String errmsg = verification.getErrmsg();
                    Log.i(TAG, "onResponse: errno==" + errno + "errmes==" + errmsg);
                    // Only errno 1331 starts the countdown; any other reply shows errmsg and
                    // leaves the button usable.
                    if ("1331".equals(errno)) {
                        Toast.makeText(FindPwdActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                        countDownTimer.start();
                    } else {
                        Toast.makeText(FindPwdActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Drives the code button during the countdown: each tick disables it and shows the remaining
     * seconds, and finishing turns it green and enables it again.
     */
    private CountDownTimerHelper.CountDownListener countDownListener = new CountDownTimerHelper.CountDownListener() {
        @Override
        public void onFinish() {
            codeButton.setText("获取验证码");
            codeButton.setBackgroundColor(Color.parseColor("#16c54c"));
            codeButton.setEnabled(true);
        }

        @Override
        public void onTick(Long millisUntilFinished) {
            // millisUntilFinished / 1000 is Long division, so 42 500 ms shows 重新发送(42)s.
            codeButton.setText("重新发送".concat("(" + millisUntilFinished / 1000 + ")").concat("s"));
            codeButton.setBackgroundResource(R.drawable.yzmh);
            codeButton.setEnabled(false);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: ....");
        // Cancelling stops later ticks from touching codeButton after the activity is gone.
        countDownTimer.cancel();
        // Null if no request was ever made.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * AES128加密
     */
    public static String encryptAes(String content) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Encrypts content with AES in CBC mode with PKCS5 padding under the fixed key and IV, and
        // returns the ciphertext as single-line Base64. Because the IV never changes, the same
        // password always gives the same output.
        Cipher cipher;
        //"算法/模式/补码方式"  AES/CBC/PKCS5Padding
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // getBytes() uses the platform default charset; the ASCII key gives 16 bytes either way.
        byte[] raw = secretKey.getBytes();
        SecretKeySpec keySpec = new SecretKeySpec(raw, "AES");//"算法"
        //使用CBC模式，需要一个向量iv
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParameterSpec);//加密
        // Padding rounds the UTF-8 byte length up to the next multiple of 16: a 6-character ASCII
        // password becomes one 16-byte block, and a 16-character one becomes 32 bytes, because a
        // full block of padding is added.
        byte[] srcBytes = content.getBytes("utf-8");
        byte[] encrypted = cipher.doFinal(srcBytes);
        // NO_WRAP keeps the text on one line for the form field; 16 bytes encode to 24 characters
        // and 32 bytes to 44.
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);//对加密的内容进行编码
    }
}
