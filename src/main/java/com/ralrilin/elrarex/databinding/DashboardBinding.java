/*
 * Collects typed references to the dashboard layout's views so screen code can reach them as
 * fields. Both inflate overloads end in bind, which demands thirteen child views in a fixed order
 * and throws at the first one absent. The two header texts are instead looked up by the
 * constructor and may be null. The root doubles as contentRoot, so getRoot and that field return
 * the same ConstraintLayout.
 */
package com.ralrilin.elrarex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.ralrilin.elrarex.adapters.AutofitRecyclerView;

import io.selvarex.elrarex.R;

/**
 * Instances are fixed holders: every field is final and set once, and bind is the only way to
 * build one because the constructor is private.
 */
public final class DashboardBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AutofitRecyclerView appList;

  @NonNull
  public final Group brandingGroup;

  @NonNull
  public final ConstraintLayout contentRoot;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final TextView deviceName2;

  @NonNull
  public final Group deviceNameGroup;

  @NonNull
  public final TextView deviceSoftWipe;

  @NonNull
  public final TextView deviceSoftWipe2;

  @NonNull
  public final FrameLayout googleMapsView;

  @NonNull
  public final TextView poweredBy;

  @NonNull
  public final LinearLayout widgetHolder;

  /** Optional title lines above the app grid; the dashboard hides them. */
  @Nullable
  public final TextView headerText;

  @Nullable
  public final TextView subHeaderText;

  private DashboardBinding(@NonNull ConstraintLayout rootView, @NonNull AutofitRecyclerView appList,
      @NonNull Group brandingGroup, @NonNull Button clearAll,
      @NonNull ConstraintLayout contentRoot, @NonNull TextView deviceName,
      @NonNull TextView deviceName2, @NonNull Group deviceNameGroup,
      @NonNull TextView deviceSoftWipe, @NonNull TextView deviceSoftWipe2,
      @NonNull FrameLayout googleMapsView,
      @NonNull LinearLayout googleMapsViewParentHolder, @NonNull TextView poweredBy,
      @NonNull ImageView selvarexLogo, @NonNull LinearLayout widgetHolder) {
    this.rootView = rootView;
    this.appList = appList;
    this.brandingGroup = brandingGroup;
    this.contentRoot = contentRoot;
    this.deviceName = deviceName;
    this.deviceName2 = deviceName2;
    this.deviceNameGroup = deviceNameGroup;
    this.deviceSoftWipe = deviceSoftWipe;
    this.deviceSoftWipe2 = deviceSoftWipe2;
    this.googleMapsView = googleMapsView;
    this.poweredBy = poweredBy;
    this.widgetHolder = widgetHolder;
    // Unlike the required views, these lookups have no null check, so a layout lacking headerText
    // or subHeaderText still binds and leaves the field null. Callers must test the field before
    // use.
    this.headerText = rootView.findViewById(R.id.headerText);
    this.subHeaderText = rootView.findViewById(R.id.subHeaderText);
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DashboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout parameters, and attaching waits for the explicit
    // addView. So attachToParent true with a null parent fails there.
    View root = inflater.inflate(R.layout.activity_dashboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DashboardBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets every failed lookup break to one shared error path. Because id is
    // set before each search, it still names the missing view when the block exits.
    missingId: {
      id = R.id.appList;
      // The cast applies to whatever view carries this id, so a view of another class with a
      // matching id throws ClassCastException instead of the missing-view error.
      AutofitRecyclerView appList = (AutofitRecyclerView) rootView.findViewById(id);
      if (appList == null) {
        break missingId;
      }

      id = R.id.brandingGroup;
      Group brandingGroup = (Group) rootView.findViewById(id);
      if (brandingGroup == null) {
        break missingId;
      }

      id = R.id.clearAll;
      Button clearAll = (Button) rootView.findViewById(id);
      if (clearAll == null) {
        break missingId;
      }

      // contentRoot is the root itself, not a child found by id, so it needs no null check. The
      // cast throws ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout contentRoot = (ConstraintLayout) rootView;

      id = R.id.device_name;
      TextView deviceName = (TextView) rootView.findViewById(id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.deviceName2;
      TextView deviceName2 = (TextView) rootView.findViewById(id);
      if (deviceName2 == null) {
        break missingId;
      }

      id = R.id.deviceNameGroup;
      Group deviceNameGroup = (Group) rootView.findViewById(id);
      if (deviceNameGroup == null) {
        break missingId;
      }

      id = R.id.deviceSoftWipe;
      TextView deviceSoftWipe = (TextView) rootView.findViewById(id);
      if (deviceSoftWipe == null) {
        break missingId;
      }

      id = R.id.deviceSoftWipe2;
      TextView deviceSoftWipe2 = (TextView) rootView.findViewById(id);
      if (deviceSoftWipe2 == null) {
        break missingId;
      }

      id = R.id.google_maps_view;
      FrameLayout googleMapsView = (FrameLayout) rootView.findViewById(id);
      if (googleMapsView == null) {
        break missingId;
      }

      id = R.id.google_maps_view_parent_holder;
      LinearLayout googleMapsViewParentHolder = (LinearLayout) rootView.findViewById(id);
      if (googleMapsViewParentHolder == null) {
        break missingId;
      }

      id = R.id.poweredBy;
      TextView poweredBy = (TextView) rootView.findViewById(id);
      if (poweredBy == null) {
        break missingId;
      }

      id = R.id.selvarex_logo;
      ImageView selvarexLogo = (ImageView) rootView.findViewById(id);
      if (selvarexLogo == null) {
        break missingId;
      }

      id = R.id.widgetHolder;
      LinearLayout widgetHolder = (LinearLayout) rootView.findViewById(id);
      if (widgetHolder == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded. The constructor then runs the two
      // optional header lookups on this same root.
      return new DashboardBinding((ConstraintLayout) rootView, appList, brandingGroup, clearAll,
          contentRoot, deviceName, deviceName2, deviceNameGroup, deviceSoftWipe, deviceSoftWipe2,
          googleMapsView, googleMapsViewParentHolder, poweredBy, selvarexLogo, widgetHolder);
    }
    // getResourceName gives the "package:type/entry" form, e.g.
    // "io.selvarex.elrarex:id/widgetHolder" when widgetHolder is missing. An id unknown to the
    // resources throws Resources.NotFoundException here instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
