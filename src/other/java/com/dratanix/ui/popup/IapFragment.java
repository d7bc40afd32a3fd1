/*
 * Runs the in-app purchase screen on the billing client: it lists benefits and products, loads
 * product details and hands purchases to verification. onViewCreated shows the spinner, builds the
 * concatenated list adapter and, when Play services are available, connects billing and starts the
 * product loader. Progress is tracked as bits in billingState, and onBillingReady queries product
 * details only once bits 1 and 2 are both set. Failure at any stage goes to onIapLoadFailed, which
 * launches a fallback coroutine. Purchases reported to onPurchasesUpdated each get their own
 * verification coroutine.
 */
package com.dratanix.ui.popup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.c0_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.j_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.ads.re;
import com.google.android.gms.internal.play_billing.p_2;
import com.google.android.gms.internal.play_billing.v2_2;
import com.google.android.material.datepicker.l_2;
import com.dratanix.R;

import f4.PlayServices;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import n4.AppUtils;

import o0.ProductDetailsListener;

import p1.ConcatAdapter;
import p1.SubAdapter;

import q2.ProductQuery;

import app.popup.task.BenefitsAdapter;
import app.popup.task.IapFallbackCoroutine;
import app.popup.task.ProductLoader;
import app.popup.task.ProductsAdapter;
import app.popup.task.PurchaseVerifier;
import app.popup.task.SkuItem;

import t2.BillingClient;
import t2.BillingResult;
import t2.BillingResults;
import t2.BillingSetupListener;
import t2.ProductDetailsRequest;
import t2.ProductParams;
import t2.PurchasesUpdatedListener;
import t2.QueryTask;

import v6.EmptyList;
import v6.StatefulView;

import w6.MathUtils;

public final class IapFragment extends Fragment implements PurchasesUpdatedListener, BillingSetupListener {
   public static final int defaultFlag;
   /**
    * Null until Play services report availability; onDestroyView ends the connection and clears
    * it, after which querySkuDetails does nothing.
    */
   public BillingClient billingClient;
   /**
    * Bit set of billing progress; bit 1 is set after successful setup, and product details are
    * queried only when bits 1 and 2 are both set.
    */
   public int billingState;
   public BenefitsAdapter benefitsAdapter;
   /**
    * SKU items that querySkuDetails turns into product parameters; if it is empty, querySkuDetails
    * takes the failure path instead.
    */
   public final ArrayList goodsList;
   public List products;
   public ProductsAdapter productsAdapter;
   public View spinnerStub;
   public Toolbar toolbar;

   static {
      defaultFlag = 0;
   }

