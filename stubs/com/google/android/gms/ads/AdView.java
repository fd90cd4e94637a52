// Stand-in for the Google Mobile Ads SDK, which no registry here serves. It has no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {
    public String adUnitId;
    public AdSize adSize;

    public AdView(Context context) {
        super(context, null);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }
}
