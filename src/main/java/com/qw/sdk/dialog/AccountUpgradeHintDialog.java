/*
 * Hint shown when an upgrade is tried without a bound phone. Its button opens BindingPhoneDialog
 * and closes this hint; the close icon only closes it. Like the upgrade dialog, it cannot be
 * cancelled with back.
 */
package com.qw.sdk.dialog;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qw.connect.ConnectSDK;
import com.qw.sdk.utils.RUtils;

/**
 * 描述： 一键升级提示弹窗
 **/

public class AccountUpgradeHintDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView qw_tv_hint;//升级提示
    private Button qw_btn_upgrade_account;//账号绑定
    private ImageView qw_iv_close_dia;//关闭弹窗

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void initView(View view) {

        //确定绑定
        qw_btn_upgrade_account = view.findViewById(RUtils.addRInfo("id", "qw_btn_upgrade_account"));
        qw_btn_upgrade_account.setOnClickListener(this);


        ConnectSDK.isOfficial();

        qw_iv_close_dia = view.findViewById(RUtils.addRInfo("id", "qw_iv_close_dia"));
        qw_iv_close_dia.setOnClickListener(this);
        //升级提示
        qw_tv_hint = view.findViewById(RUtils.addRInfo("id", "qw_tv_hint"));
        // Back presses and outside taps are ignored, so one of the two buttons has to be used.
        setCancelable(false);
        //升级提示弹窗初始化完成时上报
        onInflateFinishReport(view, "220");
    }

    @Override
    public void onClick(View v) {
        if (v == qw_btn_upgrade_account) {
            // The binding dialog is shown through the same fragment manager before this hint is
            // dismissed.
            BindingPhoneDialog bindingPhoneDialog = new BindingPhoneDialog();
            bindingPhoneDialog.show(getFragmentManager(), "bindingPhoneDialog");
            dismiss();
        } else if (v == qw_iv_close_dia) {
            dismiss();
        }
    }


    @Override
    public String getLayoutId() {
        return "qw_dialog_account_upgrade_hint";
    }

}
