/*
 * Adds single selection of the kiosk app to the app list. The row whose title equals the stored
 * kiosk package shows a check icon, and tapping a row sets or clears the kiosk app. The policy
 * change runs off the main thread, then the icon update and a full list refresh are posted back to
 * it.
 */
package com.ralrilin.accessibility;

import android.content.Context;
import android.view.View;

import com.ralrilin.dock.DockService;
import com.ralrilin.settings.items.SettingItemInfo;
import com.ralrilin.elrarex.utils.ExecutorUtils;
import com.ralrilin.elrarex.utils.PolicyUtils;

import java.util.List;

public class SelectableAppListAdapter extends AppListAdapter {

    private String selectedPackage;

    public SelectableAppListAdapter(Context context, List<SettingItemInfo> items) {
        super(context, items);
        // Seeded from the current policy so the existing kiosk app appears selected when the list
        // first shows.
        selectedPackage = PolicyUtils.getKioskAppPackageName(context);
    }

    @Override
    protected void bindView(RowHolder row, SettingItemInfo item) {
        super.bindView(row, item);
        AppViewHolder appRow = (AppViewHolder) row;
        // Captured at bind time, so the click handler depends on notifyDataSetChanged rebinding
        // every row to keep this value current after each change.
        final boolean selected = item.getTitle().equals(selectedPackage);
        appRow.selectedIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
        appRow.rootView.setOnClickListener(v -> {
            ExecutorUtils.runDefault(() -> {
                if (selected) {
                    PolicyUtils.clearKioskApp(context, false);
                    selectedPackage = null;
                    ExecutorUtils.runOnMainCoroutine(() -> appRow.selectedIcon.setVisibility(View.GONE));
                } else {
                    PolicyUtils.setKioskApp(context, item.getTitle(), false);
                    selectedPackage = item.getTitle();
                    ExecutorUtils.runOnMainCoroutine(() -> appRow.selectedIcon.setVisibility(View.VISIBLE));
                }
                DockService.sendRefreshBroadcast(context);
                ExecutorUtils.runOnMainCoroutine(this::notifyDataSetChanged);
            });
        });

    }
}
