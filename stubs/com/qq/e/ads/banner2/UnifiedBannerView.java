// Stand-in for the GDT ad SDK: a banner view that never has an ad; loadAD reports onNoAD.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    /**
     * Ignored here; the SDK reloads the banner at this interval.
     */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        listener.onNoAD(new AdError(5004, "no ad"));
    }

    public void destroy() {
    }
}
