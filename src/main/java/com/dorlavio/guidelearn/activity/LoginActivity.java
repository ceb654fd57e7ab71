/*
 * Signs the user in against the guide service, or goes straight to the main screen when a stored
 * isLogin flag is set. BaseTwoActivity's onCreate calls initViews, initData and bindListeners in
 * that order, so the inputs exist before any click arrives. The login button checks both fields,
 * encrypts the password through FindPwdActivity.encryptAes and posts both to LOGIN_URL. A success
 * answer stores the user's details through PreferenceUtils and opens MainActivity. The
 * forgot-password link opens FindPwdActivity for a result that can refill the mobile field.
 */
package com.dorlavio.guidelearn.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorlavio.guidelearn.R;
import com.dorlavio.guidelearn.base.BaseTwoActivity;
import com.dorlavio.guidelearn.bean.Login;
import com.dorlavio.guidelearn.constants.GlobalConstant;
import com.dorlavio.guidelearn.utils.PreferenceUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 登录，已登录时直接进入主界面
 */
public class LoginActivity extends BaseTwoActivity {
    private EditText mobileInput;
    private EditText pwdInput;

    @Override
    protected void initViews() {
        // The flag is written only after a successful login, in onResponse below.
        if (PreferenceUtils.getBoolean(this, "isLogin", false)) {
            openMain();
        }
        setContentView(R.layout.activity_login);
        mobileInput = (EditText) findViewById(R.id.et_mobile);
        pwdInput = (EditText) findViewById(R.id.et_password);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void bindListeners() {
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_findpwd).setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_findpwd:
                // Request code 100; onActivityResult matches on result code 100 instead.
                startActivityForResult(new Intent(this, FindPwdActivity.class), 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the returned screen sets result code 100 and attaches data, its mobile extra fills
        // the input.
        if (resultCode == 100 && data != null) {
            mobileInput.setText(data.getStringExtra("mobile"));
        }
    }

    private void login() {
        String mobile = mobileInput.getText().toString().trim();
        String password = pwdInput.getText().toString().trim();
        // Both fields are trimmed first, so input of only spaces counts as empty and no request is
        // sent.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入手机号和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        String encryptedPwd;
        // An encryption failure ends the attempt with only a stack trace and no message to the
        // user.
        try {
            encryptedPwd = FindPwdActivity.encryptAes(password);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        OkHttpUtils.post().url(GlobalConstant.LOGIN_URL).addParams("mobile", mobile)
                .addParams("passwd", encryptedPwd).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                // onError covers requests that fail, such as a lost connection, and only shows a
                // toast.
                Toast.makeText(LoginActivity.this, "登录失败，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Login login = new Gson().fromJson(response, Login.class);
                // Only errno "1001" counts as success; any other value shows the service's errmsg.
                // The int userId is stored as text, so 42 becomes "42".
                if ("1001".equals(login.getErrno())) {
                    PreferenceUtils.putString(LoginActivity.this, "userId", String.valueOf(login.getUserId()));
                    PreferenceUtils.putString(LoginActivity.this, "userTgt", login.getTgt());
                    PreferenceUtils.putString(LoginActivity.this, "uname", login.getUname());
                    PreferenceUtils.putString(LoginActivity.this, "nickname", login.getNickname());
                    PreferenceUtils.putString(LoginActivity.this, "imgurl", login.getImgurl());
                    // isLogin is written after the user's details, so a later start that sees the
                    // flag also finds them.
                    PreferenceUtils.putBoolean(LoginActivity.this, "isLogin", true);
                    openMain();
                } else {
                    Toast.makeText(LoginActivity.this, login.getErrmsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // finish removes the login screen from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }
}
