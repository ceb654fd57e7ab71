/*
 * Camera scanning screen that decodes QR codes from the live preview and, while the circle button
 * is held, recognizes text instead; it can also decode a QR code from a gallery image. onResume
 * opens the camera once the preview surface exists and creates a CaptureHandler, and onPause
 * releases both. Background work reports through the main-thread handler. Text results accumulate
 * until two consecutive ones match or more than five exist, and the chosen text is returned as the
 * activity result. A QR result is handed to an external class by reflection, or shown in
 * ShowActivity, and the screen finishes.
 */
package com.renrevex.reg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrevex.circlebuttonlib.CircleButtonViewN;
import com.renrevex.circlebuttonlib.executor.TaskExecutor;
import com.renrevex.reg.camera.CameraManager;
import com.renrevex.reg.decode.BitmapLuminanceSource;
import com.renrevex.reg.decode.CaptureHandler;
import com.renrevex.reg.decode.FinishOnClickListener;
import com.renrevex.reg.decode.InactivityTimer;
import com.renrevex.reg.util.DebugLog;
import com.renrevex.reg.util.OcrDecoder;
import com.renrevex.reg.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

public class OCRCaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
        View.OnClickListener {
    private static final String TAG = OCRCaptureActivity.class.getSimpleName();
    // 获取上次的状态参数的容器
    public SharedPreferences preferences;
    // 当前状态，默认为"qrcode"
    public static String currentState;
    private SurfaceHolder surfaceHolder;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private boolean hasSurface; // 预览Surface是否已创建

    // 关闭
    private TextView backView;
    // 标题
    private TextView titleView;

    // 灯光按钮
    private TextView lightView;

    private RelativeLayout bottomLayout;
    private CircleButtonViewN circleButton;
    private ViewfinderView viewfinderView;
    private SurfaceView surfaceView;

    // 相机管理
    private CameraManager cameraManager;
    // 解码的格式
    private Vector<BarcodeFormat> decodeFormats;
    // 二维码解码监听者
    private CaptureHandler captureHandler;
    // OCR识别解码器
    private OcrDecoder ocrDecoder;
    /**
     * Latest OCR text after truncation; finishWithResult returns it and does nothing while it is
     * empty.
     */
    private String resultText = "";
    // OCR识别的结果集合
    private ArrayList<String> resultList = new ArrayList<String>();

    private String imagePath;
    /**
     * Overwritten by each decodeImage call, which runs on a worker thread.
     */
    private Bitmap bitmap;
    /**
     * Set by onResultFound before handleQrResult, because openShowActivity reads it from here.
     */
    private String qrResult;

    /**
     * Default title, replaced by a non-empty KEY_MAIN_TEXT extra; initViews appends a suffix and
     * the viewfinder shows it as hint text.
     */
    private String titleText = "示例应用";

    /**
     * Built while the activity is constructed on the main thread, so it is bound to the main
     * Looper and worker threads can post results here for UI work. Every message first dismisses
     * any progress dialog, which closes the one shown for gallery decoding on success and on
     * failure.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgress();

            switch (msg.what) {
                // OCR识别到文本结果时
                case 1639:

                    DebugLog.log("MSG_SHOW_TEXT ");
                    // The payload is expected to be a String; an empty or null one skips the
                    // accumulation and just restarts decoding.
                    resultText = (String) msg.obj;
                    if (!TextUtils.isEmpty(resultText)) {
                        DebugLog.log("MSG_SHOW_TEXT ");

                        // 累计超过五个结果时取最长的一个，连续两次结果相同时直接返回
                        resultText = truncateResult(resultText);
                        resultList.add(resultText);
                        DebugLog.log("result count = " + resultList.size());

                        // Checked before the equal-pair rule, so a sixth result finishes even if
                        // it matches the fifth. The sort is stable, so among results of equal
                        // length the earliest wins; after truncation many results tie at 8
                        // characters.
                        if (resultList.size() > 5) {
                            ArrayList<String> tempList = new ArrayList<String>();
                            tempList.addAll(resultList);
                            Collections.sort(tempList, new Comparator<String>() {

                                public int compareByLength(String str1, String str2) {
                                    // Negative when str1 is longer, so longer strings come first:
                                    // comparing "ABCDEFGH" to "ABC" gives 3 - 8 = -5.
                                    return (str2.length() - str1.length());
                                }

                                @Override
                                public int compare(String str1, String str2) {
                                    return compareByLength(str1, str2);
                                }
                            });

                            resultText = tempList.get(0);
                            finishWithResult();
                            return;
                        } else if (resultList.size() > 1) {

                            // Example: "12345678" followed by "12345678" finishes at once, while
                            // "1234" followed by "1235" keeps scanning.
                            String result1 = resultList.get(resultList.size() - 1);
                            String result2 = resultList.get(resultList.size() - 2);

                            if (result1.equals(result2)) {
                                finishWithResult();
                                return;
                            }
                        }
                    }

                    // Reached when the text was empty or no finishing rule matched, so another
                    // frame is captured for recognition.
                    if (captureHandler != null) {
                        captureHandler.restartPreviewAndDecode();
                    }
                    break;

                // 识别到二维码结果时
                case 300:
                    // The payload is the Result built by the gallery decoding thread; no barcode
                    // image or scale factor exists for it.
                    onResultFound((Result) msg.obj, null, 0f);
                    break;
                // 扫描失败
                case 303:
                    // Sent when decodeImage returned null, including when the picked image path
                    // could not be resolved.
                    showToast("扫描失败!");
                    break;
            }
        }

    };

    /**
     * 根据图片的Uri路径，获取SDcard上该图片的访问路径
     */
    private String getFilePath(Context context, Uri uri) {
        // A null Uri or an unknown scheme returns null. For content Uris, the DATA column of the
        // first row is read, a missing column leaves null, and the cursor is closed whether or not
        // a row exists.
        String filePath = null;
        if (null != uri) {
            String scheme = uri.getScheme();
            if (null == scheme) {
                filePath = uri.getPath();
            } else if ("file".equals(scheme)) {
                filePath = uri.getPath();
            } else if ("content".equals(scheme)) {
                Cursor cursor = context.getContentResolver().query(uri, new String[] {
                    MediaStore.Images.ImageColumns.DATA
                    }, null, null, null);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (index > -1) {
                            filePath = cursor.getString(index);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return filePath;
    }

    /**
     * Any exception, such as a null Uri or a null scheme throwing inside equals, is turned into a
     * null path, which decodeImage treats as a failed scan.
     */
    private String getUriPath(Uri data) {
        String path = null;
        try {
            // 根据不同的Uri格式，获取不同的Uri路径形式
            if (data.getScheme().equals("file")) {
                path = data.getPath();
            } else {
                path = getFilePath(this, data);
            }
        } catch (Exception e) {
            path = null;
        }
        return path;
    }

    /**
     * 初始化相机的预览图
     *
     * @param surfaceHolder SurfaceHolder
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        // The preview surface is a precondition; a missing one is a programming error rather than
        // a camera failure.
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }

        if (!cameraManager.isOpen()) {
            try {
                cameraManager.openDriver(surfaceHolder);
                // onPause nulls the handler, so each resume builds a new one for the reopened
                // camera; while one exists it is reused.
                if (captureHandler == null) {
                    captureHandler = new CaptureHandler(OCRCaptureActivity.this, decodeFormats,
                            characterSet,
                            cameraManager);
                }

            } catch (IOException ioe) {
                // Both failure kinds end in the same alert, whose OK button and cancel use
                // FinishOnClickListener.
                showCameraError();
            } catch (RuntimeException e) {
                Log.w(TAG, "Unexpected error initializing camera", e);
                showCameraError();
            }
        }
    }

    /**
     * Looks up a static handleQRCodeResult(String, Context) by class name and invokes it with a
     * null receiver. Any failure, whether the class or method is absent or the call throws, falls
     * back to ShowActivity, which reads qrResult.
     */
    private void handleQrResult(String result) {
        try {
            Class<?> clazz = Class.forName("com.fdw.wedgit.UIUtils");
            Method m = clazz.getMethod("handleQRCodeResult", String.class, Context.class);
            m.invoke(null, result, OCRCaptureActivity.this);
        } catch (Exception e) {
            // 无法交给外部处理时，直接展示扫描结果
            openShowActivity();
        }
    }

    private void initOcrKey() {
        Intent intent = getIntent();
        if (intent != null) {
            // The flag defaults to true when the launching Intent lacks the extra.
            boolean isAdd = intent.getBooleanExtra("KEY_IS_ADD_OCRKEY", true);
            com.hanvon.ocr.a_2.SELF.a(isAdd);
        }
    }

    /**
     * Sets up state that onResume depends on: the surface flag, the inactivity timer and the
     * camera manager. currentState is loaded here with "qrcode" as the default and written back by
     * saveState.
     */
    private void initState() {
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        currentState = preferences.getString("currentState", "qrcode");

        // 相机管理
        cameraManager = new CameraManager(this);
    }

    /**
     * Needs setContentView to have run, because every view comes from findViewById. The title bar
     * and circle button are tinted only when a non-zero main color was passed in.
     */
    private void initViews() {
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_titlebar);
        if (mainColor != 0) {
            rl.setBackgroundColor(mainColor);
        }

        surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        backView = (TextView) findViewById(R.id.txt_top_back);
        backView.setBackgroundResource(R.drawable.reg_btn_back_top_sel);
        titleView = (TextView) findViewById(R.id.txt_tit);

        // 从Intent中获取配置的标题文字，作为界面显示
        Intent intent = getIntent();
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("KEY_MAIN_TEXT"))) {
            titleText = intent.getStringExtra("KEY_MAIN_TEXT");
        }
        titleView.setText(titleText + "扫描");
        lightView = (TextView) findViewById(R.id.txt_light);
        lightView.setOnClickListener(this);
        backView.setOnClickListener(this);
        findViewById(R.id.txt_right).setOnClickListener(this);
        bottomLayout = (RelativeLayout) findViewById(R.id.dxhreg_bottom_title);
        circleButton = (CircleButtonViewN) findViewById(R.id.btn_circlebutton);

        if (mainColor != 0) {
            circleButton.setNormalColor(mainColor);
        }

        // Pressing switches the viewfinder and decoder to OCR and restarts decoding so the next
        // frame is read as text; releasing switches both back to QR mode.
        circleButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    // 按下时切换到OCR识别
                    viewfinderView.setOcrMode(true);
                    ocrDecoder.setOcrMode(true);

                    if (captureHandler != null) {
                        captureHandler.restartPreviewAndDecode();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 松开时切回二维码识别
                    viewfinderView.setOcrMode(false);
                    ocrDecoder.setOcrMode(false);

                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });
    }

    private void showCameraError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.launcher_icon);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.msg_camera_framework_bug));
        builder.setPositiveButton(R.string.button_ok, new FinishOnClickListener(this));
        builder.setOnCancelListener(new FinishOnClickListener(this));
        builder.show();
    }

    /**
     * Uses the preferences loaded in initState; commit writes synchronously, so the state is
     * stored before the activity is destroyed.
     */
    private void saveState() {
        // 保存 状态
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("currentState", currentState);
        editor.commit();

    }

    /**
     * Stops scanning and leaves OCR mode before finishing, then returns the text under
     * "bc_dxh_reg" with RESULT_OK.
     */
    private void finishWithResult() {

        if (resultText.length() != 0) {
            DebugLog.log("result ok");
            viewfinderView.stopScanning();
            // 停止OCR识别
            viewfinderView.setOcrMode(false);
            ocrDecoder.setOcrMode(false);

            Intent intent = new Intent();
            intent.putExtra("bc_dxh_reg", resultText);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    /****************************************************
     * 二维码跳展示界面
     ***************************************************/
    private void openShowActivity() {
        // Does not finish this screen; onResultFound finishes it after the hand-off.
        Intent intent = new Intent();
        intent.setClass(OCRCaptureActivity.this, ShowActivity.class);
        intent.putExtra("bc_qrcode", qrResult);
        startActivity(intent);
    }

    public void decodeBitmap(Bitmap bitmap) {
        ocrDecoder.decode(bitmap, handler);
    }

    /**
     * Finishes the activity whichever path handleQrResult takes.
     */
    public void onResultFound(Result rawResult, Bitmap barcode, float scaleFactor) {
        inactivityTimer.onActivity();

        qrResult = rawResult.getText();

        handleQrResult(qrResult);
        OCRCaptureActivity.this.finish();

    }

    /**
     * Runs recognition on the shared single-thread executor, so recognitions never overlap and the
     * main thread is not blocked; the handler is passed so results can come back to the main
     * thread.
     */
    public void decodeInBackground(final Result rawResult, final Bitmap barcode,
            final float scaleFactor) {
        inactivityTimer.onActivity();
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ocrDecoder.recognize(barcode, handler);
            }
        });
    }

    /**
     * 截断识别结果，最多保留前8个字符
     *
     * @param source 待处理的字符串
     */
    public String truncateResult(String source) {

        // Example: "ABCDEFGHIJ" becomes "ABCDEFGH"; strings of 8 characters or fewer, empty
        // strings and null come back unchanged.
        String result = source;

        if (!TextUtils.isEmpty(source)) {

            if (source.length() > 8) {
                result = source.substring(0, 8);
            }
        }
        return result;
    }

    public void startViewfinder() {
        viewfinderView.startScanning();
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * 二维码图片识别解析
     *
     * @param path 图片路径
     */
    public Result decodeImage(String path) {

        // Also covers the null path from getUriPath.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Result result = null;
        Hashtable<DecodeHintType, String> qrCodeHintTable = new Hashtable<DecodeHintType, String>();
        qrCodeHintTable.put(DecodeHintType.CHARACTER_SET, "UTF8"); // 设置二维码内容的编码

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds, the first decode only fills outHeight and returns no pixels.
        options.inJustDecodeBounds = true; // 先获取原大小
        bitmap = BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false; // 获取新的大小
        // Example: a 1000-pixel-high image gives 1000 / 200 = 5, and a 150-pixel image gives 0,
        // which is raised to 1. BitmapFactory rounds the factor down to a power of two, so 5
        // samples as 4.
        int sampleSize = (int) (options.outHeight / (float) 200);
        if (sampleSize <= 0) {
            sampleSize = 1;
        }
        options.inSampleSize = sampleSize;
        bitmap = BitmapFactory.decodeFile(path, options);
        // Null here means the file is missing or not a decodable image.
        if (bitmap == null) {
            return null;
        }
        // Pixels become luminance, then a black-and-white matrix through HybridBinarizer, and the
        // QR reader decodes that matrix.
        BitmapLuminanceSource source = new BitmapLuminanceSource(bitmap);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();

        try {
            // Not-found, checksum and format errors all leave result null, so the caller treats
            // them alike as a failed scan.
            result = reader.decode(binaryBitmap, qrCodeHintTable);
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Null before the camera opens and after onPause.
     */
    public Handler getCaptureHandler() {
        return captureHandler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a result code other than RESULT_OK and is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            // 从本地相册选取图片后的返回流程
                case 100:
                    // getData can be null; the path then resolves to null and the scan is reported
                    // as failed.
                    Uri uri = data.getData();
                    imagePath = getUriPath(uri);
                    showProgress("正在扫描......");

                    // 开启子线程，解析图片
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // Decoding runs off the main thread; only the handler messages touch
                            // the UI.
                            Result result = decodeImage(imagePath);
                            if (null != result) {
                                // 解析成功，开发结果处理
                                Message msg = handler.obtainMessage();
                                msg.what = 300;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            } else {
                                // 解析失败，提示图片内容无效
                                handler.sendEmptyMessage(303);
                            }

                        }
                    }).start();

                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == backView) {
            finish();
        } else if (view == lightView) {
            // Errors from toggling the light are ignored, so the screen keeps running without it.
            try {
                cameraManager.switchLight(lightView);
            } catch (Exception e) {

            }
        } else if (view.getId() == R.id.txt_right) {
            // Request code 100 must match the case in onActivityResult.
            startActivityForResult(new Intent(Intent.ACTION_PICK)
                    .setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), 100);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate reads the colors and styles the window first. The two external calls come
        // before the layout is set. ocrDecoder is created last, but it is only used after touches
        // and results, which come later.
        super.onCreate(savedInstanceState);

        initOcrKey();
        com.hanvon.ocr.a_2.SELF.a(OCRCaptureActivity.this, getFilesDir());

        setContentView(R.layout.dxhreg_activity_capture);

        initState();
        initViews();

        ocrDecoder = new OcrDecoder(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the timer and stores currentState before the activity is torn down, then asks for
        // a garbage collection.
        inactivityTimer.shutdown();
        saveState();
        super.onDestroy();

        System.gc();
    }

    @Override
    protected void onPause() {
        // Drops the CaptureHandler before the camera driver closes; nulling it makes initCamera
        // build a fresh one on resume.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        inactivityTimer.onPause();
        cameraManager.closeDriver();

        // Without a surface, the callback installed by onResume is removed, so a surface created
        // while paused cannot open the camera.
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        viewfinderView.stopScanning();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // viewfinderView was set by an earlier onResume, which always precedes a restart.
        viewfinderView.resetScanning();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        inactivityTimer.onActivity();
        // Looked up here rather than in initViews, so it is null until the first onResume; the
        // touch listener, onPause and onRestart rely on this having run.
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        viewfinderView.setHintText(titleText);
        viewfinderView.setCameraManager(cameraManager);

        // 启动取景框
        startViewfinder();

        surfaceHolder = surfaceView.getHolder();

        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still exists.
            // Therefore surfaceCreated() won't be called, so init the camera
            // here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
        }
        inactivityTimer.onResume();

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag makes the camera open once per surface lifetime even if this callback and
        // onResume both see the surface.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume wait for a new surface instead of opening the
        // camera on a destroyed one.
        hasSurface = false;
    }
}
