// Stand-in for the YSDK sign-in service: the share API.
package com.tencent.ysdk.module.share;

public interface IShareApi {
    void regShareCallBack(ShareCallBack callBack);
}
