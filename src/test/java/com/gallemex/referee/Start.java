/*
 * Resolves the app's launcher activity from the package manager, builds it through Robolectric
 * with native graphics, then walks the decor view tree with printTexts and renders that same tree
 * into a bitmap saved as a PNG.
 */
package com.gallemex.referee;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches the activity that the manifest marks MAIN/LAUNCHER against the
 * league server replacement, prints the texts its screen shows and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void launch() throws Exception {
        // getLaunchIntentForPackage gives null when the manifest declares no launcher activity,
        // and the next line then fails with a NullPointerException.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // The class is loaded by name, so no activity is referenced at compile time; setup() runs
        // create, start, postCreate, resume and visible, which attaches the window needed below.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        waitFor(() -> true);

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(root);

        // createBitmap throws IllegalArgumentException if the decor view was never laid out and so
        // has zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if target does
        // not exist.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) throws IOException {
        // Invisible or gone views end the walk for their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // Text wins over hint: an empty field with hint "Email" prints "[Email]", and one with
            // neither prints nothing. Buttons and edit fields count, since they are TextViews.
            String text = tv.getText().length() > 0 ? tv.getText().toString() : tv.getHint() != null ? "[" + tv.getHint() + "]" : "";
            if (!text.isEmpty()) System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            // The walk is depth-first in child index order, so lines follow drawing order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
