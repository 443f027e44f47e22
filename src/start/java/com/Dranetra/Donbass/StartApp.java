/*
 * Runs the app in a Robolectric sandbox with a fixed 411dp by 820dp xhdpi screen and native
 * graphics, so that drawing the window yields real pixels. The single start method does all the
 * work, pumping the main looper while relaying recorded service starts; printTexts then walks the
 * finished view tree depth first.
 */
package com.Dranetra.Donbass;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Dranetra.Donbass.service.RadioService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: Robolectric creates MyApp from the manifest, RadioActivity is started
 * from the launcher intent, the service commands it sends are handed to RadioService as the system
 * would, and once the main looper has settled the window is written to a PNG and the texts on screen
 * are printed. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The launcher intent comes from the manifest, so the activity gets the same action and
        // category as when it is opened from the home screen.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        RadioActivity activity = Robolectric.buildActivity(RadioActivity.class, launcher).setup().get();
        // Twenty rounds of 100 ms of looper time plus 50 ms of real sleep give posted work 2
        // seconds of looper time and background threads about 1 second of wall time.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Robolectric records startService calls instead of running them; each round takes at
            // most one recorded intent and delivers it to a newly created RadioService, with the
            // round index as the start id.
            Intent command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (command != null) {
                Robolectric.buildService(RadioService.class, command).create().startCommand(0, i);
            }
            Thread.sleep(50);
        }

        View root = activity.getWindow().getDecorView();
        // The decor view has been laid out for the qualifiers' screen; xhdpi doubles dp, so the
        // bitmap is at most 822 by 1640 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The output path can be set with -Dscreenshot; otherwise the PNG goes under target.
        File file = new File(System.getProperty("screenshot", "target/start-screenshot.png"));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Activity: " + activity.getClass().getName() + ", title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Screenshot: " + file.getAbsolutePath());
        System.out.println("Texts on screen:");
        printTexts(root);
    }

    /**
     * A hidden view skips its whole subtree; a TextView with non-empty text prints that text, and
     * any other view with a content description prints it in brackets, which gives icon-only
     * buttons a label.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
