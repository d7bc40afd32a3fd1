/*
 * Entry activity for deep links. If MagnetAccess is not ready it shows the panic layout; otherwise
 * a VIEW intent whose scheme is tengam or mvpn and whose host is iap or redeem selects a matching
 * layout. Any other intent on creation is passed on to MainActivity with referrer "scheme", in a
 * fresh task.
 */
package com.dratanix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Locale;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.Intrinsics;

public final class MagnetActivity extends AppCompatActivity {
    /**
     * Returns true only after setting a layout; a non-VIEW action, missing data, scheme or host,
     * or any other scheme or host returns false.
     */
    public final boolean handleDeepLink(Intent intent) {
        Uri data;
        if (Intrinsics.areEqual(intent.getAction(), "android.intent.action.VIEW") && (data = intent.getData()) != null) {
            String scheme = data.getScheme();
            if (scheme == null) {
                return false;
            }
            String lowerScheme = scheme.toLowerCase(Locale.ROOT);
            if (lowerScheme.equals("tengam") || lowerScheme.equals("mvpn")) {
                String host = data.getHost();
                if (host == null) {
                    return false;
                }
                String lowerHost = host.toLowerCase(Locale.ROOT);
                if (lowerHost.equals("iap")) {
                    setContentView(R.layout.activity_iap_verify);
                    return true;
                } else if (!lowerHost.equals("redeem")) {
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
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!MagnetAccess.Companion.isReady()) {
            setContentView(R.layout.activity_panic);
            return;
        }
        if (!handleDeepLink(getIntent())) {
            try {
                Intent mainIntent = new Intent(this, MainActivity.class);
                // CLEAR_TASK together with NEW_TASK replaces the whole task with MainActivity, so
                // back does not return here.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mainIntent.putExtra("referrer", "scheme");
                startActivity(mainIntent);
                finish();
            } catch (Throwable unused) {
            }
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The result is ignored here: an unrecognised link on a reused instance keeps the current
        // layout instead of redirecting.
        handleDeepLink(intent);
    }
}
