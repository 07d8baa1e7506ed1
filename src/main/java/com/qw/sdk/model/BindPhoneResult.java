/*
 * Reply type that adds nothing to BaseData's ret, msg and sessionId.
 */
package com.qw.sdk.model;

public class BindPhoneResult extends BaseData {
}
