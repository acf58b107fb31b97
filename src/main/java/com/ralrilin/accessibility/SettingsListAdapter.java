/*
 * Renders SettingItem rows in a ListView and reuses row views through a tagged SettingsViewHolder.
 * Each row shows a title, description and icon, and is dimmed when the item is unavailable.
 * Tapping a row either launches the item or shows a not-functional toast. ToggleSettingItem rows
 * also show a switch whose changes write back to the item and redraw the list.
 */
package com.ralrilin.accessibility;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.ralrilin.settings.items.SettingItem;
import com.ralrilin.settings.items.ToggleSettingItem;
import com.ralrilin.elrarex.utils.DpcBaseUtils;

import io.selvarex.elrarex.R;

import java.util.List;

public class SettingsListAdapter extends ArrayAdapter<SettingItem> {

    private final List<SettingItem> items;
    /**
     * When non-null, args makes rows launch with launchForResult instead of launch.
     */
    private final Bundle args;

    public SettingsListAdapter(Context context, List<SettingItem> items, Bundle args) {
        super(context, 0, items);
        this.items = items;
        this.args = args;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.settings_activity_list_item, parent, false);
            convertView.setTag(new SettingsViewHolder(convertView));
        }
        SettingsViewHolder holder = (SettingsViewHolder) convertView.getTag();
        // A position past the end of items gets a hidden row, which avoids an
        // IndexOutOfBoundsException from items.get.
        if(items.size() <= position) {
            //Position is out of range of the data
            //Hide and return immediately
            convertView.setVisibility(View.GONE);
            return convertView;
        }
        SettingItem item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.description.setText(item.getDescription());
        holder.icon.setImageResource(item.getIconRes());
        convertView.setVisibility(View.VISIBLE);
        // Unavailable items stay clickable but drop to 60% opacity, and their click shows a toast
        // instead of launching.
        convertView.setAlpha(item.isAvailable() ? 1.0f : 0.6f);
        convertView.setOnClickListener(v -> {
            if (item.isAvailable()) {
                if (args != null) {
                    item.launchForResult(getContext(), args);
                } else {
                    item.launch(getContext());
                }
            } else {
                DpcBaseUtils.showToast(getContext().getString(R.string.esper_settings_item_not_functional), getContext());
            }
        });
        if (item instanceof ToggleSettingItem) {
            holder.toggle.setEnabled(!((ToggleSettingItem) item).isChecked());
            holder.toggle.setVisibility(View.VISIBLE);
            // A no-op listener is set before setChecked, so restoring the state does not fire the
            // listener left by this view's previous item, which would write into that item.
            holder.toggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // not used
            });
            holder.toggle.setChecked(((ToggleSettingItem) item).isActive());
            holder.toggle.setClickable(item.isAvailable());
            // Installed after setChecked so that only later changes reach setActive, and
            // notifyDataSetChanged then rebinds the rows to show the new state.
            holder.toggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
                ((ToggleSettingItem) item).setActive(isChecked);
                SettingsListAdapter.this.notifyDataSetChanged();
            });
        } else {
            holder.toggle.setVisibility(View.GONE);
            // Non-toggle rows replace any earlier listener, so a hidden switch cannot update an
            // item this view showed before.
            holder.toggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // not used
            });
        }
        return convertView;
    }

    private static class SettingsViewHolder {
        private final TextView title;
        private final TextView description;
        private final ImageView icon;
        private final Switch toggle;

        private SettingsViewHolder(View view) {
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.description);
            icon = view.findViewById(R.id.icon);
            toggle = view.findViewById(R.id.status);
        }
    }
}
