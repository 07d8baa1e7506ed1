/*
 * Popup menu for the right side of the floating button, built from the right-side layout in the
 * constructor. Its entries map differently from MenuLeft: the homepage entry posts an "unlogin"
 * request whose onNext reports code 8 to QwSdk, stores false under isautologin and closes the
 * menu; the gift entry opens ContactCustomerServicesDialog, the custom-service entry
 * AccountDialog, and the package entry GiftBagDialog while hiding the red dot. Each click ends by
 * closing the menu, and a dismiss listener forwards the close to mHandler when one exists. The
 * context must be an Activity for the fragment-manager casts.
 */
package com.qw.sdk.floatView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qw.QwSdk;
import com.qw.sdk.dialog.AccountDialog;
import com.qw.sdk.dialog.ContactCustomerServicesDialog;
import com.qw.sdk.dialog.GiftBagDialog;
import com.qw.sdk.dialog.callback.LogOutListern;
import com.qw.sdk.model.LoginReturn;
import com.qw.sdk.net.http.CallBackAdapter;
import com.qw.sdk.utils.HttpUtils;
import com.qw.sdk.utils.RUtils;
import com.qw.sdk.utils.SPUtils;

public class MenuRight extends PopupWindow implements View.OnClickListener, View.OnTouchListener {

    private Context mContext;
    private View mMeunView;
    private LinearLayout mRGroup;
    private TextView mRbtnHomepage;
    private TextView mRbtnGift;
    private ImageButton mFloatView;
    private TextView mRbtnCustomService;
    private RelativeLayout mRbtnPackage;
    private ImageView mRedPoint;
    /**
     * Target for the message sent when the menu closes.
     */
    private Handler mHandler;

    public MenuRight(Context context , ImageButton imageButton ) {
        mContext = context;
        // imageButton supplies the left edge that onTouch compares against.
        mFloatView=imageButton;
        initMenu();
    }

    public void setRedPoint(boolean isShow){
        if(isShow){
            mRedPoint.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE keeps the dot's space in the layout.
            mRedPoint.setVisibility(View.INVISIBLE);
        }
    }
    private void initMenu() {
        mMeunView = LayoutInflater.from(mContext).inflate(RUtils.addRInfo("layout", "qw_floatview_right_bg"), null, false);
        mRGroup =  mMeunView.findViewById(RUtils.addRInfo("id", "qw_rg_float_radiogroup_right"));
        mRbtnHomepage = mMeunView.findViewById(RUtils.addRInfo("id", "qw_rbtn_float_account_right"));
        mRbtnGift =  mMeunView.findViewById(RUtils.addRInfo("id", "qw_rbtn_float_gift_right"));
        mRbtnCustomService =  mMeunView.findViewById(RUtils.addRInfo("id", "qw_rbtn_float_customservice_right"));
        mRbtnPackage =  mMeunView.findViewById(RUtils.addRInfo("id", "qw_rbtn_float_package_right"));
        mRedPoint =  mMeunView.findViewById(RUtils.addRInfo("id", "qw_iv_red_dot"));
        mRGroup.setOnTouchListener(this);
        setContentView(mMeunView);
        mRbtnHomepage.setOnClickListener(this);
        mRbtnGift.setOnClickListener(this);
        mRbtnCustomService.setOnClickListener(this);
        mRbtnPackage.setOnClickListener(this);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        // A background drawable lets outside touches dismiss the popup on older platform versions;
        // transparency keeps it unseen.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // mHandler is never assigned here, so only notify when one exists
                if (mHandler == null) {
                    return;
                }
                // Each close sends one message with what 10025 and a Boolean false as obj, taken
                // from mHandler's pool so it is already targeted at that handler.
                Message msg = mHandler.obtainMessage();
                msg.what = 10025;
                msg.obj = false;
                mHandler.sendMessage(msg);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if( view == mRbtnHomepage ){

            // The progress dialog is bound to the activity cast from mContext; onNext closes the
            // menu again after the dismiss at the end of onClick.
            HttpUtils.getInstance()
                    .postBASE_URL()
                    .addDo("unlogin")
                    .isShowprogressDia((Activity) mContext, true, "正在注销")
                    .build().execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                @Override
                protected void onNext(LoginReturn lr) {
                    QwSdk.getInstance().onResult(8, "logout success");
                    SPUtils.put(MenuRight.this.mContext, "isautologin", false);
                    MenuRight.this.dismiss();
                }
            });
        }else if( mRbtnGift == view ){
            ContactCustomerServicesDialog dialog = new ContactCustomerServicesDialog();
            dialog.show(((Activity) mContext).getFragmentManager(), "contactCustomerServicesDialog");

        }else if( mRbtnCustomService == view ){
            AccountDialog dialog = new AccountDialog();
            // Logging out from the account dialog also closes this menu.
            dialog.setLogOutListern(new LogOutListern() {
                @Override
                public void logOut() {
                    MenuRight.this.dismiss();
                }
            });
            dialog.show(((Activity) mContext).getFragmentManager(), "accountDialog");
        }else if( mRbtnPackage == view ){
            GiftBagDialog dialog = new GiftBagDialog();
            dialog.show( ((Activity)mContext).getFragmentManager(), "giftBagDialog");
            mRedPoint.setVisibility(View.INVISIBLE);
        }
        // Every click reaches this, so the menu closes and the dismiss listener fires right after
        // an entry is handled.
        dismiss();

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Compares the touch x, relative to the entry group, with the button's left edge, relative
        // to its parent: x 100 against a left edge of 40 closes the menu; returning false lets the
        // event continue.
        if( motionEvent.getX()>mFloatView.getLeft()) {
            dismiss();
        }
        return false;
    }
}
