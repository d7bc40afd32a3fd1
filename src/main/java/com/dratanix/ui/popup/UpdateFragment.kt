/*
 * Shows an update prompt whose update and cancel buttons both use UpdateClickListener, told apart
 * by the second argument: 0 for update and 1 for cancel.
 */
package com.dratanix.ui.popup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.dratanix.R
import unnamed.UpdateClickListener

class UpdateFragment : Fragment() {

  private var cancelButton: View? = null

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_update, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    view.findViewById<CardView>(R.id.btn_update)
        ?.setOnClickListener(UpdateClickListener(this, 0))

    // Only the cancel button is kept in a field; the update card is wired up but not held.
    cancelButton = view.findViewById(R.id.btn_cancel)
    cancelButton?.setOnClickListener(UpdateClickListener(this, 1))
  }
}
