/*
 * Runs the home screen of the tunnel app: it shows the connection state and the selected server,
 * and it starts or stops the DrataNix service. Each resource is tied to a matching pair of
 * lifecycle callbacks. The status receiver is added to the local broadcast registry in onStart and
 * removed in onStop, and DrataNix is bound in onResume and unbound in onPause. toggleTunnel
 * changes the shared static flag and sends intents or launches tasks, then updateConnectionState
 * turns DrataNix.status and MagnetAccess.authorizing into one ConnectionState. Observers attached
 * in onViewCreated consume three view-model live data, and activity results come back through
 * launchers registered at construction.
 */
package com.dratanix.ui.home;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.n1_2;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.r0_2;

import com.google.android.material.button.MaterialButton;
import com.dratanix.MagnetAccess;
import com.dratanix.PopupActivity;
import com.dratanix.R;
import com.dratanix.service.DrataNix;

import c.StartActivityContract;

import c1.BroadcastRegistry;
import c1.ReceiverRecord;

import f1.ObserverAdapter;

import f7.Reflection;

import java.util.ArrayList;

import lib.ui.MapSpotView;

import n4.AppUtils;

import app.vpn.ReportRecord;

import app.coroutines.CoroutineJob;
import app.coroutines.JobCancellation;

import org.json.JSONObject;

import app.state.LazyUtils;

import q1.ServiceConnector;

import app.home.actions.ConnectVpnTask;
import app.home.actions.ConnectionState;
import app.home.actions.CreationExtrasLambda;
import app.home.actions.DisconnectVpnTask;
import app.home.actions.HomeClickListener;
import app.home.actions.HomeLambda;
import app.home.actions.HomeViewModel;
import app.home.actions.ResultDispatcher;
import app.home.actions.SelectedServerLoader;
import app.home.actions.StatusReceiver;
import app.home.actions.ViewModelFactoryLambda;
import app.home.actions.ViewModelOwnerLambda;
import app.home.actions.ViewModelStoreLambda;

import u6.OwnerLazy;

import u7.Telemetry;

import w4.FragmentViewModelsKt;

import w6.MathUtils;

import w7.VpnStatusHelper;

/**
 * Home screen that shows connection status and the selected server, and toggles the tunnel. State
 * is read from the static DrataNix.status and MagnetAccess.authorizing fields and published
 * through the view model's events live data.
 */
public final class HomeFragment extends Fragment {
   public static final int defaultFlag;

   /**
    * Resolved in onViewCreated; stays null when the fragment has no activity or the system returns
    * no vibrator service, so any user must null-check it.
    */
   public Vibrator vibrator;
   /**
    * The same instance is passed to bindService in onResume and unbindService in onPause;
    * unbinding needs the identical connection object that was bound.
    */
   public final ServiceConnector serviceConnection;
   /**
    * Lazy holder for HomeViewModel; read only through getViewModel so the instance is created on
    * first use and then reused.
    */
   public final ViewModelLazy viewModel;
   /**
    * All three launchers are registered in the constructor, which is early enough for
    * registerForActivityResult because it must run before the fragment is created; each routes its
    * result to a HomeLambda with a different index.
    */
   public final ActivityResultLauncher reviewLauncher;
   public final ActivityResultLauncher planSelectLauncher;
   public final ActivityResultLauncher purchaseLauncher;
   /**
    * Listens for the STATUS_CHANGED and STATISTICS actions while the fragment is started; added in
    * onStart and removed in onStop.
    */
   public final StatusReceiver statusReceiver;
   /**
    * Owns a coroutine job on the fragment's lifecycle scope; onStop cancels that job and clears
    * it.
    */
   public final VpnStatusHelper vpnStatusHelper;
   public TextView geoIcon;
   public TextView geoCountry;
   public TextView geoRealm;
   public TextView statusText;
   public MaterialButton connectButton;
   public IBinder serviceBinder;
   public ImageView statusIcon;
   public MapSpotView mapSpotView;

   static {
      defaultFlag = 0;
   }

