/*
 * Shows a dialog where the user enters a phone number, requests a verification code for it and
 * then submits that code to bind the phone to the current account. initView looks up the widgets
 * by name and sends all three clicks to onClick. onClick checks the required fields and then
 * starts one of two HTTP requests. The code request sends the logged-in username and the phone,
 * and its success starts the countdown on the code button. The bind request sends the code, and
 * its success marks the session's info as bound, tells the BindPhoneListener and closes the
 * dialog.
 */
package com.qw.sdk.dialog;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.qw.QwSdk;
import com.qw.connect.ConnectSDK;
import com.qw.logreport.LogReportUtils;
import com.qw.sdk.model.BaseData;
import com.qw.sdk.model.BindPhoneResult;
import com.qw.sdk.net.http.CallBackAdapter;
import com.qw.sdk.net.status.BaseInfo;
import com.qw.sdk.utils.HttpUtils;
import com.qw.sdk.utils.RUtils;
import com.qw.sdk.utils.ToastUtils;
import com.qw.sdk.widget.CountDownTimerButton;
import com.qw.sdk.widget.CustomEditText;

public class BindingPhoneDialog extends BaseDialogFragment implements View.OnClickListener {
    private ImageView qw_iv_close_dia;
    private CustomEditText qw_account_phone;
    private CustomEditText qw_et_input_code;
    /**
     * Optional: every call on it is guarded by a null check, so the dialog works without one.
     */
    private BindPhoneListener bindPhoneListener;
    private Button qw_btn_bind_phone;
    /**
     * Custom button whose startTimer is called only after the server accepts a code request.
     */
    private CountDownTimerButton qw_btn_get_code;

    @Override
    public String getLayoutId() {
        return "qw_dialog_binding_phone";
    }

    public void setBindPhoneListener(BindPhoneListener bindPhoneListener) {
        this.bindPhoneListener = bindPhoneListener;
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void initView(View view) {
        qw_iv_close_dia = view.findViewById(RUtils.addRInfo("id", "qw_iv_close_dia"));
        qw_iv_close_dia.setOnClickListener(this);
        qw_account_phone = view.findViewById(RUtils.addRInfo("id", "qw_account_phone"));
        qw_et_input_code = view.findViewById(RUtils.addRInfo("id", "qw_et_input_code"));
        qw_btn_get_code = view.findViewById(RUtils.addRInfo("id", "qw_btn_get_code"));
        qw_btn_get_code.setOnClickListener(this);
        qw_btn_bind_phone = view.findViewById(RUtils.addRInfo("id", "qw_btn_bind_phone"));
        qw_btn_bind_phone.setOnClickListener(this);

        ConnectSDK.isOfficial();
        onInflateFinishReport(view, "310");
    }

    @Override
    public void onClick(View view) {
        if (view == qw_btn_get_code) {
            // Requesting a code needs only the phone. The field's hint doubles as the error toast,
            // and + "" turns that CharSequence into a String.
            if (TextUtils.isEmpty(qw_account_phone.getText())) {
                ToastUtils.toastShow(mContext, qw_account_phone.getHint() + "");
                return;
            }
            LogReportUtils.getDefault().onReportInterval("320");
            getPhoneCode();
        } else if (view == qw_btn_bind_phone) {
            if (TextUtils.isEmpty(qw_account_phone.getText())) {
                ToastUtils.toastShow(mContext, qw_account_phone.getHint() + "");
                return;
            }
            // Binding needs both the phone and the code filled in. They are checked in that order,
            // so the first empty field is the one reported.
            if (TextUtils.isEmpty(qw_et_input_code.getText())) {
                ToastUtils.toastShow(mContext, qw_et_input_code.getHint() + "");
                return;
            }
            LogReportUtils.getDefault().onReportInterval("330");
            bindPhone();
        } else if (view == qw_iv_close_dia) {
            // Closing counts as a failure for the listener, and it is reported before the dialog
            // goes away.
            if (bindPhoneListener!=null) bindPhoneListener.onFail();
            dismiss();
        }
    }

    private void bindPhone() {
        HttpUtils.getInstance()
                .postBASE_URL()
                .addDo("bind_phone")
                .isShowprogressDia(mContext, true, "正在绑定手机...")
                .addParams("code", qw_et_input_code.getText().toString().trim())
                .build()
                .execute(new CallBackAdapter<BindPhoneResult>(BindPhoneResult.class) {
                    @Override
                    protected void onNext(BindPhoneResult result) {
                        // The session's info records the bind as 1 before the listener runs, so
                        // onSuccess handlers already see the updated state.
                        BaseInfo.gSessionObj.getInfo().setBindPhone(1);
                        ToastUtils.toastShow(mContext, "手机绑定成功");
                        if (bindPhoneListener!=null) bindPhoneListener.onSuccess();
                        dismiss();
                    }
                });
    }

    private void getPhoneCode() {
        HttpUtils.getInstance()
                .postBASE_URL()
                .addDo("bind_phone_code")
                .addParams("uname", QwSdk.getInstance().getUser().getUsername())
                .isShowprogressDia(mContext, true, "正在获取验证码...")
                .addParams("phone", qw_account_phone.getText().toString().trim())
                .build()
                .execute(new CallBackAdapter<BaseData>(BaseData.class) {
                    // Only onNext is overridden, so any other outcome of the request is left to
                    // CallBackAdapter and the timer does not start.
                    @Override
                    protected void onNext(BaseData baseData) {
                        ToastUtils.toastShow(mContext, "验证码已发送");
                        qw_btn_get_code.startTimer();
                    }
                });
    }

    /**
     * Callback for the host: onSuccess after a confirmed bind, onFail when the user closes the
     * dialog.
     */
    public interface BindPhoneListener {
        void onSuccess();
        void onFail();
    }
}
