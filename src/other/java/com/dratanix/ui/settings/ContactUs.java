/*
 * Contact form with a topic spinner, a message field and a send button. onViewCreated fills the
 * spinner with six options, the first being a prompt. It then observes CounterViewModel's
 * counterView with a SubmitVisibilityObserver that holds the send button's icon and progress bar.
 * showFeedbackSuccess shows an alert whose dismissal goes to a DismissListener. Without a context
 * it instead calls closeIfNotLoggedIn, which finishes the activity when the navigation
 * controller's n() returns false.
 */
package com.dratanix.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.m1_2;
import androidx.fragment.app.n1_2;
import androidx.lifecycle.d0_2;
import androidx.lifecycle.ViewModelLazy;

import com.dratanix.R;

import e.AlertParams;

import f1.ObserverAdapter;

import f7.Reflection;

import java.util.ArrayList;

import n4.FragmentKt;

import app.ui.dialog.MaterialAlertDialog;

import app.state.LazyKt;

import app.home.actions.ViewModelExtrasLambda;
import app.home.actions.ViewModelFactoryLambda;
import app.home.actions.ViewModelOwnerLambda;
import app.home.actions.ViewModelStoreLambda;

import app.popup.task.DialogClickListener;
import app.popup.task.DismissListener;

import account.ContactUsClickListener;
import account.CounterViewModel;
import account.SubmitVisibilityObserver;

import u2.CollectionsKt;

import u6.Lazy;

import w4.FragmentViewModels;

import kotlin.jvm.internal.Intrinsics;

public final class ContactUs extends Fragment {

    public static final int $stable = 0;
    public Spinner spinner;
    public EditText messageInput;
    public Toolbar toolbar;
    public final ViewModelLazy viewModel;

    /**
     * One owner Lazy is shared by the store, extras and factory producers, so all three work from
     * the same owner.
     */
    public ContactUs() {
        n1_2 ownerProducer = new n1_2(14, this);
        Lazy owner = LazyKt.lazy(new ViewModelOwnerLambda(ownerProducer, 1));
        viewModel = FragmentViewModels.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(CounterViewModel.class), new ViewModelStoreLambda(owner, 1), new ViewModelExtrasLambda(owner, 1), new ViewModelFactoryLambda(this, owner, 1));
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_settings_contact_us, container, false);
    }

    @Override
    public final void onViewCreated(View root, Bundle savedInstanceState) {
        View findViewById = root.findViewById(R.id.toolbar);
        this.toolbar = (Toolbar) findViewById;
        this.toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        Toolbar navigationToolbar = this.toolbar;
        navigationToolbar.setNavigationOnClickListener(new ContactUsClickListener(this, 0));
        View findViewById2 = root.findViewById(R.id.option);
        this.spinner = (Spinner) findViewById2;
        // The first entry is the prompt rather than a topic, so positions 1 to 5 are the actual
        // choices.
        ArrayList items = CollectionsKt.arrayListOf(new String[]{this.getString(R.string.opt_please_select_an_option), this.getString(R.string.opt_something_not_working), this.getString(R.string.opt_feature_request), this.getString(R.string.opt_question), this.getString(R.string.opt_feedback), this.getString(R.string.opt_other)});
        ArrayAdapter adapter = new ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, items);
        // The closed spinner uses simple_spinner_item, while the open list uses
        // simple_spinner_dropdown_item.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = this.spinner;
        if (spinner != null) {
            spinner.setAdapter(adapter);
            View messageView = root.findViewById(R.id.message);
            this.messageInput = (EditText) messageView;
            View sendButton = root.findViewById(R.id.send);
            sendButton.setOnClickListener(new ContactUsClickListener(this, 1));
            // The icon and the progress bar are looked up inside the send button, not the root, so
            // they must be its children.
            View icon = sendButton.findViewById(R.id.icon);
            View progressBar = sendButton.findViewById(R.id.progress_bar_submit);
            d0_2 counterView = getViewModel().counterView;
            m1_2 viewLifecycleOwner = v();
            SubmitVisibilityObserver submitVisibility = new SubmitVisibilityObserver(icon, progressBar, 0);
            // SubmitVisibilityObserver variant 0 receives each counterView value together with the
            // icon and the progress bar.
            counterView.e(viewLifecycleOwner, new ObserverAdapter(12, submitVisibility));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("spinner");
            throw null;
        }
    }

    /**
     * ViewModelLazy builds the view model on the first call; later calls return the same instance.
     */
    public final CounterViewModel getViewModel() {
        return (CounterViewModel) this.viewModel.getValue();
    }

    public final void closeIfNotLoggedIn() {
        // When n() is false the activity is finished; otherwise nothing happens here. A missing
        // activity is simply skipped.
        if (!FragmentKt.findNavController(this).n()) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    public static final void showFeedbackSuccess(ContactUs contactUs) {
        // When p() returns null no dialog is built, and closeIfNotLoggedIn runs at once.
        Context context = contactUs.p();
        if (context == null) {
            contactUs.closeIfNotLoggedIn();
        } else {
            MaterialAlertDialog materialAlertDialog = new MaterialAlertDialog(context, 0);
            String message = contactUs.getString(R.string.feedback_success);
            ((AlertParams) materialAlertDialog.params).message = message;
            // OK is the negative button, with DialogClickListener variant 3; the dismiss listener
            // set next holds this fragment.
            materialAlertDialog.setNegativeButton(R.string.ok, new DialogClickListener(3));
            DismissListener dismissListener = new DismissListener(1, contactUs);
            ((AlertParams) materialAlertDialog.params).onDismissListener = dismissListener;
            // The message and the dismiss listener are stored in params before create, so the
            // built dialog carries both.
            materialAlertDialog.create().show();
        }
    }
}
