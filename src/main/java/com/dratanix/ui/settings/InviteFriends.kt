/*
 * Invite screen: it gets an invite message from InviteViewModel, puts it into an editable field,
 * and shares the possibly edited text through the system share chooser. A progress placeholder is
 * shown when the view is created and is hidden once a message is applied or the view model reports
 * no progress. setInviteMessage is called from the fetch callback, from a cached value and from a
 * LiveData observer. It fills the field only while the field is empty, so user edits and text
 * already set are kept.
 */
package com.dratanix.ui.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.Navigation.findNavController
import com.dratanix.R
import kotlinx.coroutines.launch
import unnamed.InviteMessage
import unnamed.InviteViewModel

class InviteFriends: Fragment() {

    lateinit var toolbar: Toolbar
    /**
     * Progress placeholder, shown and hidden only through setProgressVisible.
     */
    var spinnerStub: View? = null
    var messageField: EditText? = null

    override
    fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_settings_invite_friends, container, false)

    val viewModel: InviteViewModel by viewModels()

    // fills the message field only while it is still empty
    fun setInviteMessage(invite: InviteMessage?) {
        try {
            // Progress is hidden even when the field already has text and nothing is changed.
            setProgressVisible(false)
            if ((messageField?.text?.toString() ?: "").isEmpty()) {
                val text = invite?.text ?: ""
                // A null invite or empty text falls back to the default_invite_message resource.
                if (text.isEmpty())
                    messageField?.setText(R.string.default_invite_message)
                else {
                    messageField?.setText(text)
                }
            }
        } catch (ex: Throwable) {
            /* ignore */
        }
    }

    fun setProgressVisible(visible: Boolean) {
        when(visible) {
            // GONE also removes the placeholder from layout, rather than just hiding it.
            true  -> spinnerStub?.visibility = View.VISIBLE
            false -> spinnerStub?.visibility = View.GONE
        }
    }

    override
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(R.id.toolbar)
        with(toolbar) {
            setNavigationIcon(R.drawable.ic_baseline_arrow_back_24)
            setNavigationOnClickListener {
                val nav = findNavController(it)
                if (!nav.navigateUp()) {
                    // we are at root level. kill activity
                    activity?.finish()
                }
            }
        }
        with(view) {
            spinnerStub = findViewById(R.id.spinner_stub)
            // Shown before any message exists.
            setProgressVisible(true)
            findViewById<View>(R.id.btn_share).setOnClickListener { v ->
                val text = messageField?.text?.toString()?.trim() ?: ""
                val shareIntent = Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, text)
                // A null title makes the chooser use the system's default title.
                startActivity(Intent.createChooser(shareIntent, null))
            }
            // Assigned after the share listener is attached, which works because the listener
            // reads the field only when clicked.
            messageField = findViewById(R.id.message)
        }
    }

    override
    fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // observe state
        val message = viewModel.message.value
        // A fetch is launched only when the view model holds no message yet. The callback's second
        // argument is ignored.
        if (message == null) {
            lifecycleScope.launch {
                viewModel.fetchInviteMessage(requireContext()) { msg, _ ->
                    setInviteMessage(msg)
                }
            }
        } else {
            setInviteMessage(message)
        }
        // LiveData also delivers its current value to a new observer, so a cached message can pass
        // through setInviteMessage twice. The empty-field check makes the second pass change
        // nothing.
        viewModel.message.observe(viewLifecycleOwner) {
            setInviteMessage(it)
        }
        viewModel.progress.observe(viewLifecycleOwner) {
            // Lets the view model show or hide the placeholder directly, besides the hiding done
            // in setInviteMessage.
            setProgressVisible(it)
        }
    }
}
