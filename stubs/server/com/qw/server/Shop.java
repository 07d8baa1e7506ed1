package com.qw.server;

import com.qw.server.PlatformServer.Fail;
import com.qw.server.PlatformServer.Req;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.qw.server.PlatformServer.map;

/**
 * Stand-in for the platform's shop and service side (part of the stand-in server, see PlatformServer): orders,
 * pay-type switch, pay parameters, pay query (unpaid until a test calls markOrderPaid), pay records, the gift
 * catalogue with its codes, notices with read marks, customer-service info and the pay marquee.
 * Called under the server's lock.
 */
public class Shop {

    static final String KF_PHONE = "400-800-1234";
    static final String KF_QQ = "800012345";

    public static final class Order {
        public final String oi;
        public final String uid, uname;
        public final double price;
        public final double amount;
        public final String productId, productName, serverId, roleName;
        public String payType;
        public boolean paid;
        public long paidAt;

        Order(String oi, Accounts.Account user, double price, double amount, String productId, String productName,
              String serverId, String roleName) {
            this.oi = oi;
            this.uid = user.uid;
            this.uname = user.uname;
            this.price = price;
            this.amount = amount;
            this.productId = productId;
            this.productName = productName;
            this.serverId = serverId;
            this.roleName = roleName;
        }
    }

    private static final class Gift {
        final int id;
        final String name, content, usage;
        final List<String> codes = new ArrayList<>();
        final Map<String, String> given = new HashMap<>();   // uid -> code

