/*
 * Shows a list of name/value rows in a RecyclerView, one per AboutPhone entry, each inflated from
 * about_phone_item. onBindViewHolder fills the title from getParameter and the value from
 * getValue. The row whose title matches the esper_agent_version string gets a click action that
 * gathers logs through the shared ClickHandler.
 */
package com.ralrilin.accessibility;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrilin.settings.aboutphone.AboutPhoneItemViewHolder;
import com.ralrilin.settings.items.AboutPhone;
import com.ralrilin.elrarex.utils.ClickHandler;
import com.ralrilin.elrarex.utils.LogArchiver;

import io.selvarex.elrarex.R;

import java.util.List;

public class AboutDeviceAdapter extends RecyclerView.Adapter<AboutPhoneItemViewHolder> {

    private final Context context;
    private final List<AboutPhone> items;
    /**
     * One ClickHandler is created per adapter and passed to every log fetch that any of its rows
     * starts.
     */
    private final ClickHandler helper;

    public AboutDeviceAdapter(Context context, List<AboutPhone> items) {

        this.context = context;
        this.items = items;
        helper = new ClickHandler();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Defers to the default, so all rows share one view type and onCreateViewHolder can ignore
        // viewType.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(AboutPhoneItemViewHolder holder, int position) {

        TextView textView = holder.getTitleView();
        AboutPhone aboutPhoneItem = items.get(position);
        // An empty or null parameter hides the title view entirely rather than showing blank text.
        if (TextUtils.isEmpty(aboutPhoneItem.getParameter())) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(aboutPhoneItem.getParameter());

            if (context.getString(R.string.esper_agent_version).equals(aboutPhoneItem.getParameter())) {
                holder.getTitleView().setOnClickListener((view) -> {
                    LogArchiver.fetchLogs(context, helper, "About Device");
                });
            } else {
                // Holders are recycled, so a row that once showed the agent version would keep its
                // log listener unless it is cleared here.
                holder.getTitleView().setOnClickListener(null);
            }

        }

        String description = items.get(position).getValue();
        // An empty or null value shows the unknown string, so the value column is never blank.
        holder.getValueView().setText(TextUtils.isEmpty(description) ? context.getString(R.string.unknown) : description);

    }

    @Override
    public AboutPhoneItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.about_phone_item, parent, false);
        return new AboutPhoneItemViewHolder(view);
    }
}
