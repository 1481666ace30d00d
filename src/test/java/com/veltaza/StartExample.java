/*
 * Launches the app on a Robolectric-hosted phone with native graphics and draws its laid-out first
 * window into one bitmap, saved as a PNG. Any dialog that is showing is drawn centred over the
 * dimmed screen in that same bitmap. texts walks each view tree depth-first into one shared
 * builder, so the printed list gives the screen's texts first, then the dialog's.
 */
package com.veltaza;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/** Starts the app as a phone would (Robolectric is the host) and shows its first screen: texts and target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Host.prepare("356938035643809");
        Activity activity = Host.launch();
        // A decor view that is not yet laid out has width 0, and Bitmap.createBitmap throws on a
        // zero width or height, so drawing must wait for layout.
        Host.await(() -> activity.getWindow().getDecorView().getWidth() > 0);

        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        screen.draw(canvas);
        StringBuilder shown = new StringBuilder("Screen: " + activity.getClass().getName() + "\n");
        texts(screen, shown);

        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // Dims everything already drawn; the dialog's views are drawn after this, so they stay
            // undimmed.
            canvas.drawColor(0x99000000);
            // Centres the dialog in the screen's coordinates: a 1080×1920 screen and an 800×600
            // dialog shift the canvas by 140 and 660.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            shown.append("Dialog:\n");
            texts(window, shown);
        }
        // The target folder must already exist, because FileOutputStream throws rather than create
        // a missing folder.
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println(shown + "Picture: target/screen.png");
    }

    private static void texts(View view, StringBuilder shown) {
        // An INVISIBLE or GONE view hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                shown.append("  ").append(text.getText()).append('\n');
            } else if (view instanceof EditText && text.getHint() != null) {
                shown.append("  [").append(text.getHint()).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
