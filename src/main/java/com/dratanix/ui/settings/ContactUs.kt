/*
 * Contact form: the user picks a topic from a drop-down list, types a message, and submits both to
 * ContactViewModel. The view model also gets this fragment and showFeedbackDialog as a callback,
 * so the success dialog appears only when the view model calls it back. Dismissing that dialog
 * navigates up, or finishes the activity if there is nowhere to go back to. While the view model's
 * sending value is true, the submit button shows a progress bar in place of its icon.
 */
package com.dratanix.ui.settings

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.Navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import com.dratanix.R
import unnamed.ContactViewModel

class ContactUs : Fragment() {

    fun showFeedbackDialog(){
        try {
            // With no context (the fragment is detached) no dialog can be built, so it leaves the
            // screen straight away instead.
            val ctx = context ?: run {
                finishIfNoBackStack()
                return
            }
            val builder = AlertDialog.Builder(ctx, R.style.ThemeOverlay_DrataNix_AlertDialog)
            builder.setMessage(getString(R.string.feedback_success))
            builder.setPositiveButton(R.string.ok) { _, _ -> }
            // Any dismissal, whether the OK button, the back key or a tap outside, leaves the
            // screen.
            builder.setOnDismissListener(DialogInterface.OnDismissListener { finishIfNoBackStack() })
            builder.create().show()
        } catch (e: Throwable) {
        }
    }

    // closes the activity when there is nothing to go back to
    fun finishIfNoBackStack(){
        // Looks up the controller through the fragment hierarchy rather than from a view, so it
        // can be called from the dialog callback without a view reference.
        if (!NavHostFragment.findNavController(this).navigateUp()) activity?.finish()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_settings_contact_us, container, false)

    /**
     * Scoped to this fragment, so its state is discarded when the fragment is finally removed.
     */
    val viewModel: ContactViewModel by viewModels()

    /**
     * Set in onViewCreated, and reading them earlier throws.
     */
    lateinit var toolbar: Toolbar
    lateinit var spinner: Spinner
    lateinit var messageInput: EditText

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24)
        toolbar.setNavigationOnClickListener {
            val nav = findNavController(it)
            if (!nav.navigateUp()) {
                activity?.finish()
            }
        }
        spinner = view.findViewById(R.id.option)
        // The first entry is a prompt, not a real topic. The spinner starts on index 0, and submit
        // sends the selected item's text rather than its index, so the prompt string itself is
        // sent if the user never picks a topic.
        listOf(
            getString(R.string.opt_please_select_an_option),
            getString(R.string.opt_something_not_working),
            getString(R.string.opt_feature_request),
            getString(R.string.opt_question),
            getString(R.string.opt_feedback),
            getString(R.string.opt_other)
        ).run {
            ArrayAdapter<String>(
                requireContext(),
                android.R.layout.simple_spinner_item,
                this)
        }.run {
            // simple_spinner_item draws the closed spinner; this layout draws each row of the open
            // list.
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinner.adapter = this
        }
        messageInput = view.findViewById(R.id.message)
        // buttons etc
        view.findViewById<View>(R.id.submit).run {
            // The message is trimmed first, so an input of only spaces arrives as an empty string.
            setOnClickListener {_ ->
                viewModel.onSubmitFeedback(
                    this@ContactUs,
                    spinner.selectedItem.toString(),
                    messageInput.text.toString().trim(),
                    ::showFeedbackDialog
                )
            }
            // These are looked up inside the submit view, not the whole layout, so they must be
            // children of it.
            val icon = findViewById<View>(R.id.icon)
            val progress = findViewById<View>(R.id.progress_bar_submit)
            // Comparing with true treats a null value as not sending.
            viewModel.sending.observe(viewLifecycleOwner) { sending ->
                icon.visibility = if (sending == true) View.INVISIBLE else View.VISIBLE
                progress.visibility = if (sending == true) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    companion object {
        const val DEFAULT_SELECTION = 0
    }

}
