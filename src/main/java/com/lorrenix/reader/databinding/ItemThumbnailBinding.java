/*
 * Binds the item_thumbnail layout to its thumbnail image and page label under a LinearLayout root.
 * inflate builds the tree, and bind checks that both children exist and returns the holder, or
 * throws naming the missing id.
 */
package com.lorrenix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrenix.reader.R;

@SuppressWarnings("unused")
public final class ItemThumbnailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivThumb;

  @NonNull
  public final TextView tvThumbPage;

  private ItemThumbnailBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivThumb,
      @NonNull TextView tvThumbPage) {
    this.rootView = rootView;
    this.ivThumb = ivThumb;
    this.tvThumbPage = tvThumbPage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemThumbnailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent gives the root layout params that match it while still returning the root
    // itself; attaching happens only through addView below.
    View root = inflater.inflate(R.layout.item_thumbnail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemThumbnailBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below with its id.
    int id;
    missingId: {
      // ivThumb is checked before tvThumbPage, so if both are missing the error names ivThumb.
      id = R.id.ivThumb;
      ImageView ivThumb = ViewBindings.findChildViewById(rootView, id);
      if (ivThumb == null) {
        break missingId;
      }

      id = R.id.tvThumbPage;
      TextView tvThumbPage = ViewBindings.findChildViewById(rootView, id);
      if (tvThumbPage == null) {
        break missingId;
      }

      // rootView must be the LinearLayout root itself; a view of any other type throws
      // ClassCastException here.
      return new ItemThumbnailBinding((LinearLayout) rootView, ivThumb, tvThumbPage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
