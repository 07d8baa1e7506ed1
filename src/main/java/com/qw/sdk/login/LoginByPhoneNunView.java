/*
 * Shows the phone-number login page: the user requests an SMS code, enters it, accepts the
 * agreement and logs in. A code must be requested successfully in this view before login is
 * allowed, because doPhoneLogin checks the stored code result. The agreement link opens a web page
 * whose address is chosen each time it is clicked.
 */
package com.qw.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qw.logreport.LogReportUtils;
import com.qw.sdk.LoginControl;
import com.qw.sdk.activity.CommonWebActivity;
import com.qw.sdk.model.GetVerificationCodeResult;
import com.qw.sdk.model.LoginReturn;
import com.qw.sdk.net.http.CallBackAdapter;
import com.qw.sdk.net.service.BaseService;
import com.qw.sdk.net.status.BaseInfo;
import com.qw.sdk.utils.HttpUtils;
import com.qw.sdk.utils.RUtils;
import com.qw.sdk.utils.ToastUtils;
import com.qw.sdk.widget.CountDownTimerButton;

public class LoginByPhoneNunView extends FrameLayout implements View.OnClickListener{

    private View mView;
    private Activity mActivity;
    private EditText mET_PhoneNumInput;
    private EditText mET_VerificationCodeInput;
    private CountDownTimerButton mBtn_GetVerificationCode;
    private Button mBtn_LoginByPhoneNum;
    private CheckBox qw_cb_accept_agreement;
    private TextView qw_tv_accept_agreement;
    /**
     * Default agreement page, overwritten on click by the server address or the local string
     * resource.
     */
    private String qw_tv_accept_agreement_url=BaseService.COMMON_DOMAIN_IMAGE + "/html/xieyi.html";
    /**
     * Address from the "local_accept_agreement_url" string resource; null when the app does not
     * define it.
     */
    private String qw_tv_local_accept_agreement_url=null;

    /**
     * Set only after a successful code request; its presence is what lets doPhoneLogin proceed.
     */
    private GetVerificationCodeResult mGetVerificationCodeResult;
    public LoginByPhoneNunView(Context context) {
        super(context);
        // The context must be an Activity, since it is cast here and used for resources and
        // dialogs.
        mActivity=(Activity)context;
        // Inflates with this view as root so initView can find the children through mView.
        mView = inflate(context, RUtils.addRInfo("layout","qw_login_phonenum"), this);
        initView();
        initData();

    }


