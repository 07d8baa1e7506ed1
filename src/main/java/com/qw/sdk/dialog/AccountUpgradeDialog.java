/*
 * Upgrades the current account to a new name and password, confirmed by a phone code. The code
 * button calls accountUpCode and starts the countdown only on success. The confirm button checks
 * the three fields in order and then calls setAccountUpgrade. On success it deletes the old name's
 * saved login, sets the upgrade flags, renames the session user, posts AccountUpgradeEvent for
 * AccountDialog and dismisses. The dialog cannot be cancelled, so it closes only through the close
 * icon or a successful upgrade.
 */
package com.qw.sdk.dialog;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.qw.QwSdk;
import com.qw.connect.ConnectSDK;
import com.qw.demo.eventbus.AccountUpgradeEvent;
import com.qw.logreport.LogReportUtils;
import com.qw.sdk.model.BaseData;
import com.qw.sdk.net.http.CallBackAdapter;
import com.qw.sdk.net.status.BaseInfo;
import com.qw.sdk.utils.CommonUtils;
import com.qw.sdk.utils.Constants;
import com.qw.sdk.utils.HttpUtils;
import com.qw.sdk.utils.LoginInfoUtils;
import com.qw.sdk.utils.RUtils;
import com.qw.sdk.utils.ToastUtils;
import com.qw.sdk.widget.CountDownTimerButton;
import de.greenrobot.event.EventBus;

/**
 * 描述： 一键升级
 **/

public class AccountUpgradeDialog extends BaseDialogFragment implements View.OnClickListener {

    private EditText qw_account_input_account;//升级账号
    private EditText qw_et_ungraccount_password;//升级账号密码
    private EditText qw_verificationcode_input;//手机验证码
    private CountDownTimerButton qw_btn_getverificationcode;//获取验证码
    private Button qw_btn_upgrade_account;//确定升级
    private ImageView qw_iv_close_dia;//关闭弹窗
    private CheckBox qw_cb_upgrade_hide_show;//显示隐藏密码框

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void initView(View view) {

        //关闭弹窗
        qw_iv_close_dia = view.findViewById(RUtils.addRInfo("id", "qw_iv_close_dia"));
        qw_iv_close_dia.setOnClickListener(this);
        //升级账号
        qw_account_input_account = view.findViewById(RUtils.addRInfo("id", "qw_account_input_account"));
        //升级账号密码
        qw_et_ungraccount_password = view.findViewById(RUtils.addRInfo("id", "qw_et_ungraccount_password"));
        //手机验证码
        qw_verificationcode_input = view.findViewById(RUtils.addRInfo("id", "qw_verificationcode_input"));
        //获取验证码
        qw_btn_getverificationcode = view.findViewById(RUtils.addRInfo("id", "qw_btn_getverificationcode"));
        qw_btn_getverificationcode.setOnClickListener(this);
        //确定升级
        qw_btn_upgrade_account = view.findViewById(RUtils.addRInfo("id", "qw_btn_upgrade_account"));
        qw_btn_upgrade_account.setOnClickListener(this);
        //显示或者隐藏密码
        qw_cb_upgrade_hide_show = view.findViewById(RUtils.addRInfo("id", "qw_cb_upgrade_hide_show"));
        qw_cb_upgrade_hide_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checked shows the password as plain text, unchecked masks it. Either way the
                // cursor is then put back at the end of the text.
                if (isChecked){
                    //设置为可见密码
                    qw_et_ungraccount_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else {
                    //设置为不可见密码
                    qw_et_ungraccount_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                //设置光标位置
                qw_et_ungraccount_password.setSelection(qw_et_ungraccount_password.length());
            }
        });

        ConnectSDK.isOfficial();

        // Back presses and outside taps do not close the dialog.
        setCancelable(false);

