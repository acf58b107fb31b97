/*
 * Holds references to the message dialog's views: the title, message and received-time texts, the
 * yes, no, URL and close buttons, and the left and right image buttons with the page status, each
 * group sitting in its own tray layout. bind is the single way to build the holder, and both
 * inflate methods use it. It checks thirteen ids in alphabetical order and stops on the first one
 * absent, so the error names only that view.
 */
package com.ralrilin.elrarex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

import io.selvarex.elrarex.R;

/**
 * Instances are fixed holders: every field is final and set once, and the private constructor
 * leaves bind as the only entry point.
 */
public final class MessageDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout messageDialogActionButtonTray;

  @NonNull
  public final MaterialButton messageDialogCloseBtn;

  @NonNull
  public final LinearLayout messageDialogExitButtonTray;

  @NonNull
  public final ImageView messageDialogLeftBtn;

  @NonNull
  public final TextView messageDialogMessage;

  @NonNull
  public final TextView messageDialogMsgReceivedTime;

  @NonNull
  public final MaterialButton messageDialogNoBtn;

  @NonNull
  public final TextView messageDialogPageStatus;

  @NonNull
  public final LinearLayout messageDialogPaginationTray;

  @NonNull
  public final ImageView messageDialogRightBtn;

  @NonNull
  public final TextView messageDialogTitle;

  @NonNull
  public final MaterialButton messageDialogUrlBtn;

  @NonNull
  public final MaterialButton messageDialogYesBtn;

  private MessageDialogBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout messageDialogActionButtonTray,
      @NonNull MaterialButton messageDialogCloseBtn,
      @NonNull LinearLayout messageDialogExitButtonTray,
      @NonNull ImageView messageDialogLeftBtn, @NonNull TextView messageDialogMessage,
      @NonNull TextView messageDialogMsgReceivedTime, @NonNull MaterialButton messageDialogNoBtn,
      @NonNull TextView messageDialogPageStatus,
      @NonNull LinearLayout messageDialogPaginationTray,
      @NonNull ImageView messageDialogRightBtn, @NonNull LinearLayout parent,
      @NonNull TextView messageDialogTitle, @NonNull MaterialButton messageDialogUrlBtn,
      @NonNull MaterialButton messageDialogYesBtn) {
    this.rootView = rootView;
    this.messageDialogActionButtonTray = messageDialogActionButtonTray;
    this.messageDialogCloseBtn = messageDialogCloseBtn;
    this.messageDialogExitButtonTray = messageDialogExitButtonTray;
    this.messageDialogLeftBtn = messageDialogLeftBtn;
    this.messageDialogMessage = messageDialogMessage;
    this.messageDialogMsgReceivedTime = messageDialogMsgReceivedTime;
    this.messageDialogNoBtn = messageDialogNoBtn;
    this.messageDialogPageStatus = messageDialogPageStatus;
    this.messageDialogPaginationTray = messageDialogPaginationTray;
    this.messageDialogRightBtn = messageDialogRightBtn;
    this.messageDialogTitle = messageDialogTitle;
    this.messageDialogUrlBtn = messageDialogUrlBtn;
    this.messageDialogYesBtn = messageDialogYesBtn;
  }

  /**
   * Returns the dialog's outer LinearLayout, the view to hand to whatever displays it.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root keeps the inflater's default layout parameters and is
    // attached nowhere until the caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding the root afterward keeps bind working on the root itself.
    // Had the inflater attached it, inflate would return the parent instead, and the LinearLayout
    // cast in bind would apply to the wrong view.
    View root = inflater.inflate(R.layout.dialog_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageDialogBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before every lookup, so on break it holds the first missing view's id. For
    // example, if the title is absent but all earlier views are present, id ends as
    // R.id.message_dialog_title and the error reports that name.
    missingId: {
      id = R.id.message_dialog_action_button_tray;
      // If the view found has a different class than the cast expects, this line throws
      // ClassCastException, which does not go to the missing-view message.
      LinearLayout messageDialogActionButtonTray = (LinearLayout) rootView.findViewById(id);
      if (messageDialogActionButtonTray == null) {
        break missingId;
      }

      id = R.id.message_dialog_close_btn;
      MaterialButton messageDialogCloseBtn = (MaterialButton) rootView.findViewById(id);
      if (messageDialogCloseBtn == null) {
        break missingId;
      }

      id = R.id.message_dialog_exit_button_tray;
      LinearLayout messageDialogExitButtonTray = (LinearLayout) rootView.findViewById(id);
      if (messageDialogExitButtonTray == null) {
        break missingId;
      }

      id = R.id.message_dialog_left_btn;
      ImageView messageDialogLeftBtn = (ImageView) rootView.findViewById(id);
      if (messageDialogLeftBtn == null) {
        break missingId;
      }

      id = R.id.message_dialog_message;
      TextView messageDialogMessage = (TextView) rootView.findViewById(id);
      if (messageDialogMessage == null) {
        break missingId;
      }

      id = R.id.message_dialog_msg_received_time;
      TextView messageDialogMsgReceivedTime = (TextView) rootView.findViewById(id);
      if (messageDialogMsgReceivedTime == null) {
        break missingId;
      }

      id = R.id.message_dialog_no_btn;
      MaterialButton messageDialogNoBtn = (MaterialButton) rootView.findViewById(id);
      if (messageDialogNoBtn == null) {
        break missingId;
      }

      id = R.id.message_dialog_page_status;
      TextView messageDialogPageStatus = (TextView) rootView.findViewById(id);
      if (messageDialogPageStatus == null) {
        break missingId;
      }

      id = R.id.message_dialog_pagination_tray;
      LinearLayout messageDialogPaginationTray = (LinearLayout) rootView.findViewById(id);
      if (messageDialogPaginationTray == null) {
        break missingId;
      }

      id = R.id.message_dialog_right_btn;
      ImageView messageDialogRightBtn = (ImageView) rootView.findViewById(id);
      if (messageDialogRightBtn == null) {
        break missingId;
      }

      // The root needs no id lookup and cannot be missing. This cast fails with ClassCastException
      // when the root is not a LinearLayout, before the remaining ids are checked.
      LinearLayout parent = (LinearLayout) rootView;

      id = R.id.message_dialog_title;
      TextView messageDialogTitle = (TextView) rootView.findViewById(id);
      if (messageDialogTitle == null) {
        break missingId;
      }

      id = R.id.message_dialog_url_btn;
      MaterialButton messageDialogUrlBtn = (MaterialButton) rootView.findViewById(id);
      if (messageDialogUrlBtn == null) {
        break missingId;
      }

      id = R.id.message_dialog_yes_btn;
      MaterialButton messageDialogYesBtn = (MaterialButton) rootView.findViewById(id);
      if (messageDialogYesBtn == null) {
        break missingId;
      }

      // At this point all thirteen ids have resolved. The root is cast again for rootView, giving
      // the same object as parent.
      return new MessageDialogBinding((LinearLayout) rootView, messageDialogActionButtonTray,
          messageDialogCloseBtn, messageDialogExitButtonTray, messageDialogLeftBtn,
          messageDialogMessage, messageDialogMsgReceivedTime, messageDialogNoBtn,
          messageDialogPageStatus, messageDialogPaginationTray, messageDialogRightBtn, parent,
          messageDialogTitle, messageDialogUrlBtn, messageDialogYesBtn);
    }
    // A missing title gives "Missing required view with ID:
    // io.selvarex.elrarex:id/message_dialog_title". An id unknown to the resources throws
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
