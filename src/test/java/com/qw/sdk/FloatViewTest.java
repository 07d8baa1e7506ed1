/*
 * Tests the float button after login and the two float menus. touch sends raw motion events and
 * idles, and drag uses it to move the button and read where its popup window settled. That shows
 * drops snap to the left or right edge. The menu test builds MenuLeft and MenuRight around the
 * live button and checks the dialog tag each item opens, then that the right menu can log out and
 * remove the float button.
 */
package com.qw.sdk;

import android.app.DialogFragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.qw.QwSdk;
import com.qw.sdk.floatView.FloatView;
import com.qw.sdk.floatView.MenuLeft;
import com.qw.sdk.floatView.MenuRight;
import com.qw.sdk.net.status.BaseInfo;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The float button after login, and the two float menus. */
public class FloatViewTest extends SdkTestBase {

    private static void touch(View v, int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        // The down time equals the event time, and metaState is 0; the event is recycled once
        // dispatched.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        idle();
    }

    /** Drags the button and lets go; answers the popup's x on screen. */
    private static int drag(View button, int fromX, int fromY, int toX, int toY) {
        touch(button, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(button, MotionEvent.ACTION_MOVE, toX, toY);
        touch(button, MotionEvent.ACTION_UP, toX, toY);
        // The button's root view is the popup's window, so its layout params give the popup's x on
        // screen.
        return ((WindowManager.LayoutParams) button.getRootView().getLayoutParams()).x;
    }

    @Test
    public void tapOpensUserCentreDragSnapsToEdgeHideShow() {
        loggedIn(null);
        FloatView floatView = FloatView.getInstance();
        View button = view(floatView.getContentView(), "img_floatwindows");
        assertTrue(floatView.isShowing());

        button.performClick();
        shown("userCenterDialog");
        // While the user centre is open the button is INVISIBLE, and dismissing the centre makes
        // it VISIBLE again.
        assertEquals(View.INVISIBLE, button.getVisibility());
        ((DialogFragment) fragment("userCenterDialog")).dismiss();
        idle();
        assertEquals(View.VISIBLE, button.getVisibility());

        int screen = activity.getResources().getDisplayMetrics().widthPixels;
        // A drop 20 px from the right edge snaps to the right: x becomes the screen width minus
        // the button width.
        assertEquals(screen - button.getWidth(), drag(button, 5, 200, screen - 20, 260));
        // A drop at x 40 snaps back to the left edge, x 0.
        assertEquals(0, drag(button, screen - 20, 260, 40, 260));

        QwApi.getInstance().hideFloatView();
        // Hiding clears the static flag as well as making the button GONE; showing makes it
        // VISIBLE again.
        assertFalse(BaseInfo.isShowFloatView);
        assertEquals(View.GONE, button.getVisibility());
        QwApi.getInstance().showFloatView();
        assertEquals(View.VISIBLE, button.getVisibility());

        // Started again while showing: the popup shows the new button, which the SDK then hides.
        floatView.startFloatView(activity);
        assertTrue(floatView.isShowing());
        QwApi.getInstance().hideFloatView();
        // The button is looked up again because starting again made a new one.
        assertEquals(View.GONE, view(floatView.getContentView(), "img_floatwindows").getVisibility());
    }

    /**
     * Opens a dialog from a menu item, checks its tag, then dismisses it so the next item starts
     * with no dialog open.
     */
    private void opens(View menu, String item, String tag) {
        click(menu, item);
        shown(tag);
        ((DialogFragment) fragment(tag)).dismiss();
        idle();
    }

    @Test
    public void menuItemsOpenTheirDialogsAndLogOut() {
        loggedIn(null);
        ImageButton button = view(FloatView.getInstance().getContentView(), "img_floatwindows");
        View left = new MenuLeft(activity, button).getContentView();
        // Item names are used as they stand; each tag is what that item's tap actually opens.
        opens(left, "qw_rbtn_float_account_left", "accountDialog");
        opens(left, "qw_rbtn_float_gift_left", "contactCustomerServicesDialog");
        opens(left, "qw_rbtn_float_package_left", "giftBagDialog");
        View right = new MenuRight(activity, button).getContentView();
        opens(right, "qw_rbtn_float_customservice_right", "accountDialog");
        FloatView floatView = FloatView.getInstance();
        // This right-menu item logs out, which clears the user and stops the float button showing.
        click(right, "qw_rbtn_float_account_right");
        await("logout", () -> activity.results.contains("onResult 8 logout success"));
        assertNull(QwSdk.getInstance().getUser());
        assertFalse(floatView.isShowing());
    }
}
