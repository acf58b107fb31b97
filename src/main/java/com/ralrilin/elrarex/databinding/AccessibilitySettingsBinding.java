/*
 * Holds typed references to the accessibility settings list and its reset button, so callers reach
 * them without their own lookups. Both inflate overloads end in bind, and bind can also be called
 * on a root that is already inflated. bind looks up each required child by id and fails at the
 * first one missing. getRoot returns the root to place on screen.
 */
package com.ralrilin.elrarex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import io.selvarex.elrarex.R;

public final class AccessibilitySettingsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView accessibilitySettingsList;

  @NonNull
  public final Button resetToDefaultButton;

  private AccessibilitySettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView accessibilitySettingsList, @NonNull Button resetToDefaultButton) {
    this.rootView = rootView;
    this.accessibilitySettingsList = accessibilitySettingsList;
    this.resetToDefaultButton = resetToDefaultButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccessibilitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccessibilitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout parameters here. Passing false stops the
    // inflater from attaching the root, and the explicit addView below does that instead, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.settings_accessibility, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccessibilitySettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.accessibility_settings_list;
      RecyclerView accessibilitySettingsList = (RecyclerView) rootView.findViewById(id);
      if (accessibilitySettingsList == null) {
        break missingId;
      }

      id = R.id.reset_to_default_button;
      Button resetToDefaultButton = (Button) rootView.findViewById(id);
      if (resetToDefaultButton == null) {
        break missingId;
      }

      return new AccessibilitySettingsBinding((ConstraintLayout) rootView,
          accessibilitySettingsList, resetToDefaultButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
