// Stand-in for the YSDK sign-in service: the login platforms (com.tencent.ysdk.framework.common.ePlatform).
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    QQ, WX
}
