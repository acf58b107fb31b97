package com.ralrilin.accessibility;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrilin.settings.items.SettingItemInfo;

import io.selvarex.elrarex.R;

import java.util.List;

/**
 * Adapter for a list of apps
 */
public class AppListAdapter extends BaseListAdapter<SettingItemInfo> {

    /**
     * Views are looked up once per inflated row and reused on every bind.
     */
    protected static class AppViewHolder implements RowHolder {

        protected final View rootView;

        protected final TextView label;
        protected final TextView packageName;
        protected final ImageView icon;

        /**
         * This class never sets the selection icon. Only subclasses change its visibility.
         */
        protected final ImageView selectedIcon;

        //Constructs a holder for rows representing apps
        AppViewHolder(View view) {
            rootView = view;
            label = view.findViewById(R.id.label);
            packageName = view.findViewById(R.id.package_name);
            icon = view.findViewById(R.id.icon);
            selectedIcon = view.findViewById(R.id.selected);
        }

    }


    /**
     * Construct the adapter
     * @param context The context in which the adapter is instantiated
     * @param items The items to be presented by the list
     */
    public AppListAdapter(Context context, List<SettingItemInfo> items) {
        super(context, R.layout.app_list_item, items);
    }

    @Override
    protected AppViewHolder createViewHolder(View view) {
        return new AppViewHolder(view);
    }

    @Override
    protected void bindView(RowHolder row, SettingItemInfo item) {
        // The cast holds because createViewHolder always returns an AppViewHolder.
        AppViewHolder appRow = (AppViewHolder) row;
        // The label shows the description and the package name view shows the title. Subclasses
        // compare the title against a package name.
        appRow.label.setText(item.getDescription());
        appRow.packageName.setText(item.getTitle());
        appRow.icon.setImageDrawable(item.getIcon());
    }
}
