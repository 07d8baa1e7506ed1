/*
 * Shows a payment dialog for the order that ConnectSDK holds, lets the user pick one of two
 * channels, and reports the outcome through QwSdk.onResult. A click stores the channel in the
 * static BaseInfo.PayType. getPayType then asks the server which op code to use, falling back to a
 * web op on error. toPay fetches parameters for that op and hands off to a web activity, a plugin
 * SDK, PayControl, a mini-program manager, or a QR code drawn inside the dialog. Payment outcomes
 * come back through onActivityResult, an EventBus PayResultEvent or a CountDownTimer poll, and
 * getOrderResult queries the order to settle success or failure.
 */
package com.qw.sdk.dialog;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.commom.paywftlibrary.WftPayManager;
import com.commom.paywftlibrary.bean.RequestParm;
import com.qw.PayParams;
import com.qw.QwSdk;
import com.qw.connect.ConnectSDK;
import com.qw.demo.eventbus.PayResultEvent;
import com.qw.logreport.LogReportUtils;
import com.qw.sdk.PayControl;
import com.qw.sdk.activity.WebReActivity;
import com.qw.sdk.log.Log;
import com.qw.sdk.model.PayDoPlatform;
import com.qw.sdk.model.PayOrderResult;
import com.qw.sdk.model.PayParamsResult;
import com.qw.sdk.model.PmdResult;
import com.qw.sdk.model.WebPayPayquery;
import com.qw.sdk.net.http.CallBackAdapter;
import com.qw.sdk.net.http.PostFormBuilder;
import com.qw.sdk.net.image.ImageLoader;
import com.qw.sdk.net.service.BaseService;
import com.qw.sdk.net.status.BaseInfo;
import com.qw.sdk.utils.CommonUtils;
import com.qw.sdk.utils.Constants;
import com.qw.sdk.utils.HttpUtils;
import com.qw.sdk.utils.IsFastClickUtils;
import com.qw.sdk.utils.RUtils;
import com.qw.sdk.utils.ToastUtils;
import com.qw.sdk.widget.LoadingDialog;
import com.swiftfintech.pay.MainApplication;
import com.swiftfintech.pay.activity.PayPlugin;
import com.swiftfintech.pay.bean.RequestMsg;
import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog fragment meant to be created through payDiaShow, so that its arguments carry the discount
 * bean under PAYORDERRESULT, which initView reads.
 */
public class PayDialog extends BaseDialogFragment implements View.OnClickListener {

    private ImageView qw_iv_close_dia, qw_iv_saoma, qw_iv_pay_notify;
    private LinearLayout qw_ll_roleinfo, qw_ll_price, qw_ll_wxpay, qw_ll_zfbpay, qw_ll_saoma, qw_ll_notify, qw_ll_pay_select, qw_ll_pay_select_content;
    private TextView qw_tv_service_name, qw_tv_game_name, qw_tv_price, qw_tv_game_hint, qw_tv_price_discount, qw_tv_notify_paomadeng, qw_tv_saoma;

    /**
     * Channel tags stored in BaseInfo.PayType; the same value is sent as paymentChannel when the
     * order is queried.
     */
    private final String PayChannel_ZFB = "ZFB";
    private final String PayChannel_WX = "WX";

    /**
     * Op codes compared with the op string that toPay receives; the two web ops also serve as the
     * fallback when the channel switch request fails.
     */
    private final String PayType_WX_XZZF = "iPayNowWxApp";
    private final String PayType_WX_WFT = "wftWxApp";
    private final String PayType_WX_ZFT = "ZftWxApp";
    private final String PayType_ZFB_XZZF = "iPayNowAliApp";
    private final String PayType_ZFB_OFFICAL = "AliAppOfficial";
    private final String PayType_WEB_WX = "w_htm";
    private final String PayType_WEB_ZFB = "w_ym";
    private final String PAYTYPE_APP_XCX = "w_xcx";//微信小程序支付

    /**
     * Filled from ConnectSDK in both initData and initView; every request in this class reads its
     * order id, price and server id from here.
     */
    private PayParams mPayParams;
    private PayControl payControl;

