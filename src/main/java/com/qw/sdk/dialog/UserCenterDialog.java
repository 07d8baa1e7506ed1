/*
 * Shows the user-center menu as a dialog fragment with account, customer service, gift bag and log
 * out rows, plus a club row when the session enables it. Each tap is handled by list position: it
 * opens a child dialog, sends a logout request or opens a web page. Showing the dialog hides the
 * floating view. Dismissing it brings the view back unless isLogOut was set. While its view
 * exists, the dialog listens on EventBus for red-dot and account events.
 */
package com.qw.sdk.dialog;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.qw.QwSdk;
import com.qw.demo.eventbus.AccountChangeEvent;
import com.qw.demo.eventbus.AccountUpgradeEvent;
import com.qw.demo.eventbus.RedDotEvent;
import com.qw.demo.eventbus.RedDotInFloatViewEvent;
import com.qw.demo.eventbus.RedPointShowEvent;
import com.qw.logreport.LogReportUtils;
import com.qw.sdk.activity.CommonWebActivity;
import com.qw.sdk.adapter.CommonAdapter;
import com.qw.sdk.adapter.ViewHolder;
import com.qw.sdk.dialog.callback.LogOutListern;
import com.qw.sdk.floatView.FloatView;
import com.qw.sdk.log.Log;
import com.qw.sdk.model.LoginReturn;
import com.qw.sdk.model.NoticeBean;
import com.qw.sdk.net.http.CallBackAdapter;
import com.qw.sdk.net.status.BaseInfo;
import com.qw.sdk.utils.HttpUtils;
import com.qw.sdk.utils.RUtils;
import com.qw.sdk.utils.SPUtils;
import com.qw.sdk.widget.TitleView;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

