/*
 * Small helpers: a toast through the application context, a rounded-corner image load with a
 * placeholder, and a connectivity check.
 */
package com.dorlavio.guidelearn.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorlavio.guidelearn.GuideApplication;
import com.dorlavio.guidelearn.R;
import com.dorlavio.guidelearn.image.transform.ImageLoader;

public class AppUtils {

    public static void showToast(String message) {
        // Uses the context GuideApplication stores in its onCreate, so it works from code that has
        // no context of its own, once the application has started.
        Toast.makeText(GuideApplication.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Loads the image with rounded corners, showing a placeholder while it loads or when it fails.
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        // The same drawable serves as the loading placeholder and the error image.
        ImageLoader.load(context, url, R.drawable.preview_default, R.drawable.preview_default, imageView, 1);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as not connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
