/*
 * Main screen. Before creation it installs the splash screen and, below Android 12, applies the
 * stored colour-scheme setting as the default night mode. If MagnetAccess is not ready it shows
 * the panic layout; otherwise it wires navigation to a rail on TV-type devices or a bottom bar
 * elsewhere. Referrer and open_view extras are handled on creation and on each new intent, and
 * onResume fills empty view-model state and launches a connect task.
 */
package com.dratanix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.splashscreen.SplashScreen;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelKt;
import androidx.lifecycle.ViewModelLazy;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigationrail.NavigationRailView;
import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Reflection;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import unnamed.AccountViewModel;
import unnamed.MagnetConnectTask;
import unnamed.RedeemViewModel;
import unnamed.SettingsViewModel;

public final class MainActivity extends AppCompatActivity {
    /**
     * Resolved on first getValue from this activity's ViewModelStore with the default factory and
     * extras, so the instance survives configuration changes.
     */
    public final ViewModelLazy<RedeemViewModel> redeemViewModel;
    public final ViewModelLazy<SettingsViewModel> settingsViewModel;
    public final ViewModelLazy<AccountViewModel> accountViewModel;

    public MainActivity() {
        this.redeemViewModel = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(RedeemViewModel.class), this::getViewModelStore, this::getDefaultViewModelProviderFactory, this::getDefaultViewModelCreationExtras);
        this.settingsViewModel = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(SettingsViewModel.class), this::getViewModelStore, this::getDefaultViewModelProviderFactory, this::getDefaultViewModelCreationExtras);
        this.accountViewModel = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(AccountViewModel.class), this::getViewModelStore, this::getDefaultViewModelProviderFactory, this::getDefaultViewModelCreationExtras);
    }

    /**
     * Only the value "IAP_PREMIUM" acts: it opens PopupActivity showing the IAP layout. A missing
     * extra becomes empty and does nothing, and a failed start is swallowed.
     */
    public final void handleOpenView(Intent intent) {
        String openView = intent.getStringExtra("open_view");
        if (openView == null) {
            openView = "";
        }
        if (openView.equals("IAP_PREMIUM")) {
            try {
                Intent iapIntent = new Intent(this, PopupActivity.class);
                iapIntent.putExtra("com.dratanix.extra.LAYOUT", R.layout.activity_iap);
                startActivity(iapIntent);
            } catch (Throwable unused) {
            }
        }
    }

    /**
     * Only the referrers "redeem", "scheme" and "iap" trigger refreshes; any other value, or none,
     * returns at once.
     */
    public final void handleReferrer(Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer == null) {
            referrer = "";
        }
        switch (referrer.hashCode()) {
            case -934889060:
                if (referrer.equals("redeem")) {
                    break;
                } else {
                    return;
                }
            case -907987547:
                if (referrer.equals("scheme")) {
                    break;
                } else {
                    return;
                }
            case 104024:
                if (referrer.equals("iap")) {
                    break;
                } else {
                    return;
                }
            default:
                return;
        }
        // Redeem state is always refreshed, settings only outside TV mode; so "scheme" on a phone
        // refreshes both, on a TV only redeem.
        this.redeemViewModel.getValue().refresh();
        if (isDesktopMode()) {
            return;
        }
        this.settingsViewModel.getValue().refresh();
    }

    /**
     * True when the UI mode type bits equal the television type, for example on a TV device.
     */
    public final boolean isDesktopMode() {
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        String colorScheme;
        // The splash screen is installed before super.onCreate, as the splash library requires.
        SplashScreen.installSplashScreen(this);
        // Below Android 12 the stored scheme is applied before super.onCreate, so the activity is
        // created in that mode.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            try {
                SharedPreferences sharedPreferences = getSharedPreferences("settings", MODE_PRIVATE);
                if (sharedPreferences != null && (colorScheme = sharedPreferences.getString("settings_ui_color_scheme", null)) != null) {
                    // Unknown values fall back to following the system setting.
                    int nightMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
                    // "dark" and "night" both map to night mode, "light" to day mode; a hash match
                    // with a different string keeps the follow-system default.
                    switch (colorScheme.hashCode()) {
                        case 3075958:
                            if (colorScheme.equals("dark")) {
                                nightMode = AppCompatDelegate.MODE_NIGHT_YES;
                            }
                            break;
                        case 102970646:
                            if (colorScheme.equals("light")) {
                                nightMode = AppCompatDelegate.MODE_NIGHT_NO;
                            }
                            break;
                        case 104817688:
                            if (colorScheme.equals("night")) {
                                nightMode = AppCompatDelegate.MODE_NIGHT_YES;
                            }
                            break;
                    }
                    AppCompatDelegate.setDefaultNightMode(nightMode);
                }
            } catch (Throwable th) {
                // A failure only logs; the default night mode stays unchanged.
                Log.v("magnet", "- setupUiTheme: " + th);
            }
        }
        super.onCreate(savedInstanceState);
        // Called only to initialise analytics; the returned instance is not kept.
        FirebaseAnalytics.getInstance(this);
        if (!MagnetAccess.Companion.isReady()) {
            // Without a ready MagnetAccess, no navigation, observers or intent handling are set
            // up.
            setContentView(R.layout.activity_panic);
            return;
        }
        setContentView(R.layout.activity_main);
        if (isDesktopMode()) {
            // The same id is cast to a rail in TV mode and a bottom bar otherwise, so the inflated
            // view must be of that type or the cast throws.
            NavigationRailView navigationRailView = (NavigationRailView) findViewById(R.id.nav_view);
            if (navigationRailView != null) {
                Fragment navHostFragment = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                // The fragment under nav_host_fragment must be a NavHostFragment; the cast fails
                // otherwise.
                NavigationUI.setupWithNavController(navigationRailView, ((NavHostFragment) navHostFragment).getNavController());
            }
        } else {
            BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById(R.id.nav_view);
            if (bottomNavigationView != null) {
                Fragment navHostFragment = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                NavigationUI.setupWithNavController(bottomNavigationView, ((NavHostFragment) navHostFragment).getNavController());
            }
        }
        if (!isDesktopMode()) {
            // Observed while the main screen shows, so the activity-scoped state stays live.
            this.settingsViewModel.getValue().getAccountState().observe(this, accountState -> { });
        }
        // Unlike account state, plan state is observed in every mode.
        this.accountViewModel.getValue().getPlanState().observe(this, planState -> { });
        // The launching intent is handled after the UI is set up, referrer before open_view;
        // onNewIntent keeps the same order.
        handleReferrer(getIntent());
        handleOpenView(getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleReferrer(intent);
        handleOpenView(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Refreshes only while no value has arrived yet, so returning to the screen does not
        // refetch loaded state.
        if (this.redeemViewModel.getValue().getRedeemState().getValue() == null) {
            this.redeemViewModel.getValue().refresh();
        }
        // Account state is skipped in TV mode, matching the observer set up in onCreate.
        if (!isDesktopMode()) {
            if (this.settingsViewModel.getValue().getAccountState().getValue() == null) {
                this.settingsViewModel.getValue().refresh();
            }
        }
        AccountViewModel accountViewModel = this.accountViewModel.getValue();
        // Each resume launches a new MagnetConnectTask in the account view model's scope, which is
        // cancelled when that view model is cleared.
        BuildersKt.launch(ViewModelKt.getViewModelScope(accountViewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MagnetConnectTask(accountViewModel, null));
    }
}
