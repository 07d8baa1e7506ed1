/*
 * Shows a change-password form with the old password and the new one typed twice, and sends the
 * change to the server. onClick checks the three fields in order, compares the two new entries and
 * drops rapid repeat taps. It then posts the request with the current username. On success it
 * turns off auto-login, rewrites the stored login record with the new password and opens
 * LogoutAfterUpdataAccountDialog. That dialog's logOut callback posts an AccountChangeEvent on
 * EventBus and only then closes this dialog, so this dialog stays open underneath until that
 * callback runs.
 */
package com.qw.sdk.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.qw.QwSdk;
import com.qw.connect.ConnectSDK;
import com.qw.demo.eventbus.AccountChangeEvent;
import com.qw.logreport.LogReportUtils;
import com.qw.sdk.dialog.callback.LogOutListern;
import com.qw.sdk.model.GetVerificationCodeResult;
import com.qw.sdk.net.http.CallBackAdapter;
import com.qw.sdk.net.status.BaseInfo;
import com.qw.sdk.utils.CommonUtils;
import com.qw.sdk.utils.HttpUtils;
import com.qw.sdk.utils.LoginInfoUtils;
import com.qw.sdk.utils.RUtils;
import com.qw.sdk.utils.SPUtils;
import com.qw.sdk.utils.ToastUtils;
import com.qw.sdk.widget.CustomEditText;
import de.greenrobot.event.EventBus;

public class ChangePsdDialog extends BaseDialogFragment implements View.OnClickListener {

    private ImageView qw_iv_close_dia;
    private Button qw_btn_login_account;
    private CustomEditText qw_old_psd;
    private CustomEditText qw_new_psd;
    private CustomEditText qw_again_new_psd;


    @Override
    public void initView(View view) {
        qw_old_psd = view.findViewById(RUtils.addRInfo("id", "qw_old_psd"));
        qw_new_psd = view.findViewById(RUtils.addRInfo("id", "qw_new_psd"));
        qw_again_new_psd = view.findViewById(RUtils.addRInfo("id", "qw_again_new_psd"));
        qw_iv_close_dia = view.findViewById(RUtils.addRInfo("id", "qw_iv_close_dia"));
        qw_iv_close_dia.setOnClickListener(this);
        qw_btn_login_account = view.findViewById(RUtils.addRInfo("id", "qw_btn_login_account"));
        qw_btn_login_account.setOnClickListener(this);
        ConnectSDK.isOfficial();
        onInflateFinishReport(view, "280");
    }

    @Override
    public void onClick(View v) {
        if (v == qw_btn_login_account) {
            // Each empty field is reported with its own hint, and the checks stop at the first
            // one, so the user fixes fields top to bottom.
            if (TextUtils.isEmpty(qw_old_psd.getText())) {
                Toast.makeText(mContext, qw_old_psd.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(qw_new_psd.getText())) {
                Toast.makeText(mContext, qw_new_psd.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(qw_again_new_psd.getText())) {
                Toast.makeText(mContext, qw_again_new_psd.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
            // newpwd is final so the anonymous callback below can read it. Both values are
            // trimmed, so surrounding spaces are not sent as part of a password.
            final String oldPwd = qw_old_psd.getText().toString().trim();
            final String newpwd = qw_new_psd.getText().toString().trim();
            // The confirmation is trimmed the same way before comparing, so "abc " and "abc" count
            // as a match.
            if (!newpwd.equals(qw_again_new_psd.getText().toString().trim())) {
                Toast.makeText(mContext, "您两次输入的密码不一致!", Toast.LENGTH_SHORT).show();
                return;
            }
            // Placed after all validation, so only a tap that would really send the request is
            // throttled. When isFastDoubleClick(300) reports true, nothing is sent.
            if (CommonUtils.isFastDoubleClick(300)) {
                return;
            }
            LogReportUtils.getDefault().onReportInterval("290");
            HttpUtils.getInstance()
                    .postBASE_URL()
                    .addDo("password")
                    .isShowprogressDia(mContext, true, "密码修改中...")
                    .addParams("uname", QwSdk.getInstance().getUser().getUsername())
                    .addParams("pwd", oldPwd)
                    .addParams("newpwd", newpwd)
                    .build()
                    .execute(new CallBackAdapter<GetVerificationCodeResult>(GetVerificationCodeResult.class) {
                        @Override
                        protected void onNext(GetVerificationCodeResult msg) {
                            ToastUtils.toastShow(mContext, "修改密码成功");
                            // Auto-login is switched off in SPUtils under the key isautologin
                            // before the stored credentials are replaced.
                            SPUtils.put(mContext, "isautologin", false);

                            //更新登录文件
                            LoginInfoUtils.addLoginInfoToSDCard(mContext, BaseInfo.gSessionObj.getInfo().getUname(), newpwd, true);
                            initLoginOut();
                        }
                    });

        } else if (qw_iv_close_dia == v) {
            dismiss();
        }
    }

    /**
     * Shows the follow-up dialog through this fragment's getFragmentManager(), so it relies on
     * this dialog still being attached when the request succeeds.
     */
    private void initLoginOut() {
        LogoutAfterUpdataAccountDialog backLoginDialog = new LogoutAfterUpdataAccountDialog();
        backLoginDialog.setLogOutListern(new LogOutListern() {
            @Override
            public void logOut() {
                // The event carries the username from the session info, the same name the login
                // record was just rewritten under.
                EventBus.getDefault().post(new AccountChangeEvent(BaseInfo.gSessionObj.getInfo().getUname()));
                dismiss();
            }
        });
        backLoginDialog.setBackLoginNotifyText("密码修改成功!\n为了账号的安全,请使用新密码重新登录!");
        backLoginDialog.show(getFragmentManager(), "TwLogoutAfterUpdataAccountDialog");
    }

    @Override
    public String getLayoutId() {
        return "qw_dialog_changepsd";
    }
}
