/*
 * Binds the Wi-Fi tethering settings layout, exposing the SSID and password inputs and the connect
 * button. inflate creates the tree and calls bind. bind verifies five child ids before it builds
 * the holder: two TextInputLayouts, two TextInputEditTexts and the button. If any of them is
 * absent, bind throws and names that id.
 */
package com.ralrilin.elrarex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import io.selvarex.elrarex.R;

public final class WifiTetheringBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText etWifiTetheringPassword;

  @NonNull
  public final TextInputEditText etWifiTetheringSsid;

  @NonNull
  public final Button tetherConnect;

  private WifiTetheringBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputLayout etWifiTetheringLayout,
      @NonNull TextInputEditText etWifiTetheringPassword,
      @NonNull TextInputEditText etWifiTetheringSsid,
      @NonNull TextInputLayout etWifiTetheringSsidLayout, @NonNull LinearLayout linearLayout2,
      @NonNull Button tetherConnect) {
    this.rootView = rootView;
    this.etWifiTetheringPassword = etWifiTetheringPassword;
    this.etWifiTetheringSsid = etWifiTetheringSsid;
    this.tetherConnect = tetherConnect;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WifiTetheringBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WifiTetheringBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only for layout parameters, and attachment happens in the
    // explicit addView. So attachToParent true requires a non-null parent, and bind always
    // receives the inflated root itself.
    View root = inflater.inflate(R.layout.settings_activity_wifi_tethering, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WifiTetheringBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in a fixed order, with id set before each search. If both the password field
    // and the SSID field are missing, the error names et_wifi_tethering_password, the first one
    // reached.
    missingId: {
      id = R.id.et_wifi_tethering_layout;
      TextInputLayout etWifiTetheringLayout = (TextInputLayout) rootView.findViewById(id);
      if (etWifiTetheringLayout == null) {
        break missingId;
      }

      id = R.id.et_wifi_tethering_password;
      TextInputEditText etWifiTetheringPassword = (TextInputEditText) rootView.findViewById(id);
      if (etWifiTetheringPassword == null) {
        break missingId;
      }

      id = R.id.et_wifi_tethering_ssid;
      TextInputEditText etWifiTetheringSsid = (TextInputEditText) rootView.findViewById(id);
      if (etWifiTetheringSsid == null) {
        break missingId;
      }

      id = R.id.et_wifi_tethering_ssid_layout;
      TextInputLayout etWifiTetheringSsidLayout = (TextInputLayout) rootView.findViewById(id);
      if (etWifiTetheringSsidLayout == null) {
        break missingId;
      }

      // The root is used as is rather than searched for. A root that is not a LinearLayout fails
      // this cast with ClassCastException.
      LinearLayout linearLayout2 = (LinearLayout) rootView;

      id = R.id.tether_connect;
      Button tetherConnect = (Button) rootView.findViewById(id);
      if (tetherConnect == null) {
        break missingId;
      }

      return new WifiTetheringBinding((LinearLayout) rootView, etWifiTetheringLayout,
          etWifiTetheringPassword, etWifiTetheringSsid, etWifiTetheringSsidLayout, linearLayout2,
          tetherConnect);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
