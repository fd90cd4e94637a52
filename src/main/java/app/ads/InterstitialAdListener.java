package app.ads;

import c.b.b.a.a.e;
import c.b.b.a.a.k;

// Interstitial ad listener that requests a new ad
public class InterstitialAdListener extends c.b.b.a.a.c_2 {
    public final AdManager adManager;
    public InterstitialAdListener(AdManager adManager) {
        this.adManager = adManager;
    }
    @Override
    public void a() {
        // Builds a new request each time, adding the same device id string the AdManager
        // constructor adds.
        k interstitial = adManager.interstitial;
        e.a_2 builder = new e.a_2();
        builder.a.d.add("50009EF0DD39A2044AA71507BECACF89");
        interstitial.b(builder.b());
    }
}
