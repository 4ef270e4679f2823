/*
 * Binds the activity_splash layout to typed references for the logo image, the two pulse views,
 * and the app name, subtitle and footer texts. inflate builds the tree and passes its root to
 * bind, which finds each child by id in a fixed order. bind either constructs the binding or
 * throws for the first id not found, and getRoot returns the ConstraintLayout root.
 */
package com.lorrenix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrenix.reader.R;

@SuppressWarnings("unused")
public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivSplashLogo;

  /**
   * Held as plain View, so any view type under the pulseView1 id is accepted, unlike the typed
   * fields, which must match their declared class.
   */
  @NonNull
  public final View pulseView1;

  @NonNull
  public final View pulseView2;

  @NonNull
  public final TextView tvAppName;

  @NonNull
  public final TextView tvAppSub;

  @NonNull
  public final TextView tvFooter;

  private ActivitySplashBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivSplashLogo, @NonNull View pulseView1, @NonNull View pulseView2,
      @NonNull TextView tvAppName, @NonNull TextView tvAppSub, @NonNull TextView tvFooter) {
    this.rootView = rootView;
    this.ivSplashLogo = ivSplashLogo;
    this.pulseView1 = pulseView1;
    this.pulseView2 = pulseView2;
    this.tvAppName = tvAppName;
    this.tvAppSub = tvAppSub;
    this.tvFooter = tvFooter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used here only for layout params; attachToParent is applied afterwards with
    // addView, which throws on a null parent.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below with its id.
    int id;
    missingId: {
      // This order decides which id the error names when more than one view is absent:
      // ivSplashLogo is checked first and tvFooter last.
      id = R.id.ivSplashLogo;
      ImageView ivSplashLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivSplashLogo == null) {
        break missingId;
      }

      id = R.id.pulseView1;
      View pulseView1 = ViewBindings.findChildViewById(rootView, id);
      if (pulseView1 == null) {
        break missingId;
      }

      id = R.id.pulseView2;
      View pulseView2 = ViewBindings.findChildViewById(rootView, id);
      if (pulseView2 == null) {
        break missingId;
      }

      id = R.id.tvAppName;
      TextView tvAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      id = R.id.tvAppSub;
      TextView tvAppSub = ViewBindings.findChildViewById(rootView, id);
      if (tvAppSub == null) {
        break missingId;
      }

      id = R.id.tvFooter;
      TextView tvFooter = ViewBindings.findChildViewById(rootView, id);
      if (tvFooter == null) {
        break missingId;
      }

      // bind must be given the layout's root, not a parent or child: the cast to ConstraintLayout
      // throws ClassCastException for any other view type.
      return new ActivitySplashBinding((ConstraintLayout) rootView, ivSplashLogo, pulseView1,
          pulseView2, tvAppName, tvAppSub, tvFooter);
    }
    // With only pulseView2 missing, id is R.id.pulseView2 at this point, and the message ends with
    // its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
