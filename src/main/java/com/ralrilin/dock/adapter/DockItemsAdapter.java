/*
 * Shows dock menu entries as rows built from the doc_item layout, each with a title and icon taken
 * from a DockItem. createViewHolder looks up a row's views once and tints its icon. bindView fills
 * the views from the item and wires the row click to run the item's action and then rebind every
 * row.
 */
package com.ralrilin.dock.adapter;

import androidx.core.content.res.ColorStateListInflaterCompat;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.ralrilin.accessibility.BaseListAdapter;
import com.ralrilin.dock.menu.DockItem;

import io.selvarex.elrarex.R;

import app.logging2.Logger;

import java.util.List;

public class DockItemsAdapter extends BaseListAdapter<DockItem> {

    public DockItemsAdapter(Context context, List<DockItem> items) {
        super(context, R.layout.doc_item, items);
    }

    @Override
    protected ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    /**
     * The cast assumes every holder passed in came from createViewHolder. The listener is replaced
     * on each bind, so a reused row runs only its current item's action.
     */
    @Override
    protected void bindView(RowHolder holder, DockItem value) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.nameView.setText(value.getTitle());
        viewHolder.iconView.setImageResource(value.getIcon());
        viewHolder.itemView.setOnClickListener(view -> {
            value.perform();
            notifyDataSetChanged();
        });
    }
    private static class ViewHolder implements RowHolder {
        private final View itemView;
        private final TextView nameView;
        private final AppCompatImageView iconView;

        @SuppressLint("RestrictedApi")
        ViewHolder(View view) {
            itemView = view;
            nameView = view.findViewById(R.id.doc_item_name);
            iconView = view.findViewById(R.id.doc_item_icon);
            // Tint loading is caught and logged, so the row still appears with the icon's default
            // tint if the color resource cannot be inflated.
            try {
                iconView.setSupportImageTintList(
                        ColorStateListInflaterCompat.inflate(iconView.getResources(), R.xml.dock_item_color, iconView.getContext().getTheme())
                );
            } catch (RuntimeException e) {
                Logger.debug("DockItemsListAdapter", "ViewHolder: failed to set tint");
            }
        }
    }
}
