package com.dratanix;

import android.content.Intent;
import android.content.SharedPreferences;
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
    public final ViewModelLazy<RedeemViewModel> redeemViewModel;
    public final ViewModelLazy<SettingsViewModel> settingsViewModel;
    public final ViewModelLazy<AccountViewModel> accountViewModel;
    public static final int DEFAULT_FLAG = 0;

    public MainActivity() {
        this.redeemViewModel = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(RedeemViewModel.class), this::getViewModelStore, this::getDefaultViewModelProviderFactory, this::getDefaultViewModelCreationExtras);
        this.settingsViewModel = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(SettingsViewModel.class), this::getViewModelStore, this::getDefaultViewModelProviderFactory, this::getDefaultViewModelCreationExtras);
        this.accountViewModel = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(AccountViewModel.class), this::getViewModelStore, this::getDefaultViewModelProviderFactory, this::getDefaultViewModelCreationExtras);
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
        SplashScreen.installSplashScreen(this);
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
                    AppCompatDelegate.setDefaultNightMode(nightMode);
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
                NavigationUI.setupWithNavController(navigationRailView, ((NavHostFragment) findFragmentById).getNavController());
            }
        } else {
            BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById(R.id.nav_view);
            if (bottomNavigationView != null) {
                Fragment findFragmentById2 = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                findFragmentById2.getClass();
                NavigationUI.setupWithNavController(bottomNavigationView, ((NavHostFragment) findFragmentById2).getNavController());
            }
        }
        if (!isDesktopMode()) {
            // Observed while the main screen shows, so the activity-scoped state stays live.
            this.settingsViewModel.getValue().getAccountState().observe(this, accountState -> { });
        }
        this.accountViewModel.getValue().getPlanState().observe(this, planState -> { });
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
        ViewModelLazy<RedeemViewModel> viewModelLazy = this.redeemViewModel;
        if (((RedeemViewModel) viewModelLazy.getValue()).getRedeemState().getValue() == null) {
            ((RedeemViewModel) viewModelLazy.getValue()).refresh();
        }
        if (!isDesktopMode()) {
            ViewModelLazy<SettingsViewModel> viewModelLazy2 = this.settingsViewModel;
            if (((SettingsViewModel) viewModelLazy2.getValue()).getAccountState().getValue() == null) {
                ((SettingsViewModel) viewModelLazy2.getValue()).refresh();
            }
        }
        AccountViewModel accountViewModel = (AccountViewModel) this.accountViewModel.getValue();
        BuildersKt.launch(ViewModelKt.getViewModelScope(accountViewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MagnetConnectTask(accountViewModel, null));
    }
}
