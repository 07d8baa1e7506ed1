/*
 * Shows the contact-support dialog. Once the view is bound, it posts a "kf" request, and the
 * KfResult that comes back decides which of four entries (phone, QQ, QQ group, online service)
 * stay on screen. The result is kept in gameCssBean, and onClick reads it to build the dial, view
 * or web intent for the tapped entry. Any tap before a successful response only shows a data-error
 * toast. An entry whose field is empty or "0" is disabled at once, faded out and then removed from
 * layout. The online entry's red dot follows the boolean argument "isRedPoint", and opening that
 * entry clears the dot here and, through an EventBus RedDotEvent, for other subscribers.
 */
package com.qw.sdk.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qw.demo.eventbus.RedDotEvent;
import com.qw.logreport.LogReportUtils;
import com.qw.sdk.activity.CommonWebActivity;
import com.qw.sdk.animation.AbsAnimatorListener;
import com.qw.sdk.log.Log;
import com.qw.sdk.model.KfResult;
import com.qw.sdk.net.http.CallBackAdapter;
import com.qw.sdk.utils.HttpUtils;
import com.qw.sdk.utils.RUtils;
import com.qw.sdk.utils.ToastUtils;
import com.qw.sdk.widget.LoadingDialog;
import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 联系客服的弹框
 */
