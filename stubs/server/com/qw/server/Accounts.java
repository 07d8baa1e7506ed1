package com.qw.server;

import com.qw.server.PlatformServer.Fail;
import com.qw.server.PlatformServer.Req;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.qw.server.PlatformServer.map;
import static com.qw.server.PlatformServer.md5;

/**
 * Stand-in for the platform's account service (part of the stand-in server, see PlatformServer): users and
 * sessions, generated accounts for quick registration, login (plain password or its MD5), SMS codes (random,
 * "sent" by printing), password change and reset, phone binding, real name, account upgrade, third-party login.
 * Called under the server's lock.
 */
public class Accounts {

    /** Salt of the third-party login sign, the same placeholder LoginControl.ThirdLogin uses. */
    static final String LOGIN_SIGN_SALT = "YOUR_LOGIN_SIGN_SALT";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static final class Account {
        public final String uid;
        public String uname;
        public String pwdMd5;
        public String phone;
        public String trueName;
        public String idCard;
        public int fcm;
        public int adult;
        /** A generated (quick, phone or third-party) account that may still be upgraded to a chosen name. */
        public boolean upgradable;
        public int logins;

        Account(String uid, String uname, String pwd) {
            this.uid = uid;
            this.uname = uname;
            this.pwdMd5 = md5(pwd);
        }
    }

    static final class Session {
        final String id;
        Account user;
        Account registered;
        String token;
        String resetFor;
        final Map<String, String[]> codes = new HashMap<>();   // purpose -> {phone, code, uname}
        final Set<Account> seen = new LinkedHashSet<>();

        Session(String id) {
            this.id = id;
        }
    }

    final Map<String, Account> byName = new HashMap<>();
    private final Map<String, Account> byThirdId = new HashMap<>();
    private final Set<String> generated = new HashSet<>();
    final Map<String, String> lastSms = new HashMap<>();
    final List<String> internalImeis = new ArrayList<>();
    boolean requireRealName;
    boolean forceRealName;
    /** The club page given to logins (isClub 1), or null. */
    String clubUrl;
    private int nextUid = 10001;

