/* Stand-in for Google Mobile Ads, which this machine cannot reach: only what the app calls. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * Answers as an unpaid store does: a load fails on the main thread, as no ad is available, unless
 * a test's own call to setAvailable made one available. An ad shows once, and grants its reward
 * unless a test's own call to setClosedEarly has the user close it first.
 */
public class RewardedAd {
    private static boolean available = false;
    private static boolean closedEarly = false;
    private boolean shown = false;

    /** For tests only; nothing in the app calls it. */
    public static void setAvailable(boolean isAvailable) {
        available = isAvailable;
    }

    /** For tests only; nothing in the app calls it. */
    public static void setClosedEarly(boolean isClosedEarly) {
        closedEarly = isClosedEarly;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (available) {
                loadCallback.onAdLoaded(new RewardedAd());
            } else {
                loadCallback.onAdFailedToLoad(new LoadAdError("No ad to show."));
            }
        });
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        if (shown) return;
        shown = true;
        if (!closedEarly) listener.onUserEarnedReward(new RewardItem(1, "unlock"));
    }
}
