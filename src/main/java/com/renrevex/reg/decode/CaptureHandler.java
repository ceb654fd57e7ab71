/*
 * Runs the scan loop between the main thread and a dedicated decode thread. The constructor starts
 * the preview and asks the camera for one frame, which goes to the decode thread; that thread
 * decodes it and posts success or failure back here. A failure requests the next frame, so one
 * frame is asked for at a time, and a success hands the result to the activity without asking for
 * more. In OCR mode the frame becomes a grey bitmap for the activity instead. quitSynchronously
 * stops the preview and the thread when scanning ends.
 */
package com.renrevex.reg.decode;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.renrevex.reg.OCRCaptureActivity;
import com.renrevex.reg.R;
import com.renrevex.reg.camera.CameraManager;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs on the main thread and asks the camera for one frame at a time; a decode thread reads each
 * frame as a QR code, or in OCR mode hands it to the activity as a bitmap.
 */
public final class CaptureHandler extends Handler {
    private final OCRCaptureActivity activity;
    private final CameraManager cameraManager;
    /**
     * The reader is used only on the decode thread, so it needs no locking.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;

    public CaptureHandler(OCRCaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
            String characterSet, CameraManager cameraManager) {
        this.activity = activity;
        this.cameraManager = cameraManager;
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        // With no formats given, only QR codes are looked for.
        Collection<BarcodeFormat> formats = decodeFormats == null || decodeFormats.isEmpty()
                ? EnumSet.of(BarcodeFormat.QR_CODE) : decodeFormats;
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread.start();
        // Built after start so getLooper returns the running thread's looper, which keeps decode
        // work off the main thread.
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == R.id.decode) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                } else if (message.what == R.id.quit) {
                    // Quitting the looper ends the decode thread, which lets the join in
                    // quitSynchronously return.
                    Looper.myLooper().quit();
                }
            }
        };
        // The preview must be running first, since requestPreviewFrame does nothing otherwise.
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode_succeeded) {
            // A success requests no further frame, so scanning pauses until a restart_preview
            // message arrives.
            activity.onResultFound((Result) message.obj, null, 0f);
        } else if (message.what == R.id.decode_failed || message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        }
    }

    public void restartPreviewAndDecode() {
        cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
    }

    public void quitSynchronously() {
        // Stopping the preview also clears the one-shot callback, so no new frame reaches the
        // decode thread.
        cameraManager.stopPreview();
        decodeHandler.sendEmptyMessage(R.id.quit);
        try {
            // Waits at most 500 ms for the decode thread to end; an interrupt only cuts the wait
            // short.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        // Results already posted are dropped, so none reaches the activity after this returns.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    private void decode(byte[] data, int width, int height) {
        if (activity.getViewfinderView().isOcrMode()) {
            // NV21 data starts with the Y plane, one byte per pixel, so its first width * height
            // bytes form the grey image.
            int[] pixels = new int[width * height];
            for (int i = 0; i < pixels.length; i++) {
                // Each grey byte is copied into red, green and blue at full alpha, e.g. 0x80
                // becomes 0xFF808080; the & 0xFF stops negative bytes from sign-extending.
                pixels[i] = 0xFF000000 | (data[i] & 0xFF) * 0x010101;
            }
            activity.decodeInBackground(null, Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888), 0f);
            return;
        }
        Result result = null;
        try {
            // The whole frame is scanned, without cropping or reversing.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            // reset runs after every attempt, success or not, so the next frame starts from a
            // clean reader.
            reader.reset();
        }
        Message.obtain(this, result != null ? R.id.decode_succeeded : R.id.decode_failed, result).sendToTarget();
    }
}
