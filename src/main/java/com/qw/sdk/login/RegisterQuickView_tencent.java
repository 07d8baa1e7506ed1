/*
 * Quick-registration variant. It fetches a generated account through fastreg with fixed server_id
 * and reg_type values, fills the two fields, and registers through reg once the agreement box is
 * ticked. The refresh icon repeats the fetch, and a checkbox toggles password visibility. On a
 * successful registration it stores the auto-login and save-password flags, hands the password and
 * the returned session id to ControlCenter, then reports the registered name taken from the reply.
 */
package com.qw.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qw.logreport.LogReportUtils;
import com.qw.sdk.ControlCenter;
import com.qw.sdk.activity.CommonWebActivity;
import com.qw.sdk.dialog.LoginDialog_tencent;
import com.qw.sdk.model.FastRegResult;
import com.qw.sdk.model.RegSucResult;
import com.qw.sdk.net.http.CallBackAdapter;
import com.qw.sdk.net.status.BaseInfo;
import com.qw.sdk.utils.HttpUtils;
import com.qw.sdk.utils.RUtils;
import com.qw.sdk.utils.SPUtils;
import com.qw.sdk.utils.ToastUtils;

public class RegisterQuickView_tencent extends FrameLayout {
	private ImageView iv_login_refurbish;
	private Button mBtnAccountLoginRe;
	private EditText mEtaccount_login_account;
	private EditText mEtAccountLoginPassword;
	private View mView;
	private Activity mActivity;
	private CheckBox qw_cb_accept_agreement;
	private CheckBox qw_cb_account_login_hide_show;
	private TextView qw_tv_accept_agreement;
	private LoginDialog_tencent mLoginDialog;

	public RegisterQuickView_tencent(Activity context, AttributeSet attrs) {
		super(context, attrs);
		
		mView = inflate(context, RUtils.addRInfo("layout", "qw_register_quick_tencent"), null);
		mActivity = context;
		initView();
		initData();
	}
	
	/**
	 * The context must be an Activity. Inflating with this view as root attaches the layout, so
	 * initView can find its views before initData fills them.
	 */
	public RegisterQuickView_tencent(Activity context,LoginDialog_tencent loginDialog) {
		super(context);
		
		mLoginDialog = loginDialog;
		mActivity = context;
		mView = inflate(context, RUtils.addRInfo("layout", "qw_register_quick_tencent"), this);
		initView();
		initData();
	}
	

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	private void initData()
	{
		// Sends the app id from BaseInfo, an empty adid, and fixed server_id 1 and reg_type 1. The
		// reg call sends the same fixed values.
		HttpUtils.getInstance().postBASE_URL()
        .addDo("fastreg")
		.addParams("appid", BaseInfo.gAppId)
		.addParams("adid", "")
		.addParams("server_id", "1")
		.addParams("reg_type", "1")
		.isShowprogressDia(mActivity, true, "账号获取中").build()
		.execute(new CallBackAdapter<FastRegResult>(FastRegResult.class) {

			@Override
			protected void onNext(FastRegResult result) {
				// The fields are filled only when both the result and its info exist; otherwise
				// they keep their previous text.
				if(result != null && result.getInfo() != null)
				{
					mEtaccount_login_account.setText(result.getInfo().getUname());
					mEtAccountLoginPassword.setText(result.getInfo().getPwd());
				}
			}

		});
	}
	
	private void initView() {
		mEtaccount_login_account = mView.findViewById(RUtils.addRInfo("id", "qw_account_login_account"));
		mEtAccountLoginPassword = mView.findViewById(RUtils.addRInfo("id", "qw_account_login_password"));
		mBtnAccountLoginRe = mView.findViewById(RUtils.addRInfo("id", "qw_account_login_reg"));
		mBtnAccountLoginRe.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// qw_cb_accept_agreement is assigned later in initView, before any click can reach
				// this handler.
				if(qw_cb_accept_agreement.isChecked())
				{
					initRegister();
				}else
				{
					ToastUtils.toastShow(getContext(), "请先阅读并同意用户及隐私协议");
				}
			}
		});
		iv_login_refurbish = mView.findViewById(RUtils.addRInfo("id", "iv_login_refurbish"));
		
		qw_tv_accept_agreement = mView.findViewById(RUtils.addRInfo("id", "qw_tv_accept_agreement"));
		qw_tv_accept_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		qw_tv_accept_agreement.getPaint().setAntiAlias(true);
		qw_tv_accept_agreement.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The address is a literal here; it is not read from BaseInfo or from a resource.
				getContext().startActivity(new Intent(getContext(), CommonWebActivity.class).putExtra("url", "http://www.baidu.com/app/xieyi.html"));
			}
		});
		
		qw_cb_accept_agreement = mView.findViewById(RUtils.addRInfo("id", "qw_cb_accept_agreement"));
		
		iv_login_refurbish.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initData();
			}
		});
		qw_cb_account_login_hide_show = mView.findViewById(RUtils.addRInfo("id", "qw_cb_account_login_hide_show"));
		qw_cb_account_login_hide_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if(isChecked)
				{
					mEtAccountLoginPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else
				{
					mEtAccountLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				// Changing the transformation method can move the cursor, so this puts it back at
				// the end of the text.
				mEtAccountLoginPassword.setSelection(mEtAccountLoginPassword.length());
				
			}
		});
	}
	
	protected void initRegister() {
		
		// The account is checked before the password, so when both are empty only the account
		// message appears.
		if(TextUtils.isEmpty(mEtaccount_login_account.getText()))
		{
			ToastUtils.toastShow(mActivity, "未获取账号");
		}else if(TextUtils.isEmpty(mEtAccountLoginPassword.getText()))
		{
			ToastUtils.toastShow(mActivity, "未获取密码");
		}else
		{
			// The account and password are trimmed before sending. The progress dialog is shown
			// without a message.
			HttpUtils.getInstance().postBASE_URL()
	        .addDo("reg")
			.addParams("uname", mEtaccount_login_account.getText().toString().trim())
			.addParams("pwd", mEtAccountLoginPassword.getText().toString().trim())
			.addParams("cplaceid", "")
			.addParams("adid", "")
			.addParams("server_id", "1")
			.addParams("reg_type", "1")
			.isShowprogressDia(mActivity, true).build()
			.execute(new CallBackAdapter<RegSucResult>(RegSucResult.class) {

				@Override
				protected void onNext(RegSucResult result) {
					SPUtils.put(mActivity, "isautologin", true);
					SPUtils.put(mActivity, "savepsd", true);
					// Success order: flags first, then ControlCenter with the field's password
					// text and the reply's session id, then the report using the name from the
					// reply.
					ControlCenter.getInstance().registerSuccess(mActivity, null, mEtAccountLoginPassword.getText().toString(), true, BaseInfo.gChannelId,result.getSessionId());
					LogReportUtils.getDefault().onRegisterSuccReport(mActivity, result.getInfo().getUname());
				}
				@Override
		        protected void onErrorAfterToast(int errid, String message, String str_data) {
		            // Runs after the error toast and only reports the error id and message.
		            LogReportUtils.getDefault().onRegisterErrorReport(errid, message);
		        }
				
			});
		}
	}

}
