/*
 * Reply whose info holds an integer use_heart and the same real-name pop-up fields that AuthenMsg
 * exposes, although InfoBean does not implement that interface. Unlike most replies here, it is
 * Serializable down to InfoBean and has setters, so the pop-up fields and info itself can be
 * changed after parsing.
 */
package com.qw.sdk.model;

import java.io.Serializable;
import java.util.List;

/**
 * 心跳/防沉迷状态
 */
public class HeartBeat extends BaseData implements Serializable {

    private InfoBean info;

    public InfoBean getInfo() { return info; }

    public void setInfo(InfoBean info) { this.info = info; }

    public static class InfoBean implements Serializable {
        private int use_heart;
        private int is_sm_pop;
        private String sm_message;
        private List<String> sm_buttons;

        public int getUse_heart() { return use_heart; }

        public int getIs_sm_pop() { return is_sm_pop; }

        public void setIs_sm_pop(int is_sm_pop) { this.is_sm_pop = is_sm_pop; }

        public String getSm_message() { return sm_message; }

        public void setSm_message(String sm_message) { this.sm_message = sm_message; }

        public List<String> getSm_buttons() { return sm_buttons; }

        public void setSm_buttons(List<String> sm_buttons) { this.sm_buttons = sm_buttons; }
    }
}
