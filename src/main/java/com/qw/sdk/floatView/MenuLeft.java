/*
 * Popup menu shown beside the floating button, built from the left-side layout in the constructor.
 * Four entries go to onClick: one opens AccountDialog, one ContactCustomerServicesDialog, one
 * GiftBagDialog and clears the red dot, and one posts an "unlogin" request whose onNext reports
 * code 8 to QwSdk and stores false under isautologin; every click then closes the menu. onTouch
 * closes it when a touch on the entry group lies right of the button's left edge. The context must
 * be an Activity, since onClick casts it for the fragment manager.
 */
package com.qw.sdk.floatView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

public class MenuLeft extends PopupWindow implements View.OnClickListener, View.OnTouchListener {
    private Context mContext;
    private View mMeunView;
    private LinearLayout mRGroup;
    private TextView mRbtnHomepage;
    private TextView mRbtnGift;
    private ImageButton mFloatView;
    private TextView mRbtnCustomService;
    private TextView mRbtnMSG;
    private RelativeLayout mRbtnPackage;
    private ImageView mRedPoint;
    /**
     * floatView is kept only for its left edge, which onTouch uses as the dismissal boundary.
     */
    public MenuLeft(Context context , ImageButton floatView) {
        mContext = context;
        mFloatView=floatView;
        initMenu();
    }

    /**
     * Hiding uses INVISIBLE, so the dot keeps its space in the layout.
     */
    public void setRedPoint(boolean isShow){
        if(isShow){
            mRedPoint.setVisibility(View.VISIBLE);
        }else {
            mRedPoint.setVisibility(View.INVISIBLE);
        }
    }

    private void initMenu() {
        mMeunView = LayoutInflater.from(mContext).inflate(RUtils.addRInfo("layout", "qw_floatview_left_bg"), null, false);

        mRGroup =  mMeunView.findViewById(RUtils.addRInfo("id", "qw_rg_float_radiogroup_left"));
        mRbtnHomepage = mMeunView.findViewById(RUtils.addRInfo("id", "qw_rbtn_float_account_left"));
        mRbtnMSG =  mMeunView.findViewById(RUtils.addRInfo("id", "qw_rbtn_float_msg_left"));
        mRbtnGift =  mMeunView.findViewById(RUtils.addRInfo("id", "qw_rbtn_float_gift_left"));
        mRbtnCustomService =  mMeunView.findViewById(RUtils.addRInfo("id", "qw_rbtn_float_customservice_left"));
        mRbtnPackage =  mMeunView.findViewById(RUtils.addRInfo("id", "qw_rbtn_float_package_left"));
        mRedPoint =  mMeunView.findViewById(RUtils.addRInfo("id", "qw_iv_red_dot"));
        mRGroup.setOnTouchListener(this);

        setContentView(mMeunView);
        setFocusable(true);
        setOutsideTouchable(true);
        setFocusable(true);
        // PopupWindow needs a background drawable on older platform versions for outside touches
        // to dismiss it; a transparent one adds nothing visible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mRbtnHomepage.setOnClickListener(this);
        mRbtnGift.setOnClickListener(this);
        mRbtnCustomService.setOnClickListener(this);
        mRbtnPackage.setOnClickListener(this);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    @Override
    public void onClick(View view) {
        if( view == mRbtnHomepage ){
            AccountDialog dialog = new AccountDialog();
            // Logging out from the account dialog also closes this menu.
            dialog.setLogOutListern(new LogOutListern() {
                @Override
                public void  logOut() {
                    MenuLeft.this.dismiss();
                }
            });
            dialog.show(((Activity) mContext).getFragmentManager(), "accountDialog");
        }else if( mRbtnGift == view ){
            ContactCustomerServicesDialog dialog = new ContactCustomerServicesDialog();
            dialog.show(((Activity) mContext).getFragmentManager(), "contactCustomerServicesDialog");

        }else if( mRbtnCustomService == view ){
            // The progress dialog is bound to the activity cast from mContext; onNext closes the
            // menu itself, though the dismiss at the end of onClick has already done so.
            HttpUtils.getInstance()
                    .postBASE_URL()
                    .addDo("unlogin")
                    .isShowprogressDia((Activity) mContext, true, "正在注销")
                    .build().execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                        @Override
                        protected void onNext(LoginReturn lr) {
                            QwSdk.getInstance().onResult(8, "logout success");
                            SPUtils.put(MenuLeft.this.mContext, "isautologin", false);
                            MenuLeft.this.dismiss();
                        }
                    });
        }else if( mRbtnPackage == view ){
            GiftBagDialog dialog = new GiftBagDialog();
            dialog.show((( Activity)mContext).getFragmentManager(), "giftBagDialog");
            mRedPoint.setVisibility(View.INVISIBLE);
        }
        // Runs for every click, including on views without a branch, so the menu closes right
        // after a dialog is shown or the request is sent.
        dismiss();

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // getX is relative to the entry group while getLeft is relative to the button's parent; a
        // touch at x 100 with the button's left at 40 closes the menu. Returning false leaves the
        // event to normal handling.
        if( motionEvent.getX()>mFloatView.getLeft()) {
           dismiss();
        }
        return false;
    }
}
