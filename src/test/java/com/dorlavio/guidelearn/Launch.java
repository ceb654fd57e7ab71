/*
 * Builds each program's entry activity and, when that activity hands off by starting another one,
 * builds the next activity from the started intent so its extras arrive intact. The activity
 * reached is then dumped as an indented list of views with an id or text, followed by a PNG of its
 * decor view.
 */
package com.dorlavio.guidelearn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * Starts each program's launcher activity in Robolectric, prints what its first screen shows and
 * saves a PNG of the window under target/. Run by the README's start commands.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void scanner() throws Exception {
        Activity main = Robolectric.buildActivity(com.renrevex.reg.MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The scanner's launcher is always followed to the activity it started, built with that
        // intent.
        show(Robolectric.buildActivity(com.renrevex.reg.OCRCaptureActivity.class, next).setup().get(), "scanner");
    }

    @Test
    public void guide() throws Exception {
        Activity login = Robolectric.buildActivity(com.dorlavio.guidelearn.activity.LoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        // Without a started intent, the login screen itself is shown.
        show(next == null ? login
                : Robolectric.buildActivity(com.dorlavio.guidelearn.activity.MainActivity.class, next).setup().get(), "guide");
    }

    static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + ": " + activity.getClass().getName());
        print(root, "");
        // Sizes are clamped to at least 1 because createBitmap rejects zero, and a window not yet
        // laid out reports 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist; FileOutputStream does not create directories.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/" + name + ".png");
    }

    /**
     * Walks the visible view tree depth first; a hidden view skips its whole subtree. A view is
     * printed when it has an id or non-empty text, and indentation deepens only under views with
     * an id, so anonymous containers add no levels.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Unset ids are View.NO_ID, which is negative, so only assigned ids are looked up by name.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        if (id != null || (text != null && !text.isEmpty())) {
            System.out.println(indent + view.getClass().getSimpleName() + (id != null ? " #" + id : "")
                    + (text != null ? " \"" + text + "\"" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), id != null ? indent + "  " : indent);
            }
        }
    }
}
