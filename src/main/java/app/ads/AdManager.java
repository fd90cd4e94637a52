/*
 * Wraps the mobile ads SDK. Each instance owns one interstitial that begins loading in the
 * constructor and is reloaded by its listener after every close. Tap handlers call
 * showInterstitialAd, which shows that ad only on alternate calls and only if one has finished
 * loading. Two static helpers load a banner or a native express ad into views that the caller
 * supplies. The constructor and the banner helper mark a fixed test device on their requests; the
 * native request is plain.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.NativeExpressAdView;
import com.zallabex.assistance.easytouch.R;

import java.util.Arrays;
import java.util.List;

public class AdManager {
    public Context context;
    public InterstitialAd interstitial;
    public static AdManager instance;
    public static List<String> testDeviceIds = Arrays.asList("509C8FA874FD4E44F6E6034B0E94703C", "1F6CACC200D138DB4E264A23F30B0912");

    // Counter for displaying interstitial ad every second tap
    public int clickCount = 0;

    public AdManager(Context context) {
        this.context = context;
        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(context.getResources().getString(R.string.ad_interstitial_unit_id));
        // The listener is attached before the first load, so closing any shown interstitial
        // triggers the next request through it.
        interstitial.setAdListener(new InterstitialAdListener(this));
        // Initial load
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("509C8FA874FD4E44F6E6034B0E94703C");
        interstitial.loadAd(builder.build());
    }

    // Loads a banner ad into the given container
    public static void showBannerAd(Context context, View view) {
        // A null container is ignored. Otherwise it must be a ViewGroup, or the casts in onAdLoaded throw.
        if (view != null) {
            // A new AdView is built on every call. It is added to the container only when its ad
            // loads, so a failed load leaves the container's children and visibility as they were.
            AdView adView = new AdView(context);
            adView.setAdUnitId(context.getString(R.string.ad_banner_unit_id));
            adView.setAdSize(AdSize.BANNER);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    ((ViewGroup) view).removeAllViews();
                    view.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((ViewGroup) view).addView(adView, params);
                }
            });
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addTestDevice("509C8FA874FD4E44F6E6034B0E94703C");
            adView.loadAd(builder.build());
        }
    }

    public static void showNativeAd(final Activity activity, int containerViewId, int adViewId, int headingViewId) {
        // The container and ad ids must resolve, or these lookups fail. The ad view is searched
        // inside the container and must be a NativeExpressAdView, or the cast throws. The heading
        // may be missing, since it is null-checked below.
        final View container = activity.findViewById(containerViewId);
        NativeExpressAdView nativeAdView = (NativeExpressAdView) container.findViewById(adViewId);
        final View headingView = activity.findViewById(headingViewId);
        nativeAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                container.setVisibility(View.VISIBLE);
                if (headingView != null) {
                    headingView.setVisibility(View.GONE);
                }
            }
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                container.setVisibility(View.GONE);
            }
        });
        nativeAdView.loadAd(new AdRequest.Builder().build());
    }

    // Shows interstitial ad every second tap
    public void showInterstitialAd() {
        // Starting from 0: call 1 sees 0 and shows, and the count becomes 1. Call 2 sees 1 and
        // skips, and the count becomes 2. If no ad is loaded on an even count, the count is reset
        // to 0 and then raised to 1, so the next call is skipped as well.
        if (clickCount % 2 == 0) {
            if (interstitial != null && interstitial.isLoaded()) {
                interstitial.show();
            } else {
                clickCount = 0;
            }
        }
        clickCount++;
    }
}
