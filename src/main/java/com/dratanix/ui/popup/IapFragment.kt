/*
 * Shows a toolbar and a loading spinner, then swaps itself out for a PurchaseFragment. The back
 * arrow finishes the whole host activity. If the swap throws, the error is only logged, and this
 * screen stays up with its spinner showing.
 */
package com.dratanix.ui.popup

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.dratanix.R
import unnamed.PurchaseFragment

class IapFragment : Fragment() {

  private var spinnerStub: View? = null
  private lateinit var toolbar: Toolbar

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_iap, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    toolbar = view.findViewById(R.id.toolbar)
    toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24)
    toolbar.setNavigationOnClickListener {
      requireActivity().finish()
    }

    spinnerStub = view.findViewById(R.id.spinner_stub)
    spinnerStub?.isVisible = true

    try {
      // Fragment.id is the container this fragment sits in, so replace takes this fragment out and
      // puts PurchaseFragment there.
      parentFragmentManager
          .beginTransaction()
          .replace(id, PurchaseFragment())
          .commit()
    } catch (ex: Throwable) {
      Log.e("magnet", "IapFragment fallback err: $ex")
    }
  }
}