public class ContactCustomerServicesDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * 主QQ客服
     */
    private TextView qw_tv_add_qq;
    /**
     * 电话客服
     */
    private TextView qw_tv_call_phone;

    /**
     * Null until the kf request succeeds; every click branch checks it and its info before reading
     * a contact field.
     */
    private KfResult gameCssBean;

    private TextView qw_tv_add_qq_group;
    /**
     * 在线客服
     */
    private RelativeLayout qw_rl_contact_online;

    private TextView qw_tvcontact_online;

    private ImageView qw_iv_close_dia;

    /**
     * 在线客服有更新标志
     */
    private ImageView qw_iv_contact_online_reddot;

    /**
     * Binds every view and sets listeners before initData runs, because the response callback
     * writes to these views; the red-dot image only has its visibility changed and gets no
     * listener.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
    public void initView(View view) {
        qw_iv_close_dia = view.findViewById(RUtils.addRInfo("id",
                "qw_iv_close_dia"));
        qw_iv_close_dia.setOnClickListener(this);
        //电话客服
        qw_tv_call_phone = view.findViewById(RUtils.addRInfo("id",
                "qw_tv_call_phone"));
        qw_tv_call_phone.setOnClickListener(this);

        qw_tv_add_qq = view.findViewById(RUtils.addRInfo("id",
                "qw_tv_add_qq"));
        qw_tv_add_qq.setOnClickListener(this);
        //在线客服
        qw_rl_contact_online = view.findViewById(RUtils.addRInfo("id",
                "qw_rl_contact_online"));
        qw_rl_contact_online.setOnClickListener(this);
        //在线客服有更新标志
        qw_iv_contact_online_reddot = view.findViewById(RUtils.addRInfo("id",
                "qw_iv_contact_online_reddot"));

        qw_tv_add_qq_group = view.findViewById(RUtils.addRInfo("id",
                "qw_tv_add_qq_group"));
        qw_tv_add_qq_group.setOnClickListener(this);

        // Passes the inflated view and code "540" to the base-class report hook before the data
        // request is sent.
        onInflateFinishReport(view, "540");
        initData();
    }

    /**
     * Posts do=kf with a progress dialog; both callbacks close that dialog themselves, and only a
     * successful response reaches initGetGameCss.
     */
    private void initData() {
        HttpUtils
                .getInstance()
                .postBASE_URL()
                .addDo("kf")
                .isShowprogressDia(mContext, true, "正在请求数据")
                .build()
                .execute(new CallBackAdapter<KfResult>(KfResult.class) {
                    // On failure only the loading dialog is closed, so the entries keep their
                    // layout state and gameCssBean stays null.
                    @Override
                    protected void onErrorAfterToast(int errNo, String msg,
                                                     String msgDetail) {
                        LoadingDialog.cancelDialogForLoading();
                    }

                    @Override
                    protected void onNext(KfResult gameCssBean) {
                        LoadingDialog.cancelDialogForLoading();
                        initGetGameCss(gameCssBean);
                        // Runs after the visibility pass, so the QQ entry gets this label even
                        // while it is being faded out.
                        qw_tv_add_qq.setText("添加客服QQ");
                    }
                });


    }

    /**
     * Applies one rule to each entry in turn: a field that is empty or exactly "0" hides it, and
     * anything else makes it visible. For example, a Kft of "0" disables the phone entry at once
     * so it ignores taps, fades its alpha from 1 to 0 over 300 ms and sets it GONE when the fade
     * ends.
     */
    private void initGetGameCss(KfResult gameCssBean) {
        // Stored before any view change, so the click handlers use the same result that drove
        // visibility.
        this.gameCssBean = gameCssBean;
        // The QQ group entry is shown or hidden by Pyq_url, the same field initQqGroup opens.
        if (!TextUtils.isEmpty(gameCssBean.getInfo().getPyq_url()) && !gameCssBean.getInfo().getPyq_url().equals("0")) {
            qw_tv_add_qq_group.setVisibility(View.VISIBLE);
        } else {
            qw_tv_add_qq_group.setEnabled(false);
            ObjectAnimator animator = ObjectAnimator.ofFloat(qw_tv_add_qq_group, "alpha", 1.0f, 0.0f).setDuration
                    (300);
            animator.addListener(new AbsAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    qw_tv_add_qq_group.setVisibility(View.GONE);
                    // The listener removes itself once it has run, so the animator keeps no
                    // reference to it afterwards.
                    animator.removeListener(this);
                }
            });
            animator.start();
        }

        // Visibility of the QQ entry follows Kfq, while a tap on it opens Kfq_url; the two fields
        // are checked separately.
        if (!TextUtils.isEmpty(gameCssBean.getInfo().getKfq()) && !gameCssBean.getInfo().getKfq().equals("0")) {
            qw_tv_add_qq.setVisibility(View.VISIBLE);

        } else {
            qw_tv_add_qq.setEnabled(false);
            ObjectAnimator.ofFloat(qw_tv_add_qq, "alpha", 1.0f, 0.0f).setDuration
                    (300).start();
            ObjectAnimator animator = ObjectAnimator.ofFloat(qw_tv_add_qq, "alpha", 1.0f, 0.0f).setDuration
                    (300);
            animator.addListener(new AbsAnimatorListener(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    qw_tv_add_qq.setVisibility(View.GONE);
                    animator.removeListener(this);
                }
            });

            animator.start();
        }

        if (!TextUtils.isEmpty(gameCssBean.getInfo().getKft()) && !gameCssBean.getInfo().getKft().equals("0")) {
            qw_tv_call_phone.setVisibility(View.VISIBLE);
        } else {
            qw_tv_call_phone.setEnabled(false);
            ObjectAnimator animator = ObjectAnimator.ofFloat(qw_tv_call_phone, "alpha", 1.0f, 0.0f).setDuration(300);
            animator.addListener(new AbsAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    qw_tv_call_phone.setVisibility(View.GONE);
                    animator.removeListener(this);
                }
            });
            animator.start();
        }



        if (TextUtils.isEmpty(gameCssBean.getInfo().getContactURL()) || gameCssBean.getInfo().getContactURL().equals("0")) {
            qw_rl_contact_online.setEnabled(false);
            ObjectAnimator animator = ObjectAnimator.ofFloat(qw_rl_contact_online, "alpha", 1.0f, 0.0f).setDuration(300);
            animator.addListener(new AbsAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    qw_rl_contact_online.setVisibility(View.GONE);
                    animator.removeListener(this);
                }
            });
            animator.start();
            //是否在线客服有更新
            Bundle arguments = getArguments();
            // With no arguments the method stops here, and the red dot keeps whatever visibility
            // the layout gave it.
            if (arguments == null) {
                return;
            }
            // A missing "isRedPoint" reads as false, so the dot is hidden unless the caller set it
            // to true.
            if (!arguments.getBoolean("isRedPoint")) {
                qw_iv_contact_online_reddot.setVisibility(View.GONE);
            }
        } else {
            qw_rl_contact_online.setVisibility(View.VISIBLE);
            //是否在线客服有更新
            Bundle arguments = getArguments();
            if (arguments == null) {
                return;
            }
            // The dot is only made visible when isRedPoint is true; false leaves the layout's
            // default.
            if (arguments.getBoolean("isRedPoint")) {
                qw_iv_contact_online_reddot.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each entry sends its own report code (550, 570, 610 or 590) before any check, so the tap is
     * counted even when data is missing or the launch fails.
     */
    @Override
    public void onClick(View v) {
        if (v == qw_tv_call_phone) {
            LogReportUtils.getDefault().onReportInterval("550");
            try {
                if (gameCssBean != null && gameCssBean.getInfo() != null &&
                        !TextUtils.isEmpty(gameCssBean.getInfo().getKft())) {
                    // ACTION_DIAL only fills the dialer with "tel:" plus Kft and places no call
                    // itself.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + gameCssBean.getInfo().getKft
                            ()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // If no activity handles the intent, startActivity throws, and the catch shows
                    // the no-phone toast and skips the 560 report.
                    startActivity(intent);
                    PackageManager pm = getActivity().getPackageManager();
                    // Code 560 is reported only when at least one activity matches the intent,
                    // checked after it has already been started.
                    List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_ALL);
                    if (list != null && list.size() > 0) {
                        LogReportUtils.getDefault().onReportInterval("560");
                    }
                } else {
                    ToastUtils.toastShow(mContext, "数据异常");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Intent.ACTION_DIAL:  " + e.getMessage().toString());
                ToastUtils.toastShow(mContext, "该设备暂不支持电话功能");
            }
        } else if (v == qw_tv_add_qq) {
            LogReportUtils.getDefault().onReportInterval("570");
            try {
                if (gameCssBean != null && gameCssBean.getInfo() != null
                        && !TextUtils.isEmpty(gameCssBean.getInfo().getKfq_url())) {
                    // Opens Kfq_url with ACTION_VIEW; a URL that no installed app handles throws
                    // and lands in the catch below.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                          gameCssBean.getInfo().getKfq_url()));
                    startActivity(intent);
                    PackageManager pm = getActivity().getPackageManager();
                    List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_ALL);
                    if (list != null && list.size() > 0) {
                        LogReportUtils.getDefault().onReportInterval("580");
                    }
                } else {
                    ToastUtils.toastShow(mContext, "数据异常");
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.toastShow(mContext, "未安装手Q或安装的版本不支持");
            }
        } else if (v == qw_rl_contact_online) {
            LogReportUtils.getDefault().onReportInterval("610");
            if (gameCssBean != null && gameCssBean.getInfo() != null &&
                    !TextUtils.isEmpty(gameCssBean.getInfo().getContactURL())) {
                //打开在线客服可把标志置为false
                qw_iv_contact_online_reddot.setVisibility(View.GONE);
                // Hides the dot locally and posts RedDotEvent(false) so other EventBus subscribers
                // can drop their own marker before the web page opens.
                EventBus.getDefault().post(new RedDotEvent(false));
                // The web activity gets the contact URL as "url" and "620" as "action".
                mContext.startActivity(new Intent(mContext, CommonWebActivity.class).
                        putExtra("url", gameCssBean.getInfo().getContactURL()).
                        putExtra("action", "620"));
            } else {
                ToastUtils.toastShow(mContext, "数据异常");
            }
        } else if (v == qw_tv_add_qq_group) {
            LogReportUtils.getDefault().onReportInterval("590");
            initQqGroup();
        } else if (v == qw_iv_close_dia) {
            dismiss();
        }
    }

    /**
     * Builds an intent with only Pyq_url as its data and no action; a launch that throws shows the
     * QQ-not-installed toast.
     */
    private void initQqGroup() {
        if (gameCssBean != null && gameCssBean.getInfo() != null) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(gameCssBean.getInfo().getPyq_url()));
            try {
                startActivity(intent);
            } catch (Exception e) {
                ToastUtils.toastShow(mContext, "未安装手Q或安装的版本不支持");
            }
        } else {
            ToastUtils.toastShow(mContext, "数据异常");
        }
    }

    @Override
    public String getLayoutId() {
        return "qw_dialog_contact_customer";
    }
}
