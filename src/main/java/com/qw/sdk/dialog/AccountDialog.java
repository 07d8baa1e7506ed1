/*
 * Account center dialog. It binds views through ids resolved by name, reports that the dialog has
 * inflated, and asks the server whether the one-key upgrade entry should show. Clicks open the
 * password, phone-binding, authentication or upgrade dialogs, or log out. It is registered with
 * EventBus from initView until onDestroyView: upgrade, account-change and authentication events
 * update or close it. When an ad app id is configured and a user is logged in, it loads
 * internal_imei and sets isEmuBay, which together gate the simulated pay report behind taps on the
 * title image.
 */
package com.qw.sdk.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qw.PayParams;
import com.qw.QwSdk;
import com.qw.connect.ConnectSDK;
import com.qw.demo.eventbus.AccountChangeEvent;
import com.qw.demo.eventbus.AccountUpgradeEvent;
import com.qw.demo.eventbus.AuthenticationEvent;
import com.qw.logreport.LogReportUtils;
import com.qw.sdk.dialog.callback.LogOutListern;
import com.qw.sdk.log.Log;
import com.qw.sdk.model.AccountUpResult;
import com.qw.sdk.model.LoginIntConfig;
import com.qw.sdk.model.LoginReturn;
import com.qw.sdk.net.http.CallBackAdapter;
import com.qw.sdk.net.status.BaseInfo;
import com.qw.sdk.utils.CommonUtils;
import com.qw.sdk.utils.HttpUtils;
import com.qw.sdk.utils.IsFastClickUtils;
import com.qw.sdk.utils.RUtils;
import com.qw.sdk.utils.SPUtils;
import com.qw.sdk.utils.ToastUtils;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/****************************************
 * 功能说明: 个人中心
 *
 */
public class AccountDialog extends BaseDialogFragment implements View.OnClickListener {
    private ImageView qw_iv_close_dia;
    private TextView qw_change_psd;
    private TextView qw_tv_binding_phone;
    private TextView qw_tv_registration;
    private TextView qw_tv_unsubscribe;
    private ImageView qw_tv_top_title;
    private LogOutListern logOutListern;
    private TextView qw_tv_account_upgrade;
    private View line1;
    private View line4;
    /**
     * Set to true as soon as the config request is sent, not when it returns, so emulateReport can
     * run while internal_imei is still empty.
     */
    private boolean isEmuBay;
    /**
     * Filled by addInternalImei from the loginInitConfig response; read only by emulateReport.
     */
    public List<String> internal_imei = new ArrayList<>();

    /**
     * Called after a successful unlogin request; it may stay null, and the call site checks for
     * that.
     */
    public void setLogOutListern(LogOutListern listern) {
        this.logOutListern = listern;
    }


    /**
     * 实现父类的initView
     * 作用： 初始化控件
     * 注意：注意findViewById所需要id加上RUtils.addRInfo（）这个功能
     * 没有加的会外面自己去寻找id是不会找到的，制造bug
     */

    @Override
    public void initView(View view) {
        // Paired with the unregister in onDestroyView; the onEvent methods below only receive
        // events while this dialog is registered.
        EventBus.getDefault().register(this);
        qw_tv_top_title = view.findViewById(RUtils.addRInfo("id", "qw_tv_top_title"));
        qw_tv_top_title.setOnClickListener(this);

        qw_change_psd = view.findViewById(RUtils.addRInfo("id", "qw_change_psd"));
        qw_change_psd.setOnClickListener(this);

        qw_tv_binding_phone = view.findViewById(RUtils.addRInfo("id", "qw_tv_binding_phone"));
        qw_tv_binding_phone.setOnClickListener(this);

        qw_tv_registration = view.findViewById(RUtils.addRInfo("id", "qw_tv_registration"));
        qw_tv_registration.setOnClickListener(this);

        qw_tv_unsubscribe = view.findViewById(RUtils.addRInfo("id", "qw_tv_unsubscribe"));
        qw_tv_unsubscribe.setOnClickListener(this);

        qw_iv_close_dia = view.findViewById(RUtils.addRInfo("id", "qw_iv_close_dia"));
        qw_iv_close_dia.setOnClickListener(this);

        qw_tv_account_upgrade = view.findViewById(RUtils.addRInfo("id", "qw_tv_account_upgrade"));
        qw_tv_account_upgrade.setOnClickListener(this);

        line1 = view.findViewById(RUtils.addRInfo("id", "line1"));
        line4 = view.findViewById(RUtils.addRInfo("id", "line4"));

        //账号中心界面初始化完成时的上报
        onInflateFinishReport(view, "200");


        // A result of 0 means the string resource is absent, so the matching string below stays
        // empty.
        int ks_appId = RUtils.addRInfo(getActivity(), "string", "ks_appid");
        int gism_appId = RUtils.addRInfo(getActivity(), "string", "gism_appid");
        int mobads_appid = RUtils.addRInfo(getActivity(), "string", "mobads_appid");
        String ksappid = "";
        String gism = "";
        String mobads = "";
        if (ks_appId != 0) {
            ksappid = getActivity().getString(ks_appId);
        }
        if (gism_appId != 0) {
            gism = getActivity().getString(gism_appId);
        }
        if (mobads_appid != 0) {
            mobads = getActivity().getString(mobads_appid);
        }

        // True if any one source is set. For example, only mobads_appid having text is enough, as
        // is the meta-data value being non-zero.
        if (CommonUtils.getIntFromMateData(getActivity(), "QW_JRTT_APPIID") != 0 ||
                !TextUtils.isEmpty(ksappid) || !TextUtils.isEmpty(gism) || !TextUtils.isEmpty(mobads)) {
            // With no logged-in user, no config is fetched and isEmuBay stays false, so
            // emulateReport does nothing.
            if (QwSdk.getInstance().getUser()!=null){
                getInitConfig(getActivity(), QwSdk.getInstance().getUser().getUsername());
                isEmuBay = true;
            }
        }

        // Runs on every initView, whatever the result of the ad-id check above.
        getAccountUpgrade();
    }

