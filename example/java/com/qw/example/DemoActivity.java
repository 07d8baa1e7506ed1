/*
 * Builds a one-screen game: a vertical column of buttons, each calling one QwApi entry point when
 * tapped, above a text view that records SDK callbacks. onCreate tells QwApi the launcher was
 * created and then inits the SDK. The init callback starts a login as soon as it gets code 1, so a
 * login opens without a tap. Every lifecycle, result and permission hook is forwarded to QwApi. On
 * the way up (start, resume, restart) the framework call comes first; on the way down (pause,
 * stop, destroy) QwApi is told first.
 */
package com.qw.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qw.PayParams;
import com.qw.SDKCallBack;
import com.qw.UserExtraData;
import com.qw.sdk.QwApi;
import com.qw.sdk.model.SDKUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The host game's part: a demo activity that uses the SDK as a game would. It inits the SDK, logs
 * in once init is done, shows every callback on screen and forwards its lifecycle to QwApi.
 */
public class DemoActivity extends Activity {

    /** Every callback the SDK gave, in order, as shown on screen. */
    public final List<String> results = new ArrayList<String>();
    /**
     * Appended to by show(), so it must exist before any SDK callback arrives.
     */
    private TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Each listener looks up QwApi at tap time and passes this activity, which the SDK uses to
        // show its dialogs.
        addButton(root, "登录", v -> QwApi.getInstance().login(this));
        // order() runs on every tap, so each tap sends a new order object with its own ID.
        addButton(root, "支付6元", v -> QwApi.getInstance().pay(this, order()));
        addButton(root, "账户中心", v -> QwApi.getInstance().accountCenter(this));
        addButton(root, "上报角色", v -> QwApi.getInstance().submitExtendData(this, role()));
        addButton(root, "注销", v -> QwApi.getInstance().logout(this));
        addButton(root, "退出", v -> QwApi.getInstance().exit(this));
        // Created before initSDK below, because the init callback calls show(); if that callback
        // fires during initSDK, a view built later would still be null.
        resultView = new TextView(this);
        root.addView(resultView);
        setContentView(root);
        // The launcher hook is called before initSDK, matching the order used again in onResume
        // and onNewIntent.
        QwApi.getInstance().onLauncherCreate(this);
        QwApi.getInstance().initSDK(this, savedInstanceState, new SDKCallBack() {
            @Override
            public void onResult(int code, String msg) {
                show("onResult " + code + " " + msg);
                // Code 1 means init is done and triggers the automatic login; any other code, such
                // as 8 after a logout, is only recorded.
                if (code == 1) {
                    QwApi.getInstance().login(DemoActivity.this);
                }
            }

            @Override
            public void onLoginResult(SDKUser user) {
                show("onLoginResult " + user.getUserID() + " " + user.getUsername());
            }
        });
    }

    private void addButton(LinearLayout root, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        root.addView(button);
    }

    /**
     * Keeps the results list and the on-screen text in step; DemoRun prints the list after setup.
     */
    private void show(String line) {
        results.add(line);
        resultView.append(line + "\n");
    }

    private PayParams order() {
        PayParams params = new PayParams();
        // The ID comes from the current millisecond, so two orders made in the same millisecond
        // would share an ID.
        params.setOrderID("demo" + System.currentTimeMillis());
        // A double; ConnectSDK sends it as String.valueOf(6.0), which is "6.0".
        params.setPrice(6);
        params.setProductId("gem60");
        params.setProductName("60元宝");
        params.setProductDesc("60元宝");
        params.setBuyNum(1);
        params.setServerId("1");
        params.setServerName("一服");
        params.setRoleId("r1");
        params.setRoleName("勇者");
        return params;
    }

    private UserExtraData role() {
        UserExtraData data = new UserExtraData();
        // Within the 1..6 range UserExtraData allows; ConnectSDK.reportBe sends it as "3".
        data.setDataType(3);
        data.setRoleID("r1");
        data.setRoleName("勇者");
        data.setRoleLevel("1");
        data.setServerID("1");
        data.setServerName("一服");
        return data;
    }

    @Override
    protected void onStart() {
        super.onStart();
        QwApi.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The launcher-specific hook runs before the general onResume, mirroring onCreate.
        QwApi.getInstance().onLauncherResume(this);
        QwApi.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        QwApi.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        QwApi.getInstance().onStop(this);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        QwApi.getInstance().onRestart(this);
    }

    @Override
    protected void onDestroy() {
        QwApi.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The launcher hook gets the intent first, then the general forwarder.
        QwApi.getInstance().onLauncherNewIntent(intent);
        QwApi.getInstance().onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        QwApi.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        QwApi.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        QwApi.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        QwApi.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        QwApi.getInstance().onWindowFocusChanged(hasFocus);
    }
}
