/*
 * Shows a non-cancelable notice whose message and buttons come from a HeartBeat. The static
 * openFCM entries either parse a JSON string or assemble a HeartBeat from BaseData and AuthenMsg,
 * and show() adds the dialog only if none is showing, the activity is alive and the data asks for
 * a popup. initView reads the HeartBeat back from the arguments, hides every button and reveals
 * only those named in the list, which also decides isForce. The static isShowing flag blocks
 * duplicates until onDismiss clears it, and btn_autonym opens or updates the AuthenticationDialog
 * tagged "authenticationDialog".
 */
package com.qw.sdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qw.QwSdk;
import com.qw.sdk.dialog.callback.AuthenticationListener;
import com.qw.sdk.log.Log;
import com.qw.sdk.model.AuthenMsg;
import com.qw.sdk.model.BaseData;
import com.qw.sdk.model.HeartBeat;
import com.qw.sdk.net.status.BaseInfo;
import com.qw.sdk.utils.JsonUtils;
import com.qw.sdk.utils.RUtils;
import com.qw.sdk.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class AuthenticationNoticeDialog extends BaseDialogFragment implements View.OnClickListener {

	Button btn_wait_autonym;
	Button btn_autonym;
	Button btn_submit_logout;
	Button btn_submit_close_dialog;
	ImageView qw_iv_close_dia;
	TextView qw_txt_authentication_content;
	LinearLayout qw_tv_tips_button;
	/**
	 * Static, so shared by every instance: set in show() before the fragment is added and cleared
	 * only in onDismiss.
	 */
	private static boolean isShowing;
	/**
	 * True when the button list offers no way to postpone or close; see setButtonContent.
	 */
	private boolean isForce;
	AuthenticationListener authenticationListener;

	public AuthenticationNoticeDialog getInstance() {
		return new AuthenticationNoticeDialog();
	}

	@Override
	public void initView(View view) {
		// Never cancelable, and the close icon is hidden, so the tagged buttons are the only way
		// out.
		setCancelable(false);
		qw_txt_authentication_content = view.findViewById(RUtils.addRInfo(getActivity(), "id", "qw_txt_authentication_content"));
		if (qw_txt_authentication_content != null) {
			qw_txt_authentication_content.setMovementMethod(ScrollingMovementMethod.getInstance());
		}
		qw_tv_tips_button = view.findViewById(RUtils.addRInfo(getActivity(), "id", "qw_tv_tips_button"));
		qw_iv_close_dia = view.findViewById(RUtils.addRInfo(getActivity(), "id", "qw_iv_close_dia"));
		qw_iv_close_dia.setVisibility(View.INVISIBLE);
		btn_wait_autonym = view.findViewById(RUtils.addRInfo(getActivity(), "id", "btn_wait_autonym"));
		btn_autonym = view.findViewById(RUtils.addRInfo(getActivity(), "id", "btn_autonym"));
		btn_submit_logout = view.findViewById(RUtils.addRInfo(getActivity(), "id", "btn_submit_logout"));
		btn_submit_close_dialog = view.findViewById(RUtils.addRInfo(getActivity(), "id", "btn_submit_close_dialog"));
		// Tags drive the switch in onClick; each of the four views given this listener has a
		// String tag, so the switch never sees null.
		btn_wait_autonym.setTag("btn_wait_autonym");
		btn_autonym.setTag("btn_autonym");
		btn_submit_logout.setTag("btn_submit_logout");
		btn_submit_close_dialog.setTag("btn_submit_close_dialog");
		btn_wait_autonym.setOnClickListener(this);
		btn_autonym.setOnClickListener(this);
		btn_submit_logout.setOnClickListener(this);
		btn_submit_close_dialog.setOnClickListener(this);
		if (getArguments() != null) {//获取启动它的时候传递过来的值
			HeartBeat heartBeat = (HeartBeat) getArguments().getSerializable("heartBeat");
			List<String> list = heartBeat.getInfo().getSm_buttons();
			// Everything is hidden first so that only buttons named in the list end up visible.
			reSetButton();
			setButtonContent(list, heartBeat.getInfo().getSm_message());
		}
	}

	private void reSetButton() {
		btn_wait_autonym.setVisibility(View.GONE);
		btn_autonym.setVisibility(View.GONE);
		btn_submit_logout.setVisibility(View.GONE);
		btn_submit_close_dialog.setVisibility(View.GONE);
	}

	public void setAuthenticationListener(AuthenticationListener authenticationListener) {
		this.authenticationListener = authenticationListener;
	}

	@Override
	public void onClick(View v) {
		String tag = (String) v.getTag();
		switch (tag) {
			case "btn_wait_autonym":
				dismissAllowingStateLoss();
				break;
			case "btn_autonym":
				//如果认证框已显示，只更新是否强制
				AuthenticationDialog authenticationDialog = (AuthenticationDialog) getFragmentManager().findFragmentByTag("authenticationDialog");
				if (authenticationDialog != null && authenticationDialog.isAdded() && authenticationDialog.isVisible()) {
					if (!isForce)
						authenticationDialog.setUnForce();
					else
						authenticationDialog.setForce();
					dismissAllowingStateLoss();
					return;
				}
				authenticationDialog = new AuthenticationDialog();
				Bundle bundle = new Bundle();
				// A non-forced open sends an empty bundle, so AuthenticationDialog.initView keeps
				// its defaults: closable and no logout on close.
				if (isForce) {
					bundle.putBoolean("logoutAfterClose", true);
					bundle.putBoolean("canClose", false);
				}
				authenticationDialog.setArguments(bundle);
				// The listener is handed on so the verification result reaches the same caller.
				authenticationDialog.setAuthenticationListener(authenticationListener);
				authenticationDialog.show(getFragmentManager(), "authenticationDialog");
				dismissAllowingStateLoss();
				break;
			case "btn_submit_logout":
				//游戏方要求强制实名认证，按钮为注销游戏
				QwSdk.getInstance().onResult(8,"logout success");
				SPUtils.put(BaseInfo.gContext, "isautologin", false);
				if (authenticationListener != null) {
					authenticationListener.onFail();
				}
				dismissAllowingStateLoss();
				//拿到认证框，它存在就强制关闭
				DialogFragment shownAuthenticationDialog = (DialogFragment) getFragmentManager().findFragmentByTag("authenticationDialog");
				if (shownAuthenticationDialog != null)
					shownAuthenticationDialog.dismissAllowingStateLoss();
				// Same cleanup as AuthenticationDialog.logout but without its warning step: the
				// account and user-center dialogs are dismissed by tag if present.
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
				break;
			case "btn_submit_close_dialog":
				//游戏方不要求强制实名认证，按钮为关闭
				dismissAllowingStateLoss();
				break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Clearing the static flag here is what lets the next show() call create a dialog again.
		isShowing = false;
		isForce = false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public String getLayoutId() {
		return "qw_dialog_account_authenticationnotice_n";
	}

	/**
	 * Parses the JSON into a HeartBeat, tries to show it, and returns whether info's use_heart
	 * equals 1. It returns true for an empty string, a missing info object or any exception, parse
	 * errors included; parsed info with use_heart 0 returns false even when no dialog is shown.
	 */
	public static boolean openFCM(Activity activity, String jsonStr) {
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				HeartBeat heartBeat = JsonUtils.fromJson(jsonStr, HeartBeat.class);
				show(activity, heartBeat);
				if (heartBeat.getInfo() != null) {
					return heartBeat.getInfo().getUse_heart() == 1 ? true : false;
				} else {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return true;
			}
		}
		return true;
	}

	public static <T extends BaseData, D extends AuthenMsg> void openFCM(Activity activity, T baseData, D authenMsg) {
		// Does nothing unless both arguments are non-null.
		if (baseData != null && authenMsg != null) {
			HeartBeat heartBeat = makeHeartBeat(baseData, authenMsg);
			show(activity, heartBeat);
		}
	}

	/**
	 * Copies ret and msg from the base data and the popup flag, message and button list from
	 * AuthenMsg; other info fields are left unset.
	 */
	private static <T extends BaseData, D extends AuthenMsg> HeartBeat makeHeartBeat(T baseData, D authenMsg) {
		HeartBeat heartBeat = new HeartBeat();
		heartBeat.setRet(baseData.getRet());
		heartBeat.setMsg(baseData.getMsg());
		HeartBeat.InfoBean infoBean = new HeartBeat.InfoBean();
		infoBean.setIs_sm_pop(authenMsg.getIs_sm_pop());
		infoBean.setSm_message(authenMsg.getSm_message());
		infoBean.setSm_buttons(authenMsg.getSm_buttons());
		heartBeat.setInfo(infoBean);
		return heartBeat;
	}

	private static void show(Activity activity, HeartBeat heartBeat) {
		// Guards run in order: already showing, null data, missing or finishing activity, missing
		// info.
		if (isShowing) {
			return;
		}
		if (heartBeat == null) {
			return;
		}
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (heartBeat.getInfo() == null) {
			return;
		}
		// A dialog is created only for ret 100002 or 1 with is_sm_pop 1, at least one button and a
		// non-empty message; anything else is silently dropped.
		if ((heartBeat.getRet() == 100002 || heartBeat.getRet() == 1) && heartBeat.getInfo().getIs_sm_pop() == 1) {
			if (heartBeat.getInfo().getSm_buttons().size() > 0 && !TextUtils.isEmpty(heartBeat.getInfo().getSm_message())) {
				// Set before the commit, so a second call arriving before this fragment attaches
				// is rejected too.
				isShowing = true;
				AuthenticationNoticeDialog authenticationNoticeDialog = new AuthenticationNoticeDialog();
				Log.i("新创建authenticationNoticeDialogn");
				Bundle bundle = new Bundle();
				bundle.putSerializable("heartBeat", heartBeat);
				authenticationNoticeDialog.setArguments(bundle);
				// commitAllowingStateLoss lets this run even after the activity has saved its
				// state, where a plain commit would throw.
				activity.getFragmentManager().beginTransaction()
						.add(authenticationNoticeDialog, "authenticationNoticeDialog")
						.commitAllowingStateLoss();
			}
		}
	}

	private void setButtonContent(List<String> list, String text) {
		// isForce is false when the list holds btn_wait_autonym or btn_submit_close_dialog, true
		// otherwise. Example: [btn_autonym, btn_submit_logout] gives true and shows those two
		// buttons; [btn_autonym, btn_wait_autonym] gives false. Unknown names are ignored.
		if (list.size() > 0) {
			if (list.contains("btn_wait_autonym") || list.contains("btn_submit_close_dialog")) {
				isForce = false;
			} else {
				isForce = true;
			}
			for (String s : list) {
				if (s.equals("btn_wait_autonym")) {
					btn_wait_autonym.setVisibility(View.VISIBLE);
				} else if (s.equals("btn_autonym")) {
					btn_autonym.setVisibility(View.VISIBLE);
				} else if (s.equals("btn_submit_logout")) {
					btn_submit_logout.setVisibility(View.VISIBLE);
				} else if (s.equals("btn_submit_close_dialog")) {
					btn_submit_close_dialog.setVisibility(View.VISIBLE);
				}
			}
		}
		// An empty text leaves the layout's own content in place.
		if (!TextUtils.isEmpty(text)) {
			qw_txt_authentication_content.setText(text);
		}
	}

	private HeartBeat test() {
		HeartBeat heartBeat = new HeartBeat();
		heartBeat.setRet(1);
		heartBeat.setMsg("測試非強制信息");
		HeartBeat.InfoBean infoBean = new HeartBeat.InfoBean();
		infoBean.setIs_sm_pop(1);
		List<String> list = new ArrayList<String>();
		list.add("btn_wait_autonym");
		list.add("btn_submit_close_dialog");
		infoBean.setSm_buttons(list);
		infoBean.setSm_message("測試內容測試內容測試內容測試內容測試內容測試內容測試內容");
		heartBeat.setInfo(infoBean);
		heartBeat.setRet(1);
		return heartBeat;
	}
}
