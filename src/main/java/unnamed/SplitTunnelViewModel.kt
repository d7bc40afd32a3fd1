package unnamed

import android.content.Context
import android.content.pm.ApplicationInfo
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SplitTunnelViewModel : ViewModel() {
    val userApps = MutableLiveData<List<PackageItem>>()
    val systemApps = MutableLiveData<List<PackageItem>>()
    /** true once both lists are loaded. */
    val loadState = MutableLiveData(false)

    /**
     * Lists the installed apps, checked from "per_app_vpn" with the default DrataNix uses. Runs
     * off the main thread, so it posts.
     */
    fun load(context: Context) {
        val pm = context.packageManager
        val chosen = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
            .getStringSet("per_app_vpn", DefaultAppSet.defaultApps) ?: DefaultAppSet.defaultApps
        val apps = pm.getInstalledApplications(0).filter { it.packageName != context.packageName }
            .map { it to PackageItem(it.loadIcon(pm), it.loadLabel(pm).toString(), it.packageName, it.packageName in chosen) }
            .sortedBy { it.second.label.lowercase() }
        val (system, user) = apps.partition { it.first.flags and ApplicationInfo.FLAG_SYSTEM != 0 }
        userApps.postValue(user.map { it.second })
        systemApps.postValue(system.map { it.second })
        loadState.postValue(true)
    }
}