    private static final String PAYORDERRESULT = "payorderresult";

    private AnimationDrawable mFrameAnim;
    /**
     * Becomes true only in the timer's onFinish; until then a failed query in QR mode is not
     * treated as final.
     */
    private boolean isPollEnd;
    /**
     * Set to true when the chosen channel's app is not installed; nothing in this class sets it
     * back, so QR mode lasts for the life of the dialog.
     */
    private boolean isSm;//是否扫码支付

    @Override
    public void initView(View view) {
        // Clears the shared callback flag before a new payment flow begins.
        Constants.ISPAYCALLBACK = false;
        // Back cancels the payment with code 33 and closes the dialog; the menu key is swallowed;
        // other keys pass through.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.i("onkeydown");
                    QwSdk.getInstance().onResult(33, "pay cancel");
                    dismiss();
                    return true;
                }
                return keyCode == KeyEvent.KEYCODE_MENU;
            }
        });
        // Needed so onEventMainThread receives PayResultEvent; onDestroyView unregisters.
        EventBus.getDefault().register(this);
        getDialog().setCanceledOnTouchOutside(false);
        initData();
        qw_ll_notify = view.findViewById(RUtils.addRInfo("id", "qw_ll_notify"));
        qw_tv_notify_paomadeng = view.findViewById(RUtils.addRInfo("id", "qw_tv_notify"));
        qw_ll_saoma = view.findViewById(RUtils.addRInfo("id", "qw_ll_saoma"));
        qw_ll_pay_select = view.findViewById(RUtils.addRInfo("id", "qw_ll_pay_select"));
        qw_ll_pay_select_content = view.findViewById(RUtils.addRInfo("id", "qw_ll_pay_select_content"));
        qw_tv_saoma = view.findViewById(RUtils.addRInfo("id", "qw_tv_saoma"));
        qw_iv_pay_notify = view.findViewById(RUtils.addRInfo("id", "qw_iv_pay_notify"));
        qw_iv_saoma = view.findViewById(RUtils.addRInfo("id", "qw_iv_saoma"));

        // The frame animation sits idle until the marquee request succeeds and starts it.
        mFrameAnim = (AnimationDrawable) getResources().getDrawable(RUtils.addRInfo("drawable", "qw_pay_notify_anim"));
        qw_iv_pay_notify.setImageDrawable(mFrameAnim);
        // The marquee is requested only for a user who has both a username and a token.
        if (QwSdk.getInstance().getUser() != null && !TextUtils.isEmpty(QwSdk.getInstance().getUser().getUsername())
                && !TextUtils.isEmpty(QwSdk.getInstance().getUser().getToken())) {
            setNotifyPaomadeng();
        }
        qw_iv_close_dia = view.findViewById(RUtils.addRInfo("id", "qw_iv_close_dia"));
        qw_iv_close_dia.setOnClickListener(this);
        qw_ll_roleinfo = view.findViewById(RUtils.addRInfo("id", "qw_ll_roleinfo"));
        qw_ll_price = view.findViewById(RUtils.addRInfo("id", "qw_ll_price"));
        qw_tv_service_name = view.findViewById(RUtils.addRInfo("id", "qw_tv_service_name"));
        qw_tv_service_name.setOnClickListener(this);
        qw_tv_game_name = view.findViewById(RUtils.addRInfo("id", "qw_tv_game_name"));
        qw_tv_price = view.findViewById(RUtils.addRInfo("id", "qw_tv_price"));
        qw_tv_game_hint = view.findViewById(RUtils.addRInfo("id", "qw_tv_game_hint"));
        qw_tv_price_discount = view.findViewById(RUtils.addRInfo("id", "qw_tv_price_discount"));

        qw_ll_wxpay = view.findViewById(RUtils.addRInfo("id", "qw_ll_wxpay"));
        qw_ll_wxpay.setOnClickListener(this);
        qw_ll_zfbpay = view.findViewById(RUtils.addRInfo("id", "qw_ll_zfbpay"));
        qw_ll_zfbpay.setOnClickListener(this);
        mPayParams = ConnectSDK.getInstance().getPayParams();
        qw_tv_price.setText("金额：" + mPayParams.getPrice() + "元");
        qw_tv_service_name.setText("【" + mPayParams.getServerName() + "】- ");
        qw_tv_game_hint.setText(mPayParams.getProductDesc());
        qw_tv_game_name.setText(mPayParams.getRoleName());
        // The order report is sent only in the official build, and only when the QW_JRTT_APPIID
        // meta-data is nonzero.
        if (ConnectSDK.isOfficial()) {
            if (CommonUtils.getIntFromMateData(getActivity(), "QW_JRTT_APPIID") != 0) {
                LogReportUtils.getDefault().getOrderReport(mPayParams);
            }
        }

        if (qw_tv_price_discount != null) {
            // Only a bean with has_discount == 1 shows the label and swaps the price text for the
            // discounted amount; a null or zero bean hides the label and keeps the full price.
            PayOrderResult.DiscountBean bean = (PayOrderResult.DiscountBean) getArguments().get(PAYORDERRESULT);
            if (bean != null && bean.getHas_discount() == 1) {
                qw_tv_price_discount.setVisibility(View.VISIBLE);
                qw_tv_price_discount.setText(bean.getDiscount_label());
                qw_tv_price.setText(bean.getAfter_discount_money());
            } else {
                qw_tv_price_discount.setVisibility(View.GONE);
            }
        }
        // Reports event "12" with the order id once the view is ready.
        onInflateFinishReport(view,true,addAdditional_parameters(mPayParams.getOrderID()),"12");
        // Created here because the official ZFB op in toPay depends on it.
        payControl = new PayControl(getActivity());

    }

    /**
     * Packs the discount bean and the platform string into arguments and adds the fragment under
     * the tag payDialog. commitAllowingStateLoss lets it show even after the activity has saved
     * state, but the commit runs later, so the returned dialog's views are not ready yet.
     */
    public static final PayDialog payDiaShow(Activity activity, String platform, PayOrderResult.DiscountBean disCount) {
        FragmentTransaction transac;

        PayDialog dialog = new PayDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PAYORDERRESULT, disCount);
        bundle.putString("PLATFORM", platform);
        dialog.setArguments(bundle);
        if (!dialog.isAdded() && !dialog.isVisible() && !dialog.isRemoving()) {
            transac = activity.getFragmentManager().beginTransaction();
            transac.add(dialog, "payDialog").commitAllowingStateLoss();
        } else {
            transac = activity.getFragmentManager().beginTransaction();
            transac.show(dialog).commitAllowingStateLoss();
        }
        return dialog;
    }

    private void initData() {
        mPayParams = ConnectSDK.getInstance().getPayParams();
    }

    /**
     * Asks the server for the marquee text. An error hides the whole notify row. Success starts
     * the animation and shows the title; an empty title hides only the text view.
     */
    private void setNotifyPaomadeng() {
        HttpUtils.getInstance().postBASE_URL().addDo("pmd").build().execute(new CallBackAdapter<PmdResult>(PmdResult.class) {
            @Override
            protected void onErrorAfterToast(int code, String msg, String data) {
                qw_ll_notify.setVisibility(View.INVISIBLE);
            }

            @Override
            protected void onNext(PmdResult entity) {
                mFrameAnim.start();
                if (entity.getInfo() != null && !TextUtils.isEmpty(entity.getInfo().getTitle())) {
                    qw_ll_notify.setVisibility(View.VISIBLE);
                    qw_tv_notify_paomadeng.setText(entity.getInfo().getTitle());
                } else {
                    qw_tv_notify_paomadeng.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Set on every click, including close, where dismiss clears it again right away.
        Constants.TWPAYDIALOGSHOWING = true;
        if (v == qw_iv_close_dia) {
            dismiss();
            QwSdk.getInstance().onResult(33, "支付取消");
            return;
        }
        // Only the two channels start a payment.
        if (v != qw_ll_wxpay && v != qw_ll_zfbpay) {
            return;
        }

        if (v == qw_ll_wxpay) {
            BaseInfo.PayType = PayChannel_WX;
        }

        if (v == qw_ll_zfbpay) {
            BaseInfo.PayType = PayChannel_ZFB;
        }

        // Reports event "13" before the channel switch request.
        LogReportUtils.getDefault().onReportRightNow("13",addAdditional_parameters(mPayParams.getOrderID()));
        getPayType();
    }

    public JSONObject addAdditional_parameters(String order_id){
        // The order id goes in as a string, exactly as the game gave it. A failure returns null
        // instead of throwing.
        JSONObject parameters = null;
        try {
            parameters = new JSONObject().put("order_id", order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parameters;
    }

    /**
     * Resolves which op code to pay with. The choice depends on the selected channel and on
     * whether that channel's app is installed.
     */
    private void getPayType() {
        // A second tap within 300 ms is ignored, so a double tap does not send two switch
        // requests.
        if (IsFastClickUtils.isFastClick(300)) {
            Log.e("多次点击，返回...................");
            return;
        }
        // Only the selected channel's install check runs; the other flag stays false and is never
        // read.
        boolean isZFBInstalled = false;
        boolean isWXInstalled = false;
        if (PayChannel_ZFB.equals(BaseInfo.PayType)) {
            isZFBInstalled = CommonUtils.isAppInstalled(getActivity(), "com.eg.android.AlipayGphone");
        }
        if (PayChannel_WX.equals(BaseInfo.PayType)) {
            isWXInstalled = CommonUtils.isAppInstalled(getActivity(), "com.tencent.mm");
        }

        // Picks the server switch with the do value: wx_switch for WX, ali_switch for everything
        // else.
        PostFormBuilder postFormBuilder = HttpUtils.getInstance().postPayChange_URL();
        if(PayChannel_WX.equals(BaseInfo.PayType)){
            postFormBuilder = postFormBuilder.addDo("wx_switch");
        }else{
            postFormBuilder = postFormBuilder.addDo("ali_switch");
        }
        final boolean finalIsZFBInstalled = isZFBInstalled;
        final boolean finalIsWXInstalled = isWXInstalled;
        // Requires a logged-in user, because the username is read directly and sent as urN.
        postFormBuilder.addParams("urN", QwSdk.getInstance().getUser().getUsername()).isShowprogressDia(mContext, true, "正在拉起支付").build().execute(new CallBackAdapter<PayDoPlatform>(PayDoPlatform.class) {
            @Override
            protected void onNext(PayDoPlatform data) {
                // If the app is missing, the code switches to QR mode and pays with pay_do_code;
                // otherwise it uses pay_do. For example, WX with no app installed sets isSm, and
                // toPay later draws a QR code whatever op comes back.
                if (BaseInfo.PayType == PayChannel_ZFB) {
                    if (!finalIsZFBInstalled) {
                        isSm = true;
                        toPay(data.getInfo().getPay_do_code());
                    } else {
                        toPay(data.getInfo().getPay_do());
                    }
                } else if (BaseInfo.PayType == PayChannel_WX) {
                    if (!finalIsWXInstalled) {
                        isSm = true;
                        toPay(data.getInfo().getPay_do_code());
                    } else {
                        toPay(data.getInfo().getPay_do());
                    }
                }
            }

            @Override
            protected void onErrorAfterToast(int code, String msg, String data) {
                // When the switch fails, the web op for the channel is used instead: w_htm for WX,
                // w_ym otherwise.
                toPay(PayChannel_WX.equals(BaseInfo.PayType) ? PayType_WEB_WX : PayType_WEB_ZFB);
            }
        });
    }

    private void toPay(final String op) {
        // The price is cast to int before it is turned into a string, so a price of 6.99 is sent
        // as "6".
        final String price = (int) mPayParams.getPrice() + "";
        Log.e("QwSdk PAY : " + op);
        // Sends the op, the amount, the user id, the order id, the server id and the username; the
        // progress dialog is not cancelable.
        HttpUtils.getInstance().postPay_URL().addParams("op", op).addParams("oiM", price).addParams("uri", QwSdk.getInstance().getUser().getUserID()).addParams("oi", mPayParams.getOrderID()).addParams("server_id", mPayParams.getServerId()).addParams("urN", QwSdk.getInstance().getUser().getUsername()).isShowprogressDia(mContext, false).build().execute(new CallBackAdapter<PayParamsResult>(PayParamsResult.class) {
            @Override
            protected void onNext(PayParamsResult payParams) {
                // The fragment is already detached, so the result is dropped and nothing can be
                // started.
                if (getActivity() == null) {
                    return;
                }
                if (TextUtils.isEmpty(op)) {
                    ToastUtils.toastShow(mContext, "获取支付类型失败，请重试");
                    return;
                }
                // QR mode takes priority over every op branch below.
                if (isSm) {
                    smPay(payParams);
                } else if (op.equals(PayType_WEB_WX) || op.equals(PayType_WEB_ZFB)) {
                    // Web ops open WebReActivity with the pay URL, now and sU; on return,
                    // onActivityResult decides whether to query the order.
                    final Intent intent = new Intent(mContext, WebReActivity.class);
                    intent.putExtra("pay_url", payParams.getInfo().getMll());
                    intent.putExtra("now", payParams.getInfo().getNow() + "");
                    intent.putExtra("sU", payParams.getInfo().getsU());
                    startActivityForResult(intent, 123);
                } else if (op.equals(PayType_WX_WFT)) {
                    // Hands the payment to the plugin's H5 pay, using the int amount, the token id
                    // and the server order number.
                    RequestMsg msg = new RequestMsg();
                    int money = (int) mPayParams.getPrice();
                    msg.setMoney(money);
                    msg.setTokenId(payParams.getInfo().getToken_id());
                    msg.setOutTradeNo(payParams.getInfo().getOi()); //订单号
                    msg.setTradeType(MainApplication.PAY_WX_WAP);
                    // The plugin's result is expected back as a PayResultEvent through EventBus.
                    PayPlugin.unifiedH5Pay(mContext, msg);
                } else if (op.equals(PayType_WX_XZZF) || op.equals(PayType_WX_ZFT) ) {
                    //这两种类型不做处理
                } else if (op.equals(PayType_ZFB_OFFICAL)) {
                    //支付宝支付
                    String order = payParams.getInfo().getMll();
                    Log.e("order : " + order);
                    // The official ZFB op passes the order id and the order string in mll to
                    // PayControl.
                    payControl.alipay(mPayParams.getOrderID(), order);
                } else if (op.equals(PAYTYPE_APP_XCX)) {
                    //微信小程序支付
                    try {
                        // Checks by reflection that the mini-program library is present; a
                        // ClassNotFoundException is only logged, so nothing is launched.
                        Class<?> wftPayClass = Class.forName("com.commom.paywftlibrary.WftPayManager");
                        if ( null != wftPayClass && null != getActivity() ) {
                            RequestParm requestParm = new RequestParm();
                            requestParm.setAppId(payParams.getInfo().getAppletAppId());
                            requestParm.setProgramId(payParams.getInfo().getAppletId());
                            requestParm.setTokenId(payParams.getInfo().getAppletTokenId());
                            new WftPayManager(getActivity()).payXcx(requestParm);
                        } else {
                            Log.i("未注入xcx");
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    //app支付
                    Intent intent = new Intent(mContext, WebReActivity.class);
                    // Every other op is treated as an app payment that opens the pay URL in
                    // WebReActivity.
                    String payUrlBefore = payParams.getInfo().getMll();
                    // Only URLs carrying accsplit_flag get the client app info (platform, app
                    // name, package, scheme) spliced in as meta_option. Without a URL the pay page
                    // stays blank, and leaving it queries the order.
                    if(payUrlBefore != null && payUrlBefore.contains("accsplit_flag")){
                        //的山支付,需要拼接 配置信息
                        JSONArray meta_option = new JSONArray();
                        JSONObject app_info = new JSONObject();
                        try {
                            app_info.put("s","Android");
                            app_info.put("n", CommonUtils.getAppName(getActivity()));//APP名称
                            app_info.put("id", getActivity().getPackageName());//应用包名
                            app_info.put("sc", "examplepay://pay.example");//应用scheme
                            meta_option.put(app_info);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(meta_option.length() > 0 ){
                            // Keeps everything before "meta_option" and from "&sign=" onward, and
                            // puts the encoded JSON array in between. For example,
                            // "a=1&meta_option=x&sign=s" becomes
                            // "a=1&meta_option=%5B...%5D&sign=s".
                            int meta_option_index = payUrlBefore.indexOf("meta_option");
                            int sign_index = payUrlBefore.indexOf("&sign=");
                            String front = payUrlBefore.substring(0, meta_option_index);
                            String behind = payUrlBefore.substring(sign_index);
                            String mid = meta_option.toString();
                            try {
                                mid = URLEncoder.encode(mid, "UTF-8");
                                String mll_new = front+"meta_option="+mid+behind;
                                Log.i("的山支付 test " + mll_new);
                                payParams.getInfo().setMll(mll_new);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                // If encoding fails, the method returns without opening the pay
                                // page.
                                return;
                            }
                        }
                    }

                    intent.putExtra("pay_url", payParams.getInfo().getMll());
                    intent.putExtra("now", payParams.getInfo().getNow() + "");
                    intent.putExtra("sU", payParams.getInfo().getsU());
                    startActivityForResult(intent, 123);
                }

            }

            @Override
            protected void onErrorAfterToast(int code, String msg, String data) {
                // Any failure of the pay parameters request ends the dialog with code 11 and the
                // server message.
                payFailDeal(msg);
            }
        });
    }

    private void smPay(PayParamsResult payParams) {
        // QR mode cannot go on without an mll value, so the dialog stays open for another try.
        if (TextUtils.isEmpty(payParams.getInfo().getMll())) {
            ToastUtils.toastShow(mContext, "网络异常，请重试");
            return;
        }
        // The QR image URL is the service's QR endpoint plus the encoded mll, with a trace id and
        // a request id appended; ImageLoader draws it into qw_iv_saoma.
        String url = BaseService.URL_SM_PAY + URLEncoder.encode(payParams.getInfo().getMll());
        url = BaseService.addTraceId(url);
        url = BaseService.addRequestId(url);
        ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(url, qw_iv_saoma, true);

        // The scan hint text depends on the channel.
        if (BaseInfo.PayType == PayChannel_ZFB) {
            qw_tv_saoma.setText("使用支付宝扫一扫，快速支付");
        } else {
            qw_tv_saoma.setText("使用微信扫一扫，快速支付");
        }

        // Hides the order details and the channel choice so that only the QR panel remains.
        qw_ll_roleinfo.setVisibility(View.GONE);
        qw_ll_price.setVisibility(View.GONE);
        qw_tv_game_hint.setVisibility(View.GONE);
        qw_ll_pay_select.setVisibility(View.GONE);
        qw_ll_pay_select_content.setVisibility(View.GONE);
        qw_ll_saoma.setVisibility(View.VISIBLE);
        // Cleared before polling so that early failed queries do not close the dialog.
        isPollEnd = false;
        startPoll();
    }

    CountDownTimer countDownTimer;

    private void startPoll() {
        // Polls for 120 s, with a tick every 5 s, each tick querying the order quietly. onFinish
        // sets isPollEnd first, so a failure on that last query is final.
        countDownTimer = new CountDownTimer(120000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getOrderResult(false);
            }

            @Override
            public void onFinish() {
                isPollEnd = true;
                getOrderResult(false);
            }
        };
        countDownTimer.start();
    }

    /**
     * Reports failure with code 11 before dismissing, so the game hears the result even though the
     * dialog is gone.
     */
    private void payFailDeal(String msg) {
        QwSdk.getInstance().onResult(11, msg);
        dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any query spinner that would otherwise outlive the fragment.
        LoadingDialog.cancelDialogForLoading();
        // The activity can go without dismiss, so QR polling stops here too.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Delivered on the main thread. Pay code 11 triggers an order query with a spinner; any other
     * code is shown as a toast, forwarded unchanged to onResult, and closes the dialog.
     */
    public void onEventMainThread(PayResultEvent event) {
        Log.i("onEventMainThread - PayResultEvent=" + event.getPayCode());
        if (event.getPayCode() == 11) {
            getOrderResult(true);
        } else {
            ToastUtils.toastShow(mContext, event.getMsg());
            QwSdk.getInstance().onResult(event.getPayCode(), event.getMsg());
            dismiss();
        }
    }

    /**
     * Shared by every result path. It optionally shows a spinner, builds the order JSON tagged
     * with the current channel, and runs the query after a 200 ms delay on the main handler.
     */
    private void getOrderResult(boolean loading) {
        if (loading) {
            LoadingDialog.showDialogForLoading(mContext, "支付查询中", true);
        }

        final String orderId = mPayParams.getOrderID();
        Map<String, Object> payMapData = new HashMap<>();
        payMapData.put("paymentChannel", BaseInfo.PayType);
        final String payParamsJson = mPayParams.toJson(payMapData);
        QwSdk.getInstance().getMainThreadHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Cleared before each query, so a later onActivityResult queries again only if the
                // flag is set anew.
                Constants.ISWEBPAY = false;
                HttpUtils.getInstance().postPay_URL().addParams("op", "Payquery").addParams("oi", mPayParams.getOrderID()).addParams("gmi", BaseInfo.gAppId).build().execute(new CallBackAdapter<WebPayPayquery>(WebPayPayquery.class) {
                    @Override
                    protected void onNext(WebPayPayquery payquery) {

                        // Success needs a non-null info whose success field equals "1"; it reports
                        // code 10 and closes the dialog.
                        if (payquery.getInfo() != null && payquery.getInfo().getSuccess().equals("1")) {
                            ToastUtils.toastShow(mContext, "支付成功");
                            QwSdk.getInstance().onResult(10, "支付成功");
                            dismiss();
                        } else {
                            // In QR mode a non-success answer is not final until the timer has
                            // finished. Otherwise it fails the dialog and still hands the order
                            // to checkOrderResult, keyed by orderId.hashCode().
                            if (!isSm || isPollEnd) {
                                payFailDeal("支付失败");
                                ConnectSDK.getInstance().getBeWorker().checkOrderResult(orderId.hashCode(), payParamsJson, 5000);
                            }
                        }
                    }

                    @Override
                    protected void onErrorAfterToast(int code, String msg, String data) {
                        // Outside QR mode, an error fails at once and hands the order to
                        // checkOrderResult. In QR mode it fails only once polling has ended, and
                        // checkOrderResult is not called.
                        if (isPollEnd || !isSm) {
                            payFailDeal(msg);
                        }
                        if (!isSm) {
                            ConnectSDK.getInstance().getBeWorker().checkOrderResult(orderId.hashCode(), payParamsJson, 5000);
                        }
                    }
                });
            }
        }, 200);
    }

    @Override
    public String getLayoutId() {
        return "qw_dialog_pay";
    }

    @Override
    public void dismiss() {
        // Allows state loss so that the async callbacks above can close the dialog even after the
        // activity has saved state.
        super.dismissAllowingStateLoss();
        Constants.TWPAYDIALOGSHOWING = false;
        // Stops QR polling so that no query can fire after the dialog has closed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
        // Clears the flag here as well, for teardown paths that never pass through dismiss.
        Constants.TWPAYDIALOGSHOWING = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult");
        // Any return from WebReActivity arrives here, but the order is queried only while ISWEBPAY
        // is set; getOrderResult then clears it.
        if (Constants.ISWEBPAY) {
            getOrderResult(true);
        }
    }

}
