/*
 * Serializable holder for one entry of GiftFragmentJBean.data, with name, content, code, image and
 * usage strings plus several integer counters. Only getters exist and nothing in the class assigns
 * a field, so every value comes from the parsed reply; unset ints read 0 and unset strings read
 * null.
 */
package com.qw.sdk.model;

import java.io.Serializable;

/**
 * 一个礼包 (gamecode 应答 data 的一项)
 */
public class GiftDatas implements Serializable {

    private int hd;
    private String name;
    private String content;
    private int num;
    private String e_date;
    private int had;
    private int total;
    private String code;
    private String img;
    private String usage;

    public int getHd() { return hd; }

    public String getName() { return name; }

    public String getContent() { return content; }

    public int getNum() { return num; }

    public String getE_date() { return e_date; }

    public int getHad() { return had; }

    public int getTotal() { return total; }

    public String getCode() { return code; }

    public String getImg() { return img; }

    public String getUsage() { return usage; }
}
