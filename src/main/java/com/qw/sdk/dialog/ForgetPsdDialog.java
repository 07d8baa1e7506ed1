/*
 * Walks a forgotten-password reset through three steps. The get-code button posts the account name
 * and phone to getpwd_mobile_code and keeps the returned session id. The confirm button posts the
 * typed code to getpwd_mobile_check, and a successful check opens SetPsdDialog with the account
 * and that session id. Both buttons first require their fields to be non-empty, showing a toast
 * for the first empty one. The dialog cannot be cancelled by back or outside touch; it closes only
 * through the close icon or when SetPsdDialog reports the password changed.
 */
package com.qw.sdk.dialog;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.qw.logreport.LogReportUtils;
import com.qw.sdk.dialog.callback.ChangePsdCallBack;
import com.qw.sdk.model.GetVerificationCodeResult;
import com.qw.sdk.net.http.CallBackAdapter;
import com.qw.sdk.net.status.BaseInfo;
import com.qw.sdk.utils.HttpUtils;
import com.qw.sdk.utils.RUtils;
import com.qw.sdk.widget.CountDownTimerButton;
import com.qw.sdk.widget.CustomEditText;

public class ForgetPsdDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * 用户名
     */
    private CustomEditText qw_input_account;
    /**
     * 手机号
     */
    private CustomEditText qw_input_phone;
    /**
     * 验证码
     */
    private CustomEditText qw_et_input_code;
    /**
     * 获取验证码
     */
    private CountDownTimerButton qw_btn_get_code;
    /**
     * 绑定手机号
     */
    private Button qw_btn_bind_phone;
    /**
     * 关闭按钮
     */
    private ImageView qw_iv_close_dia;

    /**
     * Set only when a code request succeeds and then passed to SetPsdDialog; it stays null if the
     * user confirms before any code was sent.
     */
    private String sessionid;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
    public void initView(View view) {
        qw_input_account = view.findViewById(RUtils.addRInfo("id",
                "qw_input_account"));
        qw_input_phone = view.findViewById(RUtils.addRInfo("id",
                "qw_input_phone"));
        qw_et_input_code = view.findViewById(RUtils.addRInfo("id",
                "qw_et_input_code"));
        qw_btn_get_code = view.findViewById(RUtils.addRInfo("id",
                "qw_btn_get_code"));
        qw_btn_get_code.setOnClickListener(this);
        qw_btn_bind_phone = view.findViewById(RUtils.addRInfo("id",
                "qw_btn_bind_phone"));
        qw_btn_bind_phone.setOnClickListener(this);
        qw_iv_close_dia = view.findViewById(RUtils.addRInfo("id",
                "qw_iv_close_dia"));
        qw_iv_close_dia.setOnClickListener(this);
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        if (qw_btn_get_code == v) {
            // Fields are checked account first, then phone, and only the first empty one gets a
            // toast. Values are trimmed only when sent, so a field holding only spaces passes this
            // check and is sent empty.
            if (TextUtils.isEmpty(qw_input_account.getText())) {
                Toast.makeText(mContext, "请输入用户名", Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(qw_input_phone.getText())) {
                Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
                return;
            } else {
                toGetCode(qw_input_account.getText().toString().trim(), qw_input_phone.getText().toString().trim());
            }

        }
        if (qw_btn_bind_phone == v) {
            if (TextUtils.isEmpty(qw_input_account.getText())) {
                Toast.makeText(mContext, "请输入用户名", Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(qw_input_phone.getText())) {
                Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(qw_et_input_code.getText())) {
                Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
                return;
            } else {
                toChangePsd();
            }

        }
        if (v == qw_iv_close_dia) {
            dismiss();
        }
    }

    /**
     * 验证验证码
     */
    private void toChangePsd() {
        // Reports 120 before the request, so every confirm attempt is counted whether or not the
        // code is accepted.
        LogReportUtils.getDefault().onReportInterval("120");
        // The check sends the code with BaseInfo.tempPhpsessid, not the sessionid field. Only
        // onNext is overridden, so a failed check does not open the next step.
        HttpUtils
                .getInstance()
                .postBASE_URL()
                .addDo("getpwd_mobile_check")
                .addParams("code", qw_et_input_code.getText().toString().trim())
                .addParams("phpsessid", BaseInfo.tempPhpsessid)
                .build()
                .execute(new CallBackAdapter<GetVerificationCodeResult>(GetVerificationCodeResult.class) {
                    @Override
                    protected void onNext(GetVerificationCodeResult responseInfo) {
                        actChangePsd();
                    }
                });
    }

    /**
     * 修改密码
     */
    private void actChangePsd() {
        // The account is read from the input again here, so an edit made after requesting the code
        // changes which account SetPsdDialog gets.
        new SetPsdDialog(qw_input_account.getText().toString().trim(), sessionid, new ChangePsdCallBack() {
            @Override
            public void changePsdSucceed() {
                dismiss();
            }
        }).show(getFragmentManager(), "setPsdDialog");
    }


    /**
     * 获取验证码
     */
    private void toGetCode(String account, String phoneNo) {
        // Shows a progress dialog while sending. On success it toasts, starts the button's
        // countdown and saves the session id for actChangePsd.
        HttpUtils
                .getInstance()
                .postBASE_URL()
                .addDo("getpwd_mobile_code")
                .addParams("uname", account)
                .addParams("phone", phoneNo)
                .isShowprogressDia(mContext, true, "正在获取验证码...")
                .build()
                .execute(new CallBackAdapter<GetVerificationCodeResult>(GetVerificationCodeResult.class) {
                    @Override
                    protected void onNext(GetVerificationCodeResult responseInfo) {
                        Toast.makeText(mContext, "验证码发送成功", Toast.LENGTH_SHORT).show();
                        qw_btn_get_code.startTimer();
                        sessionid = responseInfo.getSessionId();
                    }
                });
    }

    @Override
    public String getLayoutId() {
        return "qw_dialog_forget_psd";
    }
}
