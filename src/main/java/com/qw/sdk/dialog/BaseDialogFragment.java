/*
 * Base for the dialogs here: it keeps the attaching activity, builds a WeakDialog, makes the
 * window untitled and transparent, inflates the layout named by getLayoutId and hands it to
 * initView, then sizes the window in onStart. show and dismiss check whether the fragment manager
 * has saved its state and switch to the state-loss variants when it has. onInflateFinishReport
 * attaches a layout listener that reports the given actions once the dialog is visible.
 */
package com.qw.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.qw.QwSdk;
import com.qw.SDKParams;
import com.qw.logreport.LogReportUtils;
import com.qw.sdk.utils.RUtils;

import java.lang.reflect.Field;

import org.json.JSONObject;

public abstract class BaseDialogFragment extends DialogFragment {

	/**
	 * Set in onAttach; onCreateView and onStart read it, so they rely on attach having run first.
	 */
	public Activity mContext;
	/**
	 * Both ratios are fractions of the shorter screen side and are replaced in onStart by non-zero
	 * QW_PANEL_WIDTH_RATIO and QW_PANEL_HEIGHT_RATIO SDK params.
	 */
	public float panelWidthRatio = 0.82f;
	public float panelHeightRatio = 0.88f;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new WeakDialog(getActivity(), getTheme());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		Window window = getDialog() != null ? getDialog().getWindow() : null;
		if (getDialog() != null) {
			if (window != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					window.setWindowAnimations(RUtils.addRInfo(mContext, "style", "qw_sec_dialog_animations"));
				}
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
			// Requested before the layout is inflated, since a window feature has to be set before
			// content is added.
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		// getLayoutId returns a resource name resolved to an id through RUtils; initView runs
		// before the view is returned, so subclasses bind their widgets there.
		View view = inflater.inflate(RUtils.addRInfo(mContext, "layout", getLayoutId()), container);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// Without a dialog, showsDialog is turned off so the fragment is handled as a plain
		// fragment, and any exception from the superclass is printed rather than thrown.
		if (getDialog() == null) {
			setShowsDialog(false);
		}
		try {
			super.onActivityCreated(savedInstanceState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		SDKParams sdkParams = QwSdk.getInstance().getSDKParams();
		if (sdkParams != null) {
			float widthRatio = sdkParams.getFloat("QW_PANEL_WIDTH_RATIO");
			panelWidthRatio = widthRatio == 0 ? panelWidthRatio : widthRatio;
			float heightRatio = sdkParams.getFloat("QW_PANEL_HEIGHT_RATIO");
			panelHeightRatio = heightRatio == 0 ? panelHeightRatio : heightRatio;
		}
		if (getDialog() == null || getDialog().getWindow() == null) {
			return;
		}
		// Both sizes come from the shorter side. Example: a 1920x1080 landscape screen with
		// default ratios gives 1080*0.82=885 wide and 1080*0.88=950 high; the same screen in
		// portrait, 1080x1920, gives the same 885 by 950.
		if (dm.widthPixels > dm.heightPixels) {
			getDialog().getWindow().setLayout((int) (dm.heightPixels * panelWidthRatio),
					(int) (dm.heightPixels * panelHeightRatio));
		} else {
			getDialog().getWindow().setLayout((int) (dm.widthPixels * panelWidthRatio),
					(int) (dm.widthPixels * panelHeightRatio));
		}
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// After the state is saved a normal show would throw, so the fragment is added with
		// commitAllowingStateLoss instead.
		if (isStateSaved(manager)) {
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.add(this, tag).commitAllowingStateLoss();
		} else {
			super.show(manager, tag);
		}
	}

	@Override
	public void dismiss() {
		if (isStateSaved(getFragmentManager())) {
			super.dismissAllowingStateLoss();
		} else {
			super.dismiss();
		}
	}

	/**
	 * Answers true for a null manager. From Android O the public isStateSaved is used; earlier,
	 * the private mStateSaved field is read by reflection, and if that fails the answer stays
	 * true, sending callers down the state-loss path.
	 */
	private boolean isStateSaved(FragmentManager fragmentManager) {
		boolean stateSaved = true;
		if (fragmentManager == null) {
			return true;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return fragmentManager.isStateSaved();
		} else {
			try {
				Field mStateSaved = fragmentManager.getClass().getDeclaredField("mStateSaved");
				mStateSaved.setAccessible(true);
				stateSaved = mStateSaved.getBoolean(fragmentManager);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return stateSaved;
	}

	public abstract String getLayoutId();

	public abstract void initView(View view);


	protected void onInflateFinishReport(View view, String... actionId) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new onInflateListener(view, actionId));
	}

	protected void onInflateFinishReport(View view, JSONObject extra, String... actionId) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new onInflateListener(view, extra, actionId));
	}

	protected void onInflateFinishReport(View view, boolean isNow, JSONObject extra, String... actionId) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new onInflateListener(view, isNow, extra, actionId));
	}

	private class onInflateListener implements ViewTreeObserver.OnGlobalLayoutListener {
		String[] mActions;
		View mView;
		boolean isReport;
		JSONObject mExtension;
		boolean mReportNow = false;//default false

		public onInflateListener(View view, JSONObject extra, String... actions) {
			this.mView = view;
			this.mActions = actions;
			this.mExtension = extra;
		}

		public onInflateListener(View view, boolean isNow, JSONObject extra, String... actions) {
			this.mView = view;
			this.mReportNow = isNow;
			this.mActions = actions;
			this.mExtension = extra;
		}

		public onInflateListener(View view, String... actions) {
			this.mView = view;
			this.mActions = actions;
		}

		@Override
		public void onGlobalLayout() {
			// While the fragment is not visible nothing is reported, and the listener stays
			// registered for the next layout pass.
			if (!BaseDialogFragment.this.isVisible()) {
				return;
			}
			// From Jelly Bean the listener reports once and removes itself; older versions lack
			// removeOnGlobalLayoutListener, so isReport keeps later passes from reporting again.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				for (String action : mActions) {
					// mReportNow picks an immediate report over an interval one; the varargs-only
					// constructor leaves mExtension null.
					if (mReportNow) {
						LogReportUtils.getDefault().onReportRightNow(action, mExtension);
					} else {
						LogReportUtils.getDefault().onReportInterval(action, mExtension);
					}
				}
				if (null != mView) {
					mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			} else if (!isReport) {
				for (String action : mActions) {
					if (mReportNow) {
						LogReportUtils.getDefault().onReportRightNow(action, mExtension);
					} else {
						LogReportUtils.getDefault().onReportInterval(action, mExtension);
					}
				}
			}
			isReport = true;
		}
	}

}
