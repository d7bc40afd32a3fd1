package com.dratanix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigationrail.NavigationRailView;
import com.google.firebase.analytics.FirebaseAnalytics;

import unnamed.AccountViewModel;
import unnamed.BaseActivity;
import unnamed.CoroutineLauncher;
import unnamed.ConfigParser;
import unnamed.MagnetConnectTask;
import unnamed.NavigationHelper;
import unnamed.ObserverCallback;
import unnamed.ObserverWrapper;
import unnamed.RedeemViewModel;
import unnamed.SettingsViewModel;
import unnamed.ThemeInstallerApi31;
import unnamed.ThemeInstallerLegacy;
import unnamed.UiThemeHelper;
import unnamed.ViewModelProducer;
import unnamed.ae6;
import unnamed.is4;

public final class MainActivity extends BaseActivity {
    public final ae6 redeemViewModel;
    public final ae6 settingsViewModel;
    public final ae6 accountViewModel;
    public static final int DEFAULT_FLAG = 0;

    public MainActivity() {
        ViewModelProducer viewModelProducer = new ViewModelProducer(this, 0);
        this.redeemViewModel = new ae6(is4.a.getOrCreateKotlinClass(RedeemViewModel.class), new ViewModelProducer(this, 1), viewModelProducer, new ViewModelProducer(this, 2));
        ViewModelProducer viewModelProducer2 = new ViewModelProducer(this, 3);
        this.settingsViewModel = new ae6(is4.a.getOrCreateKotlinClass(SettingsViewModel.class), new ViewModelProducer(this, 4), viewModelProducer2, new ViewModelProducer(this, 5));
        ViewModelProducer viewModelProducer3 = new ViewModelProducer(this, 6);
        this.accountViewModel = new ae6(is4.a.getOrCreateKotlinClass(AccountViewModel.class), new ViewModelProducer(this, 7), viewModelProducer3, new ViewModelProducer(this, 8));
    }

    public final void handleOpenView(Intent intent) {
        String stringExtra = intent.getStringExtra("open_view");
        if (stringExtra == null) {
            stringExtra = "";
        }
        if (stringExtra.equals("IAP_PREMIUM")) {
            try {
                Intent intent2 = new Intent(this, PopupActivity.class);
                intent2.putExtra("com.dratanix.extra.LAYOUT", R.layout.activity_iap);
                startActivity(intent2);
            } catch (Throwable unused) {
            }
        }
    }

    public final void handleReferrer(Intent intent) {
        String stringExtra = intent.getStringExtra("referrer");
        if (stringExtra == null) {
            stringExtra = "";
        }
        switch (stringExtra.hashCode()) {
            case -934889060:
                if (stringExtra.equals("redeem")) {
                    break;
                } else {
                    return;
                }
            case -907987547:
                if (stringExtra.equals("scheme")) {
                    break;
                } else {
                    return;
                }
            case 104024:
                if (stringExtra.equals("iap")) {
                    break;
                } else {
                    return;
                }
            default:
                return;
        }
        ((RedeemViewModel) this.redeemViewModel.getValue()).refresh();
        if (isDesktopMode()) {
            return;
        }
        ((SettingsViewModel) this.settingsViewModel.getValue()).refresh();
    }

    public final boolean isDesktopMode() {
        return (getResources().getConfiguration().uiMode & 15) == 4;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        String string;
        (Build.VERSION.SDK_INT >= 31 ? new ThemeInstallerApi31(this) : new ThemeInstallerLegacy(this, 2)).install();
        if (Build.VERSION.SDK_INT < 31) {
            try {
                SharedPreferences sharedPreferences = getSharedPreferences("settings", DEFAULT_FLAG);
                if (sharedPreferences != null && (string = sharedPreferences.getString("settings_ui_color_scheme", null)) != null) {
                    // Unknown values fall back to following the system setting.
                    int nightMode = -1;
                    switch (string.hashCode()) {
                        case 3075958:
                            if (string.equals("dark")) {
                                nightMode = 2;
                            }
                            break;
                        case 102970646:
                            if (string.equals("light")) {
                                nightMode = 1;
                            }
                            break;
                        case 104817688:
                            if (string.equals("night")) {
                                nightMode = 2;
                            }
                            break;
                    }
                    UiThemeHelper.applyNightMode(nightMode);
                }
            } catch (Throwable th) {
                Log.v("magnet", "- setupUiTheme: " + th);
            }
        }
        super.onCreate(bundle);
        FirebaseAnalytics.getInstance(this);
        if (!MagnetAccess.Companion.isReady()) {
            setContentView(R.layout.activity_panic);
            return;
        }
        setContentView(R.layout.activity_main);
        if (isDesktopMode()) {
            NavigationRailView navigationRailView = (NavigationRailView) findViewById(R.id.nav_view);
            if (navigationRailView != null) {
                Fragment findFragmentById = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                findFragmentById.getClass();
                NavigationHelper.setupWithNavController(navigationRailView, ((NavHostFragment) findFragmentById).getNavController());
            }
        } else {
            BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById(R.id.nav_view);
            if (bottomNavigationView != null) {
                Fragment findFragmentById2 = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                findFragmentById2.getClass();
                NavigationHelper.setupWithNavController(bottomNavigationView, ((NavHostFragment) findFragmentById2).getNavController());
            }
        }
        if (!isDesktopMode()) {
            ((SettingsViewModel) this.settingsViewModel.getValue()).accountState.e(this, new ObserverWrapper(new ObserverCallback(this, DEFAULT_FLAG), 6));
        }
        ((AccountViewModel) this.accountViewModel.getValue()).planState.e(this, new ObserverWrapper(new ObserverCallback(this, 1), 6));
        Intent intent = getIntent();
        intent.getClass();
        handleReferrer(intent);
        Intent intent2 = getIntent();
        intent2.getClass();
        handleOpenView(intent2);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        intent.getClass();
        super.onNewIntent(intent);
        handleReferrer(intent);
        handleOpenView(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();
        ae6 viewModelLazy = this.redeemViewModel;
        if (((RedeemViewModel) viewModelLazy.getValue()).redeemState.d() == null) {
            ((RedeemViewModel) viewModelLazy.getValue()).refresh();
        }
        if (!isDesktopMode()) {
            ae6 viewModelLazy2 = this.settingsViewModel;
            if (((SettingsViewModel) viewModelLazy2.getValue()).accountState.d() == null) {
                ((SettingsViewModel) viewModelLazy2.getValue()).refresh();
            }
        }
        AccountViewModel accountViewModel = (AccountViewModel) this.accountViewModel.getValue();
        CoroutineLauncher.launch(ConfigParser.viewModelScope(accountViewModel), null, null, new MagnetConnectTask(accountViewModel, null), 3);
    }
}
