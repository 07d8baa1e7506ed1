/*
 * Keeps login history as a JSON array file on external storage, oldest first, and mirrors the last
 * login into the SDK preferences. Every public operation reads the whole file, changes the list
 * and rewrites it. Synchronized methods keep that read-modify-write from interleaving within the
 * process. Read errors give an empty or partial list rather than an exception.
 */
package com.qw.sdk.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.qw.sdk.model.LoginInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录历史 (u, p, is_yyb), 以 JSON 数组保存在外部存储 qw_sdk/login_info.json, 最早的在前
 */
public class LoginInfoUtils {

    public static final String FILE_PATH = "qw_sdk/login_info.json";

    private static File file() {
        return new File(Environment.getExternalStorageDirectory(), FILE_PATH);
    }

    private static List<LoginInfo> read() {
        List<LoginInfo> list = new ArrayList<>();
        File file = file();
        // A missing file gives an empty list; the first add creates it.
        if (!file.isFile()) {
            return list;
        }
        try {
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            // Entries whose u is null or empty are dropped, so indexOf only meets non-empty names.
            for (LoginInfo info : RUtils.getLoginInfo(null, json)) {
                if (!TextUtils.isEmpty(info.getU())) {
                    list.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    private static void write(List<LoginInfo> list) {
        File file = file();
        // Creates the qw_sdk directory on first write; the whole file is replaced each time.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(JsonUtils.toJson(list).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int indexOf(List<LoginInfo> list, String uname) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getU().equals(uname)) {
                return i;
            }
        }
        return -1;
    }

    /** 把 uname 移到最新的位置 (savePsd 为 false 时不保存密码), 并记为最后一次登录 (QW_account / QW_password) */
    public static synchronized void addLoginInfoToSDCard(Context context, String uname, String pwd, boolean savePsd) {
        if (TextUtils.isEmpty(uname)) {
            return;
        }
        // When savePsd is false or pwd is null, an empty password is stored in both the file and
        // the preferences, replacing any saved one.
        String p = savePsd && pwd != null ? pwd : "";
        List<LoginInfo> list = read();
        int index = indexOf(list, uname);
        // An existing entry is removed and re-added at the end, keeping its is_yyb value, while a
        // new name gets 0; e.g. [a, b, c] plus a becomes [b, c, a].
        int isYyb = index >= 0 ? list.remove(index).getIs_yyb() : 0;
        list.add(new LoginInfo(uname, p, isYyb));
        write(list);
        RUtils.setSharePreferences(context, "QW_account", uname);
        RUtils.setSharePreferences(context, "QW_password", p);
    }

    public static synchronized boolean isHaveAccountFormSDCard(String uname) {
        return !TextUtils.isEmpty(uname) && indexOf(read(), uname) >= 0;
    }

    public static synchronized void delAccountFormSDCard(String uname) {
        List<LoginInfo> list = read();
        int index = indexOf(list, uname);
        if (index >= 0) {
            list.remove(index);
            write(list);
        }
    }

    /** 新的可修改列表, 从不为 null */
    public static synchronized List<LoginInfo> getLoginInfoFormSDCard() {
        return read();
    }

    /** 与 QW_account 同名的一项, 否则第一项 (调用方传入的列表已反转, 最新的在前); 空列表为 null */
    public static LoginInfo getLastLoginInfo(Context context, List<LoginInfo> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        // An empty or unset QW_account matches nothing, so the first item is returned.
        String account = RUtils.getStringKeyForValue(context, "QW_account");
        for (LoginInfo info : list) {
            if (info != null && !TextUtils.isEmpty(account) && account.equals(info.getU())) {
                return info;
            }
        }
        // E.g. for [c, b, a], QW_account "b" returns b and an unset QW_account returns c.
        return list.get(0);
    }
}
