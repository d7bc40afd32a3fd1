/*
 * Runs a screen where the user types a PIN into a PinEditView beside a shown address, backed by a
 * StatusViewModel that is created lazily through ViewModelLazies. onCreateView inflates the
 * layout; onViewCreated binds the views and listeners, registers observers on pendingCountView,
 * baseCountView and submittingView, and then restores saved input. onSaveInstanceState writes the
 * same three keys that onViewCreated reads back, so the two must stay in step. showMessageDialog
 * is a static helper that shows a one-button alert and passes an EmailVerifyPinReset to the
 * dialog's dismiss listener.
 */
package com.dratanix.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewLifecycleOwner;
import androidx.fragment.app.n1_2;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.d0_2;

import alert.DialogParams;

import com.dratanix.R;

import app.ui.dialog.MaterialAlertDialog;

import lib.ui.PinEditView;

import observers.ObserverAdapter;

import app.popup.task.DialogClickListener;
import app.popup.task.DialogDismissListener;
import app.popup.task.FragmentExtrasSupplier;

import reflect.Reflection;

import account.EmailVerifyClickListener;
import account.EmailVerifyObserver;
import account.EmailVerifyPinReset;
import settings.ProgressToggle;
import account.StatusViewModel;

import viewmodels.ViewModelLazies;

public final class EmailVerifyFragment extends Fragment {
    public static final int defaultCode;
    public Toolbar toolbar;
    public TextView inboxTips;
    public TextView email;
    public PinEditView pinEdit;
    /**
     * Built in the constructor but resolved only on the first getViewModel call, so no view model
     * exists until a callback asks for it.
     */
    public final ViewModelLazy viewModel$delegate;

    static {
        defaultCode = 0;
    }

    public EmailVerifyFragment() {
        viewModel$delegate = ViewModelLazies.createViewModelLazy(
                this,
                Reflection.getOrCreateKotlinClass(StatusViewModel.class),
                new n1_2(15, this),
                new FragmentExtrasSupplier(this, 6),
                new n1_2(16, this)
        );
    }

    public final StatusViewModel getViewModel() {
        return (StatusViewModel) viewModel$delegate.getValue();
    }

    /**
     * Static, so the fragment is passed in. requireContext throws IllegalStateException when the
     * fragment is not attached, and no dialog is shown then.
     */
    public static final void showMessageDialog(EmailVerifyFragment fragment, String message, EmailVerifyPinReset pinReset) {
        Context context = fragment.requireContext();
        int theme = R.style.ThemeOverlay_DrataNix_AlertDialog;
        MaterialAlertDialog builder = new MaterialAlertDialog(
                context,
                theme
        );
        ((DialogParams) builder.params).message = message;

        DialogClickListener okListener = new DialogClickListener(
                4
        );
        // The single OK action sits in the negative-button slot; there is no positive or neutral
        // button.
        builder.setNegativeButton(R.string.ok, okListener);
        // pinReset goes to the listener set as onDismissListener. Android calls that listener
        // however the dialog closes, whether by the button, by back or by tapping outside.
        DialogDismissListener dismissListener = new DialogDismissListener(
                pinReset,
                1
        );
        ((DialogParams) builder.params).onDismissListener = dismissListener;
        builder.create().show();
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; container is passed so the root still gets its layout params.
        View result = inflater.inflate(
                R.layout.fragment_settings_login_email_verify,
                container,
                false
        );
        return result;
    }

    @Override
    public final void onSaveInstanceState(
            Bundle outState
    ) {
        // Reads pinEdit, which is assigned only in onViewCreated, so this assumes a view has been
        // created.
        outState.putInt(
                "pin-digits",
                pinEdit.getDigits()
        );
        outState.putCharSequence(
                "pin-value",
                pinEdit.getText()
        );
        // The email is taken from baseCountView, not from the email TextView. It may be null, and
        // onViewCreated turns a missing or null value back into "".
        String emailValue = (String) getViewModel().baseCountView.d();
        outState.putString(
                "email",
                emailValue
        );
    }

