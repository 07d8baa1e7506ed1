/*
 * Shows a dialog with two tabs of child fragments, a gift list and a number-case view, stacked in
 * one frame container. A radio group picks which one is visible. onCreate runs initFragment, which
 * creates and adds both fragments under fixed tags, or finds them by those tags when the dialog is
 * recreated. It then hides the number-case fragment. Each radio change hides one fragment and
 * shows the other, and the close icon dismisses the dialog.
 */
package com.qw.sdk.dialog;

import android.annotation.TargetApi;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.qw.connect.ConnectSDK;
import com.qw.logreport.LogReportUtils;
import com.qw.sdk.utils.RUtils;

public class GiftBagDialog extends BaseDialogFragment implements RadioGroup.OnCheckedChangeListener,
    View.OnClickListener {

  private NumberCaseFrgment numberCaseFrgment;
  private GiftBagFragment giftBagFragment;

  private RadioGroup qw_rg_select_gift;
  private RadioButton qw_rb_select_gift;
  private RadioButton qw_rb_select_case_number;
  private FrameLayout qw_fl_gift_content;
  private ImageView qw_iv_close_dia;

  @Override
  public String getLayoutId() {
    return "qw_dialog_gift_bag";
  }

  @Override
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN) public void initView(View v) {
    qw_rg_select_gift =
        v.findViewById(RUtils.addRInfo("id", "qw_rg_select_gift"));
    // The listener is set before the gift button is checked below, so that check also runs
    // onCheckedChanged and shows the gift tab.
    qw_rg_select_gift.setOnCheckedChangeListener(this);
    qw_rb_select_gift = v.findViewById(RUtils.addRInfo("id", "qw_rb_select_gift"));
    qw_rb_select_case_number =
        v.findViewById(RUtils.addRInfo("id", "qw_rb_select_case_number"));
    qw_rb_select_gift.setChecked(true);
    qw_iv_close_dia = v.findViewById(RUtils.addRInfo("id", "qw_iv_close_dia"));
    qw_iv_close_dia.setOnClickListener(this);
    qw_fl_gift_content = v.findViewById(RUtils.addRInfo("id", "qw_fl_gift_content"));

    ConnectSDK.isOfficial();
    // Passes the inflated root with event code "410" to the base class's inflate-finished report.
    onInflateFinishReport(v, "410");
  }

  private void simulatedReport() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initFragment(savedInstanceState);
  }

  private void initFragment(Bundle savedInstanceState) {
    FragmentTransaction fragmentTransaction = null;
    // getChildFragmentManager exists only from API 17, so the transaction is created only on those
    // versions.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      fragmentTransaction = getChildFragmentManager().beginTransaction();
    }
    // After recreation the child fragment manager has already restored both fragments, so they are
    // looked up by tag rather than added again. The tag strings must match the ones passed to add
    // below.
    if (savedInstanceState != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        giftBagFragment =
            (GiftBagFragment) getChildFragmentManager().findFragmentByTag("giftBagFragment");
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        numberCaseFrgment =
            (NumberCaseFrgment) getChildFragmentManager().findFragmentByTag("numberCaseFrgment");
      }
    } else {
      giftBagFragment = new GiftBagFragment();
      numberCaseFrgment = new NumberCaseFrgment();
      // Both fragments share the same container, and only their hidden or shown state decides
      // which one the user sees.
      fragmentTransaction.add(RUtils.addRInfo("id", "qw_fl_gift_content"), giftBagFragment,
          "giftBagFragment");
      fragmentTransaction.add(RUtils.addRInfo("id", "qw_fl_gift_content"), numberCaseFrgment,
          "numberCaseFrgment");
    }
    // Whether the fragments are new or restored, the gift tab is what appears first.
    fragmentTransaction.hide(numberCaseFrgment);
    fragmentTransaction.show(giftBagFragment);
    fragmentTransaction.commit();
  }

  @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
    FragmentTransaction transaction = null;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      transaction = getChildFragmentManager().beginTransaction();
    }
    if (checkedId == qw_rb_select_gift.getId()) {
      transaction.hide(numberCaseFrgment);
      transaction.show(giftBagFragment);
      // commitAllowingStateLoss lets a tab switch go through even if it comes after the host state
      // was saved, where commit would throw IllegalStateException.
      transaction.commitAllowingStateLoss();
    } else if (checkedId == qw_rb_select_case_number.getId()) {
      // Event "440" is reported only when the number-case tab is chosen, not when switching back
      // to gifts.
      LogReportUtils.getDefault().onReportInterval("440");
      transaction.show(numberCaseFrgment);
      transaction.hide(giftBagFragment);
      transaction.commitAllowingStateLoss();
    }
  }

  @Override public void onClick(View v) {
    if (v == qw_iv_close_dia) {
      dismiss();
    }
  }
}
