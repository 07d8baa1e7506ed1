/*
 * info holds the string oi and an optional discount block that may be null.
 */
package com.qw.sdk.model;

import java.io.Serializable;

/**
 * 下单应答 (do=order)
 */
public class PayOrderResult extends BaseData {

    private InfoBean info;

    public InfoBean getInfo() { return info; }

    public static class InfoBean {
        private String oi;
        private DiscountBean discount;

        public String getOi() { return oi; }

        public DiscountBean getDiscount() { return discount; }
    }

    /**
     * A top-level nested class, not inside InfoBean, and the only part marked Serializable.
     * has_discount is an int flag, while after_discount_money stays a string, so any arithmetic
     * needs parsing first.
     */
    public static class DiscountBean implements Serializable {
        private int has_discount;
        private String discount_label;
        private String after_discount_money;

        public int getHas_discount() { return has_discount; }

        public String getDiscount_label() { return discount_label; }

        public String getAfter_discount_money() { return after_discount_money; }
    }
}