    /**
     * Queries accountUp with type 1 for the current uid; the returned state decides whether the
     * upgrade entry and its divider line1 are visible.
     */
    private void getAccountUpgrade() {
        HttpUtils.getInstance().postBASE_URL()
                .addDo("accountUp")
                .addParams("uid", QwSdk.getInstance().getUser().getUserID())
                .addParams("type", "1")
                .build()
                .execute(new CallBackAdapter<AccountUpResult>(AccountUpResult.class) {

                    @Override
                    protected void onNext(AccountUpResult result) {
                        // A null info leaves both views as the layout set them.
                        if (result.getInfo() != null) {
                            // Only state 1 shows the entry; any other value hides it together with
                            // line1.
                            if (result.getInfo().getState() == 1) {
                                //显示一键升级
                                qw_tv_account_upgrade.setVisibility(View.VISIBLE);
                                line1.setVisibility(View.VISIBLE);
                            } else {
                                qw_tv_account_upgrade.setVisibility(View.GONE);
                                line1.setVisibility(View.GONE);
                            }
                        }

                    }


                });
    }

    /**
     * Sends the username; the response replaces internal_imei through addInternalImei.
     */
    private void getInitConfig(Activity activity, String account) {
        HttpUtils.getInstance().postBASE_URL()
                .addDo("loginInitConfig")
                .addParams("uname", account)
                .build()
                .execute(new CallBackAdapter<LoginIntConfig>(LoginIntConfig.class) {

                    @Override
                    protected void onNext(LoginIntConfig data) {
                        addInternalImei(data);
                    }
                });
    }

    /**
     * Clears before adding, so repeated responses replace the ids rather than piling up
     * duplicates.
     */
    private void addInternalImei(LoginIntConfig data) {
        if (internal_imei.size() > 0) {
            internal_imei.clear();
        }
        internal_imei.addAll(data.getData().getInternal_imeis());
    }

