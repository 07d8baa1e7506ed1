/*
 * Builds a quick-registration page that asks the server for a generated account and password,
 * shows them in two fields, and registers with them once the agreement box is ticked. initData
 * fetches the pair and also resolves an optional bundled agreement URL, and the refresh icon calls
 * it again. initRegister checks both fields and posts them trimmed to the reg action. On success
 * it stores the auto-login and save-password flags, reports the registration and hands the
 * credentials and session id to ControlCenter. A separate checkbox toggles whether the password is
 * shown.
 */
package com.qw.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import com.qw.sdk.model.FastRegResult;
import com.qw.sdk.model.RegSucResult;
import com.qw.sdk.net.http.CallBackAdapter;
import com.qw.sdk.net.service.BaseService;
import com.qw.sdk.net.status.BaseInfo;
import com.qw.sdk.utils.HttpUtils;
import com.qw.sdk.utils.RUtils;
import com.qw.sdk.utils.SPUtils;
import com.qw.sdk.utils.ToastUtils;
import com.qw.sdk.widget.CustomEditText;

public class RegisterQuickView extends FrameLayout {
	private ImageView iv_login_refurbish;
	private Button mBtnAccountLoginRe;
	private CustomEditText mEtaccount_login_account;
	private EditText mEtAccountLoginPassword;
	private View mView;
	private Activity mActivity;
	private CheckBox qw_cb_accept_agreement;
	private CheckBox qw_cb_account_login_hide_show;
	private TextView qw_tv_accept_agreement;
	/**
	 * Default agreement address. The agreement click handler may overwrite it with the
	 * server-provided or the bundled one, and that overwrite stays in place for later clicks.
	 */
	private String qw_tv_accept_agreement_url = BaseService.COMMON_DOMAIN_IMAGE+"/html/xieyi.html";
	/**
	 * Bundled agreement URL read from a string resource, or null when that resource id resolves to
	 * 0. initData sets it.
	 */
	private String qw_tv_local_accept_agreement_url = null;

