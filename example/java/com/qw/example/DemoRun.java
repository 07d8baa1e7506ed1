/*
 * Runs DemoActivity through a full Robolectric setup against the server whose URL Launcher puts in
 * the qw.baseUrl property, then inspects what the login left on screen. pointAt rewrites the app's
 * meta-data before the activity is built, so QwSdk.init reads the new value during onCreate. The
 * test runs the main looper until it is idle, prints the callbacks the activity collected, and
 * finds the dialog by tag. It then prints the dialog's visible texts and renders the dialog's
 * window into a PNG.
 */
package com.qw.example;

import android.app.Application;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the demo game under Robolectric (started by {@link Launcher}): the activity inits the SDK and
 * logs in; the SDK's callbacks and the texts of the dialog on screen are printed, and the screen is
 * written to target/example-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoRun {

    /** Points the game's QW_BASE_URL meta-data at the given server, as the manifest would. */
    public static void pointAt(String baseUrl) {
        // The shadow package manager's package info is edited in place, so later
        // getApplicationInfo calls with GET_META_DATA see this value.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("QW_BASE_URL", baseUrl);
    }

    @Test
    public void run() throws Exception {
        // Must come before buildActivity, because setup() runs onCreate, where the SDK reads its
        // meta-data.
        pointAt(System.getProperty("qw.baseUrl"));
        DemoActivity activity = Robolectric.buildActivity(DemoActivity.class).setup().get();
        // Runs everything queued on the main looper during setup, such as the transaction
        // committed by DialogFragment.show, so the fragment can be found below.
        ShadowLooper.idleMainLooper();
        System.out.println("SDK callbacks: " + activity.results);
        // The tag ConnectSDK.sdkLogin gives LoginDialog_tencent in its QW_ISTENCENT branch.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("logindialog");
        System.out.println("On screen: " + dialog.getClass().getSimpleName());
        printTexts(dialog.getView(), "  ");
        View screen = dialog.getDialog().getWindow().getDecorView();
        int width = 720, height = 1000;
        // Measured and laid out at exactly 720x1000 so the view's bounds match the bitmap it is
        // drawn into.
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Dark grey fills whatever the dialog's window leaves uncovered.
        canvas.drawColor(Color.DKGRAY);
        screen.draw(canvas);
        try (OutputStream out = new FileOutputStream("target/example-screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/example-screen.png");
    }

    /**
     * Walks the tree depth-first and skips invisible or gone views together with all their
     * children. EditText is tested first because it is also a TextView; it prints as [text | hint]
     * even when empty. Other TextViews print only when they have text. The indent is passed down
     * unchanged, so every line gets the same prefix.
     */
    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println(indent + "[" + ((EditText) view).getText() + " | " + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
