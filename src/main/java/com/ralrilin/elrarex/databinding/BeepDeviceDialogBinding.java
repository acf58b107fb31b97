/*
 * Binds the beep dialog layout, whose root is a RelativeLayout, and exposes its stop button.
 * inflate builds the view tree and passes it to bind, which checks that the message text and the
 * stop button exist before it builds the holder.
 */
package com.ralrilin.elrarex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

import io.selvarex.elrarex.R;

public final class BeepDeviceDialogBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialButton stopBeepButton;

  private BeepDeviceDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout relativeLayout2, @NonNull TextView beepDialogMessage,
      @NonNull MaterialButton stopBeepButton) {
    this.rootView = rootView;
    this.stopBeepButton = stopBeepButton;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BeepDeviceDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BeepDeviceDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_beep_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BeepDeviceDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id in id before searching, so a break leaves id naming the first view
    // not found and skips the later lookups. The root needs no lookup and is cast directly, so a
    // root of another type fails with ClassCastException rather than the missing-view error.
    missingId: {
      RelativeLayout relativeLayout2 = (RelativeLayout) rootView;

      id = R.id.beep_dialog_message;
      TextView beepDialogMessage = (TextView) rootView.findViewById(id);
      if (beepDialogMessage == null) {
        break missingId;
      }

      id = R.id.stop_beep_btn;
      MaterialButton stopBeepButton = (MaterialButton) rootView.findViewById(id);
      if (stopBeepButton == null) {
        break missingId;
      }

      return new BeepDeviceDialogBinding((RelativeLayout) rootView, relativeLayout2,
          beepDialogMessage, stopBeepButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