        Gift(int id, String name, String content, int count) {
            this.id = id;
            this.name = name;
            this.content = content;
            this.usage = "在游戏设置-兑换码中输入礼包码领取";
            for (int i = 0; i < count; i++) codes.add("GIFT" + id + Accounts.randomCode(8, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"));
        }
    }

    private final PlatformServer server;
    final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Gift> gifts = new ArrayList<>();
    private final String giftEnd;
    private final String[][] notices = {
            {"1", "开服公告", "新服今日10:00开启，欢迎各位玩家前来体验。"},
            {"2", "充值优惠", "活动期间单笔充值满100元即可获得额外奖励。"},
            {"3", "防沉迷提示", "未成年人每日游戏时间受限，请合理安排游戏时间。"}};
    private final String noticeDate;
    private final Map<String, Set<String>> reads = new HashMap<>();   // user or session -> notice ids
    int discountPercent;

    Shop(PlatformServer server) {
        this.server = server;
        gifts.add(new Gift(1, "新手礼包", "金币x1000, 体力药水x5", 50));
        gifts.add(new Gift(2, "VIP礼包", "钻石x100, 高级宝箱x1", 10));
        gifts.add(new Gift(3, "节日礼包", "限定头像框x1", 0));
        Calendar c = Calendar.getInstance();
        noticeDate = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        c.add(Calendar.MONTH, 3);
        giftEnd = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    Map<String, Object> handle(String d, Req r) {
        switch (d == null ? "" : d) {
            case "order":
                return order(r);
            case "pay": {
                user(r, r.get("uname"));
                return map("info", map("platform", r.get("platform") == null ? "1" : r.get("platform")));
            }
            case "get_yb_list":
                return payRecords(user(r, r.get("uname")), r.get("date"));
            case "kf":
                return map("info", map("pyq_url", "mqqapi://card/show_pslcard?src_type=internal&card_type=group&uin=123456789",
                        "kfq", KF_QQ, "kfq_url", "mqqwpa://im/chat?chat_type=wpa&uin=" + KF_QQ, "kft", KF_PHONE,
                        "contactURL", server.baseUrl() + "/html/kf.html"));
            case "pmd":
                return map("info", map("title", discountPercent > 0
                        ? "限时优惠：单笔满100元立减" + discountPercent + "%" : "充值即送积分，积分可在商城兑换好礼"));
            case "gamecode":
                return map("data", giftList(r));
            case "get_gamecode":
                return claimGift(r);
            case "get_gg":
                return notices(r);
            case "notice_read": {
                String id = r.need("notice_id", "公告编号");
                if (notice(id) == null) throw new Fail("公告不存在");
                readSet(r).add(id);
                return map("msg", "已读");
            }
            default:
                return null;
        }
    }

    private Map<String, Object> order(Req r) {
        String oi = r.need("oi", "订单号");
        double price;
        try {
            price = Double.parseDouble(r.need("price", "金额"));
        } catch (NumberFormatException e) {
            throw new Fail("金额不正确");
        }
        if (price <= 0) throw new Fail("金额不正确");
        Accounts.Account user = user(r, r.get("uname"));
        Order o = orders.get(oi);
        if (o != null && (o.paid || !o.uid.equals(user.uid))) throw new Fail("订单号已被使用");
        boolean discount = discountPercent > 0 && price >= 100;
        double amount = discount ? Math.round(price * (100 - discountPercent)) / 100.0 : price;
        o = new Order(oi, user, price, amount, r.get("product_id"), r.get("product_name"), r.get("server_id"), r.get("role_name"));
        orders.put(oi, o);
        return map("info", map("oi", oi, "discount", map("has_discount", discount ? 1 : 0,
                "discount_label", discount ? "立减" + discountPercent + "%" : "", "after_discount_money", money(amount))));
    }

    Map<String, Object> paySwitch(String d, Req r) {
        user(r, r.get("urN"));
        if ("wx_switch".equals(d)) return map("info", map("pay_do", "wftWxApp", "pay_do_code", "w_htm"));
        if ("ali_switch".equals(d)) return map("info", map("pay_do", "AliAppOfficial", "pay_do_code", "w_ym"));
        throw new Fail("未知的请求 do=" + d);
    }

    Map<String, Object> payParams(String op, Req r) {
        Order o = orders.get(r.need("oi", "订单号"));
        if (o == null) throw new Fail("订单不存在，请重新下单");
        if (o.paid) throw new Fail("订单已支付");
        o.payType = op;
        String base = server.baseUrl();
        String mll = op.equals("AliAppOfficial")
                ? "out_trade_no=" + o.oi + "&total_amount=" + money(o.amount) + "&subject=" + (o.productName == null ? "商品" : o.productName)
                : base + "/paypage?oi=" + o.oi;
        String token = Accounts.randomHex(24);
        return map("info", map("mll", mll, "now", System.currentTimeMillis() / 1000, "sU", base + "/pay_done?oi=" + o.oi,
                "token_id", token, "oi", o.oi, "appletAppId", "wx_applet_" + Accounts.randomHex(8),
                "appletId", "gh_" + Accounts.randomHex(12), "appletTokenId", token));
    }

    Map<String, Object> payQuery(Req r) {
        Order o = orders.get(r.need("oi", "订单号"));
        if (o == null) throw new Fail("订单不存在");
        return map("info", map("success", o.paid ? "1" : "0", "oi", o.oi));
    }

    void markPaid(String oi) {
        Order o = orders.get(oi);
        if (o == null) throw new IllegalArgumentException("no such order: " + oi);
        o.paid = true;
        o.paidAt = System.currentTimeMillis();
    }

    private Map<String, Object> payRecords(Accounts.Account user, String date) {
        Calendar c = Calendar.getInstance();
        if (date != null) {
            String[] ym = date.split("-");
            try {
                c.clear();
                c.set(Integer.parseInt(ym[0]), Integer.parseInt(ym[1]) - 1, 1);
            } catch (RuntimeException e) {
                throw new Fail("日期格式应为 年-月");
            }
        }
        int year = c.get(Calendar.YEAR), month = c.get(Calendar.MONTH);
        List<Object> data = new ArrayList<>();
        double all = 0;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (Order o : orders.values()) {
            c.setTimeInMillis(o.paidAt);
            if (!o.paid || !o.uid.equals(user.uid) || c.get(Calendar.YEAR) != year || c.get(Calendar.MONTH) != month) continue;
            all += o.amount;
            data.add(map("prdN", o.productName == null ? "充值" : o.productName, "date", f.format(new Date(o.paidAt)),
                    "oiM", String.valueOf(Math.round(o.amount))));
        }
        return map("date", year + "-" + (month + 1), "allM", money(all), "data", data);
    }

    private List<Object> giftList(Req r) {
        List<Object> list = new ArrayList<>();
        String uid = r.s.user == null ? null : r.s.user.uid;
        for (Gift g : gifts) {
            String code = uid == null ? null : g.given.get(uid);
            list.add(map("hd", g.id, "name", g.name, "content", g.content, "num", g.codes.size(), "e_date", giftEnd,
                    "had", code == null ? 0 : 1, "total", g.codes.size(), "code", code == null ? "" : code,
                    "img", server.baseUrl() + "/img/gift.png", "usage", g.usage));
        }
        return list;
    }

    private Map<String, Object> claimGift(Req r) {
        if (r.s.user == null) throw new Fail("请先登录");
        String id = r.need("giftbag_id", "礼包编号");
        for (Gift g : gifts) {
            if (!String.valueOf(g.id).equals(id)) continue;
            if (g.given.containsKey(r.s.user.uid)) throw new Fail("您已领取过该礼包");
            if (g.codes.isEmpty()) throw new Fail("礼包已领完");
            String code = g.codes.remove(0);
            g.given.put(r.s.user.uid, code);
            return map("msg", "领取成功", "info", map("code", code));
        }
        throw new Fail("礼包不存在");
    }

    private Map<String, Object> notices(Req r) {
        Set<String> read = readSet(r);
        List<Object> data = new ArrayList<>();
        for (String[] n : notices) {
            data.add(map("notice_id", n[0], "title", n[1], "tdate", noticeDate, "read", read.contains(n[0]) ? 1 : 0,
                    "URL", server.baseUrl() + "/notice?id=" + n[0]));
        }
        return map("nums", notices.length - read.size(), "data", data);
    }

    private Set<String> readSet(Req r) {
        String who = r.s.user == null ? "s:" + r.s.id : "u:" + r.s.user.uid;
        Set<String> set = reads.get(who);
        if (set == null) reads.put(who, set = new HashSet<>());
        return set;
    }

    private String[] notice(String id) {
        for (String[] n : notices) if (n[0].equals(id)) return n;
        return null;
    }

    String noticePage(String id) {
        String[] n = id == null ? null : notice(id);
        return n == null ? null : PlatformServer.html(n[1], "<p>" + noticeDate + "</p><p>" + n[2] + "</p>");
    }

    /** The pay page (mll of web pay types) or the page after paying (sU); null for an unknown order. */
    String orderPage(String oi, boolean payPage) {
        Order o = oi == null ? null : orders.get(oi);
        if (o == null) return null;
        String state = o.paid ? "已支付" : "待支付";
        return PlatformServer.html(payPage ? "收银台" : "支付结果", "<p>订单号：" + o.oi + "</p><p>商品："
                + (o.productName == null ? "充值" : o.productName) + "</p><p>金额：￥" + money(o.amount) + "</p><p>状态：" + state
                + "</p>" + (payPage && !o.paid ? "<p>请在支付平台完成付款，付款后本页状态会更新。</p>" : ""));
    }

    /** The named account (which must exist), or the session's user when no name is given. */
    private Accounts.Account user(Req r, String uname) {
        Accounts.Account a = uname == null ? r.s.user : server.accounts.byName.get(uname);
        if (a == null) throw new Fail(uname == null ? "请先登录" : "账号不存在");
        return a;
    }

    static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.2f", v);
    }
}