   public HomeFragment() {
      n1_2 ownerProducer = new n1_2(1, this);
      // The owner is resolved lazily, and the store, creation extras and factory lambdas below all
      // read that one lazy owner, so they describe the same view-model scope.
      OwnerLazy owner = LazyUtils.lazy(new ViewModelOwnerLambda(ownerProducer, 0));
      this.viewModel = FragmentViewModelsKt.viewModels(this, Reflection.getOrCreateKotlinClass(HomeViewModel.class), new ViewModelStoreLambda(owner, 0), new CreationExtrasLambda(owner, 0), new ViewModelFactoryLambda(this, owner, 0));
      this.reviewLauncher = this.registerForActivityResult(new ResultDispatcher(0, new HomeLambda(this, 2)), new StartActivityContract());
      this.planSelectLauncher = this.registerForActivityResult(new ResultDispatcher(0, new HomeLambda(this, 1)), new StartActivityContract());
      this.purchaseLauncher = this.registerForActivityResult(new ResultDispatcher(0, new HomeLambda(this, 0)), new StartActivityContract());
      this.statusReceiver = new StatusReceiver(this);
      this.serviceConnection = new ServiceConnector(2, this);
      // Built here with the lifecycle scope, but its job is only cancelled in onStop.
      this.vpnStatusHelper = new VpnStatusHelper(AppUtils.getLifecycleScope(this), new r0_2(3, this));
   }

   /**
    * Builds a JSON request with action "review" plus the given state and msg and sends it as a
    * string; any error, including a JSON failure, is logged at verbose level and swallowed, so
    * callers never see an exception.
    */
   public static void sendReviewRpc(String state, String msg) {
      try {
         JSONObject request = new JSONObject();
         request.put("action", "review");
         request.put("state", state);
         request.put("msg", msg);
         MagnetAccess.Companion.sendRpc(request.toString());
      } catch (Throwable e) {
         Log.v("magnet", "- rpc err: " + e);
      }
   }

