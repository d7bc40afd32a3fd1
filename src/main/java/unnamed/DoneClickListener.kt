package unnamed

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import com.dratanix.MainActivity

/** A result screen's done button: back to MainActivity, which refreshes for the referrer. */
class DoneClickListener(private val fragment: Fragment, private val referrer: String) : View.OnClickListener {
    override fun onClick(v: View?) {
        val activity = fragment.activity ?: return
        val intent = Intent(activity, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("referrer", referrer)
        activity.startActivity(intent)
        activity.finish()
    }
}
