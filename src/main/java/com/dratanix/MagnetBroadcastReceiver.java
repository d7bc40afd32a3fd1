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
                            boolean booleanExtra = intent.getBooleanExtra("present", false);
                            int intExtra = intent.getIntExtra("plugged", 0);
                            int intExtra2 = intent.getIntExtra("level", 0);
                            int intExtra3 = intent.getIntExtra("scale", 0);
                            int intExtra4 = intent.getIntExtra("status", 0);
                            int intExtra5 = intent.getIntExtra("health", 0);
                            int intExtra6 = intent.getIntExtra("temperature", 0);
                            int intExtra7 = intent.getIntExtra("voltage", 0);
                            String stringExtra = intent.getStringExtra("technology");
                            MagnetAccess.Companion.onBatteryChanged(booleanExtra, intExtra2, intExtra3, intExtra, intExtra4, intExtra5, intExtra6, intExtra7, stringExtra);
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
                                String stringExtra2 = intent.getStringExtra("referrer");
                                JSONObject jSONObject = new JSONObject();
                                jSONObject.put("action", "referrer");
                                jSONObject.put("ref", stringExtra2);
                                MagnetAccess.Companion companion = MagnetAccess.Companion;
                                String jSONObject2 = jSONObject.toString();
                                jSONObject2.getClass();
                                companion.sendRpc(jSONObject2);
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
                            String languageTags = LocaleList.getAdjustedDefault().toLanguageTags();
                            languageTags.getClass();
                            MagnetAccess.Companion.onLocaleChanged(languageTags);
                            return;
                        }
                    case 1177762719:
                        if (!action.equals("com.dratanix.share_to")) {
                            break;
                        } else {
                            try {
                                ComponentName componentName = (ComponentName) intent.getParcelableExtra("android.intent.extra.CHOSEN_COMPONENT");
                                String flattenToString = componentName != null ? componentName.flattenToString() : null;
                                if (flattenToString == null) {
                                    flattenToString = "";
                                }
                                JSONObject jSONObject3 = new JSONObject();
                                jSONObject3.put("action", "share_to");
                                jSONObject3.put("to", flattenToString);
                                MagnetAccess.Companion companion2 = MagnetAccess.Companion;
                                String jSONObject4 = jSONObject3.toString();
                                jSONObject4.getClass();
                                companion2.sendRpc(jSONObject4);
                                return;
                            } catch (Throwable th2) {
                                Log.v("magnet", "- rpc err: " + th2);
                                break;
                            }
                        }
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