    Map<String, Object> handle(String d, Req r) {
        Session s = r.s;
        switch (d == null ? "" : d) {
            case "login": {
                String uname = r.get("uname");
                Account a = uname == null ? s.registered : byName.get(uname);
                if (a == null) throw new Fail(uname == null ? "请输入账号" : "账号不存在");
                String pwd = r.need("pwd", "密码");
                if (!a.pwdMd5.equalsIgnoreCase("2".equals(r.get("type")) ? pwd : md5(pwd))) throw new Fail("密码错误");
                return login(s, a);
            }
            case "get_reg_user":
            case "fastreg":
                return map("info", map("uname", freeName("qw"), "pwd", randomCode(8, "abcdefghjkmnpqrstuvwxyz23456789")));
            case "reg": {
                String uname = r.need("uname", "账号"), pwd = r.need("pwd", "密码");
                if (!uname.matches("[A-Za-z0-9_]{4,20}")) throw new Fail("账号需为 4-20 位字母、数字或下划线");
                checkPwd(pwd);
                if (byName.containsKey(uname)) throw new Fail("账号已存在");
                Account a = create(uname, pwd, generated.contains(uname));
                s.registered = a;
                s.seen.add(a);
                return map("msg", "注册成功", "info", map("uname", a.uname, "uid", a.uid));
            }
            case "getuuid": {
                List<Object> lists = new ArrayList<>();
                for (Account a : s.seen) lists.add(map("u", a.uname, "p", a.pwdMd5, "is_yyb", 0));
                return map("lists", lists);
            }
            case "get_login_phone_code":
                return sms(s, "login", phone(r.need("phone", "手机号")), null);
            case "check_login_phone_code": {
                String[] c = takeCode(s, "login", r.get("code"));
                Account a = byPhone(c[0]);
                if (a == null) {
                    a = create(freeName("m"), randomCode(10, "abcdefghjkmnpqrstuvwxyz23456789"), true);
                    a.phone = c[0];
                }
                return login(s, a);
            }
            case "getpwd_mobile_code": {
                Account a = named(r.need("uname", "账号"));
                String phone = phone(r.need("phone", "手机号"));
                if (!phone.equals(a.phone)) throw new Fail("该手机号不是此账号绑定的手机号");
                return sms(s, "reset", phone, a.uname);
            }
            case "getpwd_mobile_check":
                s.resetFor = takeCode(s, "reset", r.get("code"))[2];
                return map("msg", "验证成功");
            case "getpwd_mobile_reset": {
                String uname = r.need("uname", "账号"), pwd = r.need("newpwd", "新密码");
                if (!uname.equals(s.resetFor)) throw new Fail("请先验证手机验证码");
                checkPwd(pwd);
                named(uname).pwdMd5 = md5(pwd);
                s.resetFor = null;
                return map("msg", "密码重置成功");
            }
            case "password": {
                Account a = named(r.need("uname", "账号"));
                String old = r.need("pwd", "原密码"), pwd = r.need("newpwd", "新密码");
                if (!a.pwdMd5.equals(md5(old)) && !a.pwdMd5.equalsIgnoreCase(old)) throw new Fail("原密码错误");
                checkPwd(pwd);
                a.pwdMd5 = md5(pwd);
                return map("msg", "密码修改成功");
            }
            case "bind_phone_code": {
                Account a = named(r.need("uname", "账号"));
                String phone = phone(r.need("phone", "手机号"));
                Account owner = byPhone(phone);
                if (owner != null && owner != a) throw new Fail("该手机号已绑定其他账号");
                return sms(s, "bind", phone, a.uname);
            }
            case "bind_phone": {
                String[] c = takeCode(s, "bind", r.get("code"));
                named(c[2]).phone = c[0];
                return map("msg", "绑定成功");
            }
            case "setFcm":
                return setFcm(named(r.need("uname", "账号")), r.need("truename", "真实姓名"), r.need("idcard", "身份证号"));
            case "accountUp":
                return accountUp(r);
            case "accountUpCode": {
                Account a = loggedIn(s);
                if (a.phone == null) throw new Fail("请先绑定手机");
                return sms(s, "up", a.phone, a.uname);
            }
            case "loginInitConfig":
                return map("data", map("internal_imeis", new ArrayList<>(internalImeis)));
            case "unlogin":
                s.user = null;
                s.token = null;
                return map("msg", "已退出登录");
            default:
                return null;
        }
    }

    Map<String, Object> thirdLogin(Req r) {
        String openId = r.need("openId", "openId"), type = r.need("loginType", "loginType");
        if (!md5(md5(openId + type) + LOGIN_SIGN_SALT).equalsIgnoreCase(String.valueOf(r.get("loginSign")))) {
            throw new Fail("登录签名错误");
        }
        Account a = byThirdId.get(type + ":" + openId);
        if (a == null) {
            a = create(freeName(type.equals("qq") ? "qq" : "wx"), randomCode(10, "abcdefghjkmnpqrstuvwxyz23456789"), true);
            byThirdId.put(type + ":" + openId, a);
        }
        return login(r.s, a);
    }

    private Map<String, Object> accountUp(Req r) {
        String uid = r.need("uid", "uid");
        Account a = null;
        for (Account x : byName.values()) if (x.uid.equals(uid)) a = x;
        if (a == null) throw new Fail("账号不存在");
        if (!"2".equals(r.get("type"))) return map("info", map("state", a.upgradable ? 1 : 0));
        if (!a.upgradable) throw new Fail("该账号无需升级");
        String uname = r.need("uname", "新账号"), pwd = r.need("pwd", "密码");
        if (!uname.matches("[A-Za-z0-9_]{4,20}")) throw new Fail("账号需为 4-20 位字母、数字或下划线");
        checkPwd(pwd);
        if (byName.containsKey(uname) && byName.get(uname) != a) throw new Fail("账号已存在");
        String[] c = r.s.codes.get("up");
        if (c == null || !a.uname.equals(c[2])) throw new Fail("请先获取验证码");
        takeCode(r.s, "up", r.get("phone_code"));
        byName.remove(a.uname);
        a.uname = uname;
        a.pwdMd5 = md5(pwd);
        a.upgradable = false;
        byName.put(uname, a);
        return map("msg", "升级成功，请用新账号重新登录");
    }

