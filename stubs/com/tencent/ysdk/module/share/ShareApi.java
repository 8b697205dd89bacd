// Stand-in for the YSDK sign-in service: the share API, which keeps the registered callback (the
// game never shares, so it is never called).
package com.tencent.ysdk.module.share;

public class ShareApi implements IShareApi {
    private static final ShareApi instance = new ShareApi();
    private ShareCallBack callBack;

    public static IShareApi getInstance() {
        return instance;
    }

    @Override
    public void regShareCallBack(ShareCallBack callBack) {
        this.callBack = callBack;
    }
}
