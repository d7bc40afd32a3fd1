package com.dratanix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Locale;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.Intrinsics;

public final class MagnetActivity extends AppCompatActivity {
    public final boolean handleDeepLink(Intent intent) {
        Uri data;
        if (Intrinsics.areEqual(intent.getAction(), "android.intent.action.VIEW") && (data = intent.getData()) != null) {
            String scheme = data.getScheme();
            if (scheme == null) {
                return false;
            }
            String lowerCase = scheme.toLowerCase(Locale.ROOT);
            lowerCase.getClass();
            if (lowerCase.equals("tengam") || lowerCase.equals("mvpn")) {
                String host = data.getHost();
                if (host == null) {
                    return false;
                }
                String lowerCase2 = host.toLowerCase(Locale.ROOT);
                lowerCase2.getClass();
                if (lowerCase2.equals("iap")) {
                    setContentView(R.layout.activity_iap_verify);
                    return true;
                } else if (!lowerCase2.equals("redeem")) {
                    return false;
                } else {
                    setContentView(R.layout.activity_redeem);
                    return true;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (!MagnetAccess.Companion.isReady()) {
            setContentView(R.layout.activity_panic);
            return;
        }
        Intent intent = getIntent();
        intent.getClass();
        if (!handleDeepLink(intent)) {
            try {
                Intent intent2 = new Intent(this, MainActivity.class);
                intent2.addFlags(32768);
                intent2.addFlags(268435456);
                intent2.putExtra("referrer", "scheme");
                startActivity(intent2);
                finish();
            } catch (Throwable unused) {
            }
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        intent.getClass();
        super.onNewIntent(intent);
        handleDeepLink(intent);
    }
}
