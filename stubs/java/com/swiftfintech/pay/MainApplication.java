// Stand-in for the outside SwiftPass pay SDK: only the trade-type constant the SDK uses.
package com.swiftfintech.pay;

public class MainApplication {
    public static final String PAY_WX_WAP = "pay.weixin.wappay";
}
