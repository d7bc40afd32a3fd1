/*
 * Routes broadcasts to MagnetAccess by action. Screen on and off become a boolean, battery changes
 * forward their extras, and locale changes forward the adjusted language tags. Install-referrer
 * and share_to broadcasts are turned into JSON strings sent through sendRpc. Boot-completed and
 * package-replaced actions are matched with no call, and a null intent, a null action or an
 * unlisted action does nothing.
 */
package com.dratanix;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.LocaleList;
import android.util.Log;

import org.json.JSONObject;

public final class MagnetBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // Each case compares the full string after the hash match, so an action with a
                // colliding hash breaks out of the switch and is ignored.
                switch (action.hashCode()) {
                    case -2128145023:
                        if (!action.equals("android.intent.action.SCREEN_OFF")) {
                            break;
                        } else {
                            MagnetAccess.Companion.onScreenStateChanged(false);
                            return;
                        }
                    case -1538406691:
                        if (action.equals("android.intent.action.BATTERY_CHANGED")) {
                            // Missing extras read as false or 0, and technology may be null; a
                            // scale of 0 reaches onBatteryChanged unchanged.
                            boolean present = intent.getBooleanExtra("present", false);
                            int plugged = intent.getIntExtra("plugged", 0);
                            int level = intent.getIntExtra("level", 0);
                            int scale = intent.getIntExtra("scale", 0);
                            int status = intent.getIntExtra("status", 0);
                            int health = intent.getIntExtra("health", 0);
                            int temperature = intent.getIntExtra("temperature", 0);
                            int voltage = intent.getIntExtra("voltage", 0);
                            String technology = intent.getStringExtra("technology");
                            // The argument order differs from the read order: level and scale come
                            // before plugged.
                            MagnetAccess.Companion.onBatteryChanged(present, level, scale, plugged, status, health, temperature, voltage, technology);
                            return;
                        }
                        break;
                    case -1454123155:
                        if (!action.equals("android.intent.action.SCREEN_ON")) {
                            break;
                        } else {
                            MagnetAccess.Companion.onScreenStateChanged(true);
                            return;
                        }
                    case -621789056:
                        if (!action.equals("com.android.vending.INSTALL_REFERRER")) {
                            break;
                        } else {
                            try {
                                String referrer = intent.getStringExtra("referrer");
                                // For a referrer of "abc" the request is
                                // {"action":"referrer","ref":"abc"}; with a null referrer,
                                // JSONObject.put drops the key and only action is sent.
                                JSONObject request = new JSONObject();
                                request.put("action", "referrer");
                                request.put("ref", referrer);
                                MagnetAccess.Companion.sendRpc(request.toString());
                                return;
                            } catch (Throwable th) {
                                Log.v("magnet", "- rpc err: " + th);
                                break;
                            }
                        }
                    case -19011148:
                        if (!action.equals("android.intent.action.LOCALE_CHANGED")) {
                            break;
                        } else {
                            // Tags are comma-separated in preference order, for example
                            // "en-US,fr-FR".
                            String languageTags = LocaleList.getAdjustedDefault().toLanguageTags();
                            MagnetAccess.Companion.onLocaleChanged(languageTags);
                            return;
                        }
                    case 1177762719:
                        if (!action.equals("com.dratanix.share_to")) {
                            break;
                        } else {
                            try {
                                // The chosen component, when present, flattens to "package/class";
                                // when absent the request carries an empty "to" rather than a
                                // null.
                                ComponentName componentName = (ComponentName) intent.getParcelableExtra("android.intent.extra.CHOSEN_COMPONENT");
                                String chosenComponent = componentName != null ? componentName.flattenToString() : null;
                                if (chosenComponent == null) {
                                    chosenComponent = "";
                                }
                                JSONObject request = new JSONObject();
                                request.put("action", "share_to");
                                request.put("to", chosenComponent);
                                MagnetAccess.Companion.sendRpc(request.toString());
                                return;
                            } catch (Throwable th) {
                                Log.v("magnet", "- rpc err: " + th);
                                break;
                            }
                        }
                    // These two actions only return, with no further work in this receiver.
                    case 798292259:
                        if (!action.equals("android.intent.action.BOOT_COMPLETED")) {
                            break;
                        } else {
                            return;
                        }
                    case 1737074039:
                        if (!action.equals("android.intent.action.MY_PACKAGE_REPLACED")) {
                            break;
                        } else {
                            return;
                        }
                }
            }
        }
    }
}
