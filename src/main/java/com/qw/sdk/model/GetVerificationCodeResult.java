/*
 * Reply type that carries only the common BaseData fields.
 */
package com.qw.sdk.model;

public class GetVerificationCodeResult extends BaseData {
}
