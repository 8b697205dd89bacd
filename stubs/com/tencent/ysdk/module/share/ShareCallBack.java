// Stand-in for the YSDK sign-in service: the share result callback.
package com.tencent.ysdk.module.share;

import com.tencent.ysdk.module.share.impl.ShareRet;

public interface ShareCallBack {
    void onSuccess(ShareRet ret);

    void onCancel(ShareRet ret);

    void onError(ShareRet ret);
}
