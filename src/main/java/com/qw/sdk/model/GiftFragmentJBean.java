/*
 * Reply whose data field holds the list of GiftDatas entries.
 */
package com.qw.sdk.model;

import java.util.List;

public class GiftFragmentJBean extends BaseData {

    private List<GiftDatas> data;

    public List<GiftDatas> getData() { return data; }
}
