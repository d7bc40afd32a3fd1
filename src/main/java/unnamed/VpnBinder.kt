package unnamed

import android.net.VpnService
import android.os.Binder
import android.os.IBinder
import android.os.Parcel

/** The binder the system holds on DrataNix; its last transaction is the system's revoke. */
class VpnBinder(private val service: VpnService) : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code == IBinder.LAST_CALL_TRANSACTION) {
            service.onRevoke()
            return true
        }
        return false
    }
}
