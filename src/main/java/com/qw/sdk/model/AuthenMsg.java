/*
 * Read-only view of the real-name pop-up fields, implemented by LoginReturn.InfoBean.
 */
package com.qw.sdk.model;

import java.util.List;

/**
 * 实名弹窗字段
 */
public interface AuthenMsg {

    int getIs_sm_pop();

    String getSm_message();

    List<String> getSm_buttons();
}
