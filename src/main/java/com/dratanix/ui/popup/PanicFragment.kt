/*
 * Shows a screen with a reinstall card and keeps a Custom Tabs service bound while the fragment is
 * started. onStart binds and onStop unbinds. serviceConnection holds the connection only after a
 * bind has succeeded.
 */
package com.dratanix.ui.popup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.browser.customtabs.CustomTabsClient
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.dratanix.R
import androidx.browser.customtabs.CustomTabsCallback
import unnamed.PanicServiceConnection
import unnamed.ReinstallClickListener

class PanicFragment : Fragment() {

  private var serviceConnection: PanicServiceConnection? = null
  var browserHelper: CustomTabsClient? = null
  var browserCallback: CustomTabsCallback? = null

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_panic, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Skip if the reinstall button does not exist.
    view.findViewById<CardView>(R.id.reinstall)
        ?.setOnClickListener(ReinstallClickListener(this, 0))
  }

  override fun onStart() {
    super.onStart()
    // Bind to the browser service
    serviceConnection = PanicServiceConnection(this)
    // Chrome is the only candidate package passed; a null result means no usable Custom Tabs
    // provider, so nothing is bound.
    val packageName =
        CustomTabsClient.getPackageName(requireContext(), listOf("com.android.chrome"), false)
    if (packageName != null) {
      val bound = CustomTabsClient.bindCustomTabsService(requireContext(), packageName, serviceConnection!!)
      // A failed bind clears the field, so onStop does not unbind a service that was never bound.
      if (!bound) serviceConnection = null
      return
    }
    serviceConnection = null
  }

  override fun onStop() {
    serviceConnection
        ?.let { context?.unbindService(it) }
    serviceConnection = null
    super.onStop()
  }
}