    public LoginByPhoneNunView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mView = inflate(context, RUtils.addRInfo("layout","qw_login_phonenum"), null);

    }

    private void initView() {
        mET_PhoneNumInput=mView.findViewById(RUtils.addRInfo("id","qw_phonenum_input"));
        mET_VerificationCodeInput=mView.findViewById(RUtils.addRInfo("id","qw_verificationcode_input"));
        mBtn_GetVerificationCode=mView.findViewById(RUtils.addRInfo("id","qw_btn_getverificationcode"));
        mBtn_LoginByPhoneNum=mView.findViewById(RUtils.addRInfo("id","qw_btn_login_phonenum"));
        qw_cb_accept_agreement=mView.findViewById(RUtils.addRInfo("id","qw_cb_accept_agreement"));
        mBtn_GetVerificationCode.setOnClickListener(this);
        mBtn_LoginByPhoneNum.setOnClickListener(this);
        qw_tv_accept_agreement=mView.findViewById(RUtils.addRInfo("id","qw_tv_accept_agreement"));
        qw_tv_accept_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        qw_tv_accept_agreement.getPaint().setAntiAlias(true);
        qw_tv_accept_agreement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local resource wins over the server address, which wins over the default,
                // because it is checked last; the chosen value stays in the field for later
                // clicks.
                if(!TextUtils.isEmpty(BaseInfo.argeement_url)){
                    qw_tv_accept_agreement_url = BaseInfo.argeement_url;
                }
                if(!TextUtils.isEmpty(qw_tv_local_accept_agreement_url)){
                    qw_tv_accept_agreement_url = qw_tv_local_accept_agreement_url;
                }
                getContext().startActivity(new Intent(getContext(), CommonWebActivity.class)
                        .putExtra("url", qw_tv_accept_agreement_url));
            }
        });
    }

    //从strings 读取本地协议地址
    private void initData() {
        // A result of 0 means the string resource does not exist, in which case the local address
        // stays null.
        int agreementUrlStringId= RUtils.addRInfo(mActivity,"string","local_accept_agreement_url");
        if(agreementUrlStringId!=0){
            qw_tv_local_accept_agreement_url=mActivity.getString(agreementUrlStringId);
        }
    }

    @Override
    public void onClick(View view) {
        if(view==mBtn_GetVerificationCode){
            // Only checks that the phone field is non-empty; its format is not checked.
            if(TextUtils.isEmpty(mET_PhoneNumInput.getText())){
                ToastUtils.toastShow(getContext(),"请先输入手机号");
                return;
            }
            //上报日志
            LogReportUtils.getDefault().onReportInterval("80");
            getVerificationCode();

        }else if(view==mBtn_LoginByPhoneNum){
            // Checks run in order and stop at the first failure, so the user sees one message at a
            // time.
            if(TextUtils.isEmpty(mET_PhoneNumInput.getText())){
                ToastUtils.toastShow(getContext(),"手机号不能为空");
                return;
            }
            if(TextUtils.isEmpty(mET_VerificationCodeInput.getText())){
                ToastUtils.toastShow(getContext(),"验证码不能为空");
                return;
            }
            if(!qw_cb_accept_agreement.isChecked()){
                ToastUtils.toastShow(getContext(),"请先阅读并同意用户及隐私协议");
                return;
            }
            doPhoneLogin();
        }
    }

    private void getVerificationCode() {
        HttpUtils.getInstance().postBASE_URL().addDo("get_login_phone_code")
                .addParams("phone", mET_PhoneNumInput.getText().toString()). isShowprogressDia(mActivity, true, "验证码发送中").build().execute(new CallBackAdapter<GetVerificationCodeResult>(GetVerificationCodeResult.class) {
            @Override
            protected void onNext(GetVerificationCodeResult result) {
                    // Countdown starts only on success, so a failed request leaves the button
                    // available for another try.
                    mGetVerificationCodeResult=result;
                //开始倒计时
                mBtn_GetVerificationCode.startTimer();
                ToastUtils.toastShow( mActivity, "发送验证码成功");

            }
        });
    }



    private void doPhoneLogin() {
        // Without a code result from this view, login is refused with a toast and no request is
        // sent.
        if(mGetVerificationCodeResult!=null){
            //上报日志
            LogReportUtils.getDefault().onReportInterval("90");
            // The code is checked against BaseInfo.tempPhpsessid; the phone number is not sent
            // with this request.
            HttpUtils.getInstance().postBASE_URL().addDo("check_login_phone_code")
                    .addParams("phpsessid", BaseInfo.tempPhpsessid).addParams("code",  mET_VerificationCodeInput.getText().toString())
                    .isShowprogressDia(mActivity, true, "登陆中...")
                    .build().execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                @Override
                protected void onErrorJavaBean(LoginReturn mLoginReturn) {
                
                }

                @Override
                public void onErrorData(int code, String msg, String action, String className) {
                    LogReportUtils.getDefault().onErrReport(1,msg,action,className);
                }

                @Override
                protected void onNext(LoginReturn loginReturn) {
                    BaseInfo.gSessionObj =loginReturn;
                    //登陆流程成功
                    LoginControl.getInstance().startFloatViewService((Activity) BaseInfo.gContext, loginReturn, loginReturn.getInfo().getP(), true, "1", true);
                    LogReportUtils.getDefault().onRegisterSuccReport(mActivity,loginReturn.getInfo().getUname());
                }
            });
        }else {
            ToastUtils.toastShow( mActivity, "请先获取验证码");
            return;
        }

    }

}