    /**
     * 实现View.OnClickListener接口
     * 作用： 给控件添加监听事件
     */
    @Override
    public void onClick(View v) {
        // Dispatch is by identity of the clicked view against the fields bound in initView.
        if (qw_change_psd == v) {
            //修改密码按钮上报
            LogReportUtils.getDefault().onReportInterval("260");
            ChangePsdDialog changePsdDialog = new ChangePsdDialog();
            changePsdDialog.show(getFragmentManager(), "changePsdDialog");
        } else if (qw_iv_close_dia == v) {
            dismiss();
        } else if (v == qw_tv_binding_phone) {
            // A bindPhone flag of 1 in the session shows a toast and returns before any report or
            // dialog.
            if (BaseInfo.gSessionObj.getInfo().getBindPhone() == 1){
                ToastUtils.toastShow(mContext, "该账户已绑定手机");
                return;
            }
            LogReportUtils.getDefault().onReportInterval("300");
            BindingPhoneDialog bindingPhoneDialog = new BindingPhoneDialog();
            bindingPhoneDialog.show(getFragmentManager(), "bindingPhoneDialog");

        } else if (v == qw_tv_registration) {
            // An adult flag of 1 means verification is done, so the dialog is not opened.
            if (BaseInfo.gSessionObj.getInfo().getAdult() == 1){
                ToastUtils.toastShow(mContext, "该账户已完成实名验证");
                return;
            }
            LogReportUtils.getDefault().onReportInterval("340");
            AuthenticationDialog authenticationDialog = new AuthenticationDialog();
            authenticationDialog.show(getFragmentManager(), "authenticationDialog");
        } else if (v == qw_tv_unsubscribe) {
            // A progress dialog shows while the request runs. On success: notify QwSdk with code
            // 8, call the listener, store isautologin as false, then close. No failure handling is
            // written here.
            HttpUtils.getInstance().postBASE_URL()
                    .addDo("unlogin")
                    .isShowprogressDia(mContext, true, "正在注销")
                    .build()
                    .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {

                        @Override
                        protected void onNext(LoginReturn data) {
                            QwSdk.getInstance().onResult(8, "logout success");
                            if (logOutListern != null) {
                                logOutListern.logOut();
                            }
                            SPUtils.put(mContext, "isautologin", false);
                            dismiss();
                        }
                    });


        }else if (v.equals(qw_tv_account_upgrade)){
            // Upgrading needs a bound phone. Without one, the hint dialog opens instead, and it
            // leads to BindingPhoneDialog.
            if (BaseInfo.gSessionObj.getInfo().getBindPhone() == 1) {
                //账号中心一键升级上报
                LogReportUtils.getDefault().onReportInterval("210");
                AccountUpgradeDialog accountUpgradeDialog = new AccountUpgradeDialog();
                accountUpgradeDialog.show(getFragmentManager(), "accountUpgradeDialog");
            } else {
                AccountUpgradeHintDialog accountUpgradeHintDialog = new AccountUpgradeHintDialog();
                accountUpgradeHintDialog.show(getFragmentManager(), "accountUpgradeHintDialog");
            }
        } else if (v == qw_tv_top_title) {
            // Taps on the title image are the only trigger of emulateReport.
            emulateReport();
        }
    }

    @Override
    public String getLayoutId() {
        // The layout is given by resource name, like the view ids.
        return "qw_dialog_account";
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //使用完毕注销EventBus
        EventBus.getDefault().unregister(this);
    }

    /**
     * Posted by AccountUpgradeDialog after a successful upgrade, which first sets
     * isHaveAccountUpgrade to USE_HEART, so the entry is normally hidden. The dialog then closes
     * itself and asks the user to log in again with the new credentials.
     */
    public void onEvent(AccountUpgradeEvent event) {
        if (BaseInfo.isHaveAccountUpgrade == ActionParams.AuthenKey.USE_HEART) {
            qw_tv_account_upgrade.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        } else {
            qw_tv_account_upgrade.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
        }
        dismiss();
        LogoutAfterUpdataAccountDialog logoutDialog = new LogoutAfterUpdataAccountDialog();
        logoutDialog.setBackLoginNotifyText("账号升级成功!\n为了账号的安全,请使用新账密重新登录!");
        logoutDialog.show(getFragmentManager(), "logoutAfterUpdataAccountDialog");
    }

    /**
     * Delivered on the main thread by EventBus; any account change just closes the center.
     */
    public void onEventMainThread(AccountChangeEvent event) {
        dismiss();
    }

    /**
     * An fcm flag of 1 hides the registration entry and line4, any other value shows them. Nothing
     * changes when there is no session.
     */
    public void onEvent(AuthenticationEvent event) {
        if (BaseInfo.gSessionObj != null) {
            if (BaseInfo.gSessionObj.getInfo().getFcm() == 1) {
                qw_tv_registration.setVisibility(View.GONE);
                line4.setVisibility(View.GONE);
            } else {
                qw_tv_registration.setVisibility(View.VISIBLE);
                line4.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Needs ConnectSDK.isOfficial(), isEmuBay and IsFastClickUtils.isTenClick() all true. It then
     * searches internal_imei for an entry found inside the device-params JSON or equal to
     * BaseInfo.gOAId. The first match sends one simulated pay report (price 1, quantity 1), shows
     * a toast, resets the click count and stops. For example, an entry "abc" matches when
     * deviceJson contains "abc".
     */
    private void emulateReport() {
        if (ConnectSDK.isOfficial() && isEmuBay) {
            Log.i("emulateReport");
            if (IsFastClickUtils.isTenClick()) {
                Log.i("emulateReport1");
                List<String> internal_imeiList = internal_imei;
                String deviceJson = CommonUtils.getDeviceParams(QwSdk.getInstance().getApplication());
                for (int i = 0; i < internal_imeiList.size(); i++) {
                    // Empty entries are skipped because contains("") would match every device.
                    if (!TextUtils.isEmpty(internal_imeiList.get(i)) && (deviceJson.contains(internal_imeiList.get(i)) || internal_imeiList.get(i).equals(BaseInfo.gOAId))) {
                        Log.i("internal_imeiList.i is " + internal_imeiList.get(i));
                        //模拟上报
                        PayParams payParams = new PayParams();
                        payParams.setProductName("10砖石");
                        // Product id and order id come from two separate currentTimeMillis reads,
                        // so they can differ by a millisecond.
                        payParams.setProductId(String.valueOf(System.currentTimeMillis()));
                        payParams.setBuyNum(1);
                        payParams.setPrice(1);
                        payParams.setOrderID(String.valueOf(System.currentTimeMillis()));
                        LogReportUtils.getDefault().onPayReportEmulate(payParams, BaseInfo.gChannelId, true);
                        ToastUtils.toastLongShow(getActivity(), "模拟付费上报:1");
                        //找到后重置点击计数
                        IsFastClickUtils.resetTenClick();
                        break;
                    }
                }
            }

        }

    }

}
