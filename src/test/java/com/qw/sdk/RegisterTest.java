/*
 * Drives quick registration from the login dialog. It waits for the dialog to fill in a generated
 * account, then checks two things: registering with the agreement unticked is refused by a toast
 * and creates nothing on the server, while registering with it ticked shows the gift bag dialog
 * and logs the account in. Last, it crops the account hint's bounds from two images and requires
 * them to match pixel for pixel: the picture saved in the public Pictures folder, and a fresh
 * drawing of the dialog's root view.
 */
package com.qw.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.qw.QwSdk;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Quick registration from the login dialog: a generated account, registered and logged in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest extends SdkTestBase {

    @Test
    public void quickRegistrationLogsInWithTheGeneratedAccount() throws Exception {
        View dialog = shown("logindialog");
        // Both fields are read only once the password field is non-empty, which this test takes as
        // the sign that the generated account has arrived.
        await("generated account", () -> !text(dialog, "qw_account_login_password").isEmpty());
        String uname = text(dialog, "qw_account_login_account");
        String pwd = text(dialog, "qw_account_login_password");
        click(dialog, "qw_account_login_reg");
        assertEquals("请先阅读并同意用户及隐私协议", toast());
        // The refused attempt must leave no account under the generated name, so the later lookups
        // find only the one made by the second click.
        assertNull(server.account(uname));

        click(dialog, "qw_cb_accept_agreement");
        click(dialog, "qw_account_login_reg");
        View shown = shown("giftBagDialog");
        assertEquals(uname, text(shown, "qw_account_hint"));
        assertEquals(pwd, text(shown, "qw_psd_hint"));
        await("login", () -> QwSdk.getInstance().getUser() != null);
        // The login callback is expected as the second entry of the demo's recorded results,
        // carrying the uid the server gave the new account.
        assertEquals("onLoginResult " + server.account(uname).uid + " " + uname, activity.results.get(1));
        assertEquals(1, server.account(uname).logins);

        // The saved picture shows the account as the dialog draws it over the game.
        assertEquals("截图已存至相册", toast());
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // This holds only while this test's screenshot is the only file in the folder when it
        // runs.
        assertEquals(1, saved.length);
        byte[] png = Files.readAllBytes(saved[0].toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
        View top = shown.getRootView();
        Bitmap alone = Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888);
        top.draw(new Canvas(alone));
        View hint = view(shown, "qw_account_hint");
        int[] at = new int[2];
        int[] inDialog = new int[2];
        int[] origin = new int[2];
        hint.getLocationOnScreen(at);
        top.getLocationOnScreen(inDialog);
        activity.getWindow().getDecorView().getLocationOnScreen(origin);
        // The hint's screen position minus the root's gives its place inside the root's own
        // drawing: with the hint at (300, 420) and the root at (100, 200), the crop starts at
        // (200, 220).
        Bitmap account = Bitmap.createBitmap(alone, at[0] - inDialog[0], at[1] - inDialog[1], hint.getWidth(), hint.getHeight());
        // The saved picture is measured from the activity's decor view, so its crop subtracts the
        // decor's screen origin instead; sameAs compares size, config and every pixel.
        assertTrue(Bitmap.createBitmap(picture, at[0] - origin[0], at[1] - origin[1], hint.getWidth(), hint.getHeight()).sameAs(account));
    }
}