	public RegisterQuickView(Activity context) {
		super(context);
		this.mActivity = context;
		mView = inflate(context, RUtils.addRInfo("layout", "qw_register_quick"), this);
		initView();
		initData();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	private void initData() {
		// Reports interval marker 50 each time the account is fetched, refreshes included.
		LogReportUtils.getDefault().onReportInterval("50");
		HttpUtils.getInstance().postBASE_URL()
				.addDo("get_reg_user")
				.isShowprogressDia(mActivity, true, "账号获取中")
				.build().execute(
						new CallBackAdapter<FastRegResult>(FastRegResult.class) {

							@Override
							protected void onNext(FastRegResult result) {
								// The fields are filled only when both the result and its info
								// exist; otherwise they keep their previous text.
								if (result != null && result.getInfo() != null) {
									mEtaccount_login_account.setText(result
											.getInfo().getUname());
									mEtAccountLoginPassword.setText(result
											.getInfo().getPwd());
								}
							}

						});
		// An agreement URL bundled as a string resource overrides the remote one
		int url_id = RUtils.addRInfo(mActivity, "string", "local_accept_agreement_url");
		// A zero id is taken to mean the resource is absent. The field is then reset to null
		// rather than keeping an earlier value.
		if(url_id == 0){
			qw_tv_local_accept_agreement_url = null;
		}else{
			qw_tv_local_accept_agreement_url = mActivity.getString(url_id);
		}
	}

	private void initView() {
		mEtaccount_login_account = mView.findViewById(RUtils
				.addRInfo("id", "qw_account_login_account"));
		mEtAccountLoginPassword = mView.findViewById(RUtils
				.addRInfo("id", "qw_account_login_password"));
		// When the account field's delete callback fires, the password field is emptied, so an
		// edited account is not submitted with the fetched password.
		mEtaccount_login_account.setmDelListener(new CustomEditText.CustomEditTextDelListener() {
			
			@Override
			public void DelStr() {
				mEtAccountLoginPassword.setText("");
			}
		});
		mBtnAccountLoginRe = mView.findViewById(RUtils.addRInfo("id",
				"qw_account_login_reg"));
		mBtnAccountLoginRe.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// qw_cb_accept_agreement is assigned further down in initView, before any click
				// can reach this handler.
				if (qw_cb_accept_agreement.isChecked()) {
					initRegister();
				} else {
					ToastUtils.toastShow(getContext(), "请先阅读并同意用户及隐私协议");
				}
			}
		});
		iv_login_refurbish = mView.findViewById(RUtils.addRInfo(
				"id", "iv_login_refurbish"));

		qw_tv_accept_agreement = mView.findViewById(RUtils.addRInfo(
				"id", "qw_tv_accept_agreement"));
		qw_tv_accept_agreement.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG);
		qw_tv_accept_agreement.getPaint().setAntiAlias(true);
		qw_tv_accept_agreement.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Precedence: the bundled URL beats BaseInfo.argeement_url, which beats the
				// default, because each later non-empty check overwrites the field. Example: with
				// both set, the first check stores the server URL and the second replaces it with
				// the bundled one.
				if(!TextUtils.isEmpty(BaseInfo.argeement_url)){
					qw_tv_accept_agreement_url = BaseInfo.argeement_url;
				}
				if(!TextUtils.isEmpty(qw_tv_local_accept_agreement_url)){
					qw_tv_accept_agreement_url = qw_tv_local_accept_agreement_url;
				}
				getContext().startActivity(
						new Intent(getContext(), CommonWebActivity.class)
								.putExtra("url", qw_tv_accept_agreement_url));
			}
		});

		qw_cb_accept_agreement = mView.findViewById(RUtils.addRInfo(
				"id", "qw_cb_accept_agreement"));

		iv_login_refurbish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initData();
			}
		});
		qw_cb_account_login_hide_show = (CheckBox) mView
				.findViewById(RUtils.addRInfo("id",
						"qw_cb_account_login_hide_show"));
		qw_cb_account_login_hide_show
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton button,
							boolean isChecked) {
						if (isChecked) {
							mEtAccountLoginPassword
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
						} else {
							mEtAccountLoginPassword
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
						}
						// Changing the transformation method can move the cursor, so this puts it
						// back at the end of the text.
						mEtAccountLoginPassword
								.setSelection(mEtAccountLoginPassword.length());
					}
				});
		// The password starts masked. The listener changes this only when the checkbox state
		// changes.
		mEtAccountLoginPassword
				.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
	}

	protected void initRegister() {
		// The account is checked before the password, so when both are empty only the account
		// message appears.
		if (TextUtils.isEmpty(mEtaccount_login_account.getText())) {
			ToastUtils.toastShow(mActivity, "未获取账号");
		} else if (TextUtils.isEmpty(mEtAccountLoginPassword.getText())) {
			ToastUtils.toastShow(mActivity, "未获取密码");
		} else {
			LogReportUtils.getDefault().onReportInterval("60");
			HttpUtils.getInstance().postBASE_URL()
					.addDo("reg")
					.addParams(
							"uname",
							mEtaccount_login_account.getText().toString()
									.trim())
					.addParams(
							"pwd",
							mEtAccountLoginPassword
									.getText()
									.toString().trim())
					.isShowprogressDia(mActivity, true, "登陆中").build()
					.execute(new CallBackAdapter<RegSucResult>(RegSucResult.class) {

						@Override
						protected void onNext(RegSucResult result) {
							// Both flags are stored before the report and before ControlCenter is
							// called.
							SPUtils.put(mActivity, "isautologin", true);
							SPUtils.put(mActivity, "savepsd", true);
							LogReportUtils.getDefault().onRegisterSuccReport(mActivity, result.getInfo().getUname());
							// Passes the trimmed field texts, which are the same values sent in
							// the request, not the name in the reply.
							ControlCenter.getInstance().registerSuccess(
									mActivity,
									mEtaccount_login_account.getText().toString()
											.trim(), mEtAccountLoginPassword.getText().toString()
											.trim(), true,
									BaseInfo.gChannelId, result.getSessionId());
						}

						@Override
						protected void onErrorAfterToast(int errid, String message, String str_data) {

							// Runs after the error toast and only reports the error id and
							// message.
							LogReportUtils.getDefault().onRegisterErrorReport(errid, message);
						}
					});

		}
	}

}
