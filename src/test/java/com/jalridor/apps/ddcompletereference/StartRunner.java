/*
 * Launches the start screen visibly and waits for the first-start deity import. It then prints the
 * action bar title, every leaf view of the main layout and the latest toast. Finally it draws the
 * window's decor view into a bitmap saved as a PNG. The print method walks the view tree
 * depth-first and prints leaves only, so the output follows the layout's order.
 */
package com.jalridor.apps.ddcompletereference;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: launches StartschermActivity on a fresh app in the Robolectric
 * host, prints what the start screen shows and writes a picture of it to target/startscherm.png.
 * Not a test (surefire's default includes leave it out); run it with -Dtest=StartRunner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xhdpi")
public class StartRunner {

    @Test
    public void start() throws Exception {
        // visible() attaches and lays out the window, which gives the decor view the nonzero width
        // and height the bitmap below is created with.
        StartschermActivity start = Robolectric.buildActivity(StartschermActivity.class).setup().visible().get();
        StartFlow.awaitFirstStart();
        System.out.println("Title: " + start.getActionBar().getTitle() + " - " + start.getActionBar().getSubtitle());
        print(start.findViewById(R.id.linearlayout));
        System.out.println("Toast:  " + ShadowToast.getTextOfLatestToast());

        View root = start.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory; FileOutputStream does not create the
        // target folder, so that folder must exist.
        File out = new File("target/startscherm.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Picture: " + out.getAbsolutePath());
    }

    private static void print(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
            return;
        }
        boolean shown = view.getVisibility() == View.VISIBLE;
        // Only the view's own visibility counts, so a visible child of a hidden group still reads
        // as enabled or disabled.
        String state = !shown ? "hidden" : view.isEnabled() ? "enabled" : "disabled";
        // EditText, CheckBox and Button all extend TextView, and CheckBox extends Button, so the
        // checks must stay in this order; a view that is not a TextView prints nothing.
        if (view instanceof EditText) {
            System.out.println("Field:  [" + ((EditText) view).getHint() + "] (" + state + ")");
        } else if (view instanceof CheckBox) {
            System.out.println("Check:  " + ((CheckBox) view).getText() + " (" + state + ")");
        } else if (view instanceof Button) {
            System.out.println("Button: " + ((Button) view).getText() + " (" + state + ")");
        } else if (view instanceof TextView) {
            System.out.println("Text:   " + ((TextView) view).getText() + (shown ? "" : " (hidden)"));
        }
    }
}
