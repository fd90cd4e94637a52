/*
 * Requests a new interstitial for the manager each time a shown one is closed. It uses the same
 * test-device request as the first load, so an ad can be ready for the next alternate tap.
 */
package app.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

// Interstitial ad listener that requests a new ad
public class InterstitialAdListener extends AdListener {
    public final AdManager adManager;
    public InterstitialAdListener(AdManager adManager) {
        this.adManager = adManager;
    }
    @Override
    public void onAdClosed() {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("509C8FA874FD4E44F6E6034B0E94703C");
        adManager.interstitial.loadAd(builder.build());
    }
}
