/*
 * Binds the dialog_brightness layout to its cancel button, brightness slider and value text, all
 * under a LinearLayout root. inflate creates the tree, bind checks that the three children exist
 * and builds a holder of final references, and getRoot returns the root view to show.
 */
package com.lorrenix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.lorrenix.reader.R;

@SuppressWarnings("unused")
public final class DialogBrightnessBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnCancelBrightness;

  @NonNull
  public final SeekBar seekBarBrightness;

  @NonNull
  public final TextView tvBrightnessValue;

  private DialogBrightnessBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnCancelBrightness, @NonNull SeekBar seekBarBrightness,
      @NonNull TextView tvBrightnessValue) {
    this.rootView = rootView;
    this.btnCancelBrightness = btnCancelBrightness;
    this.seekBarBrightness = seekBarBrightness;
    this.tvBrightnessValue = tvBrightnessValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBrightnessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBrightnessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used here only for layout params; with attachToParent true, the root is added
    // afterwards, so a null parent then fails on addView.
    View root = inflater.inflate(R.layout.dialog_brightness, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBrightnessBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below with its id.
    int id;
    // Checks btnCancelBrightness, then seekBarBrightness, then tvBrightnessValue; the first null
    // breaks out and leaves id at that view's id.
    missingId: {
      id = R.id.btnCancelBrightness;
      MaterialButton btnCancelBrightness = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelBrightness == null) {
        break missingId;
      }

      id = R.id.seekBarBrightness;
      SeekBar seekBarBrightness = ViewBindings.findChildViewById(rootView, id);
      if (seekBarBrightness == null) {
        break missingId;
      }

      id = R.id.tvBrightnessValue;
      TextView tvBrightnessValue = ViewBindings.findChildViewById(rootView, id);
      if (tvBrightnessValue == null) {
        break missingId;
      }

      // Reached only when all three lookups found views; the cast requires rootView itself to be a
      // LinearLayout.
      return new DialogBrightnessBinding((LinearLayout) rootView, btnCancelBrightness,
          seekBarBrightness, tvBrightnessValue);
    }
    // If, say, only tvBrightnessValue is absent, id holds R.id.tvBrightnessValue and the thrown
    // message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