    private Map<String, Object> setFcm(Account a, String trueName, String idCard) {
        if (!idCard.matches("\\d{17}[\\dXx]")) throw new Fail("身份证号格式不正确");
        Calendar birth = Calendar.getInstance();
        birth.setLenient(false);
        birth.clear();
        try {
            birth.set(Integer.parseInt(idCard.substring(6, 10)), Integer.parseInt(idCard.substring(10, 12)) - 1,
                    Integer.parseInt(idCard.substring(12, 14)));
            birth.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            throw new Fail("身份证号中的出生日期不正确");
        }
        Calendar adultDay = (Calendar) birth.clone();
        adultDay.add(Calendar.YEAR, 18);
        if (birth.after(Calendar.getInstance())) throw new Fail("身份证号中的出生日期不正确");
        a.trueName = trueName;
        a.idCard = idCard.toUpperCase();
        a.fcm = 1;
        a.adult = adultDay.after(Calendar.getInstance()) ? 0 : 1;
        return map("msg", "实名认证成功", "info", map("uname", a.uname, "truename", trueName, "fcm", 1, "adult", a.adult));
    }

    private Map<String, Object> login(Session s, Account a) {
        s.user = a;
        s.token = randomHex(32);
        s.seen.add(a);
        a.logins++;
        boolean pop = (requireRealName || forceRealName) && a.fcm != 1;
        Map<String, Object> info = map("uid", a.uid, "uname", a.uname, "p", a.pwdMd5, "token", s.token,
                "bindPhone", a.phone == null ? 0 : 1, "adult", a.adult, "fcm", a.fcm,
                "isClub", clubUrl == null ? 0 : 1, "clubStr", clubUrl == null ? "" : clubUrl,
                "ys_wz_0001", map("login", a.logins), "is_sm_pop", pop ? 1 : 0,
                "sm_message", pop ? "根据国家防沉迷规定，请先完成实名认证后再进入游戏" : "",
                "sm_buttons", !pop ? new ArrayList<String>() : Arrays.asList("btn_autonym",
                        forceRealName ? "btn_submit_logout" : "btn_wait_autonym"));
        return map("msg", "登录成功", "info", info);
    }

    Account create(String uname, String pwd, boolean upgradable) {
        if (byName.containsKey(uname)) throw new IllegalArgumentException("account exists: " + uname);
        Account a = new Account(String.valueOf(nextUid++), uname, pwd);
        a.upgradable = upgradable;
        byName.put(uname, a);
        return a;
    }

    private Map<String, Object> sms(Session s, String purpose, String phone, String uname) {
        String code = randomCode(6, "0123456789");
        s.codes.put(purpose, new String[] {phone, code, uname});
        lastSms.put(phone, code);
        System.out.println("[sms] to " + phone + " (" + purpose + "): code " + code);
        return map("msg", "验证码已发送");
    }

    private static String[] takeCode(Session s, String purpose, String code) {
        String[] c = s.codes.get(purpose);
        if (c == null) throw new Fail("请先获取验证码");
        if (code == null || !code.equals(c[1])) throw new Fail("验证码错误");
        s.codes.remove(purpose);
        return c;
    }

    private Account named(String uname) {
        Account a = byName.get(uname);
        if (a == null) throw new Fail("账号不存在");
        return a;
    }

    private static Account loggedIn(Session s) {
        if (s.user == null) throw new Fail("请先登录");
        return s.user;
    }

    private Account byPhone(String phone) {
        for (Account a : byName.values()) if (phone.equals(a.phone)) return a;
        return null;
    }

    private static String phone(String phone) {
        if (!phone.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
        return phone;
    }

    private static void checkPwd(String pwd) {
        if (pwd.length() < 6 || pwd.length() > 32) throw new Fail("密码需为 6-32 位");
    }

    private String freeName(String prefix) {
        String name;
        do {
            name = prefix + randomCode(7, "0123456789");
        } while (byName.containsKey(name) || generated.contains(name));
        generated.add(name);
        return name;
    }

    static String randomCode(int n, String alphabet) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        return sb.toString();
    }

    static String randomHex(int n) {
        return randomCode(n, "0123456789abcdef");
    }
}
