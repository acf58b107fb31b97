/*
 * Lists Wi-Fi networks with a signal icon and a name. Networks that have a network id also show a
 * state line and offer connect, edit and delete actions, which are reported to a
 * WifiNetworkListener. Row views are reused through BaseListAdapter's holders. bindView decides
 * off the main thread whether edit and delete are offered, based on whether the session is limited
 * to saved networks. Results are posted back to the main thread and dropped if the holder has
 * since been bound to another network.
 */
package com.ralrilin.accessibility;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrilin.elrarex.utils.ExecutorUtils;
import com.ralrilin.accessibility2.SettingsUtils;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.elrarex.utils.ExecutorUtils;

import io.selvarex.commons.wifi.WifiNetwork2;
import io.selvarex.elrarex.R;

import app.logging2.Logger;

import java.util.List;

public class WifiNetworksListAdapter extends BaseListAdapter<WifiNetwork2> {

    //Callbacks to be invoked when user acts on a network
    public interface WifiNetworkListener {
        /**
         * Tells the listener which control was used: the row itself, the edit button or the delete
         * button.
         */
        enum WifiAction {
            CONNECT,
            EDIT,
            DELETE
        }
        void onAction(WifiNetwork2 network, WifiAction action);
    }

    private String logTag = "WiFiNetworksListAdapter";

    //Holds the cached views
    private static class WifiViewHolder implements RowHolder {
        private final View row;
        private final ImageView icon;
        private final TextView name;
        private final TextView state;
        private final View editButton;
        private final View deleteButton;
        /**
         * The network most recently bound to this holder; async updates compare against it to skip
         * rows recycled in the meantime.
         */
        private WifiNetwork2 boundItem;

        WifiViewHolder(View view) {
            this.row = view;
            this.icon = view.findViewById(R.id.icon);
            this.name = view.findViewById(R.id.name);
            this.state = view.findViewById(R.id.state);
            this.editButton = view.findViewById(R.id.edit);
            this.deleteButton = view.findViewById(R.id.delete);
        }
    }

    //The listener to be invoked when user clicks on a row, or on edit or delete for a particular row
    private final WifiNetworkListener listener;

    public WifiNetworksListAdapter(Context context, List<WifiNetwork2> items, WifiNetworkListener listener) {
        super(context, R.layout.wifi_network_list_item, items);
        this.listener = listener;
    }

    @Override
    protected WifiViewHolder createViewHolder(View view) {
        return new WifiViewHolder(view);
    }

    public int getSignalIconRes(Context context, WifiNetwork2 item) {
        int icId;
        // Levels 1, 2 and 3 map to the bad, okay and good icons; every other value returned here
        // gets the none icon.
        int wifiStrength = DpcUtils.getNormalizedWifiStrength(context, item, 4);
        switch (wifiStrength) {
            case 1:
                icId = R.drawable.wifi_signal_bad;
                break;
            case 2:
                icId = R.drawable.wifi_signal_okay;
                break;
            case 3:
                icId = R.drawable.wifi_signal_good;
                break;
            default:
                icId = R.drawable.wifi_signal_none;
        }
        return icId;
    }
    @Override
    protected void bindView(RowHolder row, WifiNetwork2 item) {
        Logger.debug(logTag, "updateView");
        WifiViewHolder holder = (WifiViewHolder) row;
        holder.boundItem = item;
        holder.name.setText(WifiNetwork2.unquote(item.getRawSsid()));
        // Only networks with a network id show the state text and become connectable.
        holder.state.setVisibility(item.hasNetworkId() ? View.VISIBLE : View.GONE);
        holder.state.setText(item.getState());
        if(item.hasNetworkId()) {
            holder.row.setOnClickListener((view) -> listener.onAction(item, WifiNetworkListener.WifiAction.CONNECT));
            // The saved-networks-only check runs on a background executor, and until it finishes
            // the edit and delete buttons keep whatever visibility the recycled view last had.
            ExecutorUtils.runHighPriority(() -> {
                if (!SettingsUtils.isSavedNetworksOnlySession(getContext())) {
                    ExecutorUtils.runOnMainThread(() -> {
                        // Identity check: if the holder was rebound to another network while the
                        // check ran, this stale result must not touch its buttons.
                        if (holder.boundItem != item) return;
                        holder.editButton.setOnClickListener((view) -> listener.onAction(item, WifiNetworkListener.WifiAction.EDIT));
                        holder.deleteButton.setOnClickListener((view) -> listener.onAction(item, WifiNetworkListener.WifiAction.DELETE));
                        holder.editButton.setVisibility(View.VISIBLE);
                        holder.deleteButton.setVisibility(View.VISIBLE);
                    });
                } else {
                    ExecutorUtils.runOnMainThread(() -> {
                        if (holder.boundItem != item) return;
                        holder.editButton.setVisibility(View.GONE);
                        holder.deleteButton.setVisibility(View.GONE);
                        holder.editButton.setOnClickListener(null);
                        holder.deleteButton.setOnClickListener(null);
                    });
                }
            });
        } else {
            // Networks without an id get no actions, and all listeners are cleared so a recycled
            // row cannot act on a network it showed earlier.
            holder.row.setOnClickListener(null);
            holder.editButton.setOnClickListener(null);
            holder.deleteButton.setOnClickListener(null);
            holder.editButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
        }
        int icId = getSignalIconRes(getContext(), item);
        holder.icon.setImageResource(icId);
    }

}
