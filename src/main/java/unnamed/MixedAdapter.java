/*
 * Feeds one RecyclerView from four kinds of rows, chosen by the constructor and kept in the final
 * mode field: 0 shows disk usage rows tied to a ManageSpaceFragment, 1 shows node rows of three
 * view types, 2 shows package rows, and 3 shows SKU rows. Every adapter method switches on mode
 * and casts the two untyped fields to whatever that mode stored, so items and owner should only be
 * replaced through submitList. Mode 2 swaps the roles of the fields: owner holds the row list and
 * items holds the click callback.
 */
package unnamed;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratanix.R;
import com.dratanix.ui.popup.ManageSpaceFragment;

import java.security.InvalidParameterException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class MixedAdapter extends RecyclerView.Adapter {
   /**
    * Set by the constructor to a value from 0 to 3; mode 3 is only ever handled by the default
    * branches of the switches.
    */
   public final int mode;
   public Object items;
   public Object owner;

   public MixedAdapter(ManageSpaceFragment owner) {
      this.mode = 0;
      this.items = new DiskUsageList(Collections.emptyList());
      this.owner = owner;
   }

   public MixedAdapter(Function2<Object, Object, ?> owner) {
      this.mode = 1;
      this.items = new NodeList(Collections.emptyList());
      this.owner = owner;
   }

   public MixedAdapter(Function1<? super String, Unit> owner) {
      this.mode = 3;
      this.items = Collections.emptyList();
      this.owner = owner;
   }

   /**
    * The byte parameter only tells this overload apart from the Function2 one above; its value is
    * never read.
    */
   public MixedAdapter(Function2<Object, Object, ?> items, byte marker) {
      this.mode = 2;
      this.owner = Collections.emptyList();
      this.items = items;
   }

   /** Replaces the list: a NodeList in mode 1, a plain list otherwise; null empties it. */
   public final void submitList(Object list) {
      // Mode 0 wraps the given list in a fresh DiskUsageList, mode 2 stores it in owner rather
      // than items, and in mode 1 anything other than a NodeList fails the cast.
      switch(this.mode) {
         case 0:
            this.items = new DiskUsageList(list == null ? Collections.emptyList() : (List)list);
            break;
         case 1:
            this.items = list == null ? new NodeList(Collections.emptyList()) : (NodeList)list;
            break;
         case 2:
            this.owner = list == null ? Collections.emptyList() : list;
            break;
         default:
            this.items = list == null ? Collections.emptyList() : list;
      }
      // Rebinds every visible row, since no per-item difference is computed.
      notifyDataSetChanged();
   }

   @Override
   public final int getItemCount() {
      switch(this.mode) {
         case 0:
            return ((DiskUsageList)this.items).disks.size();
         case 1:
            return ((NodeList)this.items).items.size();
         case 2:
            return ((List)this.owner).size();
         default:
            return ((List)this.items).size();
      }
   }

   @Override
   public int getItemViewType(int position) {
      // Only mode 1 has several view types; it reports each item's own viewType, which
      // onCreateViewHolder accepts only as 0, 1 or 2.
      switch(this.mode) {
         case 0:
            return 0;
         case 1:
            List nodes = ((NodeList)this.items).items;
            if (position >= 0 && position < nodes.size()) {
               return ((NodeListItem)nodes.get(position)).viewType;
            }

            throw new IndexOutOfBoundsException("position " + position);
         default:
            return super.getItemViewType(position);
      }
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      switch(this.mode) {
         case 0:
            DiskUsageViewHolder diskHolder = (DiskUsageViewHolder)holder;
            List disks = ((DiskUsageList)this.items).disks;
            if (position >= 0 && position < disks.size()) {
               CacheItem disk = (CacheItem)disks.get(position);
               diskHolder.titleView.setText(disk.title);
               diskHolder.subtitleView.setText(disk.desc);
               TextView sizeView = diskHolder.sizeView;
               long size = disk.cacheSize;
               // Units step up in binary while the shifted value stays at or under 1024,
               // truncating instead of rounding: 1024 shows "1024 B", 1536 shows "1 KB" and
               // 1048576 shows "1024 KB"; a negative size shows a dash.
               if (size < 0L) {
                  sizeView.setText("-");
               } else if (size <= 1024L) {
                  sizeView.setText(disk.cacheSize + " B");
               } else if (size >> 10 <= 1024L) {
                  sizeView.setText((disk.cacheSize >> 10) + " KB");
               } else if (size >> 20 <= 1024L) {
                  sizeView.setText((disk.cacheSize >> 20) + " MB");
               } else if (size >> 30 <= 1024L) {
                  sizeView.setText((disk.cacheSize >> 30) + " GB");
               } else {
                  sizeView.setText((disk.cacheSize >> 40) + " TB");
               }

               // Both branches set visibility because a recycled holder keeps whatever the
               // previous row left.
               if (disk.marked) {
                  diskHolder.markerView.setVisibility(View.VISIBLE);
               } else {
                  diskHolder.markerView.setVisibility(View.GONE);
               }
            } else {
               throw new IndexOutOfBoundsException("position " + position);
            }
            break;
         case 1:
            BaseViewHolder nodeHolder = (BaseViewHolder)holder;
            List nodes = ((NodeList)this.items).items;
            if (position >= 0 && position < nodes.size()) {
               NodeListItem node = (NodeListItem)nodes.get(position);
               nodeHolder.bind(node);
            } else {
               throw new IndexOutOfBoundsException("position " + position);
            }
            break;
         case 2:
            PackageViewHolder packageHolder = (PackageViewHolder)holder;
            // The bound position is stored on the holder; this mode has no bounds check, so a bad
            // index fails inside List.get.
            packageHolder.position = position;
            PackageItem packageItem = (PackageItem)((List)this.owner).get(position);
            packageHolder.iconView.setImageDrawable(packageItem.icon);
            packageHolder.labelView.setText(packageItem.label);
            packageHolder.packageNameView.setText(packageItem.packageName);
            packageHolder.checkBox.setChecked(packageItem.checked);
            break;
         default:
            SkuViewHolder skuHolder = (SkuViewHolder)holder;
            // An out-of-range position is skipped, leaving the holder's previous content in place.
            if (position < ((List)this.items).size()) {
               skuHolder.sku = (SkuItem)((List)this.items).get(position);
               // The amount string is parsed as HTML in compact mode, so markup in it is rendered
               // rather than shown.
               skuHolder.amountView.setText(Html.fromHtml(skuHolder.sku.amount, Html.FROM_HTML_MODE_COMPACT));
               skuHolder.currencyView.setText(skuHolder.sku.currency);
               skuHolder.priceView.setText(skuHolder.sku.price);
               skuHolder.zeroView.setText(skuHolder.sku.zero);
            }
      }
   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      switch(this.mode) {
         case 0:
            // Rows are inflated without attaching to the parent, since RecyclerView attaches them
            // itself.
            View diskView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_disk_usage, parent, false);
            diskView.setFocusable(false);
            return new DiskUsageViewHolder(diskView, (ManageSpaceFragment)this.owner);
         case 1:
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // View type 0 is a divider, 1 a geo row and 2 a realm row; only realm rows take focus
            // and get the owner callback, and any other type throws.
            switch(viewType) {
               case 0:
                  View dividerView = inflater.inflate(R.layout.item_divider, parent, false);
                  dividerView.setFocusable(false);
                  // With a null outline provider the divider has no outline, so its elevation
                  // casts no shadow.
                  dividerView.setOutlineProvider(null);
                  return new DividerViewHolder(dividerView);
               case 1:
                  View geoView = inflater.inflate(R.layout.item_node_geo_v2, parent, false);
                  geoView.setFocusable(false);
                  return new GeoViewHolder(geoView);
               case 2:
                  View realmView = inflater.inflate(R.layout.item_node_realm_v2, parent, false);
                  realmView.setFocusable(true);
                  return new NodeViewHolder(realmView, (Function2<Object, Object, ?>)this.owner);
               default:
                  throw new InvalidParameterException("unknown viewType: " + viewType);
            }
         case 2:
            View packageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_package, parent, false);
            // In mode 2 the callback lives in items, matching the swapped fields set by the
            // byte-marker constructor.
            Function2<Object, Object, ?> callback = (Function2<Object, Object, ?>)this.items;
            return new PackageViewHolder(Objects.requireNonNull(packageView), callback);
         default:
            View skuView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sku_h5, parent, false);
            Function1<? super String, Unit> skuCallback = (Function1<? super String, Unit>)this.owner;
            return new SkuViewHolder(Objects.requireNonNull(skuView), skuCallback);
      }
   }
}
