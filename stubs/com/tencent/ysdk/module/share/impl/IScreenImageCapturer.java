// Stand-in for the YSDK sign-in service: the screen capturer used for sharing (name spelled as the SDK spells it).
package com.tencent.ysdk.module.share.impl;

import android.graphics.Bitmap;

public interface IScreenImageCapturer {
    Bitmap caputureImage();
}
