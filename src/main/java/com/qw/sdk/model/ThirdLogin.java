package com.qw.sdk.model;

/**
 * 第三方 (QQ/微信) 登录应答, 与 LoginReturn 同形
 */
public class ThirdLogin extends LoginReturn {
}
