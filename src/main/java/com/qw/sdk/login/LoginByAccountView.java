/*
 * Shows the account-and-password login form, fills it from saved login history, and sends the
 * entered credentials to the "login" endpoint. The one-argument constructor runs initView, which
 * wires the field listeners, clear icons, show-password box and agreement link. It then runs
 * initData, which moves legacy "QW_info" accounts into LoginInfoUtils storage and fills the form
 * from local history or from the "getuuid" reply, depending on ConnectSDK.isOfficial() and the
 * QW_IS_YYB_GUIDE metadata flag. The history lives in mList, which the dropdown's
 * LoginHistoryAdapter reads directly, so reassigning mList changes what the popup lists.
 * cacheaccount holds the account whose saved password is restored whenever the account text
 * matches it.
 */
package com.qw.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qw.QwSdk;
import com.qw.connect.ConnectSDK;
import com.qw.logreport.LogReportUtils;
import com.qw.sdk.LoginControl;
import com.qw.sdk.activity.CommonWebActivity;
import com.qw.sdk.log.Log;
import com.qw.sdk.model.GetUuidAccount;
import com.qw.sdk.model.LoginInfo;
import com.qw.sdk.model.LoginReturn;
import com.qw.sdk.net.http.CallBackAdapter;
import com.qw.sdk.net.service.BaseService;
import com.qw.sdk.net.status.BaseInfo;
import com.qw.sdk.utils.CommonUtils;
import com.qw.sdk.utils.Constants;
import com.qw.sdk.utils.HttpUtils;
import com.qw.sdk.utils.LoginInfoUtils;
import com.qw.sdk.utils.RUtils;
import com.qw.sdk.utils.SPUtils;
import com.qw.sdk.utils.ToastUtils;

import java.util.Collections;
import java.util.List;

/**
 * Acts as the click listener for the login button and the three icons; onClick tells them apart by
 * reference equality.
 */
public class LoginByAccountView extends FrameLayout implements View.OnClickListener {

	private EditText mET_Account;
	private EditText mET_PassWord;
	private LinearLayout mLayout;
	private ImageView mIV_AccountMore, mIV_DeleteAccount, mIV_DeletePassWord;
	private ListView mListView;

	private Button mLogin;
	private LoginHistoryAdapter mAdapter;
	private List<LoginInfo> mList;
	private PopupWindow pop;
	private View mView;
	private Activity mActivity;
	private String cacheaccount;
	private GetUuidAccount getUuidBean;

	/**
	 * Default agreement page; at click time it is replaced by BaseInfo.argeement_url and then by
	 * the local URL, so a non-empty local URL wins over both.
	 */
	private String qw_tv_accept_agreement_url = BaseService.COMMON_DOMAIN_IMAGE+"/html/xieyi.html";
	private String qw_tv_local_accept_agreement_url = null;
	private CheckBox qw_cb_accept_agreement;
	private TextView qw_tv_accept_agreement;
	private boolean isYybGuide = false; // 是否渠道引导
	private CheckBox qw_cb_login_show_psd;

	public LoginByAccountView(Activity activity, AttributeSet attrs) {
		super(activity, attrs);
		mActivity = activity;
		mView = inflate(mActivity,RUtils.addRInfo("layout", "qw_login_account"), null);
	}

	public LoginByAccountView(Activity activity) {
		super(activity);
		mActivity = activity;
		// With this view as the root, inflate attaches the layout and returns this view, so
		// mView.findViewById finds the inflated children; initView must run before initData
		// because initData writes into the fields it looks up.
		mView = inflate(mActivity,RUtils.addRInfo("layout", "qw_login_account"), this);
		initView();
		initData();
	}

