package app.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import c.b.b.a.a.e;
import c.b.b.a.a.f;
import c.b.b.a.a.h;
import c.b.b.a.a.k;
import c.b.b.a.a.l;

import com.google.android.gms.ads.NativeExpressAdView;
import com.zallabex.assistance.easytouch.R;

import java.util.Arrays;
import java.util.List;

public class AdManager {
    public Context context;
    public k interstitial;
    public static AdManager instance;
    public static List<String> testDeviceIds = Arrays.asList("50009EF0DD39A2044AA71507BECACF89", "1FF1BA260A2FE9D50F25CF2A184B40D9");

    // Counter for displaying interstitial ad every second tap
    public int clickCount = 0;

    /**
     * The first request is sent here; later ones are sent from InterstitialAdListener.
     */
    public AdManager(Context context) {
        this.context = context;
        interstitial = new k(context);
        interstitial.d(context.getResources().getString(R.string.ad_interstitial_unit_id));
        interstitial.c(new InterstitialAdListener(this));
        // Initial load
        e.a_2 builder = new e.a_2();
        builder.a.d.add("50009EF0DD39A2044AA71507BECACF89");
        interstitial.b(builder.b());
    }

    // Loads a banner ad into the given container
    public static void showBannerAd(Context context, View view) {
        // A null container is ignored. Otherwise it must be a ViewGroup, or the casts in f throw.
        if (view != null) {
            h adView = new h(context);
            adView.setAdUnitId(context.getString(R.string.ad_banner_unit_id));
            adView.setAdSize(f.l);
            adView.setAdListener(new c.b.b.a.a.c_2() {
                @Override
                public void f() {
                    ((ViewGroup) view).removeAllViews();
                    ((ViewGroup) view).setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((ViewGroup) view).addView(adView, params);
                }
            });
            e.a_2 builder = new e.a_2();
            builder.a.d.add("50009EF0DD39A2044AA71507BECACF89");
            adView.a(builder.b());
        }
    }

    public static void showNativeAd(final Activity activity, int containerViewId, int adViewId, int headingViewId) {
        // containerViewId must exist in the activity and hold adViewId, or this throws
        // NullPointerException.
        final View container = activity.findViewById(containerViewId);
        NativeExpressAdView nativeAdView = (NativeExpressAdView) container.findViewById(adViewId);
        final View finalHeadingView = activity.findViewById(headingViewId);
        nativeAdView.setAdListener(new c.b.b.a.a.c_2() {
            @Override
            public void f() {
                container.setVisibility(View.VISIBLE);
                if (finalHeadingView != null) {
                    finalHeadingView.setVisibility(View.GONE);
                }
            }
            @Override
            public void c(l errorCode) {
                container.setVisibility(View.GONE);
            }
        });
        nativeAdView.a(new e.a_2().b());
    }

    // Shows interstitial ad every second tap
    public void showInterstitialAd() {
        // Counts 0, 1, 2, 3 check on the first and third taps. If not ready, the count resets to 0
        // and then becomes 1, so the next check comes two taps later.
        if (clickCount % 2 == 0) {
            if (interstitial != null && interstitial.a()) {
                interstitial.f();
            } else {
                clickCount = 0;
            }
        }
        clickCount++;
    }
}
