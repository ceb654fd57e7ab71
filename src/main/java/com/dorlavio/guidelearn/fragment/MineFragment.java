/*
 * Personal-centre screen that shows the saved avatar and name and logs the user out. initView
 * binds the three views and initListener wires the quit button. initData reads the user values
 * from PreferenceUtils, and both of these methods use the views that initView stores. logout posts
 * the stored ticket to QUIT_URL behind a LoadingDialog. On a parsed response with errno "1601" it
 * wipes every saved login key and goes back to LoginActivity. onDestroy releases the shared
 * SpeechHelper and dismisses any dialog that is still showing.
 */
package com.dorlavio.guidelearn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorlavio.guidelearn.R;
import com.dorlavio.guidelearn.activity.LoginActivity;
import com.dorlavio.guidelearn.base.BaseFragment;
import com.dorlavio.guidelearn.bean.Quit;
import com.dorlavio.guidelearn.constants.GlobalConstant;
import com.dorlavio.guidelearn.dialog.LoadingDialog;
import com.dorlavio.guidelearn.utils.PreferenceUtils;
import com.dorlavio.guidelearn.utils.SpeechHelper;
import com.dorlavio.guidelearn.image.transform.ImageLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 功能说明：个人中心逻辑
 */

public class MineFragment extends BaseFragment {
    private ImageView headImage;
    private Button quitButton;
    private LoadingDialog loadingDialog;
    private TextView nicknameView;

    @Override
    protected void initData() {
        String uname = PreferenceUtils.getString(getActivity(), "uname", "");
        String nickname = PreferenceUtils.getString(getActivity(), "nickname", "");
        String imgurl = PreferenceUtils.getString(getActivity(), "imgurl", "");
        Log.i("MineFragment", "initData:uname==" + uname + "nickname==" + nickname + "nickname_local==");
        // With no saved avatar URL nothing is loaded and the layout's image stays. With one,
        // transType 0 makes ImageLoader crop it to a circle, and dl_tx is used as both the
        // placeholder and the error image.
        if (!TextUtils.isEmpty(imgurl)) {
            ImageLoader.load(getActivity(), imgurl, R.drawable.dl_tx, R.drawable.dl_tx, headImage, 0);
        }
        // The nickname wins when it is set. For example, nickname "" and uname "u100" shows
        // "u100".
        if (!TextUtils.isEmpty(nickname)) {
            nicknameView.setText(nickname);
        } else {
            nicknameView.setText(uname);
        }
    }

    @Override
    protected void initListener() {
        // Only the quit button is registered, and onViewClick sends its id to logout.
        quitButton.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.quit:
                logout();
                break;
        }
    }


    /**
     * A new dialog is built on each call and kept in the field, so onDestroy can dismiss the
     * latest one.
     */
    private void logout() {
        loadingDialog = new LoadingDialog(getActivity(), R.style.loading_dialog);
        loadingDialog.show();
        // An empty string is sent when no ticket is stored.
        String tgt = PreferenceUtils.getString(getActivity(), "userTgt", "");
        OkHttpUtils.post()//
                .url(GlobalConstant.QUIT_URL)//
                .addParams("tgt", tgt)//
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Both callbacks dismiss the dialog first, so it does not stay on screen
                        // whichever way the request ends.
                        loadingDialog.dismiss();
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "退出失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        loadingDialog.dismiss();
                        Gson gson = new Gson();
                        Quit quit = null;
                        // Parsing and the getters run inside the try. An unparsable body, or a
                        // null result such as Gson returns for an empty body, ends in the catch
                        // below, with a stack trace and no toast.
                        try {
                            quit = gson.fromJson(s, Quit.class);
                            String errno = quit.getErrno();
                            String errmsg = quit.getErrmsg();
                            // Only this errno clears the session. The ticket, name, avatar and
                            // both nickname keys are blanked, isLogin is set to false and fbUserId
                            // is emptied.
                            if ("1601".equals(errno)) {
                                PreferenceUtils.putString(getActivity(), "userTgt", "");
                                PreferenceUtils.putString(getActivity(), "uname", "");
                                PreferenceUtils.putString(getActivity(), "imgurl", "");
                                PreferenceUtils.putString(getActivity(), "nickname_local", "");
                                PreferenceUtils.putString(getActivity(), "nickname", "");
                                PreferenceUtils.putBoolean(getActivity(), "isLogin", false);
                                PreferenceUtils.putString(getActivity(), "fbUserId", "");

                                // Finishing the host activity after starting login means Back does
                                // not return to the signed-in screen.
                                Intent loginActivity = new Intent(getActivity(), LoginActivity.class);
                                startActivity(loginActivity);
                                getActivity().finish();
                            }
                            // The server's errmsg is shown for every parsed response, whether or
                            // not the session was cleared.
                            Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }



    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without a parent, and the views that initData and initListener need
        // are cached here.
        View inflate = View.inflate(getActivity(), R.layout.fragment_mine, null);
        headImage = (ImageView) inflate.findViewById(R.id.image_head);
        quitButton = (Button) inflate.findViewById(R.id.quit);
        nicknameView = (TextView)inflate.findViewById(R.id.nickname);

        return inflate;

    }

    @Override
    public void onDestroy() {
        SpeechHelper.getInstance(getActivity()).release();
        super.onDestroy();
        Log.i("MineFragment", "onDestroy: ...."+(loadingDialog==null));
        // The dialog can still be up if the fragment is destroyed while the logout request is
        // pending.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