    @Override
    public final void onViewCreated(
            View view,
            Bundle savedInstanceState
    ) {
        // Each lookup is cast straight to its type. A missing id or a different view type fails
        // here or at first use, with no null check.
        View toolbarWrapper = view.findViewById(
                R.id.toolbar
        );
        Toolbar typedToolbar = (Toolbar) toolbarWrapper;
        toolbar = typedToolbar;

        toolbar.setNavigationIcon(
                R.drawable.ic_baseline_arrow_back_24
        );
        toolbar.setNavigationOnClickListener(new EmailVerifyClickListener(this, 1));

        View inboxTipsWrapper = view.findViewById(
                R.id.inbox_tips
        );
        TextView typedInboxTips = (TextView) inboxTipsWrapper;
        inboxTips = typedInboxTips;

        View emailWrapper = view.findViewById(
                R.id.email
        );
        TextView typedEmail = (TextView) emailWrapper;
        email = typedEmail;

        View pinEditWrapper = view.findViewById(
                R.id.pin_view
        );
        PinEditView typedPinEdit = (PinEditView) pinEditWrapper;
        pinEdit = typedPinEdit;
        pinEdit.setOnCommit(new EmailVerifyObserver(this, 2));

        // All three observers are tied to the view lifecycle owner rather than the fragment. They
        // stop when the view is destroyed, and each new view registers a fresh set instead of
        // adding to the old ones.
        d0_2 pendingLive = getViewModel().pendingCountView;
        FragmentViewLifecycleOwner pendingOwner = this.getViewLifecycleOwner();
        EmailVerifyObserver pendingObserver = new EmailVerifyObserver(this, 0);
        pendingLive.e(pendingOwner, new ObserverAdapter(7, pendingObserver));

        d0_2 baseLive = getViewModel().baseCountView;
        FragmentViewLifecycleOwner baseOwner = this.getViewLifecycleOwner();
        EmailVerifyObserver baseObserver = new EmailVerifyObserver(this, 1);
        baseLive.e(baseOwner, new ObserverAdapter(7, baseObserver));

        // Restore runs after the observers are registered. The restored email and digit count
        // therefore go to baseCount and pendingCount while the new view's observers are already in
        // place.
        if (savedInstanceState != null) {
            StatusViewModel viewModel = getViewModel();
            String emailValue = savedInstanceState.getString("email");
            if (emailValue == null) {
                emailValue = "";
            }
            viewModel.baseCount.i(
                    emailValue
            );
            // A bundle without "pin-digits" restores a count of 6.
            getViewModel()
                    .pendingCount
                    .i(savedInstanceState.getInt("pin-digits", 6));
            PinEditView pinEditView = pinEdit;
            String textKey = "pin-value";
            CharSequence pinText = savedInstanceState.getCharSequence(textKey);
            // A null saved PIN becomes "", so setText always receives a non-null value.
            if (pinText == null) {
                pinText = "";
            }
            pinEditView.setText(pinText);
        }

        View sendButton = view.findViewById(
                R.id.send
        );
        sendButton.setOnClickListener(new EmailVerifyClickListener(this, 0));
        // The icon and the progress bar are looked up inside the send button, not in the whole
        // screen, so their ids only need to be unique within that button.
        View iconView = sendButton.findViewById(
                R.id.icon
        );
        View progress = sendButton.findViewById(
                R.id.progress_bar_submit
        );
        // Swaps the send icon and its progress bar while a request is running
        d0_2 submittingLive = getViewModel().submittingView;
        FragmentViewLifecycleOwner submittingOwner = this.getViewLifecycleOwner();
        ProgressToggle progressToggle = new ProgressToggle(iconView, progress, 1);
        submittingLive.e(submittingOwner, new ObserverAdapter(7, progressToggle));
    }
}
