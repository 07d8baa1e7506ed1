/*
 * Collects a real name and an ID number, posts them with the "setFcm" action, and on a response
 * carrying info marks the session as verified and notifies the listener. Two flags decide what
 * closing does. With logoutAfterClose set, the close icon runs logout, which also clears the
 * account and user-center dialogs; otherwise it reports onFail and just dismisses. initView resets
 * both flags and then reads them from the arguments, setForce and setUnForce switch the mode of an
 * instance already on screen, and onDismiss restores the defaults.
 */
package com.qw.sdk.dialog;

import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.qw.QwSdk;
import com.qw.demo.eventbus.AuthenticationEvent;
import com.qw.logreport.LogReportUtils;
import com.qw.sdk.dialog.callback.AuthenticationListener;
import com.qw.sdk.log.Log;
import com.qw.sdk.model.FcmData;
import com.qw.sdk.net.http.CallBackAdapter;
import com.qw.sdk.net.status.BaseInfo;
import com.qw.sdk.utils.HttpUtils;
import com.qw.sdk.utils.IsFastClickUtils;
import com.qw.sdk.utils.RUtils;
import com.qw.sdk.utils.SPUtils;
import com.qw.sdk.utils.ToastUtils;
import com.qw.sdk.widget.CustomEditText;

import de.greenrobot.event.EventBus;

public class AuthenticationDialog extends BaseDialogFragment implements View.OnClickListener {

	private CustomEditText qw_et_authentication;
	private CustomEditText qw_et_input_id;
	private Button qw_btn_submit;
	private ImageView qw_iv_close_dia;
	private AuthenticationListener authenticationListener;
	//如果为true则关闭对話框时进行登出
	private boolean logoutAfterClose = false;
	/**
	 * When false, initView turns off cancelation, so back presses and outside taps are ignored;
	 * defaults to true.
	 */
	private boolean canClose = true;

	public void setAuthenticationListener(AuthenticationListener authenticationListener) {
		this.authenticationListener = authenticationListener;
	}

	/**
	 * initView overwrites both fields, so calls made before the view exists have no lasting
	 * effect; AuthenticationNoticeDialog calls this only on an instance already visible.
	 */
	public void setForce() {
		this.logoutAfterClose = true;
		this.canClose = false;
	}

	public void setUnForce() {
		this.logoutAfterClose = false;
		this.canClose = true;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void initView(View view) {
		// Defaults come first, so a dialog shown without arguments is closable and never logs out;
		// canClose also falls back to true when its key is absent.
		logoutAfterClose = false;
		canClose = true;
		if (getArguments() != null) {//获取启动它的时候传递过来的值
			logoutAfterClose = getArguments().getBoolean("logoutAfterClose");
			canClose = getArguments().getBoolean("canClose", true);
			setCancelable(canClose);
		}
		Log.i("logoutAfterClose is " + logoutAfterClose);
		qw_iv_close_dia = view.findViewById(RUtils.addRInfo("id", "qw_iv_close_dia"));
		qw_iv_close_dia.setOnClickListener(this);

		qw_et_authentication = view.findViewById(RUtils.addRInfo("id", "qw_et_authentication"));
		qw_et_input_id = view.findViewById(RUtils.addRInfo("id", "qw_et_input_id"));

		qw_btn_submit = view.findViewById(RUtils.addRInfo("id", "qw_btn_submit"));
		qw_btn_submit.setOnClickListener(this);
		onInflateFinishReport(view,"350");
	}

	/**
	 * True in forced mode, meaning either closing logs out or cancelation is disabled.
	 */
	public boolean check() {
		if (logoutAfterClose || canClose == false) {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// In forced mode the close icon goes through logout(), which may only warn; otherwise the
		// caller is told verification failed and the dialog closes.
		if (v == qw_iv_close_dia) {
			//登出操作
			if (logoutAfterClose) {
				logout();
			} else {
				if (authenticationListener != null) {
					authenticationListener.onFail();
				}
				dismissAllowingStateLoss();
			}
		} else if (v == qw_btn_submit) {// 判断输入是否完整
			// An empty field stops the submit and shows that field's hint as the toast; the name
			// field is checked before the ID field.
			if (TextUtils.isEmpty(qw_et_authentication.getText())) {
				ToastUtils.toastShow(mContext,""+qw_et_authentication.getHint());
				return;
			}
			if (TextUtils.isEmpty(qw_et_input_id.getText())) {
				ToastUtils.toastShow(mContext,""+qw_et_input_id.getHint());
				return;
			}
			LogReportUtils.getDefault().onReportInterval("360");
			//提交认证
			HttpUtils.getInstance().postBASE_URL()
					.addDo("setFcm")
					.addParams("uname", QwSdk.getInstance().getUser().getUsername())
					.isShowprogressDia(mContext, true).addParams("idcard", qw_et_input_id.getText().toString().trim())
					.addParams("truename", qw_et_authentication.getText().toString().trim()).build()
					.execute(new CallBackAdapter<FcmData>(FcmData.class) {
						@Override
						protected void onNext(FcmData fcmData) {
							// A response without info leaves the dialog open and the session
							// untouched. On success the session's fcm is set to 1 and adult is
							// copied before the event and the listener run, so their handlers see
							// the updated session.
							if (fcmData != null && fcmData.getInfo() != null) {
								//认证成功
								BaseInfo.gSessionObj.getInfo().setFcm(1);
								BaseInfo.gSessionObj.getInfo().setAdult(fcmData.getInfo().getAdult());
								ToastUtils.toastShow(mContext,"认证成功");
								EventBus.getDefault().post(new AuthenticationEvent());
								if (authenticationListener != null) {
									authenticationListener.onSuccess(fcmData.getInfo());
								}
								dismiss();
							}
						}

					});
		}
	}

	//登出
	private void logout() {
		// The logout runs only when IsFastClickUtils.isFastClick(2000) returns true; otherwise a
		// toast warns that closing again will log out the game, and the dialog stays open.
		if (IsFastClickUtils.isFastClick(2000)) {
			QwSdk.getInstance().onResult(8, "logout success");
			SPUtils.put(BaseInfo.gContext, "isautologin", false);
			logoutAfterClose = false;
			if (authenticationListener != null) {
				authenticationListener.onFail();
			}
			dismissAllowingStateLoss();
			// After this dialog closes, the account and user-center dialogs are looked up by tag
			// and dismissed if present.
			FragmentManager fm = getFragmentManager();
			//finish account fragment
			AccountDialog accountDialog = (AccountDialog) fm.findFragmentByTag("accountDialog");
			if (accountDialog != null) {
				accountDialog.dismissAllowingStateLoss();
			}
			UserCenterDialog userCenterDialog = (UserCenterDialog) fm.findFragmentByTag("userCenterDialog");
			if (userCenterDialog != null) {
				userCenterDialog.dismissAllowingStateLoss();
			}
		} else {
			ToastUtils.toastShow(BaseInfo.gContext,"游戏强制实名认证，再关闭将会注销游戏");
		}
	}

	@Override
	public String getLayoutId() {
		return "qw_dialog_authentication";
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		logoutAfterClose = false;
		canClose = true;
	}
}
