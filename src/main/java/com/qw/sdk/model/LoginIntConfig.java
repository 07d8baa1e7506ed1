/*
 * Reply whose data holds a list of strings named internal_imeis.
 */
package com.qw.sdk.model;

import java.util.ArrayList;
import java.util.List;

public class LoginIntConfig extends BaseData {

    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private List<String> internal_imeis;

        public List<String> getInternal_imeis() {
            // Never returns null: an absent list becomes a fresh empty ArrayList that is not
            // stored, so additions to it are lost.
            return internal_imeis == null ? new ArrayList<String>() : internal_imeis;
        }
    }
}
