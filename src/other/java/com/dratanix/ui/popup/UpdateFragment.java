/*
 * Shows an update prompt with an update card and a cancel button, each given an
 * UpdateClickListener on this fragment, variant 0 and 1 respectively. Either view may be absent
 * from the layout and is then left without a listener.
 */
package com.dratanix.ui.popup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.dratanix.R;

import app.popup.task.UpdateClickListener;

public final class UpdateFragment extends Fragment {

    public static final int $stable = 0;
    /**
     * Kept as a field, unlike the update card, which is only used locally.
     */
    public View cancelButton;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update, container, false);
    }

    @Override
    public final void onViewCreated(View root, Bundle savedInstanceState) {
        CardView update = (CardView) root.findViewById(R.id.btn_update);
        if (update != null) {
            update.setOnClickListener(new UpdateClickListener(this, 0));
        }
        this.cancelButton = root.findViewById(R.id.btn_cancel);
        if (this.cancelButton != null) {
            this.cancelButton.setOnClickListener(new UpdateClickListener(this, 1));
        }
    }
}
