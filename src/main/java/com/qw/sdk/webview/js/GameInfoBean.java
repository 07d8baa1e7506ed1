/*
 * Mutable holder for device details handed to web content. Each field has a plain getter and
 * setter and stays null until set, and nothing here validates or fills the values.
 */
package com.qw.sdk.webview.js;

/**
 * 交给网页的设备信息
 */
public class GameInfoBean {

    private String imei;
    private String model;
    private String androidId;
    private String oaid;
    private String mnos;
    private String os;

    public String getImei() { return imei; }

    public void setImei(String imei) { this.imei = imei; }

    public String getModel() { return model; }

    public void setModel(String model) { this.model = model; }

    public String getAndroidId() { return androidId; }

    public void setAndroidId(String androidId) { this.androidId = androidId; }

    public String getOaid() { return oaid; }

    public void setOaid(String oaid) { this.oaid = oaid; }

    public String getMnos() { return mnos; }

    public void setMnos(String mnos) { this.mnos = mnos; }

    public String getOs() { return os; }

    public void setOs(String os) { this.os = os; }
}
