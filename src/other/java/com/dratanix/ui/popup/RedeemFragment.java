/*
 * Redeems a link the hosting activity was opened with. onViewCreated binds the loading and result
 * views and observes the IapViewModel data with a callback on this fragment. When the intent
 * carries a data Uri and the view model's data is still empty, it starts ServerCallLoader on the
 * view model's scope with the link and the caller's referrer.
 */
package com.dratanix.ui.popup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.j_2;
import androidx.fragment.app.m1_2;
import androidx.fragment.app.n1_2;
import androidx.lifecycle.d0_2;
import androidx.lifecycle.ViewModelLazy;

import com.dratanix.R;

import f1.ObserverAdapter;

import f7.Reflection;

import app.popup.task.ServerCallLoader;
import app.popup.task.IapViewModel;
import app.popup.task.FragmentExtrasSupplier;

import w4.FragmentViewModels;
import w4.ViewModelScopes;

import w6.MathUtils;

public final class RedeemFragment extends Fragment {
    public static final int $stable = 0;
    public ImageView logo;
    public TextView buttonText;
    public View loadingGroup;
    public TextView title;
    public TextView desc;
    public View doneButton;
    public View resultGroup;
    /**
     * Resolved lazily on the first getValue, so the view model is only built when onViewCreated
     * reads it.
     */
    public final ViewModelLazy viewModel = FragmentViewModels.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(IapViewModel.class), new n1_2(8, this), new FragmentExtrasSupplier(this, 3), new n1_2(9, this));

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_redeem, container, false);
    }

    @Override
    public final void onViewCreated(View root, Bundle bundle) {
        this.loadingGroup = root.findViewById(R.id.grp_loading);
        this.resultGroup = root.findViewById(R.id.grp_result);
        this.logo = (ImageView) root.findViewById(R.id.logo);
        this.title = (TextView) root.findViewById(R.id.title);
        this.desc = (TextView) root.findViewById(R.id.desc);
        this.doneButton = root.findViewById(R.id.btn_done);
        this.buttonText = (TextView) root.findViewById(R.id.btn_text);
        // The description may be missing from the layout; when present, LinkMovementMethod makes
        // links in its text clickable.
        if (this.desc != null) {
            this.desc.setMovementMethod(LinkMovementMethod.getInstance());
        }
        d0_2 data = ((IapViewModel) this.viewModel.getValue()).data;
        m1_2 viewLifecycleOwner = v();
        j_2 actionCallback = new j_2(8, this);
        // The observer is attached before the loader is launched below, and both work through the
        // same data object.
        data.e(viewLifecycleOwner, new ObserverAdapter(5, actionCallback));
        Activity parentActivity = getActivity();
        Intent intent = parentActivity != null ? parentActivity.getIntent() : null;
        if (intent != null) {
            Uri referrerUri;
            String referrer;
            Activity activity = getActivity();
            // Falls back to an empty referrer when there is no activity, no referrer Uri or a null
            // string, so args never holds a null.
            if (activity == null || (referrerUri = activity.getReferrer()) == null || (referrer = referrerUri.toString()) == null) {
                referrer = "";
            }
            Uri link = intent.getData();
            // The d() check skips the call once data holds a value, so a recreated view backed by
            // the retained view model does not redeem the same link a second time.
            if (link != null && ((IapViewModel) this.viewModel.getValue()).data.d() == null) {
                IapViewModel iapViewModel = (IapViewModel) this.viewModel.getValue();
                // Order is link first and referrer second, for example {link, ""} when no referrer
                // is known.
                String[] args = new String[]{link.toString(), referrer};
                MathUtils.launch(ViewModelScopes.getViewModelScope(iapViewModel), null, new ServerCallLoader(iapViewModel, args, null), 3);
            }
        }
    }
}
