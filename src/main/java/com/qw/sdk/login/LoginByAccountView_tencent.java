/*
 * Shows the account-and-password login page inside the login dialog and keeps a local history of
 * accounts the user can pick from. On construction, accounts kept under the "QW_info" preference
 * key are moved into the local history store, the history is loaded into mList, and the last-used
 * account fills both fields. The dropdown popup lists mList through LoginHistoryAdapter, whose
 * clicks rewrite the store and reload mList. The login button posts the fields and hands a
 * successful session to LoginControl.
 */
package com.qw.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qw.QwSdk;
import com.qw.logreport.LogReportUtils;
import com.qw.sdk.LoginControl;
import com.qw.sdk.dialog.ForgetPsdDialog;
import com.qw.sdk.dialog.LoginDialog_tencent;
import com.qw.sdk.log.Log;
import com.qw.sdk.model.LoginInfo;
import com.qw.sdk.model.LoginReturn;
import com.qw.sdk.net.http.CallBackAdapter;
import com.qw.sdk.net.status.BaseInfo;
import com.qw.sdk.utils.HttpUtils;
import com.qw.sdk.utils.LoginInfoUtils;
import com.qw.sdk.utils.RUtils;
import com.qw.sdk.utils.SPUtils;
import com.qw.sdk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoginByAccountView_tencent extends FrameLayout implements View.OnClickListener {
    /**
     * Host activity used for inflating, preferences, toasts, the progress dialog and the
     * forget-password fragment.
     */
    private Activity mActivity;

    private View mView;
    private EditText mET_Account;
    private EditText mET_PassWord;
    private ImageView mIV_AccountMore;
    private ImageView mIV_DeleteAccount;
    private ImageView mIV_DeletePassWord;
    private TextView qw_login_forget_password;
    private PopupWindow pop;
    private LoginHistoryAdapter mAdapter;
    private CheckBox qw_cb_remember_psd;
    private CheckBox qw_cb_auto_login;
    private Button mLogin;
    private LinearLayout mLayout;
    private ListView mListView;
    private LoginDialog_tencent mLoginDialog;
    private TextView qw_login_regaccount;
    /**
     * Accounts read from the "QW_info" preference during migration; they are only copied into the
     * history store, never displayed.
     */
    private List<LoginInfo> mLoginInfoList;
    /**
     * History shown in the dropdown, reloaded by initsetAccount after every change to the store;
     * the adapter reads this field on each call, so a reassigned list is picked up by
     * notifyDataSetChanged.
     */
    private List<LoginInfo> mList;

    public LoginByAccountView_tencent(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
        this.mActivity = activity;
        mView = inflate(mActivity, RUtils.addRInfo("layout", "qw_login_account_tencent"), null);
    }

    public LoginByAccountView_tencent(Activity activity, LoginDialog_tencent loginDialog) {
        super(activity);
        mLoginDialog = loginDialog;
        this.mActivity = activity;
        // Inflates with this view as root, so the layout is attached and mView is the view whose
        // children initView looks up.
        mView = inflate(mActivity, RUtils.addRInfo("layout", "qw_login_account_tencent"), this);
        initView();

    }

    /**
     * Migration runs before the history is loaded so migrated accounts already appear in it. Views
     * are found before listeners are set because every listener call needs non-null views.
     */
    private void initView() {
        // 获取本地缓存的账号 (旧版本的账号)
        getOldVersionAccount();

        initFindId();

        initListern();

        LoginInfo ret = initsetAccount();

        if (mList == null || mList.size() == 0) {

        }else {
            // Fills the fields only when the history is non-empty.
            mET_Account.setText(ret.getU());
            mET_PassWord.setText(ret.getP());
        }
    }

    private void initFindId() {

        mET_Account = mView.findViewById(RUtils.addRInfo("id", "qw_account_login_account"));
        mET_PassWord = mView.findViewById(RUtils.addRInfo("id", "qw_account_login_password"));
        qw_cb_remember_psd = mView.findViewById(RUtils.addRInfo("id", "qw_cb_remember_pad"));
        qw_cb_auto_login = mView.findViewById(RUtils.addRInfo("id", "qw_cb_auto_login"));
        // Restores the auto-login choice saved by the last successful login; false when nothing is
        // stored yet.
        qw_cb_auto_login.setChecked((Boolean) SPUtils.get(mActivity, "isautologin", false));
        mLayout = mView.findViewById(RUtils.addRInfo("id", "qw_linearlayout_account"));
        mLogin = mView.findViewById(RUtils.addRInfo("id", "qw_btn_login_account"));

        mIV_DeleteAccount = mView.findViewById(RUtils.addRInfo("id", "qw_login_del_account"));
        mIV_DeletePassWord = mView.findViewById(RUtils.addRInfo("id", "qw_login_del_password"));
        mIV_AccountMore = mView.findViewById(RUtils.addRInfo("id", "qw_account_login_more"));
        qw_login_forget_password = mView.findViewById(RUtils.addRInfo("id", "qw_login_forget_password"));
        qw_login_regaccount = mView.findViewById(RUtils.addRInfo("id", "qw_login_regaccount"));

    }


    private void initListern() {
        mLogin.setOnClickListener(this);
        mIV_DeleteAccount.setOnClickListener(this);
        mIV_DeletePassWord.setOnClickListener(this);
        mIV_AccountMore.setOnClickListener(this);
        qw_login_regaccount.setOnClickListener(this);

        //点击弹出遗忘密码界面
        qw_login_forget_password.setOnClickListener(this);
        //当用户名文本框重新获得焦点，就会显示删除按钮
        mET_Account.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Any focus change, gained or lost, closes an open history popup.
                String account = mET_Account.getText().toString();
                //焦点变化时，弹出列表消失
                closePopWindow();
                if (hasFocus) {
                    if (account != null && !account.equals("")) {
                        //用户名文本框重新聚焦，并且用户名内容不为空时，才会显示删除按钮
                        mIV_DeleteAccount.setVisibility(View.VISIBLE);
                    }
                } else {
                    //删除按钮消失
                    mIV_DeleteAccount.setVisibility(View.GONE);
                }
            }
        });
        mET_PassWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String pwd = mET_PassWord.getText().toString();
                closePopWindow();
                if (hasFocus) {
                    if (pwd != null && !pwd.equals("")) {
                        mIV_DeletePassWord.setVisibility(View.VISIBLE);
                    }
                } else {
                    mIV_DeletePassWord.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Reloads mList from the store and returns the last-login entry; callers in the adapter ignore
     * the return value and use it only to refresh mList.
     */
    private LoginInfo initsetAccount() {
        LoginInfo ret = getNativeHistroyAccount();

        Log.i("native ret : " + ret);
        return ret;
    }

    /**
     * Clearing pop makes the next clickLoginMore build a fresh PopupWindow sized to the current
     * layout, while reusing the existing ListView and adapter.
     */
    private void closePopWindow() {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
            pop = null;
        }
    }

    /**
     * Moves accounts from the "QW_info" preference into the history store, then writes null to
     * that key so the move is done once; with an empty value nothing is read or cleared.
     */
    private void getOldVersionAccount() {
        mLoginInfoList = new ArrayList<>();
        String jsonString = RUtils.getStringKeyForValue(mActivity, "QW_info");
        if (!TextUtils.isEmpty(jsonString)) {
            mLoginInfoList = RUtils.getLoginInfo(mActivity, jsonString);

            if (mLoginInfoList != null && mLoginInfoList.size() > 0) {
                for (int i = 0; i < mLoginInfoList.size(); i++) {
                    Log.i(mLoginInfoList.get(i).getU());
                    Log.i("mLoginInfoList.get(i).getP()");
                    LoginInfoUtils.addLoginInfoToSDCard(mActivity, mLoginInfoList.get(i).getU(), mLoginInfoList.get(i).getP(), true);
                }

            }
            RUtils.setSharePreferences(mActivity, "QW_info", null);
        }
    }


    /**
     * 获取本地的历史账号，并返回最后登录的账号
     */
    private LoginInfo getNativeHistroyAccount() {
        // The store's order is reversed for display, so the dropdown shows the stored entries
        // last-to-first.
        mList = LoginInfoUtils.getLoginInfoFormSDCard();
        Collections.reverse(mList);
        return LoginInfoUtils.getLastLoginInfo(QwSdk.getInstance().getApplication(), mList);
    }

    @Override
    public void onClick(View v) {
        if (v == mLogin) {
            // 登录

            String name = mET_Account.getText().toString();
            String psd = mET_PassWord.getText().toString();
            // A password of exactly 32 characters is sent with type 2, any other length with type
            // 1; a 10-character password gives type 1.
            final int type = psd.length() == 32 ? 2 : 1;
            HttpUtils.getInstance().postBASE_URL().addDo("login")
                    .addParams("uname", name)
                    .addParams("pwd", psd)
                    .addParams("type", type + "").isShowprogressDia(mActivity, true, "登陆中...")
                    .build().execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                @Override
                protected void onNext(LoginReturn gSessionObj) {
                    // A reply without info counts as failure and only shows a toast; nothing is
                    // stored.
                    if (gSessionObj.getInfo() != null) {
                        // Session is published globally and both checkbox states are saved only on
                        // success, so a failed login leaves the previous preferences.
                        BaseInfo.gSessionObj = gSessionObj;
                        SPUtils.put(mActivity, "isautologin", qw_cb_auto_login.isChecked());
                        SPUtils.put(mActivity, "savepsd", qw_cb_remember_psd.isChecked());
                        //登陆流程成功
                        LoginControl.getInstance().startFloatViewService(mActivity, gSessionObj, psd, qw_cb_remember_psd.isChecked(), "1", true);
                        LogReportUtils.getDefault().onLoginReport(gSessionObj);
                    } else {
                        //不成功的话显示登录失败
                        ToastUtils.toastShow(mActivity, "登录失败");
                    }
                }
                @Override
                public void onErrorData(int code, String msg, String action, String className) {
                    // Server-side errors are only reported; no message is shown from this
                    // callback.
                    LogReportUtils.getDefault().onErrReport(1, msg, action, className);
                }
            });
        } else if (v == mIV_DeleteAccount) {
            // Clearing the account also clears the password, since it belongs to that account.
            mET_Account.setText("");
            mET_PassWord.setText("");
            mIV_DeleteAccount.setVisibility(View.GONE);
        } else if (v == mIV_AccountMore) {
            clickLoginMore();
        } else if (v == mIV_DeletePassWord) {
            mET_PassWord.setText("");
            mIV_DeletePassWord.setVisibility(View.GONE);
        } else if (v == qw_login_forget_password) {
            ForgetPsdDialog forgetPsdDialog = new ForgetPsdDialog();
            forgetPsdDialog.show(mActivity.getFragmentManager(), "forgetPsdDialog");

        } else if (v == qw_login_regaccount) {
            mLoginDialog.showRegisterQuickView();
        }

    }

    /**
     * Toggles the history dropdown; it does nothing while the history is empty.
     */
    protected void clickLoginMore() {

        if (mList == null || mList.size() < 1) {
            return;
        }
        if (pop == null) {
            if (mAdapter == null) {
                mAdapter = new LoginHistoryAdapter();
                mListView = new ListView(mActivity);
                mListView.setFooterDividersEnabled(true);
                mListView.setHeaderDividersEnabled(true);
                mListView.addHeaderView(new View(mActivity));
                mListView.addFooterView(new View(mActivity));
                mListView.setAdapter(mAdapter);
            }
            // Popup is as wide as the input row and 3.5 rows tall, truncated to int; a 45-pixel
            // row gives 157.5, so 157 pixels.
            pop = new PopupWindow(mListView, mLayout.getWidth(), (int) (mLayout.getHeight() * 3.5));
            pop.setOutsideTouchable(true);
            // Focusable plus a background drawable lets a touch outside dismiss the popup.
            pop.setFocusable(true);
            pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pop.showAsDropDown(mLayout);
            mIV_AccountMore.setImageResource(RUtils.addRInfo("drawable", "qw_login_dropup_icon"));
        } else if (pop.isShowing()) {
            mIV_AccountMore.setImageResource(RUtils.addRInfo("drawable", "qw_login_dropdown_icon"));
            pop.dismiss();
        } else {
            // A popup dismissed by an outside touch is still non-null and is shown again here
            // without changing the arrow icon.
            pop.showAsDropDown(mLayout);
        }
    }


    // 历史账号列表适配器
    class LoginHistoryAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public LoginHistoryAdapter() {
            mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {

            // Closes the popup once the last history entry is deleted, so an empty list is never
            // left on screen.
            if (mList.size() == 0 && pop != null && pop.isShowing()) {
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Name and password are captured per row so the click handlers act on the row's own
            // account even after mList is reloaded.
            final String name = mList.get(position).getU();
            final String password = mList.get(position).getP();
            Holder h = null;
            // Recycled rows reuse the Holder stored in the tag instead of looking the children up
            // again.
            if (convertView == null) {
                convertView = mInflater.inflate(RUtils.addRInfo("layout", "qw_login_history_popup"), null);
                h = new Holder();
                h.accountTextView = convertView.findViewById(RUtils.addRInfo("id", "qw_history_account"));
                h.image = convertView.findViewById(RUtils.addRInfo("id", "qw_account_is_select"));
                h.iv_del_account = convertView.findViewById(RUtils.addRInfo("id", "qw_iv_del_account"));
                convertView.setTag(h);

            } else {
                h = (Holder) convertView.getTag();
            }
            if (h != null) {
                // Row and child ids are set to the position, so every id is the list index of that
                // row.
                convertView.setId(position);
                h.setId(position);
                Log.i("name : " + name);
                h.accountTextView.setText(mList.get(position).getU());
                h.image.setVisibility(View.GONE);
                h.accountTextView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                        mET_Account.setText(name);
                        mET_PassWord.setText(password);
                        // Deleting and then re-adding the chosen account moves it in the store;
                        // the reload and notify then redraw the list in its new order.
                        LoginInfoUtils.delAccountFormSDCard(name);
                        //点击的账号将放到列表首位
                        LoginInfoUtils.addLoginInfoToSDCard(getContext(), name, password, true);
                        //重设一次
                        initsetAccount();
                        mAdapter.notifyDataSetChanged();
                    }
                });
                h.iv_del_account.setVisibility(View.VISIBLE);
                h.iv_del_account.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Removes the account from the store and reloads mList; the fields are
                        // cleared only when they hold the deleted account, compared after trimming
                        // the typed name.
                        LoginInfoUtils.delAccountFormSDCard(name);
                        initsetAccount();
                        if (name.equals(mET_Account.getText().toString().trim())) {
                            mET_Account.setText("");
                            mET_PassWord.setText("");
                        }
                        LoginHistoryAdapter.this.notifyDataSetChanged();
                    }
                });
            }
            return convertView;
        }

        class Holder {
            TextView accountTextView;
            ImageView image;
            ImageView iv_del_account;

            void setId(int id) {
                accountTextView.setId(id);
                image.setId(id);
                iv_del_account.setId(id);

            }
        }
    }
}