public class UserCenterDialog extends BaseDialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView qw_user_center_account;
    private TitleView qw_user_center_banner_tv;
    private ListView qw_user_center_lv;
    private CommonAdapter<String> adapter;
    /**
     * Set before dismiss() on both logout paths so onDismiss keeps the floating view hidden.
     */
    private boolean isLogOut = false;
    /**
     * Row order matters because onItemClick maps positions 0 to 3 to these entries, and the red
     * dot is drawn only on position 1.
     */
    private String[] datasArrays = {"账号", "客服", "礼包", "注销"};
    private ArrayList<String> datas;
    /**
     * Taken from the isRedPoint argument, passed on to the customer service dialog and cleared by
     * RedDotEvent.
     */
    boolean isRedPoint = false;

    public UserCenterDialog() {
    }

    @Override
    public String getLayoutId() {
        return "qw_dialog_user_center_n";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.getDialog() != null && getDialog().getWindow() != null) {
            // Applies the FragmentDialogAnimation style, looked up by name through RUtils, as the
            // window's enter and exit animation.
            this.getDialog().getWindow().getAttributes().windowAnimations = RUtils.addRInfo(mContext, "style", "FragmentDialogAnimation");
        }
    }

    @Override
    public void initView(View rootView) {
        // Unregistered in onDestroyView, so the event handlers below only run while the view
        // exists.
        EventBus.getDefault().register(this);
        qw_user_center_account = rootView.findViewById(RUtils.addRInfo("id", "qw_user_center_account"));
        if (QwSdk.getInstance().getUser() != null)
            qw_user_center_account.setText("账号: " + QwSdk.getInstance().getUser().getUsername());
        // The array is copied into an ArrayList because Arrays.asList gives a fixed-size list and
        // the club row may be appended.
        datas = new ArrayList<String>(Arrays.asList(datasArrays));
        // The club row becomes position 4 only when isClub is 1 and the club string is non-empty;
        // onItemClick loads that string as a URL.
        if (BaseInfo.gSessionObj.getInfo().getIsClub() == 1 && !TextUtils.isEmpty(BaseInfo.gSessionObj.getInfo().getClubStr()))
            datas.add("圈子");
        qw_user_center_lv = rootView.findViewById(RUtils.addRInfo("id", "qw_user_center_lv"));
        Bundle arguments = getArguments();
        if (arguments != null)
            isRedPoint = arguments.getBoolean("isRedPoint");
        adapter = new CommonAdapter<String>(mContext, RUtils.addRInfo("layout", "qw_item_account")) {
            @Override
            public void convert(ViewHolder helper, String item, int position, View convertView) {
                helper.setText(RUtils.addRInfo("id", "qw_account_tv"), item);
                // Only row 1 has its dot toggled, and rows are bound again on
                // notifyDataSetChanged, so clearing isRedPoint hides the dot.
                if (position == 1) {
                    if (isRedPoint) {
                        helper.setVisible(RUtils.addRInfo("id", "qw_account_reddot_iv"), true);
                    } else {
                        helper.setVisible(RUtils.addRInfo("id", "qw_account_reddot_iv"), false);
                    }
                }

            }
        };
        adapter.setDatas(datas);
        qw_user_center_lv.setAdapter(adapter);
        qw_user_center_lv.setDivider(new ColorDrawable(0xffdddddd));
        qw_user_center_lv.setDividerHeight(1);
        qw_user_center_lv.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each branch first reports a fixed interval code through LogReportUtils and then acts on
        // the row.
        if (position == 0) {
            LogReportUtils.getDefault().onReportInterval("190");
            final AccountDialog dialog = new AccountDialog();
            // If the account dialog reports a logout, this dialog also closes, and with isLogOut
            // set the floating view stays hidden.
            dialog.setLogOutListern(new LogOutListern() {
                @Override
                public void logOut() {
                    isLogOut = true;
                    UserCenterDialog.this.dismiss();
                }
            });
            dialog.show(getFragmentManager(), "accountDialog");
        } else if (position == 1) {
            LogReportUtils.getDefault().onReportInterval("530");
            ContactCustomerServicesDialog dialog = new ContactCustomerServicesDialog();
            // The arguments stay null unless the dot is showing, so the customer service dialog
            // only receives the flag when it is true.
            Bundle bundle = null;
            if (isRedPoint) {
                bundle = new Bundle();
                bundle.putBoolean("isRedPoint", true);
            }
            dialog.setArguments(bundle);
            dialog.show(mContext.getFragmentManager(), "contactCustomerServicesDialog");
        } else if (position == 2) {
            LogReportUtils.getDefault().onReportInterval("400");
            GiftBagDialog giftBagDialog = new GiftBagDialog();
            giftBagDialog.show(getFragmentManager(), "giftBagDialog");
        } else if (position == 3) {
            LogReportUtils.getDefault().onReportInterval("370");
            // Sends the unlogin action behind a progress dialog. On success it reports code 8 to
            // the SDK result callback and closes with isLogOut set. Nothing here changes state on
            // failure.
            HttpUtils.getInstance().postBASE_URL().addDo("unlogin")
                    .isShowprogressDia(mContext, true, "正在注销").build()
                    .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                        @Override
                        protected void onNext(LoginReturn data) {
                            QwSdk.getInstance().onResult(8, "logout success");
                            //注销后需要把登录状态改变，不然重新进去会自动登录
                            SPUtils.put(UserCenterDialog.this.mContext, "isautologin", false);
                            isLogOut = true;
                            UserCenterDialog.this.dismiss();
                        }
                    });
        }else if(position==4){
            // This is only reachable when the club row was appended. The session's club string is
            // opened as the page URL.
            String clubStr = BaseInfo.gSessionObj.getInfo().getClubStr();
            getActivity().startActivity(new Intent(getActivity(), CommonWebActivity.class)
                    .putExtra("url", clubStr));

        }
    }


    /**
     * Requests get_gg with type 0 and only logs the unread count; no dialog state changes.
     */
    private void initRedPoint() {
        HttpUtils.getInstance().postBASE_URL().addDo("get_gg").addParams("type", "0").build()
                .execute(new CallBackAdapter<NoticeBean>(NoticeBean.class) {
                    @Override
                    protected void onNext(NoticeBean data) {
                        Log.e("未读消息数量:" + data.getNums());
                    }
                });

    }

    private void startWeb(String title, String url) {
        mContext.startActivity(new Intent(mContext, CommonWebActivity.class).putExtra("url", url));
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // Hides the floating view while the dialog is up; onDismiss restores it.
        FloatView.getInstance().onDismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // After a logout the floating view stays hidden.
        if (!isLogOut)
            FloatView.getInstance().onResume();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With no dot pending on close, posts RedDotInFloatViewEvent(false) so subscribers drop
        // the floating view's dot too.
        if (!isRedPoint) {
            EventBus.getDefault().post(new RedDotInFloatViewEvent(false));
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only a read value of "0" triggers a refetch; NoticeListFragment posts this after a notice is
     * reported read.
     */
    public void onEvent(RedPointShowEvent redPointShowEvent) {
        if (redPointShowEvent.getRead().equals("0")) {
            initRedPoint();
        }
    }

    /**
     * An account upgrade or an account change closes the dialog. This handler runs on the posting
     * thread and the next one runs on the main thread.
     */
    public void onEvent(AccountUpgradeEvent event) {
        dismiss();
    }

    public void onEventMainThread(AccountChangeEvent event) {
        dismiss();
    }

    /**
     * Clears the flag and rebinds the rows so row 1 loses its red dot.
     */
    public void onEventMainThread(RedDotEvent event) {
        isRedPoint = false;
        adapter.notifyDataSetChanged();
    }

}
