package com.qw.sdk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把当前界面截图存入系统相册 (相册不可用时存为 Pictures 目录下的 PNG)
 */
public class ScreenshotUtils {

    public static void copytocustompicturelib(Activity activity) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        String title = "qw_account_" + System.currentTimeMillis();
        if (MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, title, title) == null) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, title + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
