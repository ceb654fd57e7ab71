package com.hanvon.ocr;

import android.content.Context;
import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the OCR engine SDK, which no registry serves. It reads the digits in a bitmap by
 * handing it, as a PNG, to Debian's tesseract (package tesseract-ocr).
 */
public enum a_2 {
    SELF;

    private File workDir;

    /** The stand-in has no key to add; the flag is taken and not used. */
    public void a(boolean addKey) {
    }

    /** Starts the engine with a directory for its working files. */
    public void a(Context context, File dir) {
        workDir = dir;
    }

    /** The digits read from the bitmap, or an empty text when none are read. */
    public String a(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        File png = null;
        try {
            png = File.createTempFile("ocr", ".png", workDir);
            ImageIO.write(image, "png", png);
            Process process = new ProcessBuilder("tesseract", png.getPath(), "stdout", "--psm", "7",
                    "-c", "tessedit_char_whitelist=0123456789")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            process.waitFor();
            return out.toString("UTF-8").replaceAll("\\s", "");
        } catch (Exception e) {
            return "";
        } finally {
            if (png != null) {
                png.delete();
            }
        }
    }
}
