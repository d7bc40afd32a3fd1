/*
 * Runs a sign-in screen with an email field, a next button and two third-party sign-in cards,
 * sharing a lazily created StatusViewModel. The constructor builds the view model lazy and
 * registers signInLauncher, whose result goes through a ResultDispatcher to LoginPortalObserver
 * index 0. onViewCreated wires click, text and editor-action listeners on the views it finds, then
 * observes retryCountView, loginCountView and signupCount on the view lifecycle. Only the email is
 * saved across state loss.
 */
package com.dratanix.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.e_2;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.c3_2;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewLifecycleOwner;
import androidx.fragment.app.n1_2;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.d0_2;

import com.dratanix.R;

import contracts.SignInContract;

import observers.ObserverAdapter;

import app.popup.task.FragmentExtrasSupplier;

import reflect.Reflection;

import app.home.actions.ResultDispatcher;

import account.LoginClickListener;
import account.LoginEditorActionListener;
import settings.LoginPortalObserver;
import account.StatusViewModel;

import viewmodels.ViewModelLazies;

public final class LoginPortalFragment extends Fragment {
    public static final int defaultCode;
    /**
     * Registered in the constructor because registerForActivityResult must be called before the
     * fragment is created; calling it later throws IllegalStateException.
     */
    public final e_2 signInLauncher;
    public Toolbar toolbar;
    /**
     * These view fields are filled by unchecked lookups and can be null when the layout lacks an
     * id; only some uses below check for null.
     */
    public ProgressBar otpProgress;
    public CardView nextButton;
    public ProgressBar submitProgress;
    public ProgressBar asiProgress;
    public CardView emailCard;
    public EditText emailField;
    public final ViewModelLazy viewModel$delegate;

    static {
        defaultCode = 0;
    }

    public LoginPortalFragment() {
        viewModel$delegate = ViewModelLazies.createViewModelLazy(
                this,
                Reflection.getOrCreateKotlinClass(StatusViewModel.class),
                new n1_2(19, this),
                new FragmentExtrasSupplier(this, 8),
                new n1_2(20, this)
        );
        LoginPortalObserver observer = new LoginPortalObserver(this, 0);
        SignInContract contract = new SignInContract();
        ResultDispatcher dispatcher = new ResultDispatcher(
                9,
                observer
        );
        signInLauncher = registerForActivityResult(contract, dispatcher);
    }

    public final StatusViewModel getViewModel() {
        return (StatusViewModel) viewModel$delegate.getValue();
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        int resourceId = R.layout.fragment_settings_login_portal;
        View result = inflater.inflate(
                resourceId,
                container,
                false
        );
        return result;
    }

    @Override
    public final void onSaveInstanceState(
            Bundle outState
    ) {
        // The saved email comes from baseCountView, not from the text in emailField.
        StatusViewModel viewModel = getViewModel();
        String emailValue = (String) viewModel.baseCountView.d();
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
        View toolbarView = view.findViewById(R.id.toolbar);
        toolbar = (Toolbar) toolbarView;
        toolbar.setNavigationIcon(
                R.drawable.ic_baseline_arrow_back_24
        );
        // Stays null unless emailFrame exists and holds an R.id.email view, so emailField can end
        // up null.
        EditText editText = null;
        toolbar.setNavigationOnClickListener(new LoginClickListener(this, 0));

        otpProgress = (ProgressBar) view.findViewById(R.id.progress_bar_otp);

        CardView cardView = (CardView) view.findViewById(R.id.next);
        nextButton = cardView;
        // Each card gets its listener only if present. LoginClickListener indexes 1, 2 and 3 are
        // the next, Google and Apple cards, and index 0 is the back arrow.
        if (cardView != null) {
            cardView.setOnClickListener(new LoginClickListener(this, 1));
        }

        submitProgress = (ProgressBar) view.findViewById(R.id.progress_bar_submit);

        View googleView = (CardView) view.findViewById(R.id.sign_in_with_google);
        if (googleView != null) {
            googleView.setOnClickListener(new LoginClickListener(this, 2));
        }

        asiProgress = (ProgressBar) view.findViewById(R.id.progress_bar_asi);

        View appleView = (CardView) view.findViewById(R.id.sign_in_with_apple);
        if (appleView != null) {
            appleView.setOnClickListener(new LoginClickListener(this, 3));
        }

        CardView emailFrame = (CardView) view.findViewById(R.id.emailFrame);
        emailCard = emailFrame;
        if (emailFrame != null) {
            editText = (EditText) emailFrame.findViewById(R.id.email);
        }
        emailField = editText;
        if (editText != null) {
            String emailValue = (String) getViewModel().baseCountView.d();
            // A null value pre-fills the field with "" instead of passing null.
            String defaultValue = emailValue == null ? "" : emailValue;
            editText.setText(defaultValue);
            // The watcher is added after the pre-fill, so the setText above does not reach it. The
            // restore at the end of this method runs after it is added and does reach it.
            editText.addTextChangedListener(new c3_2(2, this));
            TextView.OnEditorActionListener actionListener = new LoginEditorActionListener(this);
            editText.setOnEditorActionListener(actionListener);
        }

        d0_2 retryLive = getViewModel().retryCountView;
        FragmentViewLifecycleOwner owner = this.getViewLifecycleOwner();
        LoginPortalObserver retryObserver = new LoginPortalObserver(this, 1);
        // Like the two observers below, this is bound to getViewLifecycleOwner, so it stops with
        // the view and is not duplicated when the view is rebuilt.
        retryLive.e(owner, new ObserverAdapter(9, retryObserver));

        d0_2 loginLive = getViewModel().loginCountView;
        FragmentViewLifecycleOwner loginOwner = this.getViewLifecycleOwner();
        LoginPortalObserver loginObserver = new LoginPortalObserver(this, 2);
        loginLive.e(loginOwner, new ObserverAdapter(9, loginObserver));

        d0_2 signupLive = getViewModel().signupCount;
        FragmentViewLifecycleOwner lifecycleOwner = this.getViewLifecycleOwner();
        LoginPortalObserver signupObserver = new LoginPortalObserver(this, 3);
        signupLive.e(lifecycleOwner, new ObserverAdapter(9, signupObserver));

        // The saved email overwrites the pre-filled value. getString returns null when the key is
        // absent, and TextView.setText shows null as empty text.
        if (savedInstanceState != null) {
            TextView emailText = emailField;
            if (emailText != null) {
                emailText.setText(savedInstanceState.getString("email"));
            }
        }
    }
}
