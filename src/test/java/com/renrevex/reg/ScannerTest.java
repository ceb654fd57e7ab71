/*
 * Robolectric tests that run the scanner screens end to end with no real camera or user. capture()
 * builds OCRCaptureActivity and calls surfaceCreated itself. Tests then reach the camera manager's
 * private camera by reflection and push NV21 frames through its Robolectric shadow; the frames are
 * built from generated QR or digit bitmaps. Other tests post OCR texts straight into the
 * activity's private handler. Outcomes are read from started intents, result extras, toasts,
 * dialogs and the main looper's clock, and frame pushes are paced with await on the shadow's
 * preview callback.
 */
package com.renrevex.reg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.dorlavio.guidelearn.ServiceTestBase.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    /**
     * Every bitmap, the QR matrix and each nv21 frame share this 640×480 size. nv21 indexes data[y
     * * W + x], so a bitmap of any other size would misplace rows or run past the luma area.
     */
    private static final int W = 640;
    private static final int H = 480;

    /**
     * setup() takes the activity through create, start and resume, and surfaceCreated is then
     * called by hand with the preview view's holder. camera() and the frame-pushing tests depend
     * on whatever that call prepares in the activity.
     */
    private OCRCaptureActivity capture(Intent intent) {
        ActivityController<OCRCaptureActivity> controller = Robolectric.buildActivity(OCRCaptureActivity.class, intent).setup();
        OCRCaptureActivity activity = controller.get();
        SurfaceView surface = (SurfaceView) activity.findViewById(R.id.preview_view);
        activity.surfaceCreated(surface.getHolder());
        return activity;
    }

    /**
     * getDeclaredField sees only fields declared on the owner's own runtime class, not inherited
     * ones. A name declared in a superclass therefore throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Reads the camera manager's private camera field so the test can take its Robolectric shadow
     * and drive preview frames or check flash parameters.
     */
    private static Camera camera(OCRCaptureActivity activity) throws Exception {
        return (Camera) field(activity.getCameraManager(), "camera");
    }

    /**
     * QRCodeWriter fits the code into the full 640×480 matrix with white margin around it. Each
     * set module becomes a black pixel and every other pixel white, so the frame holds only two
     * grey levels.
     */
    static Bitmap qrBitmap(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, W, H);
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /**
     * Text is drawn centred on x = 320 with its baseline at y = 240, so the glyphs sit just above
     * the middle. An empty string leaves a plain white frame with nothing to decode.
     */
    private static Bitmap digitsBitmap(String digits) {
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(72f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(digits, W / 2f, H / 2f, paint);
        return bitmap;
    }

    /** The bitmap as the camera gives it: NV21, grey levels first. */
    private static byte[] nv21(Bitmap bitmap) {
        // NV21 holds W*H luma bytes followed by W*H/2 interleaved chroma bytes: 640*480*3/2 =
        // 460800.
        byte[] data = new byte[W * H * 3 / 2];
        // Filling everything with 128 leaves the chroma neutral; the loop below then overwrites
        // only the luma bytes.
        Arrays.fill(data, (byte) 128);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // The red channel stands in for the grey level, which holds because the drawn
                // pixels are black, white or grey. White 255 casts to byte -1, which a decoder
                // reading unsigned bytes sees as 255 again.
                data[y * W + x] = (byte) Color.red(bitmap.getPixel(x, y));
            }
        }
        return data;
    }

    private static File png(Context context, Bitmap bitmap) throws Exception {
        // nanoTime keeps each name distinct, since pickedImageIsDecoded writes two PNGs into the
        // same cache directory.
        File file = new File(context.getCacheDir(), "picked" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void mainOpensCaptureAndCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The assertions require MainActivity to start OCRCaptureActivity during setup and finish
        // itself straight away.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OCRCaptureActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void captureScreenShowsTitleInMainColour() {
        // The title is the KEY_MAIN_TEXT extra followed by 扫描, and the title bar's background is
        // the KEY_MAIN_COLOR extra. A second activity built from an empty intent must show the
        // fallback title instead.
        OCRCaptureActivity activity = capture(new Intent().putExtra("KEY_MAIN_COLOR", Color.RED).putExtra("KEY_MAIN_TEXT", "导学"));
        assertEquals("导学扫描", ((TextView) activity.findViewById(R.id.txt_tit)).getText().toString());
        assertEquals(Color.RED, ((ColorDrawable) activity.findViewById(R.id.rl_titlebar).getBackground()).getColor());
        assertEquals("示例应用扫描", ((TextView) capture(new Intent()).findViewById(R.id.txt_tit)).getText().toString());
    }

    @Test
    public void qrCodeInFrameOpensShowActivity() throws Exception {
        final OCRCaptureActivity activity = capture(new Intent());
        final Camera camera = camera(activity);
        // A blank white frame goes first. The wait that follows holds until the shadow's private
        // previewCallback is non-null, so the QR frame is not handed over while no callback is set
        // to receive it.
        shadowOf(camera).invokePreviewCallback(nv21(digitsBitmap("")));
        await(() -> field(shadowOf(camera), "previewCallback") != null);
        shadowOf(camera).invokePreviewCallback(nv21(qrBitmap("http://guide.example/q/1")));
        // Decoding is asynchronous, so the test waits for the finish before reading the
        // ShowActivity intent. That intent carries the decoded text under bc_qrcode.
        await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://guide.example/q/1", next.getStringExtra("bc_qrcode"));
    }

    @Test
    public void heldButtonReadsDigitsUntilTwoAgree() throws Exception {
        final OCRCaptureActivity activity = capture(new Intent());
        final Camera camera = camera(activity);
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN at (10,10) is dispatched and no ACTION_UP, so the button stays pressed
        // for the rest of the test; that held state is what the digit reading runs under.
        activity.findViewById(R.id.btn_circlebutton).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(activity.findViewById(R.id.btn_circlebutton).isPressed());
        byte[] frame = nv21(digitsBitmap("20170512"));
        // The same 20170512 frame is pushed twice, each push after the callback is set again. Per
        // the assertions, this must end the activity with RESULT_OK and the digits under
        // bc_dxh_reg.
        for (int i = 0; i < 2; i++) {
            await(() -> field(shadowOf(camera), "previewCallback") != null);
            shadowOf(camera).invokePreviewCallback(frame);
        }
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("20170512", shadowOf(activity).getResultIntent().getStringExtra("bc_dxh_reg"));
    }

    /**
     * Each text goes to the activity's private handler as a message with code 1639 and the text as
     * obj, in the given order. Idling the main looper then handles all of them before the caller's
     * assertions run.
     */
    private static void ocrResults(OCRCaptureActivity activity, String... texts) throws Exception {
        Handler handler = (Handler) field(activity, "handler");
        for (String text : texts) {
            handler.obtainMessage(1639, text).sendToTarget();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ocrResultRules() throws Exception {
        OCRCaptureActivity activity = capture(new Intent());
        // Texts of three, ten and zero digits must leave the activity running. A nine-digit text
        // must then give a result of its first eight digits, 12345678.
        ocrResults(activity, "123", "1234567890", "");
        assertFalse(activity.isFinishing());
        ocrResults(activity, "123456789");
        assertEquals("12345678", shadowOf(activity).getResultIntent().getStringExtra("bc_dxh_reg"));

        activity = capture(new Intent());
        // With these six texts in this order, the result must be 12345678, even though 87654321
        // and several shorter texts arrive in the same batch.
        ocrResults(activity, "123", "12345678", "12345", "87654321", "12", "1234567");
        assertEquals("12345678", shadowOf(activity).getResultIntent().getStringExtra("bc_dxh_reg"));
    }

    @Test
    public void pickedImageIsDecoded() throws Exception {
        final OCRCaptureActivity activity = capture(new Intent());
        activity.findViewById(R.id.txt_right).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        File text = new File(activity.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "not an image".getBytes());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        await(() -> "扫描失败!".equals(ShadowToast.getTextOfLatestToast()));
        // Resetting clears the latest toast, so the next await cannot pass on the toast left by
        // the text file and must see a fresh failure for the one-digit image.
        ShadowToast.reset();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png(activity, digitsBitmap("1")))));
        await(() -> "扫描失败!".equals(ShadowToast.getTextOfLatestToast()));

        // A picked PNG holding a QR code must decode to its text, which is handed to the next
        // activity under bc_qrcode.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png(activity, qrBitmap("picked text")))));
        await(activity::isFinishing);
        assertEquals("picked text", shadowOf(activity).getNextStartedActivity().getStringExtra("bc_qrcode"));
    }

    @Test
    public void lightBackErrorAndIdle() throws Exception {
        OCRCaptureActivity activity = capture(new Intent());
        TextView light = (TextView) activity.findViewById(R.id.txt_light);
        // Each click on txt_light toggles the camera's flash mode, torch first and then off, read
        // back from the same camera's parameters.
        light.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(activity).getParameters().getFlashMode());
        light.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(activity).getParameters().getFlashMode());
        activity.findViewById(R.id.txt_top_back).performClick();
        assertTrue(activity.isFinishing());

        activity = capture(new Intent());
        // showCameraError is private, so it is reached by reflection. Confirming its dialog's
        // positive button, and then idling the looper for whatever the click posted, must finish
        // the activity.
        Method showCameraError = OCRCaptureActivity.class.getDeclaredMethod("showCameraError");
        showCameraError.setAccessible(true);
        showCameraError.invoke(activity);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        activity = capture(new Intent());
        // idleFor moves the looper clock on and runs what falls due. The activity must still run
        // after 4 minutes and be finishing after 5, so a delayed finish lies between those marks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showActivityCopiesAndOpensLink() {
        ShowActivity show = Robolectric.buildActivity(ShowActivity.class,
                new Intent().putExtra("bc_qrcode", "http://guide.example/q/2")).setup().get();
        // ShowActivity must show the bc_qrcode text as given. The copy view must put it on the
        // clipboard with the 复制成功 toast, and the link view must start an ACTION_VIEW with data
        // set.
        assertEquals("http://guide.example/q/2", ((TextView) show.findViewById(R.id.txt_show)).getText().toString());
        show.findViewById(R.id.txt_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) show.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://guide.example/q/2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        show.findViewById(R.id.txt_link).performClick();
        Intent view = shadowOf(show).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertNotNull(view.getData());
        show.findViewById(R.id.txt_top_back).performClick();
        assertTrue(show.isFinishing());
        // A TitleBar on the same activity given -1 as the back icon must hide the txt_top_back
        // view (GONE).
        new TitleBar(show).setBackIcon(-1);
        assertEquals(View.GONE, show.findViewById(R.id.txt_top_back).getVisibility());
    }
}
