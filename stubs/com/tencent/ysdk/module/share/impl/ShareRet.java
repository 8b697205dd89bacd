// Stand-in for the YSDK sign-in service: a share result.
package com.tencent.ysdk.module.share.impl;

public class ShareRet {
    public enum ShareType {
        QQ, WX
    }

    public ShareType shareType;
    public String extInfo;
    public int retCode;
    public String retMsg;
}