	private void initView() {
		qw_cb_accept_agreement = mView.findViewById(RUtils.addRInfo("id", "qw_cb_accept_agreement"));
		qw_tv_accept_agreement = mView.findViewById(RUtils.addRInfo("id", "qw_tv_accept_agreement"));
		qw_tv_accept_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		qw_tv_accept_agreement.getPaint().setAntiAlias(true);
		qw_tv_accept_agreement.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The order of the two checks sets precedence: the server URL replaces the
				// default, then a non-empty local URL replaces either.
				if(!TextUtils.isEmpty(BaseInfo.argeement_url)){
					qw_tv_accept_agreement_url = BaseInfo.argeement_url;
				}
				if(!TextUtils.isEmpty(qw_tv_local_accept_agreement_url)){
					qw_tv_accept_agreement_url = qw_tv_local_accept_agreement_url;
				}
				getContext().startActivity(new Intent(getContext(),CommonWebActivity.class).putExtra("url", qw_tv_accept_agreement_url));
			}
		});
		mET_Account = mView.findViewById(RUtils.addRInfo("id", "qw_et_account_login_account"));
		mET_PassWord = mView.findViewById(RUtils.addRInfo("id", "qw_et_account_login_password"));
		mLayout = mView.findViewById(RUtils.addRInfo("id", "qw_linearlayout_account"));
		mLogin = mView.findViewById(RUtils.addRInfo("id", "qw_btn_login_account"));
		mIV_DeleteAccount = mView.findViewById(RUtils.addRInfo("id", "qw_login_del_account"));
		mIV_DeletePassWord = mView.findViewById(RUtils.addRInfo("id", "qw_login_del_password"));
		mIV_AccountMore = mView.findViewById(RUtils.addRInfo("id", "qw_account_login_more"));
		qw_cb_login_show_psd = mView.findViewById(RUtils.addRInfo("id", "qw_cb_login_show_psd"));

		mLogin.setOnClickListener(this);
		mIV_DeleteAccount.setOnClickListener(this);
		mIV_DeletePassWord.setOnClickListener(this);
		mIV_AccountMore.setOnClickListener(this);

		// Any focus change closes the history popup; the clear icon appears only while the field
		// is focused and not empty.
		mET_Account.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String account = mET_Account.getText().toString();
				closePopWindow();
				if (hasFocus) {
					if (account != null && !account.equals(""))
						mIV_DeleteAccount.setVisibility(View.VISIBLE);
				} else {
					mIV_DeleteAccount.setVisibility(View.GONE);
				}
			}
		});

		mET_Account.addTextChangedListener(new TextWatcher() {
			String beforeText;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				beforeText = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.i("afterTextChanged s = " + s.toString());
				// Restores the saved "QW_password" value only while the text equals cacheaccount,
				// and clears the password on any other text; with cacheaccount "abc", typing
				// "abcd" empties the password and deleting back to "abc" restores it.
				if (!TextUtils.isEmpty(cacheaccount)) {
					if (!s.toString().equals(cacheaccount)) {
						mIV_DeletePassWord.setVisibility(View.GONE);
						mET_PassWord.setText("");
					} else {
						mET_PassWord.setText(RUtils.getStringKeyForValue(mActivity, "QW_password"));
						mIV_DeletePassWord.setVisibility(View.VISIBLE);
					}
				} else {
					mIV_DeletePassWord.setVisibility(View.GONE);
					mET_PassWord.setText("");
				}

			}
		});

		// Mirrors the account field: closes the popup, and shows the clear icon only when focused
		// with text present.
		mET_PassWord.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String password = mET_PassWord.getText().toString();
				closePopWindow();
				if (hasFocus) {
					if (password != null && !password.equals(""))
						mIV_DeletePassWord.setVisibility(View.VISIBLE);
				} else {
					mIV_DeletePassWord.setVisibility(View.GONE);
				}
			}
		});

		mET_PassWord.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Toggles the clear icon on every edit, so it hides as soon as the last character
				// is removed.
				if (TextUtils.isEmpty(s)) {
					mIV_DeletePassWord.setVisibility(View.GONE);
				} else {
					mIV_DeletePassWord.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		qw_cb_login_show_psd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked shows the password as plain text; unchecked masks it again.
				if (isChecked) {
					mET_PassWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					mET_PassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});

		// Clears both fields once when the stored history is empty or its first entry has no user
		// name and the update flag is set; resetting the flag keeps this from repeating.
		if ((null == LoginInfoUtils.getLoginInfoFormSDCard() || LoginInfoUtils.getLoginInfoFormSDCard().size() == 0
				|| TextUtils.isEmpty(LoginInfoUtils.getLoginInfoFormSDCard().get(0).getU())) && Constants.QW_ISUPDATA_ACCOUNT) {
			mET_Account.setText("");
			mET_PassWord.setText("");
			Constants.QW_ISUPDATA_ACCOUNT = false;

		}

	}

	private void initData() {
		// A missing or false metadata value selects the local-history path when in official mode;
		// guide mode and non-official mode both load accounts from the server.
		isYybGuide = CommonUtils.getBooleanFromMateData(mActivity,"QW_IS_YYB_GUIDE") ;
		getOldVersionAccount();
		if(ConnectSDK.isOfficial()){
			if(isYybGuide){
				initServerAccount();
			}else{
				final LoginInfo ret = initsetAccount();
				if (null != mList && mList.size() != 0) {
					// Filling waits for the first layout pass of the password field, and the
					// listener removes itself so it runs only once; API 16 and above use the newer
					// removal method, older levels use the deprecated name.
					mET_PassWord.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

						@Override
						public void onGlobalLayout() {
							// The prefs and cacheaccount are written before the account text is
							// set, so the account watcher sees a matching account and restores
							// this same password instead of clearing it.
							RUtils.setSharePreferences(mActivity, "QW_account",ret.getU());
							RUtils.setSharePreferences(mActivity, "QW_password", ret.getP());
							
							cacheaccount = ret.getU();
							mET_Account.setText(ret.getU());
							// The password is set after the account because setting the account
							// text triggers the watcher, which could clear or replace the
							// password.
							mET_PassWord.setText(ret.getP());
							if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
								mET_PassWord.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							}else{
								mET_PassWord.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							}
						}});
					
				}
			}
		
		}else{
			initServerAccount();
		}
	}

	/**
	 * Requests the account list from "getuuid" and, when the list is non-empty, fills the form
	 * with the entry picked by getLastLoginInfo.
	 */
	private void initServerAccount() {
		HttpUtils.getInstance().postBASE_URL()
		.addDo("getuuid")
		.build()
		.execute(new CallBackAdapter<GetUuidAccount>(GetUuidAccount.class) {
			@Override
			protected void onNext(GetUuidAccount json) {
				getUuidBean = json;
				// Reverses the server list in place; mList then points to that same reversed list,
				// so the popup shows it in this order.
				if (getUuidBean.getLists() != null) Collections.reverse(getUuidBean.getLists());
				LoginInfo ret = LoginInfoUtils.getLastLoginInfo(QwSdk.getInstance().getApplication(), getUuidBean.getLists());
				mList = json.getLists();
				if (null != mList && mList.size() != 0) {
					// Account first, then password, because the account watcher clears the
					// password whenever cacheaccount is empty or different.
					mET_Account.setText(ret.getU());
					mET_PassWord.setText(ret.getP());
				}
			}
		});
	}

	/**
	 * Reloading mList is the useful side effect; the adapter calls this after changing storage and
	 * ignores the returned entry.
	 */
	private LoginInfo initsetAccount() {
		LoginInfo ret = getHistroyAccount();
		Log.i("ret : " + ret);
		return ret;
	}

	/**
	 * Nulls pop after dismissing, so the next clickLoginMore builds a new PopupWindow sized to the
	 * current layout; a popup that is not showing is left as it is.
	 */
	private void closePopWindow() {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
			pop = null;
		}
	}

	/**
	 * Copies every account stored under the legacy "QW_info" key into LoginInfoUtils storage, then
	 * clears that key so the copy happens only once.
	 */
	private void getOldVersionAccount() {
		String uerAccouts = RUtils.getStringKeyForValue(mActivity, "QW_info");
		Log.i("getOldVersionAccount--"+uerAccouts);
		if(!TextUtils.isEmpty(uerAccouts)){
			List<LoginInfo> uerAccoutsList = RUtils.getLoginInfo(mActivity,uerAccouts);
			if(uerAccoutsList!=null&&uerAccoutsList.size()>0){
				for (int i = 0; i < uerAccoutsList.size(); i++) {
					Log.i(uerAccoutsList.get(i).getU());
					LoginInfoUtils.addLoginInfoToSDCard(mActivity,uerAccoutsList.get(i).getU(), uerAccoutsList.get(i).getP(), true) ;
				}
			}
			RUtils.setSharePreferences(mActivity, "QW_info",null);
		}
		
	}

	private LoginInfo getHistroyAccount() {
		mList = LoginInfoUtils.getLoginInfoFormSDCard();
		// Reverses the list returned from storage in place before choosing the last-used entry,
		// and mList keeps that reversed order.
		Collections.reverse(mList);
		return LoginInfoUtils.getLastLoginInfo(QwSdk.getInstance().getApplication(),mList);
	}

	@Override
	public void onClick(View view) {
		if (view == mLogin) {
			// The agreement check runs before the empty-field check, so an unchecked box is
			// reported first even when the fields are empty.
			if(!qw_cb_accept_agreement.isChecked()){
				ToastUtils.toastShow(getContext(), "请先阅读并同意用户及隐私协议");
				return;
			}
			final String account = mET_Account.getText().toString();
			final String passwd = mET_PassWord.getText().toString();
			if (TextUtils.isEmpty(account) || TextUtils.isEmpty(passwd)) {
				ToastUtils.toastShow(mActivity, "账号或密码不能为空");
				return;
			}
			LogReportUtils.getDefault().onReportInterval("90");
			// a 32-character password is sent as an already hashed one
			int type = 1;
			// A 6-character password such as "abc123" is sent with type "1"; any 32-character
			// string is sent with type "2".
			if(passwd.length() == 32){
				type = 2;
			}
			HttpUtils.getInstance()
					.postBASE_URL()
					.addDo("login")
					.addParams("uname", account)
					.addParams("pwd", passwd)
					.addParams("type",""+type)
					.isShowprogressDia(mActivity, true, "登陆中")
					.build()
					.execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
						@Override
						protected void onNext(LoginReturn json) {
							// Success is judged only by a non-null info object; the session is
							// stored globally, the auto-login and save-password flags are set, and
							// the typed password is passed on to LoginControl.
							if(json.getInfo()!=null){
								BaseInfo.gSessionObj = json;
								SPUtils.put(mActivity, "isautologin", true);
								SPUtils.put(mActivity, "savepsd", true);
								LoginControl.getInstance().startFloatViewService(mActivity,json,passwd, true,"1",true);
							}else{
								ToastUtils.toastShow(mActivity, "登录失败");
							}
						}

						@Override
						protected void onErrorJavaBean(LoginReturn ret) {
							
						}
						@Override
						public void onErrorData(int code, String message, String action, String className) {
							// Runs the base error handling first, then reports the message with
							// the action and class name.
							super.onErrorData(code, message, action, className);
							LogReportUtils.getDefault().onErrReport(1,"login: "+message, action,className);
						}
					});

		} else if (view == mIV_DeleteAccount) {
			mET_Account.setText("");
			mET_PassWord.setText("");
			mIV_DeleteAccount.setVisibility(View.GONE);
		} else if (view == mIV_AccountMore) {
			clickLoginMore();
		} else if (view == mIV_DeletePassWord) {
			mET_PassWord.setText("");
			mIV_DeletePassWord.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing when there is no history; otherwise it builds the popup on first use, hides it
	 * when it is showing, or shows it again when it is built but hidden.
	 */
	protected void clickLoginMore(){
		if(mList==null||mList.size()<1)return;
		if (null == pop) {
			// The adapter and ListView are built once and kept, so later PopupWindow instances
			// reuse the same list view.
			if (null == mAdapter) {
				mAdapter = new LoginHistoryAdapter();
				mListView = new ListView(mActivity);
				mListView.setFooterDividersEnabled(true);
				mListView.setDivider(mActivity.getResources().getDrawable(RUtils.addRInfo("drawable", "qw_divider")));
				mListView.setHeaderDividersEnabled(true);
				// Empty header and footer views give the enabled header and footer dividers
				// something to draw against, so rows are framed top and bottom.
				mListView.addHeaderView(new View(mActivity));
				mListView.addFooterView(new View(mActivity));
				mListView.setAdapter(mAdapter);
			}
			Log.i("pop == null");
			// Sized from the account row; for a 600×80 row the popup is 540 wide and 280 tall, and
			// it is shown 50 pixels to the right of the row's left edge.
			pop = new PopupWindow(mListView, (int) (mLayout.getWidth() * 0.9), (int) (mLayout.getHeight() * 3.5));
			pop.setOutsideTouchable(true);
			// Being focusable with a background set lets touches outside the popup dismiss it.
			pop.setFocusable(true);
			pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			pop.showAsDropDown(mLayout, 50, 0);
			// Every dismissal, from any path, resets the arrow to the dropdown icon; the dropup
			// icon is set each time the popup is shown.
			pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					Log.i("isShow dismiss");
					mIV_AccountMore.setImageResource(RUtils.addRInfo("drawable", "qw_login_dropdown_icon"));
				}
			});
			mIV_AccountMore.setImageResource(RUtils.addRInfo("drawable", "qw_login_dropup_icon"));
		} else {
			if (pop.isShowing()) {
				pop.dismiss();
			} else {
				Log.i("!isShow");
				pop.showAsDropDown(mLayout, 50, 0);
				mIV_AccountMore.setImageResource(RUtils.addRInfo("drawable", "qw_login_dropup_icon"));
			}
		}
	}

	/**
	 * Reads the outer mList on every call, so rebuilding or reversing mList changes the rows after
	 * the next notifyDataSetChanged.
	 */
	class LoginHistoryAdapter extends BaseAdapter {

		private LayoutInflater mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public LoginHistoryAdapter() {
		}

		@Override
		public int getCount() {
			// Closes the open popup when the list becomes empty, for example after the last
			// account is deleted.
			if (mList.size() == 0 && null != pop && pop.isShowing()) {
				pop.dismiss();
			}
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class Holder {
			TextView accountTextView;
			ImageView image;
			ImageView iv_del_account;
			ImageView iv_account;

			/**
			 * Gives each clickable view the row position as its id.
			 */
			void setId(int id) {
				accountTextView.setId(id);
				image.setId(id);
				iv_del_account.setId(id);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Name and password are captured per row so the click listeners below act on this
			// row's entry even after views are recycled.
			final String name = mList.get(position).getU();
			final String password = mList.get(position).getP();
			Holder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(RUtils.addRInfo("layout", "qw_login_history_popup"), null);
				holder = new Holder();
				holder.accountTextView = convertView.findViewById(RUtils.addRInfo("id", "qw_history_account"));
				holder.image = convertView.findViewById(RUtils.addRInfo("id", "qw_account_is_select"));
				holder.iv_del_account = convertView.findViewById(RUtils.addRInfo("id", "qw_iv_del_account"));
				holder.iv_account = convertView.findViewById(RUtils.addRInfo("id", "iv_account"));
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			if (holder != null) {
				convertView.setId(position);
				holder.setId(position);
				Log.i("name : " + name);
				holder.accountTextView.setText(mList.get(position).getU());

				holder.image.setVisibility(View.GONE);

				holder.accountTextView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// cacheaccount is set before the account text changes so the watcher does
						// not clear the password, which is then set from this row.
						cacheaccount = name;
						pop.dismiss();
						mET_Account.setText(name);
						mET_PassWord.setText(password);
						if(ConnectSDK.isOfficial() && !isYybGuide){							
							// In official non-guide mode, deleting and re-adding the entry makes
							// it the most recent one, and initsetAccount reloads mList in the new
							// order.
							LoginInfoUtils.delAccountFormSDCard(name);
							LoginInfoUtils.addLoginInfoToSDCard(getContext(),name, password,true);
							initsetAccount();
						}
						mAdapter.notifyDataSetChanged();
					}
				});

				// The delete icon is shown only in official mode without guide mode.
				if(ConnectSDK.isOfficial() && !isYybGuide){
					holder.iv_del_account.setVisibility(View.VISIBLE);
				}else{
					holder.iv_del_account.setVisibility(View.GONE);
				}

				holder.iv_del_account.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// In official mode the entry is removed from storage and mList is
						// reloaded; the fields are cleared only if they show the deleted account,
						// compared after trimming.
						if(ConnectSDK.isOfficial()){
							LoginInfoUtils.delAccountFormSDCard(name);
							initsetAccount();
						}
						if (name.equals(mET_Account.getText().toString().trim())) {
							mET_Account.setText("");
							mET_PassWord.setText("");
						}
						notifyDataSetChanged();
					}
				});

				if(holder.iv_account!=null && isYybGuide){
					// In guide mode an entry whose getIs_yyb() is 1 gets the yyb icon; all others
					// get the gray user icon.
					if(1 == mList.get(position).getIs_yyb()){
						holder.iv_account.setImageResource(RUtils.addRInfo("drawable", "qw_ic_account_yyb"));
					}else{
						holder.iv_account.setImageResource(RUtils.addRInfo("drawable", "qw_user_gray"));
					}
				}

			}

			return convertView;
		}

	}

}
