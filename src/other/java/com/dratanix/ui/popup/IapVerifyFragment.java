/*
 * Shows the outcome of verifying a purchase that arrives as a link in the hosting activity's
 * intent. The view has a loading group and a result group; an observer on the view model's skus
 * live data fills in the logo, title, description and button. When the intent carries a data URI
 * and no skus are loaded yet, an RPC coroutine on the view model's scope is started with the URI
 * and the caller's referrer.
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
import androidx.fragment.app.n1_2;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelLazy;

import com.dratanix.R;

import f1.ObserverAdapter;

import f7.Reflection;

import app.popup.task.FragmentExtrasSupplier;
import app.popup.task.RpcRequestCoroutine;
import app.popup.task.SkuViewModel;

import w4.FragmentViewModelsKt;
import w4.ViewModelKt;

import w6.MathUtils;

public final class IapVerifyFragment extends Fragment {
   public static final int defaultFlag;
   public View doneButton;
   public TextView buttonText;
   public TextView desc;
   public ImageView logo;
   public View loadingGroup;
   public View resultGroup;
   public TextView title;
   /**
    * Lazy view model bound to this fragment; the same instance is read both for observing skus and
    * for starting the request.
    */
   public final ViewModelLazy viewModel = FragmentViewModelsKt.viewModels(this, Reflection.getOrCreateKotlinClass(SkuViewModel.class), new n1_2(2, this), new FragmentExtrasSupplier(this, 0), new n1_2(3, this));

   static {
      defaultFlag = 0;
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_iap_verify, group, false);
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
      // LinkMovementMethod makes links in the description text clickable; the view may be missing,
      // hence the null check.
      if (this.desc != null) {
         this.desc.setMovementMethod(LinkMovementMethod.getInstance());
      }

      ViewModelLazy modelLazy = this.viewModel;
      MutableLiveData skus = ((SkuViewModel) modelLazy.getValue()).skus;
      LifecycleOwner owner = this.getViewLifecycleOwner();
      j_2 observer = new j_2(5, this);
      // The observer uses the view lifecycle owner, so it detaches when the view is destroyed.
      skus.observe(owner, new ObserverAdapter(3, observer));
      Activity activity = this.getActivity();
      Intent intent;
      if (activity != null) {
         intent = activity.getIntent();
      } else {
         intent = null;
      }

      if (intent != null) {
         Activity currentActivity = this.getActivity();
         Uri referrer;
         String referrerText;
         // The referrer becomes an empty string when there is no activity, no referrer or no text
         // form of it.
         if (currentActivity == null || (referrer = currentActivity.getReferrer()) == null || (referrerText = referrer.toString()) == null) {
            referrerText = "";
         }

         Uri data = intent.getData();
         // The view model outlives a configuration change, so once skus hold a value a recreated
         // view does not send the request again.
         if (data != null && ((SkuViewModel) modelLazy.getValue()).skus.getValue() == null) {
            SkuViewModel model = (SkuViewModel) modelLazy.getValue();
            String[] args = new String[2];
            args[0] = data.toString();
            args[1] = referrerText;
            // The args are the link URI then the referrer; viewModelScope keeps the request
            // running across view recreation until the view model is cleared.
            MathUtils.launch$default(ViewModelKt.getViewModelScope(model), null, new RpcRequestCoroutine(model, args, null), 3);
         }
      }

   }
}
