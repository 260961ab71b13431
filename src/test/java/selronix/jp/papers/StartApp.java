package selronix.jp.papers;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.ContentServer;

/**
 * The start command (README): the host's part only. It starts the stand-in content service,
 * launches the app's LAUNCHER activity as Android would, lets the startup chain run, follows each
 * screen the app opens, prints what each shows and saves a screenshot of it in target/screens/.
 * Like a first-time user it agrees to the terms of use when they are shown. Not a test: run it
 * with  mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private int shot;

    @Test
    public void start() throws Exception {
        for (File old : new File("target/screens").listFiles() == null ? new File[0] : new File("target/screens").listFiles()) old.delete();
        ContentServer server = AppHost.startServer();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        try {
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            for (int screens = 0; intent != null && screens < 3; screens++) {
                Activity activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                AppHost.runUntil(() -> settled(activity));
                show(activity, activity.getWindow().getDecorView());
                Dialog dialog = AppHost.dialog((FragmentActivity) activity);
                if (dialog != null && !(dialog instanceof ProgressDialog)) {
                    show(activity, dialog.getWindow().getDecorView());
                    View agree = dialog.findViewById(R.id.btn_plus);
                    if (agree != null && AppHost.texts(agree).contains("同意する")) {
                        System.out.println("-- the user taps 同意する");
                        agree.performClick();
                    }
                }
                intent = AppHost.nextStarted();
            }
        } finally {
            AppHost.stopServer(server);
        }
    }

    private String lastTexts = "";
    private int sameFor;

    /** The screen is settled when the app has moved on, or its texts stay the same for 1 s. */
    private boolean settled(Activity activity) {
        if (shadowOf(activity.getApplication()).peekNextStartedActivity() != null) return true;
        Dialog dialog = AppHost.dialog((FragmentActivity) activity);
        String now = AppHost.texts(activity) + (dialog == null ? "" : AppHost.texts(dialog.getWindow().getDecorView()));
        sameFor = now.equals(lastTexts) && !(dialog instanceof ProgressDialog) ? sameFor + 1 : 0;
        lastTexts = now;
        return sameFor >= 20;
    }

    private void show(Activity activity, View view) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name + " (" + activity.getTitle() + "): " + AppHost.texts(view));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + (++shot) + "-" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file);
    }
}
