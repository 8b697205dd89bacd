/*
 * Shows the privacy page: a FrameLayout holding one com.tencent.smtt.sdk WebView that loads
 * PRIVACY_URL as soon as the view is constructed, filling the frame.
 */
package com.tencent.tmgp.yybtestsdk.module.submodule;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.tencent.smtt.sdk.WebView;

public class PrivacyView extends FrameLayout {
    private static final String PRIVACY_URL = "https://docs.example/index.html#/privacy\n";
    public PrivacyView(@NonNull Context context) {
        super(context);
        WebView webView = new WebView(context);
//其他webview配置
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(PRIVACY_URL);
        this.addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

    }
}
