/*
 * Binds the layout_grid_view layout to its single RecyclerView under a LinearLayout root. bind
 * checks that this child exists before building the holder, and inflate feeds bind the freshly
 * built root.
 */
package com.lorrenix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrenix.reader.R;

@SuppressWarnings("unused")
public final class LayoutGridViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Final and non-null once bind returns; no adapter or layout manager is set on it here.
   */
  @NonNull
  public final RecyclerView rvThumbnails;

  private LayoutGridViewBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvThumbnails) {
    this.rootView = rootView;
    this.rvThumbnails = rvThumbnails;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutGridViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutGridViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding by hand means bind always sees the layout root;
    // attachToParent with a null parent throws on addView.
    View root = inflater.inflate(R.layout.layout_grid_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutGridViewBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.rvThumbnails;
      RecyclerView rvThumbnails = ViewBindings.findChildViewById(rootView, id);
      if (rvThumbnails == null) {
        break missingId;
      }

      return new LayoutGridViewBinding((LinearLayout) rootView, rvThumbnails);
    }
    // With rvThumbnails absent, id still holds R.id.rvThumbnails, so the message ends with that
    // resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
