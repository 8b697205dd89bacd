/*
 * Runs the launcher as a command rather than as an assertion test. It gives the package a signing
 * certificate, shows MainActivity, and prints every visible text before writing a screenshot. With
 * a mode, it agrees to consent and reads the chosen panel button's bitmap and position by
 * reflection. It then sends a down and up touch at the button's centre and builds the started
 * MainUI by hand. Idle loops stand in for time passing so loading can finish, and a dialog still
 * showing is drawn centred over the screen.
 */
package com.example.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lemon.publish.PrivacyAgreementHelper;
import com.selnerio.play.majiang.MainUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The start command (README): runs the program in Robolectric from MainActivity, prints the texts
 * that the screen shows and writes target/screen.png. With -Dmode=N it agrees to the consent dialog,
 * releases mode button N on the picker and shows the game screen once it has loaded and a round
 * has started from its menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w853dp-h480dp-land-hdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // A device always has the signing certificate that the mode buttons read; the host gives one.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1})};
        Activity shown = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(shown);
        String mode = System.getProperty("mode");
        if (mode != null) {
            ShadowDialog.getLatestDialog().findViewById(com.tencent.tmgp.majiangall.R.id.tv_ok).performClick();
            // The mode number picks the field-name prefix: mode 3 reads guoBtn, guoX and guoY. A
            // value outside 0 to 4 throws ArrayIndexOutOfBoundsException, and a non-number throws
            // NumberFormatException.
            String name = new String[] {"sichuan", "two", "stand", "guo", "zhong"}[Integer.parseInt(mode)];
            View panel = shown.findViewById(com.tencent.tmgp.majiangall.R.id.panelview);
            Bitmap button = (Bitmap) field(panel, name + "Btn");
            float x = (Float) field(panel, name + "X") + button.getWidth() / 2f;
            float y = (Float) field(panel, name + "Y") + button.getHeight() / 2f;
            // Both events carry the current uptime as their down and event time, as a real tap
            // would.
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                long now = SystemClock.uptimeMillis();
                panel.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
            }
            // Robolectric records this start without launching it, so the intent is used below to
            // build MainUI directly.
            Intent next = shadowOf(shown).getNextStartedActivity();
            // The game screen's privacy text and update check are fetched from this machine.
            PrivacyAgreementHelper.protocolUrl = "http://127.0.0.1:9/";
            MainUI.updateServerUrl = "http://127.0.0.1:9/";
            shown = Robolectric.buildActivity(MainUI.class, next).setup().get();
            idle(shown);
            // The menu's new-round item starts a round in every mode; the player is signed in.
            shadowOf(shown).clickMenuItem(com.tencent.tmgp.majiangall.R.id.menu_settings);
            idle(shown);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Without a showing dialog, only the activity window is printed and drawn.
        boolean dialogShown = dialog != null && dialog.isShowing();
        View screen = shown.getWindow().getDecorView();
        printTexts(screen);
        if (dialogShown) {
            System.out.println("-- dialog --");
            printTexts(dialog.getWindow().getDecorView());
        }
        // ARGB_8888 keeps a full alpha channel, so the PNG holds what the views drew.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialogShown) {
            View top = dialog.getWindow().getDecorView();
            // Centres the dialog: a 1280-wide screen and an 800-wide dialog shift it right by 240.
            canvas.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        // A relative path, so the file lands in target under the working directory, which must
        // already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }

    /** Lets the main looper and the game screen's loading thread run for ten seconds. */
    private static void idle(Activity activity) throws InterruptedException {
        // 50 rounds, each advancing the looper clock 200 ms and sleeping 50 ms of real time: 10 s
        // of looper time and about 2.5 s of wall time for the loading thread.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    /**
     * Only fields declared on the object's own class are found; an inherited or missing name
     * throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Prints non-empty texts depth first. A view that is not VISIBLE hides its whole subtree, as
     * it does on screen.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
