/*
 * Renders the activity's decor view into an ARGB bitmap, draws each showing DialogFragment window
 * on top at its screen offset, then saves the bitmap to MediaStore or, if that fails, as a PNG in
 * public Pictures. The decor must already be laid out, since createBitmap throws on a zero width
 * or height.
 */
package com.qw.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把当前界面 (游戏窗口和显示在它之上的 SDK 对话框) 截图存入系统相册 (相册不可用时存为 Pictures 目录下的 PNG)
 */
public class ScreenshotUtils {

    public static void copytocustompicturelib(Activity activity) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        // SDK 的对话框各有自己的窗口: 按它们在屏幕上的位置画在游戏之上
        int[] origin = new int[2];
        int[] at = new int[2];
        decor.getLocationOnScreen(origin);
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
            if (dialog != null && dialog.isShowing()) {
                View top = dialog.getWindow().getDecorView();
                top.getLocationOnScreen(at);
                canvas.save();
                // The offset is relative to the decor, e.g. decor at (0, 40) and dialog at (100,
                // 340) draws the dialog at (100, 300) in the bitmap.
                canvas.translate(at[0] - origin[0], at[1] - origin[1]);
                top.draw(canvas);
                canvas.restore();
            }
        }
        // The timestamped name serves as title, description and fallback file name.
        String title = "qw_account_" + System.currentTimeMillis();
        // insertImage returns null when it fails, which triggers the file fallback.
        if (MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, title, title) == null) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, title + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
