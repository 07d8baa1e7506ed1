/*
 * Shows a draggable button in a PopupWindow over the activity passed to startFloatView, shared
 * through a lazily created singleton. initView inflates the layout, anchors it to the decor view's
 * first child and calls showPop, which places it from a metadata string. startTimer then counts
 * 100 ms ticks and, about 2.9 s after the last touch, swaps in another drawable and moves the
 * window back to the screen edge if it is docked right. onTouch drags the window, snaps it to the
 * nearer side through floatViewToGo and restarts the timer, while a tap opens UserCenterDialog.
 * onDestroyFloatView dismisses the window, stops the timer and clears the singleton.
 */
package com.qw.sdk.floatView;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.qw.logreport.LogReportUtils;
import com.qw.sdk.dialog.UserCenterDialog;
import com.qw.sdk.log.Log;
import com.qw.sdk.net.status.BaseInfo;
import com.qw.sdk.utils.CommonUtils;
import com.qw.sdk.utils.RUtils;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class FloatView extends PopupWindow implements View.OnTouchListener{
    private ImageButton mFloatView;
    /**
     * Docked position: mScreenX is 0 on the left and the real screen width on the right, not the
     * window's left edge, which is why right-side drags subtract the content width.
     */
    private int mScreenY = 0;
    private int mScreenX = 0;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, used as the drag origin.
     */
    private int lastX, lastY;
    /**
     * Latest dragged position; dy becomes the committed y on ACTION_UP, and showPop seeds it with
     * the start y so a tap without moves keeps mScreenY unchanged.
     */
    private int dx, dy;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private int mCnt;
    /**
     * Set by the timer thread at tick 28 and read by ACTION_DOWN on the UI thread to decide
     * whether a touch only restores the normal drawable.
     */
    private boolean mIsFloatSmall = false;  //是否是悬浮窗的小样式
    /**
     * 当前悬浮窗的样式是否是小图标
     */
    private boolean mIsFloatViewSmall;
    private Activity mContext;
    private View mParentView;
    private View mFloatLayout;
    private static FloatView mInstance;
    /**
     * Which edge the window is docked to; showPop and floatViewToGo set it, and onTouch and the
     * timer use it to adjust x.
     */
    private boolean isPopInRight = false;//是否在右侧

    /**
     * Creates the shared instance on first call; after onDestroyFloatView clears it, the next call
     * builds a fresh, unshown window.
     */
    public static FloatView getInstance() {
        if (mInstance == null) {
            mInstance = new FloatView();
        }
        return mInstance;
    }

    /**
     * 用于初始化悬浮窗
     *
     * @param context 上下文
     */
    public void startFloatView(Activity context) {
        // mContext must be set before initView, which inflates from it and reads its window; the
        // timer starts last, so the countdown begins after the window is shown.
        mContext = context;
        initView();
        startTimer();
    }

    private void initView() {
        mFloatLayout = LayoutInflater.from(mContext).inflate(RUtils.addRInfo("layout", "qw_service_floatwindow"), null, false);
        mFloatView = mFloatLayout.findViewById(RUtils.addRInfo("id", "img_floatwindows"));
        mFloatView.setBackgroundResource(RUtils.addRInfo("drawable", "qw_toolbar_normalbtn"));
        // The decor view's first child is the anchor for showAtLocation; showPop does nothing
        // while it is null.
        mParentView = ((ViewGroup) mContext.getWindow().getDecorView()).getChildAt(0);
        mFloatView.setOnTouchListener(this);
        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reached only when onTouch returns false, that is a tap that moved under 10 px
                // and did not start on the small icon.
                if (!mIsFloatViewSmall) {
                    LogReportUtils.getDefault().onReportInterval("150");
                    UserCenterDialog dialog = new UserCenterDialog();
                    dialog.show(mContext.getFragmentManager(), "userCenterDialog");
                }
            }
        });
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A showing popup ignores setContentView, so it is closed first and showPop shows the new
        // content.
        if (isShowing()) {
            dismiss();
        }
        setContentView(mFloatLayout);
        setLayoutInScreenEnable(true);
        showPop();
    }

    /**
     * 由于popupwindow在5.0以上机型里会覆盖顶部，这里反射设置覆盖顶部
     */
    public void setLayoutInScreenEnable(boolean enable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // Writes PopupWindow's private mLayoutInScreen field by reflection from API 21 on;
                // if the field is absent or access is refused, the stack trace is printed and the
                // popup keeps its default.
                Field mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                mLayoutInScreen.setAccessible(enable);
                mLayoutInScreen.set(this, enable);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
    }


    private void startTimer() {
        // Restarting resets the small-icon flag and the tick count and cancels any earlier Timer,
        // so only one countdown runs.
        mIsFloatSmall = false;
        mCnt = 0;
        if (null != mTimer) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread every 100 ms from the start: the first run
                // makes mCnt 1 at 0 ms, so tick 28 lands at 2.7 s and tick 30 at 2.9 s.
                mCnt++;
                if (mCnt == 28) {
                    mIsFloatSmall = true;
                }
                if (mCnt >= 30) {
                    // View changes are posted to the button's UI thread because this code runs on
                    // the Timer thread.
                    mFloatView.post(new Runnable() {
                        @Override
                        public void run() {
                            mFloatView.setBackgroundResource(RUtils.addRInfo("drawable", "qw_toolbar_normalbtn_left"));
                            if (isPopInRight) {
                                getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                                // After measuring the content with its new drawable, moves the
                                // window to x equal to the screen width, the same x showPop uses
                                // for the right side.
                                update((int) RUtils.getRealScreenWidth(mContext), mScreenY, -1, -1);
                            }
                        }
                    });
                    // Cancelling from inside the task lets this run finish and stops any further
                    // runs; cancelTimer also zeroes mCnt.
                    cancelTimer();
                }
            }
        };
        mTimer.schedule(mTimerTask, 0, 100);
    }

    private void cancelTimer() {
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
        if (null != mTimerTask) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        mCnt = 0;
    }


    /**
     * 关闭悬浮窗并释放计时器; the singleton is dropped too, so it keeps no activity alive and the
     * next getInstance starts afresh.
     */
    public void onDestroyFloatView() {
        // Does nothing unless startFloatView has set mContext.
        if (mContext != null) {
            mInstance = null;
            if (isShowing()) {
                // dismiss is posted to the activity's UI thread; a failure there is printed and
                // ignored.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            cancelTimer();
        }
    }

    public void showPop() {
        Log.i("showPop");
        // The early return keeps a popup that is already showing from being shown twice.
        if (mParentView == null || isShowing()) {
            return;
        }
        // Placement comes from substring tests: "top" gives y 0, "bottom" the screen height,
        // anything else half of it; "right" gives x equal to the real screen width, otherwise 0. A
        // 1920 px tall screen with no vertical word gives y 960.
        String floatViewState = CommonUtils.getStringFromMateData(mContext, "QW_FLOATVIEWSTATE");
        if (floatViewState.contains("top")) {
            mScreenY = 0;
            dy = 0;
        } else if (floatViewState.contains("bottom")) {
            mScreenY = (int) RUtils.getScreenHeight(mContext);
            dy = mScreenY;
        } else {
            mScreenY = (int) RUtils.getScreenHeight(mContext) / 2;
            dy = mScreenY;
        }

        if (floatViewState.contains("right")) {
            mScreenX = (int) RUtils.getRealScreenWidth(mContext);
            isPopInRight = true;
        } else {
            mScreenX = 0;
        }

        this.showAtLocation(mParentView, Gravity.LEFT | Gravity.TOP, mScreenX, mScreenY);
        // The window is still shown when the float view is disabled, only with its button GONE, so
        // showFloatView can reveal it later.
        if (!BaseInfo.isShowFloatView) {
            mFloatView.setVisibility(View.GONE);
        }
    }

    /***
     * 显示悬浮窗
     */
    public void showFloatView() {
        if (mFloatView != null) {
            mFloatView.setVisibility(View.VISIBLE);
        }
    }

    /***
     * 隐藏悬浮窗
     */
    public void hideFloatView() {
        if (mFloatView != null) {
            mFloatView.setVisibility(View.GONE);
        }
    }

    /**
     * 回到前台时设置页面悬浮窗显示
     */
    public void onResume() {
        if (mFloatView != null && mFloatView.getContext() != null) {
            mFloatView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置floatView不可见
     */
    public void onDismiss() {
        if (mFloatView != null) {
            // INVISIBLE keeps the button's space in the layout, unlike hideFloatView's GONE.
            mFloatView.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        switch (motionevent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops the countdown; ACTION_UP starts it afresh.
                cancelTimer();
                lastX = (int) motionevent.getRawX();
                lastY = (int) motionevent.getRawY();
                // If the timer already marked the icon small, the touch restores the normal
                // drawable and returns true, consuming the down so the view's own click handling
                // does not start for this touch.
                if (mIsFloatSmall) {
                    mFloatView.setBackgroundResource(RUtils.addRInfo("drawable", "qw_toolbar_normalbtn"));
                    mIsFloatViewSmall = false;
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                // Commits the dragged y before startTimer so the timer's right-edge update and
                // floatViewToGo use it.
                mScreenY = dy;
                startTimer();
                int deltaX = Math.abs((int) motionevent.getRawX() - lastX);
                int deltaY = Math.abs((int) motionevent.getRawY() - lastY);
                // Movement under 10 px on both axes counts as a tap: returning false lets the
                // view's click handling run onClick.
                if (deltaX < 10 && deltaY < 10) {
                    return false;
                }
                //拖动后贴边，并消费事件以免触发点击
                floatViewToGo();
                return true;

            case MotionEvent.ACTION_MOVE:
                // New x is the finger's offset plus the docked x, less the content width on the
                // right. With a 1080 px screen, a 120 px button and a drag of -50 px, dx = -50 +
                // 1080 - 120 = 910.
                dx = (int) motionevent.getRawX() - lastX + mScreenX;
                if (isPopInRight) {//悬浮窗所在位置是右侧时
                    dx -= getContentView().getWidth();
                }
                dy = (int) motionevent.getRawY() - lastY + mScreenY;
                update(dx, dy, -1, -1);
                break;

            default:
                break;
        }
        return false;
    }

    public void floatViewToGo() {
        // Skips snapping when nothing is inflated or the activity is finishing.
        if (mFloatLayout == null || mContext == null || mContext.isFinishing()) {
            return;
        }
        // Activity.isDestroyed exists from API 17; the check runs only above it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (mContext.isDestroyed()) {
                return;
            }
        }
        int loc[] = new int[2];
        getContentView().getLocationOnScreen(loc);
        // Compares the on-screen left edge with half the real screen width: with 1080 px the split
        // is 540, so a left edge of 600 docks right at 1080 - 120 = 960 for 120 px wide content.
        if (loc[0] < ((int) RUtils.getRealScreenWidth(mContext) >> 1)) {
            mScreenX = 0;
            update(0, mScreenY, -1, -1);
            isPopInRight = false;
        } else {
            getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            mScreenX = (int) RUtils.getRealScreenWidth(mContext);
            update(mScreenX - getContentView().getWidth(), mScreenY, -1, -1);
            isPopInRight = true;
        }
    }
}
