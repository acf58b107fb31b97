/*
 * Lists the sections of an about-device screen, each with an icon, a title and its own nested list
 * of AboutPhone rows. Binding a section wires a child RecyclerView to a fresh AboutDeviceAdapter
 * over that section's items, which then renders the nested rows.
 */
package com.ralrilin.accessibility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrilin.settings.aboutphone.SectionViewHolder;
import com.ralrilin.settings.items.AboutPhoneSection;

import io.selvarex.elrarex.R;

import java.util.List;

public class AboutSectionAdapter extends RecyclerView.Adapter<SectionViewHolder> {

    private final Context context;
    private final List<AboutPhoneSection> sections;

    public AboutSectionAdapter(Context context, List<AboutPhoneSection> sections) {

        this.context = context;
        this.sections = sections;

    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    @Override
    public void onBindViewHolder(SectionViewHolder holder, int position) {

        // getIcon supplies a drawable resource id, which is applied as the view's background
        // rather than as an image.
        holder.getIconView().setBackground(ContextCompat.getDrawable(context, sections.get(position).getIcon()));
        holder.getTitleView().setText(sections.get(position).getSectionTitle());
        // A new layout manager and adapter are attached on every bind, so a recycled holder always
        // shows the current section's rows.
        holder.getListView().setLayoutManager(new LinearLayoutManager(context));
        holder.getListView().setAdapter(new AboutDeviceAdapter(context, sections.get(position).getListAboutPhone()));

    }

    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.about_phone_section_item, parent, false);
        return new SectionViewHolder(view);
    }
}
