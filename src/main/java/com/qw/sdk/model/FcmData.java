/*
 * Reply with an integer info.adult beside the common BaseData fields.
 */
package com.qw.sdk.model;

public class FcmData extends BaseData {

    private FcmDataInfo info;

    public FcmDataInfo getInfo() { return info; }

    public static class FcmDataInfo {
        private int adult;

        public int getAdult() { return adult; }
    }
}