        //账号升级界面初始化完成时上报
        onInflateFinishReport(view, "230");
    }

    /**
     * uname is final because the success callback stores it in the session and the event.
     */
    private void setAccountUpgrade(final String uname, String pwd, String phoneCode) {

        // A repeat tap inside 300 ms, as reported by CommonUtils.isFastDoubleClick, is dropped
        // before any report or request.
        if (CommonUtils.isFastDoubleClick(300)) {
            return;
        }
        //账号升级上报
        LogReportUtils.getDefault().onReportInterval("250");
        // The same accountUp action as AccountDialog's query, but type 2 carries the new name,
        // password, code and current uid to perform the upgrade.
        HttpUtils.getInstance().postBASE_URL()
                .isShowprogressDia(mContext, true, "正在升级账号")
                .addDo("accountUp")
                .addParams("type", "2")
                .addParams("uname", uname)//账号
                .addParams("pwd", pwd)//账号密码
                .addParams("phone_code", phoneCode)//验证码
                .addParams("uid", QwSdk.getInstance().getUser().getUserID())//uid
                .build()
                .execute(new CallBackAdapter<BaseData>(BaseData.class) {

                    // The saved account is deleted under the old name before setUname replaces it;
                    // swapping these steps would delete the new name's entry instead.
                    @Override
                    protected void onNext(BaseData result) {

                        //删除当前账号保存信息
                        LoginInfoUtils.delAccountFormSDCard(BaseInfo.gSessionObj.getInfo().getUname());
                        // AccountDialog checks this value to hide its upgrade entry.
                        BaseInfo.isHaveAccountUpgrade = ActionParams.AuthenKey.USE_HEART;
                        // Set alongside isHaveAccountUpgrade so other code can tell the account
                        // was upgraded in this session.
                        Constants.QW_ISUPDATA_ACCOUNT = true;

                        BaseInfo.gSessionObj.getInfo().setUname(uname);

                        // The event carries the new name; AccountDialog reacts by closing and
                        // showing the re-login dialog.
                        AccountUpgradeEvent event = new AccountUpgradeEvent(uname);
                        EventBus.getDefault().post(event);

                        dismiss();
                    }
                });


    }

    @Override
    public void onClick(View view) {
        // The first empty field shows its toast and stops. Whitespace-only input counts as empty,
        // so "  " as the account gives the account prompt.
        if (view == qw_btn_upgrade_account) {
            // The checks use the trimmed text, as it is sent.
            if (TextUtils.isEmpty(qw_account_input_account.getText().toString().trim())) {
                ToastUtils.toastShow(mContext, "请输入账号");
                return;
            }
            if (TextUtils.isEmpty(qw_et_ungraccount_password.getText().toString().trim())) {
                ToastUtils.toastShow(mContext, "请输入密码");
                return;
            }

            if (TextUtils.isEmpty(qw_verificationcode_input.getText().toString().trim())) {
                ToastUtils.toastShow(mContext, "请输入手机验证码");
                return;
            }
            //升级账号
            setAccountUpgrade(qw_account_input_account.getText().toString().trim(),
                    qw_et_ungraccount_password.getText().toString().trim(),
                    qw_verificationcode_input.getText().toString().trim()
            );
        } else if (view == qw_btn_getverificationcode) {
            // Throttled like the upgrade button, then reported and sent.
            if (CommonUtils.isFastDoubleClick(300)) {
                return;
            }
            //获取验证码上报
            LogReportUtils.getDefault().onReportInterval("240");
            //获取验证码
            doGetCode();
        } else if (qw_iv_close_dia == view) {
            dismiss();
        }
    }

    /**
     * 获取验证码
     */
    private void doGetCode() {
        //获取验证码
        HttpUtils.getInstance().postBASE_URL()
                .isShowprogressDia(mContext, true, "正在获取验证码")
                .addDo("accountUpCode")
                .build()
                .execute(new CallBackAdapter<BaseData>(BaseData.class) {

                    // The countdown starts only after the server confirms sending, so a failed
                    // request leaves the button usable. The request sends only the action name.
                    @Override
                    protected void onNext(BaseData result) {
                        ToastUtils.toastShow(mContext, "验证码已成功发送");
                        qw_btn_getverificationcode.startTimer();
                    }
                });

    }

    @Override
    public String getLayoutId() {
        // The layout is given by resource name.
        return "qw_dialog_account_upgrade";
    }
}