   public IapFragment() {
      // Starts as the shared empty list, never null.
      this.products = EmptyList.INSTANCE;
      this.goodsList = new ArrayList();
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_iap, group, false);
   }

   @Override
   public final void onDestroyView() {
      BillingClient client = this.billingClient;
      if (client != null) {
         // The connection is ended before the view goes, and the field is nulled so later billing
         // work sees no client.
         client.endConnection();
      }

      this.billingClient = null;
      super.onDestroyView();
   }

   @Override
   public final void onViewCreated(View root, Bundle bundle) {
      this.toolbar = (Toolbar) root.findViewById(R.id.toolbar);
      this.toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
      this.toolbar.setNavigationOnClickListener(new l_2(4, this));
      View spinner = root.findViewById(R.id.spinner_stub);
      this.spinnerStub = spinner;
      // The spinner shows while products load.
      if (spinner != null) {
         // The stub may be absent from the layout, so visibility is set only when it is found.
         spinner.setVisibility(View.VISIBLE);
      }

      this.benefitsAdapter = new BenefitsAdapter(this.requireContext());
      this.productsAdapter = new ProductsAdapter(this.requireContext(), new j_2(4, this), 0);
      RecyclerView listView = (RecyclerView) root.findViewById(R.id.listView);
      listView.setLayoutManager(new LinearLayoutManager(1));
      // Benefits rows come first, then product rows, in one vertical list.
      listView.setAdapter(new ConcatAdapter(new SubAdapter[]{this.benefitsAdapter, this.productsAdapter}));

      try {
         // Only a result of 0 leads to billing; any other value, or an exception, falls through to
         // onIapLoadFailed.
         if (PlayServices.instance.isAvailable(this.requireContext()) == 0) {
            this.billingClient = new BillingClient(this.requireContext(), this);
            this.billingClient.startConnection(this);
            // The context can be gone by now; the method then returns without loading products and
            // without the failure path.
            if (this.getContext() == null) {
               return;
            }

            MathUtils.launch$default(AppUtils.getLifecycleScope(this), null, new ProductLoader(this, null), 3);
            return;
         }
      } catch (Throwable e) {
         Log.e("magnet", "- init iap err: " + e);
      }

      // Play Services or billing unavailable
      this.onIapLoadFailed();
   }

   public final void onBillingSetupFinished(BillingResult result) {
      Log.d("magnet", "onBillingSetupFinished");
      // Any nonzero response code ends setup as a failure and triggers the fallback; bit 1 is
      // never set in that case.
      if (result.getResponseCode() != 0) {
         Log.d("magnet", "billing setup err: " + result.getResponseCode());
         this.onIapLoadFailed();
         return;
      }

      // OR keeps any bit already set, so setup and the other readiness step can finish in either
      // order.
      this.billingState |= 1;
      this.onBillingReady();
   }

   public final void onPurchasesUpdated(BillingResult result, List purchases) {
      int code = result.getResponseCode();
      // Success with a non-null list goes straight to processing. Code 7 with a list is processed
      // too; code 1 and every other error code, including 0 with a null list, are only logged.
      if (code != 0 || purchases == null) {
         if (code != 7) {
            if (code == 1) {
               Log.d("magnet", "onPurchasesUpdated canceled " + result.getResponseCode() + ' ' + result);
               return;
            } else {
               Log.d("magnet", "onPurchasesUpdated " + result.getResponseCode() + ' ' + result);
               return;
            }
         } else {
            Log.d("magnet", "onPurchasesUpdated " + result.getResponseCode() + " " + result);
            if (purchases == null) {
               return;
            }
         }
      }

      this.processPurchases(purchases);
   }

   public final void onBillingReady() {
      Log.d("magnet", "onReadyStateChange: " + this.billingState);
      // Example: state 1 gives 1 & 3 = 1, so nothing happens yet; state 3 runs the query.
      // Exceptions from the query's checks are logged and swallowed without starting the fallback.
      if ((this.billingState & 3) == 3) {
         try {
            this.querySkuDetails();
         } catch (Exception e) {
            Log.e("magnet", "query sku details err:" + e);
            return;
         }
      }

   }

   public final void onIapLoadFailed() {
      Log.e("magnet", "- load Google IAP failed " + H);
      // The fallback runs on the fragment's lifecycle scope and stops if the lifecycle ends.
      MathUtils.launch$default(AppUtils.getLifecycleScope(this), null, new IapFallbackCoroutine(this, null), 3);
   }

   public final void processPurchases(List purchases) {
      // Each purchase gets its own verifier coroutine, so several purchases are checked
      // independently.
      for (Purchase purchase : (List<Purchase>) purchases) {
         MathUtils.launch$default(AppUtils.getLifecycleScope(this), null, new PurchaseVerifier(purchase, this, null), 3);
      }

   }

   public final void querySkuDetails() {
      ArrayList goods = this.goodsList;
      // An empty goods list counts as a load failure rather than a query with no products.
      if (goods.isEmpty()) {
         Log.d("magnet", "querySkuDetails: goodsList empty");
         this.onIapLoadFailed();
         return;
      }

      ArrayList productList = new ArrayList(StatefulView.copy(goods));
      for (SkuItem item : (ArrayList<SkuItem>) goods) {
         re productBuilder = new re(0);
         productBuilder.i = item.id;
         // The type is assigned inside the condition; a "first_party" type is rejected because no
         // document id is supplied here.
         if ("first_party".equals(productBuilder.m = item.type)) {
            throw new IllegalArgumentException("Serialized doc id must be provided for first party products.");
         }

         if (productBuilder.i == null) {
            throw new IllegalArgumentException("Product id must be provided.");
         }

         if (productBuilder.m == null) {
            throw new IllegalArgumentException("Product type must be provided.");
         }

         productList.add(new ProductParams(productBuilder));
      }

      ProductQuery query = new ProductQuery(0);
      if (productList.isEmpty()) {
         throw new IllegalArgumentException("Product list cannot be empty.");
      }

      // Types other than "play_pass_subs" must all match. Example: "subs" with "play_pass_subs"
      // passes, while "subs" with "inapp" gives two types and throws.
      HashSet productTypes = new HashSet();
      for (ProductParams product : (ArrayList<ProductParams>) productList) {
         if (!"play_pass_subs".equals(product.productType)) {
            productTypes.add(product.productType);
         }
      }

      if (productTypes.size() > 1) {
         throw new IllegalArgumentException("All products should be of the same product type.");
      }

      query.productList = v2_2.n(productList);
      BillingClient client = this.billingClient;
      if (client != null) {
         ProductDetailsRequest request = new ProductDetailsRequest(query);
         ProductDetailsListener listener = new ProductDetailsListener(13, this);
         BillingResult result;
         ArrayList details;
         // Not ready, not supported and a failed submit all build an error result with an empty
         // list and fall through to the direct listener call below.
         if (!client.isReady()) {
            c0_2 logger = client.f;
            result = BillingResults.DISCONNECTED;
            logger.p(AppUtils.createBillingEvent(2, 7, result));
            details = new ArrayList();
         } else if (!client.p) {
            p_2.e("BillingClient", "Querying product details is not supported.");
            c0_2 logger = client.f;
            result = BillingResults.NOT_SUPPORTED;
            logger.p(AppUtils.createBillingEvent(20, 7, result));
            details = new ArrayList();
         } else {
            // Query runs asynchronously and reports to the listener itself
            if (client.e(new QueryTask(client, request, listener, 0), 30000L, new androidx.appcompat.widget.j_2(client, listener, 11),
                  Looper.myLooper() == null ? client.c : new Handler(Looper.myLooper())) != null) {
               return;
            }

            // Client state 0 or 3 reports DISCONNECTED; any other value reports ERROR.
            if (client.a != 0 && client.a != 3) {
               result = BillingResults.ERROR;
            } else {
               result = BillingResults.DISCONNECTED;
            }

            client.f.p(AppUtils.createBillingEvent(25, 7, result));
            details = new ArrayList();
         }

         // Sync failures reach the same listener the async path would use, so each call that gets
         // here yields one response, even when it is an error.
         listener.onProductDetailsResponse(result, details);
      }
   }
}
