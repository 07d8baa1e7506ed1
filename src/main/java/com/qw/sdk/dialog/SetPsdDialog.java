/*
 * Collects a new password twice and submits it as a reset for the given user name. onClick checks
 * that both fields are filled and match after trimming, then toChangePsd sends the request. On
 * success it shows a toast, calls back the caller, turns off auto-login in the shared preferences
 * and closes. The close icon only dismisses.
 */
package com.qw.sdk.dialog;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.qw.sdk.dialog.callback.ChangePsdCallBack;
import com.qw.sdk.model.GetVerificationCodeResult;
import com.qw.sdk.net.http.CallBackAdapter;
import com.qw.sdk.utils.HttpUtils;
import com.qw.sdk.utils.RUtils;
import com.qw.sdk.utils.SPUtils;
import com.qw.sdk.widget.CustomEditText;

/**
 * @desc: 设置新密码
 */
@SuppressLint("ValidFragment")
public class SetPsdDialog extends BaseDialogFragment implements View.OnClickListener {
    private CustomEditText qw_input_newpsd, qw_input_newpsd_again;
    private Button qw_btn_set_psd;
    private ImageView qw_iv_close_dia;
    private String uname,sessionid;
    private ChangePsdCallBack psdCallBack;
    /**
     * Takes its inputs through the constructor rather than through fragment arguments. psdCallBack
     * may be null; toChangePsd checks for that.
     */
    public SetPsdDialog(String uname,String sessionid,ChangePsdCallBack psdCallBack) {
        this.uname = uname;
        this.sessionid = sessionid;
        this.psdCallBack = psdCallBack;
    }

    @Override
    public String getLayoutId() {
        return "qw_dialog_set_psd";
    }

    @Override
    public void initView(View view) {
        qw_input_newpsd = view.findViewById(RUtils.addRInfo("id", "qw_input_newpsd"));
        qw_input_newpsd_again = view.findViewById(RUtils.addRInfo("id", "qw_input_newpsd_again"));
        qw_btn_set_psd = view.findViewById(RUtils.addRInfo("id", "qw_btn_set_psd"));
        qw_btn_set_psd.setOnClickListener(this);
        qw_iv_close_dia = view.findViewById(RUtils.addRInfo("id", "qw_iv_close_dia"));
        qw_iv_close_dia.setOnClickListener(this);
        qw_input_newpsd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        if(v == qw_btn_set_psd){
            // An empty field shows its own hint as the toast text, so the message follows the
            // layout's hints. Input made only of spaces counts as empty.
            if (TextUtils.isEmpty(qw_input_newpsd.getText().toString().trim())){
                Toast.makeText(mContext, qw_input_newpsd.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
            if(TextUtils.isEmpty(qw_input_newpsd_again.getText().toString().trim())){
                Toast.makeText(mContext, qw_input_newpsd_again.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
            // The comparison uses trimmed text, so "abc " and "abc" match. The trimmed value is
            // also what gets sent.
            if(!qw_input_newpsd.getText().toString().trim().equals(qw_input_newpsd_again.getText().toString().trim())){
                Toast.makeText(mContext,"您两次输入的密码不一致!",Toast.LENGTH_SHORT).show();
                return;
            }
            toChangePsd();
        }
        if(v == qw_iv_close_dia){
            dismiss();
        }
    }

    /**
     * Sends only the user name and the trimmed new password under "getpwd_mobile_reset", with a
     * progress dialog while the request runs.
     */
    private void toChangePsd(){
        HttpUtils.getInstance()
                .postBASE_URL()
                .isShowprogressDia(mContext,true)
                .addDo("getpwd_mobile_reset")
                .addParams("uname",uname)
                .addParams("newpwd",qw_input_newpsd.getText().toString().trim())
                .build()
                .execute(new CallBackAdapter<GetVerificationCodeResult>(GetVerificationCodeResult.class) {
                    @Override
                    protected void onNext(GetVerificationCodeResult result) {
                        Toast.makeText(mContext,"密码重置成功",Toast.LENGTH_SHORT).show();
                        if(psdCallBack != null){
                            psdCallBack.changePsdSucceed();
                        }
                        // Once the reset succeeds, any code that reads this key sees auto-login
                        // switched off.
                        SPUtils.put(mContext, "isautologin",false);
                        dismiss();
                    }
                });
    }
}
