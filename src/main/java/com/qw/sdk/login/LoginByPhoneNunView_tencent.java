/*
 * Runs a two-step phone login. A tap on the code button posts the typed number to
 * get_login_phone_code; on success it starts the button's countdown and keeps the reply in
 * mResult. A tap on the login button then posts that reply's session id with the typed code to
 * check_login_phone_code. A successful check stores the LoginReturn in BaseInfo, closes the host
 * dialog and passes the login to LoginControl. onClick is the one dispatcher for all four
 * clickable views and matches the clicked view by reference.
 */
package com.qw.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qw.logreport.LogReportUtils;
import com.qw.sdk.LoginControl;
import com.qw.sdk.dialog.LoginDialog_tencent;
import com.qw.sdk.dialog.LoginMobileBaseDialog;
import com.qw.sdk.model.GetVerificationCodeResult;
import com.qw.sdk.model.LoginReturn;
import com.qw.sdk.net.http.CallBackAdapter;
import com.qw.sdk.net.status.BaseInfo;
import com.qw.sdk.utils.HttpUtils;
import com.qw.sdk.utils.RUtils;
import com.qw.sdk.utils.SPUtils;
import com.qw.sdk.utils.ToastUtils;
import com.qw.sdk.widget.CountDownTimerButton;

/**
 * Phone-number login page inside a LoginMobileBaseDialog. The user requests a code, then submits
 * it. The back controls close the whole dialog and bring the login-type dialog back.
 */
public class LoginByPhoneNunView_tencent extends FrameLayout implements View.OnClickListener{

	private Button mBtn_LoginByPhoneNum;
	private EditText mET_PhoneNumInput;
	private EditText mET_VerificationCodeInput;
	private CountDownTimerButton mBtn_GetVerificationCode;
	private View mView;
	private Activity mActivity;
	private TextView qw_tv_backtologintype;
	private ImageView qw_img_backtologintype;
	private TextView qw_tv_sdkversion;
	
	/**
	 * Reply from the last successful code request. It is null until one arrives, and doPhoneLogin
	 * will not submit while it is null. A later request replaces it, so the newest session id is
	 * the one sent.
	 */
	private GetVerificationCodeResult mResult;
	/**
	 * Host dialog, closed on back or on a successful login. Only the dialog constructor sets it.
	 */
	private LoginMobileBaseDialog mLoginDialog;
	
	public LoginByPhoneNunView_tencent(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mView = inflate(context, RUtils.addRInfo("layout", "qw_login_phonenum_tencent"), null);
	}

	/**
	 * Constructor used with a host dialog. The context must be an Activity, because it is cast and
	 * then used for the fragment manager, preferences and toasts. Inflating with this view as root
	 * attaches the layout, so initView can find the child views.
	 */
	public LoginByPhoneNunView_tencent(Context context, LoginMobileBaseDialog loginDialog) {
		super(context);
		
		mLoginDialog = loginDialog;
		mActivity = (Activity) context;
		mView = inflate(context, RUtils.addRInfo("layout", "qw_login_phonenum_tencent"), this);
		initView();
	}
	
	private void initView() {
		qw_img_backtologintype = findViewById(RUtils.addRInfo("id", "qw_img_backtologintype"));
		qw_tv_backtologintype = mView.findViewById(RUtils.addRInfo("id", "qw_tv_backtologintype"));
		qw_tv_sdkversion = mView.findViewById(RUtils.addRInfo("id", "qw_tv_sdkversion"));
		qw_tv_sdkversion.setText("v1.0.1");
		mET_PhoneNumInput =  mView.findViewById(RUtils.addRInfo("id", "qw_phonenum_input"));
		mET_VerificationCodeInput = mView.findViewById(RUtils.addRInfo("id", "qw_verificationcode_input"));
		mBtn_GetVerificationCode = mView.findViewById(RUtils.addRInfo("id", "qw_btn_getverificationcode"));
		mBtn_LoginByPhoneNum = mView.findViewById(RUtils.addRInfo("id", "qw_btn_login_phonenum"));
		
		mBtn_GetVerificationCode.setOnClickListener(this);
		mBtn_LoginByPhoneNum.setOnClickListener(this);
		qw_tv_backtologintype.setOnClickListener(this); 
		qw_img_backtologintype.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == mBtn_GetVerificationCode)
		{
			getVerificationCode();
		}else if(v == mBtn_LoginByPhoneNum)
		{
			doPhoneLogin();
		}else if(v == qw_tv_backtologintype || v == qw_img_backtologintype)
		{
			// Back to the login-type dialog, as ConnectSDK.sdkLogin shows it; leaving also clears the
			// stored auto-login flag.
			mLoginDialog.dismissAllowingStateLoss();
			new LoginDialog_tencent().show(mActivity.getFragmentManager(), "logindialog");
			SPUtils.put(mActivity, "isautologin", false);
		}
	}

	private void getVerificationCode()
	{
		// The phone number is sent as typed. The countdown and the mResult update happen only in
		// onNext, so they wait for a successful reply.
		HttpUtils.getInstance().postBASE_URL()
		.addDo("get_login_phone_code")
		.addParams("phone",mET_PhoneNumInput.getText().toString())
		.isShowprogressDia(mActivity,true,"验证码发送中").build()
		.execute(new CallBackAdapter<GetVerificationCodeResult>(GetVerificationCodeResult.class) {
			
			@Override
			protected void onNext(GetVerificationCodeResult result) {
				mBtn_GetVerificationCode.startTimer();
				mResult = result;
				ToastUtils.toastShow(mActivity,"发送验证码成功");
			}
		});
	}
	
	private void doPhoneLogin()
	{
		// A code must already have been requested successfully from this view, because the check
		// call needs the session id from that reply.
		if(mResult != null)
		{
			HttpUtils.getInstance().postBASE_URL()
			.addDo("check_login_phone_code")
			.addParams("phpsessid",mResult.getSessionId())
			.addParams("code", mET_VerificationCodeInput.getText().toString())
			.isShowprogressDia(mActivity,true,"登陆中...").build()
			.execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
				
				@Override
				protected void onNext(LoginReturn gSessionObj) {
					// The session is stored globally first, then the dialog closes, the login is
					// handed on, then it is reported.
					BaseInfo.gSessionObj = gSessionObj;
					
					mLoginDialog.dismissAllowingStateLoss();
					LoginControl.getInstance().startFloatViewService(mActivity, gSessionObj, gSessionObj.getInfo().getP(), true, "1", true);
					LogReportUtils.getDefault().onLoginReport(gSessionObj);
				}
				
				@Override
		        public void onErrorData(int code, String message, String action, String className) {
		            // Runs the base handling first, then reports the failure with type 1, the
		            // request action and the model class name.
		            super.onErrorData(code, message, action, className);

		            LogReportUtils.getDefault().onErrReport(1, message, action, className);
		        }
			});
		}else{
			ToastUtils.toastShow(mActivity, "请先获取验证码");
		}
	}
}
