/*
 * Shows a configurable confirm dialog with a title, a content text, and a left and a right button.
 * Callers create it with getInstance, chain the setters to store texts, listeners and the
 * one-button flag, then call show. initView copies the stored values onto the views, so settings
 * made after the view is built are not shown. onStart sizes the window from the screen. show skips
 * a second add when the dialog is visible and a fragment with the same tag is already attached.
 */
package com.qw.sdk.dialog;

import android.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.qw.sdk.utils.RUtils;

public class CommonDialog extends BaseDialogFragment {
    private TextView qw_tv_dialog_title;
    private TextView qw_tv_dialog_lift;
    private TextView qw_tv_dialog_right;
    private TextView qw_tv_dialog_content;
    /**
     * When true, initView hides the right button, leaving only the left one.
     */
    private boolean isShowOneBtn = false;
    private String title;
    private String content;
    private View.OnClickListener liftClickListener;
    private View.OnClickListener rightClickListener;
    /**
     * Default button labels, used when setLiftText or setRightText is never called.
     */
    private String liftBtnStr = "取消";
    private String rightBtnStr = "确定";
    private View.OnClickListener qw_Click_titleListern;

    @Override
    public String getLayoutId() {
        return "qw_dialog_commom";
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Sizes come from the shorter side in both cases. A 1920x1080 landscape screen gives
            // 702x486 pixels (0.65 and 0.45 of 1080). A 1080x1920 portrait screen gives 864x648
            // (0.8 and 0.6 of 1080).
            if (dm.widthPixels > dm.heightPixels) {
                getDialog().getWindow().setLayout((int) (dm.heightPixels * 0.65), (int) (dm.heightPixels * 0.45));
            } else {
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.8), (int) (dm.widthPixels * 0.6));
            }
        }
    }

    /**
     * Returns a new instance on every call, not a shared one.
     */
    public static CommonDialog getInstance() {
        return new CommonDialog();
    }

    /**
     * Wraps DialogFragment.setCancelable, which returns void, so the call can sit in the setter
     * chain.
     */
    public CommonDialog setDiaCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    public CommonDialog setShowOneBtn(boolean showOneBtn) {
        isShowOneBtn = showOneBtn;
        return this;
    }

    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public CommonDialog setLiftClickListener(View.OnClickListener liftClickListener) {
        this.liftClickListener = liftClickListener;
        return this;
    }

    public CommonDialog setLiftText(String liftBtnStr) {
        this.liftBtnStr = liftBtnStr;
        return this;
    }

    public CommonDialog setRightText(String rightBtnStr) {
        this.rightBtnStr = rightBtnStr;
        return this;
    }

    public CommonDialog setRightClickListener(View.OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
        return this;
    }

    public CommonDialog setClickTitleListern(View.OnClickListener qw_Click_titleListern) {
        this.qw_Click_titleListern = qw_Click_titleListern;
        return this;
    }


    @Override
    public void initView(View view) {
        qw_tv_dialog_title = view.findViewById(RUtils.addRInfo(getActivity(), "id", "qw_tv_dialog_title"));
        // An empty or null title leaves whatever text the layout gives the title view.
        if (!TextUtils.isEmpty(title)) qw_tv_dialog_title.setText(title);
        if (qw_Click_titleListern != null) qw_tv_dialog_title.setOnClickListener(qw_Click_titleListern);
        qw_tv_dialog_content = view.findViewById(RUtils.addRInfo(getActivity(), "id", "qw_tv_dialog_content"));
        qw_tv_dialog_content.setText(content);
        qw_tv_dialog_lift = view.findViewById(RUtils.addRInfo(getActivity(), "id", "qw_tv_dialog_lift"));
        qw_tv_dialog_lift.setText(liftBtnStr);
        // Without a caller listener the left button only dismisses. It uses
        // dismissAllowingStateLoss, so it does not throw if the activity's state has already been
        // saved.
        if (liftClickListener != null) {
            qw_tv_dialog_lift.setOnClickListener(liftClickListener);
        } else {
            qw_tv_dialog_lift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                }
            });
        }

        qw_tv_dialog_right = view.findViewById(RUtils.addRInfo(getActivity(), "id", "qw_tv_dialog_right"));
        qw_tv_dialog_right.setText(rightBtnStr);
        if (rightClickListener != null) {
            qw_tv_dialog_right.setOnClickListener(rightClickListener);
        } else {
            // The right button's default uses plain dismiss instead.
            qw_tv_dialog_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        // The right button is still wired above, so a listener set on it stays attached even
        // though the button is gone.
        if (isShowOneBtn) {
            qw_tv_dialog_right.setVisibility(View.GONE);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (isVisible()) {
            //if this dialog is currently visible...
            if (manager.findFragmentByTag(tag) == null) {
                //...show it only when no fragment with this tag is attached yet
                super.show(manager, tag);
            }
        } else {
            super.show(manager, tag);
        }
    }
}
