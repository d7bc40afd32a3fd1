/*
 * Stacks four child settings fragments in the cardList of one layout. Static view IDs, made once
 * per process, are shared by onCreateView, which adds an empty FragmentContainerView per ID, and
 * by onViewCreated, which fills those containers through the child fragment manager. Fragments are
 * added only when the child manager holds none, so restored children are not duplicated.
 * onCreateView must run first, because the transaction targets containers that exist only after
 * it.
 */
package com.dratanix.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;

import collect.ArrayUtils;

import com.dratanix.R;

import java.util.Iterator;
import java.util.List;

import account.AccountFragment;
import settings.PermissionsFragment;
import account.SettingsGeneralFragment;
import settings.SettingsNetworkFragment;

public final class SettingsRootFragment extends Fragment {
    public static final int firstFragmentId;
    public static final int secondFragmentId;
    public static final int thirdFragmentId;
    public static final int fourthFragmentId;
    /**
     * The list order sets the container order from top to bottom: account, general, permissions,
     * network.
     */
    public static final List fragmentIds;

    static {
        // The IDs are generated once per process. The same IDs are used for the containers built
        // in onCreateView and for the transaction in onViewCreated, which is what pairs each fragment with
        // its container.
        firstFragmentId = View.generateViewId();
        secondFragmentId = View.generateViewId();
        thirdFragmentId = View.generateViewId();
        fourthFragmentId = View.generateViewId();
        fragmentIds = ArrayUtils.toList(new Integer[]{
                firstFragmentId,
                secondFragmentId,
                thirdFragmentId,
                fourthFragmentId
        });
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        int resourceId = R.layout.fragment_settings_root;

        View result = inflater.inflate(
                resourceId,
                container,
                false);
        if (result == null) {
            return null;
        }

        View cardList = result.findViewById(R.id.cardList);
        LinearLayout linearLayout = (LinearLayout) cardList;

        // One container per child settings card
        Iterator fragmentIterator = fragmentIds.iterator();
        while (fragmentIterator.hasNext()) {
            int id = ((Number) fragmentIterator.next()).intValue();

            // requireContext throws if the fragment is detached; it is called inside the loop,
            // once per container.
            Context context = this.requireContext();
            FragmentContainerView containerView = new FragmentContainerView(
                    context
            );
            containerView.setId(id);
            // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so each container spans the list's width
            // and is as tall as its fragment.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    -1,
                    -2
            );
            containerView.setLayoutParams(layoutParams);
            linearLayout.addView(containerView);
        }

        return result;
    }

    @Override
    public final void onViewCreated(
            View view,
            Bundle savedInstanceState
    ) {
        FragmentManager fragmentManager = this.getChildFragmentManager();
        // Sections the child manager already holds, restored or kept from the last view, stay.
        if (!fragmentManager.getFragments().isEmpty()) {
            return;
        }

        // The transaction is built on the child manager directly. Clearing mAllowAddToBackStack
        // makes any later addToBackStack call on it throw, so these adds never enter the back
        // stack and back cannot remove them.
        BackStackRecord transaction = new BackStackRecord(fragmentManager);
        if (transaction.mAddToBackStack) {
            throw new IllegalStateException("This transaction is already being added to the back stack");
        }
        transaction.mAllowAddToBackStack = false;

        // A new instance is placed in each container when the child manager holds none.
        AccountFragment accountFragment = new AccountFragment();
        transaction.i(
                firstFragmentId,
                (Fragment) accountFragment,
                (String) null
        );

        SettingsGeneralFragment generalFragment = new SettingsGeneralFragment();
        transaction.i(
                secondFragmentId,
                (Fragment) generalFragment,
                (String) null
        );

        PermissionsFragment permissionsFragment = new PermissionsFragment();
        transaction.i(
                thirdFragmentId,
                (Fragment) permissionsFragment,
                (String) null
        );

        SettingsNetworkFragment networkFragment = new SettingsNetworkFragment();
        transaction.i(
                fourthFragmentId,
                (Fragment) networkFragment,
                (String) null
        );

        boolean allowStateLoss = false;
        // With allowStateLoss false this commits like commit(): it throws if the parent's state is
        // already saved, and the adds run later on the main thread rather than at once.
        transaction.commitInternal(allowStateLoss);
    }
}
