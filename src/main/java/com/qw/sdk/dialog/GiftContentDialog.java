/*
 * Shows one gift's icon, name, remaining count, deadline, content and usage text in a dialog with
 * a close icon. initView reads the gift back from the arguments and fills each field from it.
 */
package com.qw.sdk.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qw.sdk.defineview.RoundCornerImageView;
import com.qw.sdk.model.GiftDatas;
import com.qw.sdk.net.image.ImageLoader;
import com.qw.sdk.utils.RUtils;

/**
 * Detail view for one gift, passed in through the constructor. The constructor keeps the gift in
 * the arguments, so a dialog that the system recreates with no arguments still has it in initView.
 */
@SuppressLint("ValidFragment") public class GiftContentDialog
	extends BaseDialogFragment implements View.OnClickListener {

	/**
	 * Filled from the arguments in initView, not by the constructor.
	 */
	private GiftDatas giftDatas;

	/**
	 * The framework builds fragments through a public no-argument constructor when it restores
	 * them, and then restores their saved arguments.
	 */
	public GiftContentDialog (){}

	public GiftContentDialog(GiftDatas giftDatas) {
		Bundle bundle = new Bundle();
		// putSerializable only accepts a Serializable, so GiftDatas must implement it for this
		// call to compile.
		bundle.putSerializable("giftDatas", giftDatas);
		setArguments(bundle);
	}

	private RoundCornerImageView qw_gift_gameicon_detail;
	private TextView qw_tv_gift_name_detail;
	private TextView qw_tv_gift_surplus_detail;
	private TextView qw_tv_gift_deadline_detail;
	private TextView qw_tv_gift_content_detail;
	private TextView qw_tv_gift_getgift_detail;
	private ImageView qw_iv_close_dia;

	@Override public String getLayoutId() {
		return "qw_dialog_gift_content";
	}

	@Override @TargetApi(Build.VERSION_CODES.JELLY_BEAN) public void initView(View v) {
		// Like every initView here, this depends on arguments having been set by the one-argument
		// constructor.
		giftDatas = (GiftDatas) getArguments().getSerializable("giftDatas");
		qw_gift_gameicon_detail = v.findViewById(RUtils.addRInfo("id", "qw_gift_gameicon_detail"));
		ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(giftDatas.getImg(), qw_gift_gameicon_detail, true);
		qw_tv_gift_name_detail = v.findViewById(RUtils.addRInfo("id", "qw_tv_gift_name_detail"));
		qw_tv_gift_name_detail.setText(giftDatas.getName());
		qw_tv_gift_surplus_detail = v.findViewById(RUtils.addRInfo("id", "qw_tv_gift_surplus_detail"));
		// Appending "" turns the number into text; passing an int to setText would be treated as a
		// string resource id.
		qw_tv_gift_surplus_detail.setText(giftDatas.getNum() + "");
		qw_tv_gift_deadline_detail = v.findViewById(RUtils.addRInfo("id", "qw_tv_gift_deadline_detail"));
		qw_tv_gift_deadline_detail.setText(giftDatas.getE_date());
		qw_tv_gift_content_detail = v.findViewById(RUtils.addRInfo("id", "qw_tv_gift_content_detail"));
		qw_tv_gift_content_detail.setText(giftDatas.getContent());
		qw_tv_gift_getgift_detail = v.findViewById(RUtils.addRInfo("id", "qw_tv_gift_getgift_detail"));
		qw_tv_gift_getgift_detail.setText(giftDatas.getUsage());
		qw_iv_close_dia = v.findViewById(RUtils.addRInfo("id", "qw_iv_close_dia"));
		qw_iv_close_dia.setOnClickListener(this);
	}

	/**
	 * Only the close icon is handled; it dismisses the dialog.
	 */
	@Override public void onClick(View view) {
		if (view == qw_iv_close_dia) {
			dismiss();
		}
	}
}
