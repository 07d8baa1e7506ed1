/*
 * Shows a gift code passed in by the caller and lets the user copy it. The code travels in the
 * fragment arguments and is read back when the view is built. It is shown in a text view, and the
 * copy button puts it on the clipboard as plain text, shows a toast and closes the dialog.
 */
package com.qw.sdk.dialog;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qw.connect.ConnectSDK;
import com.qw.sdk.log.Log;
import com.qw.sdk.utils.RUtils;

/**
 * Description:获取礼包码弹框
 */
@SuppressLint("ValidFragment")
public class GetGiftCodeDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * 礼包码的数值
     */
    private TextView qw_tv_giftcode;
    /**
     * 礼包码复制按钮
     */
    private Button qw_getgiftcode_copy;
    /**
     * 关闭按钮
     */
    private ImageView qw_iv_close_dia;

    private String code;

    /**
     * The system recreates fragments through a public no-argument constructor and restores the
     * saved arguments, which is where initView reads the code.
     */
    public GetGiftCodeDialog() {
    }

    /**
     * The code is shown and copied exactly as given. A null code shows empty text. It is kept in
     * the arguments, so a dialog that the system recreates still has it.
     */
    public GetGiftCodeDialog(String code) {
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        setArguments(bundle);
    }

    @Override
    public void initView(View view) {
        code = getArguments().getString("code");
        qw_iv_close_dia = view.findViewById(RUtils.addRInfo("id",
                "qw_iv_close_dia"));
        qw_iv_close_dia.setOnClickListener(this);
        qw_tv_giftcode = view.findViewById(RUtils.addRInfo("id",
                "qw_tv_giftcode"));
        qw_tv_giftcode.setText(code);
        qw_getgiftcode_copy = view.findViewById(RUtils.addRInfo("id",
                "qw_getgiftcode_copy"));
        // The copy button has its own listener, so the class-level onClick only ever receives the
        // close icon.
        qw_getgiftcode_copy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("qw_getgiftcode_copy","code="+code);
                ClipboardManager clipboard = (ClipboardManager) mContext
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the same string that is shown, and the dialog closes right after the
                // toast.
                clipboard.setPrimaryClip(ClipData.newPlainText("kkk", code));
                Toast.makeText(mContext, "复制成功！", Toast.LENGTH_SHORT)
                        .show();
                dismiss();
            }
        });
        ConnectSDK.isOfficial();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public String getLayoutId() {
        return "qw_dialog_getgift_code";
    }
}
