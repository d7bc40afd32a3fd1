/*
 * Forwards rewarded-ad load results to the owner loader chosen by kind. On success it notifies the
 * owner's load callback, attaches the owner's full-screen callback to the ad, stores the ad in the
 * owner's holder, and then notifies the optional loaded listener. On failure it passes the error
 * code and text to the load callback. Both branches run the same steps on different owner types,
 * so the owner must match the kind or the cast fails.
 */
package unnamed;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

// Kind 0 reports to a PrimaryRewardedLoader, any other kind to a SecondaryRewardedLoader
public final class RewardedAdCallback extends RewardedAdLoadCallback {
    public final int kind;
    public final Object owner;

    public RewardedAdCallback(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onAdLoaded(RewardedAd ad) {
        super.onAdLoaded(ad);
        switch (kind) {
            case 0: {
                PrimaryRewardedLoader adapter = (PrimaryRewardedLoader)owner;
                adapter.loadCallback.onAdLoaded();
                ((RewardedAd)ad).setFullScreenContentCallback(adapter.fullScreenCallback);
                // The ad is stored before the listener fires, so the listener can already find it
                // in the holder.
                adapter.adHolder.ad = ((RewardedAd)ad);
                AdLoadedListener listener = adapter.loadedListener;
                // The loaded listener is optional, and a null one is skipped.
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
            break;
            default: {
                SecondaryRewardedLoader adapter = (SecondaryRewardedLoader)owner;
                adapter.loadCallback.onAdLoaded();
                ((RewardedAd)ad).setFullScreenContentCallback(adapter.fullScreenCallback);
                adapter.adHolder.ad = ((RewardedAd)ad);
                AdLoadedListener listener = adapter.loadedListener;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        }
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError error) {
        switch (kind) {
            case 0: {
                super.onAdFailedToLoad(error);
                ((PrimaryRewardedLoader)this.owner).loadCallback.onAdFailedToLoad(error.getCode(), error.toString());
            }
            break;
            default: {
                super.onAdFailedToLoad(error);
                ((SecondaryRewardedLoader)this.owner).loadCallback.onAdFailedToLoad(error.getCode(), error.toString());
            }
        }
    }
}