   /**
    * Same pattern as sendReviewRpc but with action "hpuc" and the token and choose values;
    * failures are logged and not rethrown.
    */
   public static void sendHpucRpc(String token, String choose) {
      try {
         JSONObject request = new JSONObject();
         request.put("action", "hpuc");
         request.put("choose", choose);
         request.put("token", token);
         MagnetAccess.Companion.sendRpc(request.toString());
      } catch (Throwable e) {
         Log.v("magnet", "- rpc err: " + e);
      }
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_home, group, false);
   }

   @Override
   public final void onStop() {
      // Cancelling and nulling the job first stops status work from running while the fragment is
      // not visible; a null job is skipped.
      VpnStatusHelper helper = this.vpnStatusHelper;
      CoroutineJob job = helper.job;
      if (job != null) {
         job.cancel(new JobCancellation(job.cancellationMessage(), null, job));
      }
      helper.job = null;

      // Remove the status receiver from the local broadcast registry
      BroadcastRegistry registry = BroadcastRegistry.getInstance(this.requireContext());
      StatusReceiver receiver = this.statusReceiver;
      synchronized (registry.receivers) {
         // Removing the receiver's entry returns every record it registered; null means it was
         // never registered or was already removed, and nothing else happens.
         ArrayList records = (ArrayList) registry.receivers.remove(receiver);
         if (records != null) {
            // Loops run backwards so that remove(k) does not shift entries not yet visited.
            for (int i = records.size() - 1; i >= 0; i--) {
               ReceiverRecord record = (ReceiverRecord) records.get(i);
               // Each record is flagged dead as well as removed from both maps, keeping the
               // receiver-keyed and action-keyed views consistent.
               record.dead = true;
               for (int j = 0; j < record.filter.countActions(); j++) {
                  String action = record.filter.getAction(j);
                  ArrayList actionRecords = (ArrayList) registry.actionReceivers.get(action);
                  if (actionRecords != null) {
                     for (int k = actionRecords.size() - 1; k >= 0; k--) {
                        ReceiverRecord actionRecord = (ReceiverRecord) actionRecords.get(k);
                        if (actionRecord.receiver == receiver) {
                           actionRecord.dead = true;
                           actionRecords.remove(k);
                        }
                     }
                     // An action with no receivers left is dropped from the map, so the map never
                     // keeps empty lists.
                     if (actionRecords.size() <= 0) {
                        registry.actionReceivers.remove(action);
                     }
                  }
               }
            }
         }
      }
      // The superclass call comes last, after the job and the receiver have been released.
      super.onStop();
   }

   @Override
   public final void onStart() {
      super.onStart();
      IntentFilter filter = new IntentFilter();
      filter.addAction("com.dratanix.action.STATUS_CHANGED");
      filter.addAction("com.dratanix.action.STATISTICS");
      BroadcastRegistry registry = BroadcastRegistry.getInstance(this.requireContext());
      StatusReceiver receiver = this.statusReceiver;
      // One ReceiverRecord is shared between the receiver's list and each action's list; onStop
      // depends on that to find and remove it both ways under the same lock.
      synchronized (registry.receivers) {
         ReceiverRecord record = new ReceiverRecord(receiver, filter);
         ArrayList records = (ArrayList) registry.receivers.get(receiver);
         if (records == null) {
            // Capacity 1 fits the usual single registration per receiver or action.
            records = new ArrayList(1);
            registry.receivers.put(receiver, records);
         }

         records.add(record);
         for (int i = 0; i < filter.countActions(); i++) {
            String action = filter.getAction(i);
            ArrayList actionRecords = (ArrayList) registry.actionReceivers.get(action);
            if (actionRecords == null) {
               actionRecords = new ArrayList(1);
               registry.actionReceivers.put(action, actionRecords);
            }

            actionRecords.add(record);
         }
      }

      // Broadcasts sent while the fragment was stopped were not received, so the state is
      // refreshed from the static fields as soon as the receiver is back.
      this.updateConnectionState();
      Telemetry.flush();
   }

   @Override
   public final void onResume() {
      super.onResume();
      Intent intent = new Intent(this.requireContext(), DrataNix.class);
      // "android.net.VpnService" is the interface action that VpnService subclasses answer; the
      // intent also names DrataNix explicitly.
      intent.setAction("android.net.VpnService");
      Context context = this.getContext();
      // getContext is null once the fragment is detached; the bind is then skipped.
      if (context != null) {
         // Flags 0 omit BIND_AUTO_CREATE, so this bind does not start DrataNix. It only connects
         // if the service is already running.
         context.bindService(intent, this.serviceConnection, 0);
      }
   }

   @Override
   public final void onPause() {
      Context context = this.getContext();
      if (context != null) {
         // Pairs with the bind in onResume and uses the same connection object.
         context.unbindService(this.serviceConnection);
      }

      super.onPause();
   }

   @Override
   public final void onViewCreated(View root, Bundle bundle) {
      Vibrator defaultVibrator;
      // On API 31 and later the default vibrator comes from VibratorManager; older versions read
      // the vibrator service directly. In both paths a missing activity or an unexpected service
      // type gives null.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
         Context context = this.getActivity();
         Object systemService;
         if (context != null) {
            systemService = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
         } else {
            systemService = null;
         }

         VibratorManager manager = systemService instanceof VibratorManager ? (VibratorManager) systemService : null;
         if (manager != null) {
            defaultVibrator = manager.getDefaultVibrator();
         } else {
            defaultVibrator = null;
         }
      } else {
         Context context = this.getActivity();
         Object systemService;
         if (context != null) {
            systemService = context.getSystemService(Context.VIBRATOR_SERVICE);
         } else {
            systemService = null;
         }

         if (systemService instanceof Vibrator) {
            defaultVibrator = (Vibrator) systemService;
         } else {
            defaultVibrator = null;
         }
      }

      this.vibrator = defaultVibrator;
      this.connectButton = (MaterialButton) root.findViewById(R.id.btn_conn_3);
      this.statusText = (TextView) root.findViewById(R.id.txt_conn_status);
      this.statusIcon = (ImageView) root.findViewById(R.id.img_conn_status);
      this.geoIcon = (TextView) root.findViewById(R.id.geo_icon);
      this.geoCountry = (TextView) root.findViewById(R.id.geo_country);
      this.geoRealm = (TextView) root.findViewById(R.id.geo_realm);
      this.mapSpotView = (MapSpotView) root.findViewById(R.id.map_spot);
      // All three observers use the view lifecycle owner, so they are removed when the view is
      // destroyed even while the fragment instance lives on.
      MutableLiveData liveData = this.getViewModel().selectedServer;
      LifecycleOwner owner = this.getViewLifecycleOwner();
      HomeLambda observer = new HomeLambda(this, 3);
      liveData.observe(owner, new ObserverAdapter(2, observer));
      liveData = this.getViewModel().disconnected;
      owner = this.getViewLifecycleOwner();
      observer = new HomeLambda(this, 4);
      liveData.observe(owner, new ObserverAdapter(2, observer));
      liveData = this.getViewModel().events;
      owner = this.getViewLifecycleOwner();
      observer = new HomeLambda(this, 5);
      liveData.observe(owner, new ObserverAdapter(2, observer));
      // Loads the selected server on the fragment's lifecycle scope; the coroutine is cancelled
      // when that lifecycle ends.
      MathUtils.launch$default(AppUtils.getLifecycleScope(this), null, new SelectedServerLoader(this, null), 3);
      MaterialButton button = this.connectButton;
      // The button lookup may give null if the layout lacks that id, so the click listener is only
      // set when it exists.
      if (button != null) {
         button.setOnClickListener(new HomeClickListener(this, 0));
      }

      ((CardView) root.findViewById(R.id.node_info)).setOnClickListener(new HomeClickListener(this, 1));
   }

   /**
    * Content width is capped at 420dp; in dip. The cap is returned
    * in pixels when the screen is wider, otherwise -1, the layout value for match_parent. Example:
    * at density 2.0 the cap is 840px, so a 1080px screen returns 840 and a 720px screen returns
    * -1.
    */
   public final int computeMaxWidth() {
      float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 420.0F, this.getResources().getDisplayMetrics());
      // The test is strict, so a screen exactly 420dp wide still returns -1. At density 1.0 the
      // cap is 420px: a 480px screen returns 420 and a 420px screen returns -1.
      return (float) this.getResources().getDisplayMetrics().widthPixels > width ? (int) width : -1;
   }

   public final HomeViewModel getViewModel() {
      // The first call creates or fetches the view model through the lazy built in the
      // constructor; later calls return the cached instance.
      return (HomeViewModel) this.viewModel.getValue();
   }

   public final void openPlanSelector() {
      // Opens PopupActivity with the node-select layout and passes the current server's stamp as
      // "selected", or 0 when no server is set; the result returns through planSelectLauncher.
      Intent intent = new Intent(this.getContext(), PopupActivity.class);
      intent.putExtra("com.dratanix.extra.LAYOUT", R.layout.activity_node_select);
      ReportRecord node = (ReportRecord) this.getViewModel().selectedServer.getValue();
      long selected;
      if (node != null) {
         selected = node.stamp;
      } else {
         selected = 0L;
      }

      intent.putExtra("selected", selected);
      this.planSelectLauncher.launch(intent);
   }

   public final void toggleTunnel() {
      // Any positive status, connecting or connected, means the tunnel is stopped: the authorizing
      // flag is cleared, a STOP intent goes to DrataNix and a disconnect task is launched.
      if (DrataNix.status > 0) {
         MagnetAccess.authorizing = false;
         Intent intent = new Intent(this.getContext(), DrataNix.class);
         intent.setAction("com.dratanix.service.STOP");
         Log.d("magnet", "startTunnel: " + intent.getData());
         Context context = this.getContext();
         if (context != null) {
            context.startService(intent);
         }

         MathUtils.launch$default(AppUtils.getLifecycleScope(this), null, new DisconnectVpnTask(null), 3);
      } else if (MagnetAccess.authorizing) {
         MagnetAccess.authorizing = false;
      } else {
         ReportRecord node = (ReportRecord) this.getViewModel().selectedServer.getValue();
         long stamp;
         if (node != null) {
            stamp = node.stamp;
         } else {
            stamp = 0L;
         }

         // A stamp of 0 means no usable server, so the selector opens and the method returns early
         // without refreshing the state. Example: status 0, authorizing false and no selected
         // server lead here.
         if (stamp == 0L) {
            this.openPlanSelector();
            return;
         }

         // The flag is set before the connect task starts, so updateConnectionState below already
         // reports AUTHORIZING.
         MagnetAccess.authorizing = true;
         HomeViewModel model = this.getViewModel();
         node = (ReportRecord) this.getViewModel().selectedServer.getValue();
         // The server read again here is placed in the disconnected live data, which the observer
         // set up in onViewCreated receives.
         model.disconnected.setValue(node);
         MathUtils.launch$default(AppUtils.getLifecycleScope(this), null, new ConnectVpnTask(stamp, this, null), 3);
      }

      // The status and flag have just changed, so the published state is recomputed from them.
      this.updateConnectionState();
   }

   public final void updateConnectionState() {
      HomeViewModel model = this.getViewModel();
      // Status is checked before the flag, so authorizing only matters while status is 0 or below.
      // Example: status 3 gives CONNECTED, 1 gives CONNECTING, and 0 with authorizing true gives
      // AUTHORIZING.
      int status = DrataNix.status;
      ConnectionState state;
      if (status >= 2) {
         state = ConnectionState.CONNECTED;
      } else if (status == 1) {
         state = ConnectionState.CONNECTING;
      } else if (MagnetAccess.authorizing) {
         state = ConnectionState.AUTHORIZING;
      } else {
         state = ConnectionState.DISCONNECTED;
      }

      // LiveData.setValue must run on the main thread, so callers need to be on it.
      model.events.setValue(state);
   }
}
