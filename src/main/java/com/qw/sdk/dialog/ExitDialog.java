/*
 * Asks the user to confirm leaving: confirm reports 660, destroys the floating view, finishes the
 * host activity and closes the dialog, while cancel reports 650 and only closes it.
 */
package com.qw.sdk.dialog;

import android.view.View;
import android.widget.Button;

import com.qw.logreport.LogReportUtils;
import com.qw.sdk.floatView.FloatView;
import com.qw.sdk.utils.RUtils;

public class ExitDialog extends BaseDialogFragment {

	private Button mBtnExitSure;
	private Button mBtnExitCancel;

	@Override
	public void initView(View view) {
		mBtnExitSure = view.findViewById(RUtils.addRInfo("id",
				"qw_exit_sure"));
		mBtnExitSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the host activity is already gone or finishing, the dialog just closes, with
				// no report and no float-view teardown.
				if (getActivity()==null || getActivity().isFinishing()) {
					dismiss();
					return;
				}
				LogReportUtils.getDefault().onReportInterval(
						"660");
				FloatView.getInstance().onDestroyFloatView();
				getActivity().finish();
				dismiss();
			}
		});
		mBtnExitCancel = view.findViewById(RUtils.addRInfo("id",
				"qw_exit_cencal"));
		mBtnExitCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogReportUtils.getDefault().onReportInterval(
						"650");
				dismiss();
			}
		});
	}

	@Override
	public String getLayoutId() {
		return "qw_exit_fragment";
	}
}
