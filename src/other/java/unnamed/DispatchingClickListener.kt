/*
 * Routes clicks for several unrelated views through one listener. The discriminator picks a
 * branch, and the four untyped args are cast to the types that branch expects, so a wrong type
 * fails with ClassCastException only when the view is clicked. Branch 0 starts a rewarded ad from
 * the home screen, reading the shared atomic flags in AdState at click time. Branch 1 applies a
 * track override to the player.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.appodeal.ads.Appodeal
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.dratanix.R
import com.dratanix.ui.home.HomeFragment
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

/**
 * A shared OnClickListener; discriminator picks the action:
 * 0, the home screen's ad dialog;
 * 1, choosing a track in the player's menu;
 * 2 and 3, the AppLovin handlers.
 */
class DispatchingClickListener(
    val arg0: Any?,
    val arg1: Any?,
    val arg2: Any?,
    val arg3: Any?,
    val discriminator: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (discriminator) {
            // The ad path runs only when ads are enabled and AdMob or Appodeal is ready. Otherwise
            // control falls through to the toasts below.
            0 -> {
                val dialog = arg0 as Dialog
                val fragment = arg1 as HomeFragment
                val adKey = arg2 as String
                val context = arg3 as Context
                val adsEnabled = AdState.adsEnabled
                if (adsEnabled.get()) {
                    val admobReady = AdState.admobReady
                    if (admobReady.get() || AdState.appodealReady.get()) {
                        // The dialog is closed and the RPC is sent before the adShowing check, so
                        // both happen even when no new ad is started.
                        dialog.dismiss()
                        HomeFragment.sendRpc(adKey, "ads")
                        if (AdState.adShowing.get()) {
                            return
                        }
                        // A detached fragment has no activity, so nothing is shown.
                        val activity = fragment.activity ?: return
                        val rewarded = AtomicBoolean(false)
                        // Appodeal is tried first, so AdMob is used only when Appodeal is not
                        // ready.
                        if (adsEnabled.get() && AdState.appodealReady.get()) {
                            // An ad that is already loaded is shown at once with the shared
                            // rewarded flag. Otherwise a loading dialog is shown, and a
                            // PendingAdRunnable runs 200 ms later on the main thread. The runnable
                            // gets the same cancelled ref that the dialog's CancelFlagCallback
                            // gets.
                            if (Appodeal.isLoaded(128)) {
                                RewardedAds.showAppodeal(activity, rewarded)
                                return
                            }
                            val cancelled = Ref.BooleanRef()
                            val loading = LoadingDialog(activity)
                            loading.onCancel = CancelFlagCallback(cancelled, 1)
                            try {
                                loading.dialog?.show()
                            } catch (e: Throwable) {
                                // A failure to show the loading dialog is ignored.
                            }
                            val task = PendingAdRunnable(cancelled, activity, loading, rewarded, 0)
                            Handler(Looper.getMainLooper()).postDelayed(task, 200L)
                            return
                        }
                        // The AdMob path records the current time before loading. It gives
                        // RewardedLoadCallback that time together with the loading dialog, the
                        // cancelled ref, the activity, the key and the rewarded flag.
                        if (adsEnabled.get() && admobReady.get()) {
                            val request = AdRequest.Builder().build()
                            val time = Date().time
                            val cancelled = Ref.BooleanRef()
                            val loading = LoadingDialog(activity)
                            loading.onCancel = CancelFlagCallback(cancelled, 0)
                            try {
                                loading.dialog?.show()
                            } catch (e: Throwable) {
                                // A failure to show the loading dialog is ignored.
                            }
                            RewardedAd.load(
                                activity,
                                "ca-app-pub-0000000000000000/0000000000",
                                request,
                                RewardedLoadCallback(time, loading, cancelled, activity, adKey, rewarded)
                            )
                        }
                        // Both ad paths end here, so a toast appears only when ads are disabled or
                        // neither network is ready.
                        return
                    }
                }
                // If either network is still loading, the "loading" toast is shown; otherwise the
                // "unavailable" toast is shown.
                if (AdState.admobLoading.get() || AdState.appodealLoading.get()) {
                    Toasts.toaster(context, fragment.getString(R.string.toast_ad_loading))
                } else {
                    Toasts.toaster(context, fragment.getString(R.string.toast_ad_unavailable))
                }
            }
            1 -> {
                val adapter = arg0 as TrackMenuAdapter
                val controller = arg1 as PlayerController
                val group = arg2 as MediaTrackGroup
                val track = arg3 as TrackItem
                val player = controller as PlayerBase
                // When the player does not report command 29 as available, the click does nothing
                // and the menu stays open.
                if (player.isCommandAvailable(29)) {
                    val parameters = player.trackParameters()
                    // The new parameters start from the current ones. Overrides of the same track
                    // type are cleared, so this group's override, which selects only trackIndex,
                    // is the only one of its type. That track type is then enabled.
                    val builder = TrackParametersBuilder(parameters)
                    val override = TrackOverride(group, ImmutableLists.of(track.trackIndex))
                    val overrideGroup = override.group
                    builder.clearOverridesOfType(overrideGroup.type)
                    builder.overrides.put(overrideGroup, override)
                    builder.enableTrackType(track.groupInfo.group.type)
                    player.setTrackParameters(TrackParameters(builder))
                    val label = track.trackName
                    // Only menu type 0 writes the track name into settings subtext slot 1, but the
                    // settings window is closed for every type.
                    when (adapter.menuType) {
                        0 -> adapter.parentView.settingsAdapter.subTexts[1] = label
                        else -> {}
                    }
                    adapter.controlView.settingsWindow.dismiss()
                }
            }
            2 -> {
                // The else branch below catches every discriminator other than 0, 1 and 2.
                com.applovin.impl.b2.U(
                    arg0 as com.applovin.impl.b2,
                    arg1 as com.applovin.impl.sdk.ad.b,
                    arg2 as com.applovin.impl.sdk.l,
                    arg3 as Activity,
                    view
                )
            }
            else -> {
                com.applovin.impl.c2.W(
                    arg0 as com.applovin.impl.c2,
                    arg1 as com.applovin.impl.sdk.ad.b,
                    arg2 as com.applovin.impl.sdk.l,
                    arg3 as Activity,
                    view
                )
            }
        }
    }
}
