/*
 * Reply listing saved accounts as LoginInfo entries under lists.
 */
package com.qw.sdk.model;

import java.util.List;

public class GetUuidAccount extends BaseData {

    private List<LoginInfo> lists;

    public List<LoginInfo> getLists() { return lists; }
}
