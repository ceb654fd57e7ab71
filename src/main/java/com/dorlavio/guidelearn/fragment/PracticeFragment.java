/*
 * Question-lookup screen: the user enters a question number by typing, by voice or by OCR scan,
 * and every path ends in openAnswer. openAnswer hides the keyboard, starts NewAnswerActivity with
 * the number as questId and clears the field. The OCR path uses startActivityForResult with
 * request code 111 and reads the number back in onActivityResult. The voice path sets a listener
 * on the shared SpeechHelper, and its result is handled on the UI thread. Results open an answer
 * only if they are all digits and the network is up. initView also tints the status and navigation
 * bars, and onPause and onDestroy report a pause to MobclickAgent.
 */
package com.dorlavio.guidelearn.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.renrevex.reg.OCRCaptureActivity;
import com.renrevex.reg.util.SystemBarTintManager;
import com.iflytek.cloud.SpeechError;
import com.dorlavio.guidelearn.R;
import com.dorlavio.guidelearn.activity.NewAnswerActivity;
import com.dorlavio.guidelearn.base.BaseFragment;
import com.dorlavio.guidelearn.utils.AppUtils;
import com.dorlavio.guidelearn.utils.SpeechHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * @function 查题页
 */

public class PracticeFragment extends BaseFragment {

    private ImageView confirmButton;
    private EditText inputEdit;
    private ImageView ocrButton;
    private ImageView iflyButton;

    @Override
    protected void initData() {

    }
    @Override
    protected void initListener() {
        confirmButton.setOnClickListener(this);
        ocrButton.setOnClickListener(this);
        iflyButton.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans are ignored. Request code 111 matches the one used when the OCR screen
        // is started below.
        if (resultCode == Activity.RESULT_OK) {
            //处理扫描结果（在界面上显示）
            if (requestCode == 111) {
                // The recognised number comes back under the bc_dxh_reg extra.
                String regNumber = data.getStringExtra("bc_dxh_reg");
                openAnswer(regNumber);
            }
        }
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm: //打开对应的答案页
                // The trimmed text is only used to reject blank or space-only input. The untrimmed
                // text is what gets passed on, so " 123 " opens with the spaces kept.
                if (!TextUtils.isEmpty(inputEdit.getText().toString().trim())){
                    openAnswer(inputEdit.getText().toString());
                }
                break;
            case R.id.tv_startIflyTec: //开始语音输入
                startVoiceInput();
                break;
            case R.id.btn_ocr: //开始ocr识别
                Intent intent = new Intent(getActivity(), OCRCaptureActivity.class);
                // The OCR screen is given a resolved colour int, not the resource id.
                intent.putExtra("KEY_MAIN_COLOR", getResources().getColor(R.color.title_green));
                startActivityForResult(intent, 111);
                break;
        }
    }

    private void startVoiceInput() {

        // The listener goes on the SpeechHelper singleton, the same instance MineFragment releases
        // in its onDestroy.
        SpeechHelper.getInstance(getActivity()).setRecognitionListener(new SpeechHelper.RecognitionListener() {
            @Override
            public void onResult(final String text) {
                // The result touches inputEdit, so the work is posted to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        inputEdit.setText(text);
                        // Any result is shown in the field, but only an all-digit one opens an
                        // answer. "1234" opens; "12a4" only fills the field.
                        if (TextUtils.isDigitsOnly(text)) {
                            if (AppUtils.isNetworkConnected(getActivity())) {
                                if (inputEdit != null) {
                                    openAnswer(text);
                                }
                            } else {
                                AppUtils.showToast("网络异常，请检查网络");
                            }
                        }
                    }
                });
            }

            // Recognition errors are ignored and the field is left as it was.
            @Override
            public void onError(SpeechError speechError) {
            }
        });
    }

    /**
     * 打开识别结果对应的答案页
     *
     * @param regNumber 识别的结果
     */
    public void openAnswer(String regNumber) {
        //（1）隐藏键盘
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the input field's window token before the answer screen
        // opens.
        inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        //（2）页面跳转
        Intent intent = new Intent(getActivity(), NewAnswerActivity.class);
        // The number is passed under the key questId.
        intent.putExtra("questId", regNumber); //识别的题号
        startActivity(intent);
        // The field is cleared after launching, so it is empty when the user comes back.
        inputEdit.setText("");
    }

    /**
     * 动态设置状态栏颜色
     */
    private void setStatusBarColor(int color) {
        // color is a resource id that gets resolved through getResources below. Below KitKat only
        // this transparent window background is applied.
        getActivity().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 21 and later, the translucent flags are cleared, the layout extends behind
            // the bars, and the window draws the bar backgrounds in the given colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {      // 5.0 以上
                // 清除透明状态栏
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);     // 表示将布局显示在 status bar 下面
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);      // 系统栏绘制系统栏的背景
                // 设置好对应的颜色
                getActivity().getWindow().setStatusBarColor(getResources().getColor(color));
                getActivity().getWindow().setNavigationBarColor(getResources().getColor(color));
            } else {                  // Android4.4 - Android5.0
                // 设置 style
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                statusBarTint = new SystemBarTintManager(getActivity());
                statusBarTint.setStatusBarTintEnabled(true);   // 设置状态栏状态可见
                statusBarTint.setStatusBarTintResource(color);  // 设置状态栏的颜色
                statusBarTint.setNavigationBarTintEnabled(true);
                statusBarTint.setNavigationBarTintResource(color);
            }
        }
    }

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View inflate = View.inflate(getActivity(), R.layout.fragment_practise, null);
        // Runs each time the view is created, so the bar colours are reapplied whenever this
        // screen is rebuilt.
        setStatusBarColor(R.color.title_green);
        confirmButton = (ImageView) inflate.findViewById(R.id.btn_confirm);
        inputEdit = (EditText) inflate.findViewById(R.id.dxh_input);
        ocrButton = (ImageView) inflate.findViewById(R.id.btn_ocr);
        iflyButton = (ImageView) inflate.findViewById(R.id.tv_startIflyTec);
        return inflate;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pause is reported again on destroy, in addition to onPause.
        MobclickAgent.onPause(getActivity());
        Log.i("practiceFragment", "onDestroy: ......");
    }
}
