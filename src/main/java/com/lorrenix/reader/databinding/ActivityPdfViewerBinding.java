/*
 * Holds direct references to the views of the activity_pdf_viewer layout: the navigation, night
 * mode, brightness, jump and grid controls, both overlays, the page slider, progress bar, title
 * texts and page pager. Either inflate method builds the layout and hands its root to bind. bind
 * looks up every required child by id and either returns a filled binding or throws, naming the
 * first id it could not find. An instance keeps no state beyond these final references.
 */
package com.lorrenix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.lorrenix.reader.R;

/**
 * Instances exist only through bind, since the constructor is private, so each field refers to a
 * view inside the tree returned by getRoot.
 */
@SuppressWarnings("unused")
public final class ActivityPdfViewerBinding implements ViewBinding {
  /**
   * Typed as RelativeLayout because bind casts the given root to that type; a root of any other
   * type fails with ClassCastException in bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Every public view field is final and set once by the constructor, and bind calls the
   * constructor only after all fifteen lookups return non-null, so the NonNull marks hold.
   */
  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final LinearLayout btnBrightness;

  @NonNull
  public final ImageButton btnGridView;

  @NonNull
  public final LinearLayout btnJumpToPage;

  @NonNull
  public final ImageButton btnNextPage;

  @NonNull
  public final ImageButton btnNightMode;

  @NonNull
  public final ImageButton btnPrevPage;

  @NonNull
  public final LinearLayout layoutBottomOverlay;

  @NonNull
  public final LinearLayout layoutTopOverlay;

  @NonNull
  public final ProgressBar progressPdf;

  @NonNull
  public final SeekBar seekBarPage;

  @NonNull
  public final TextView tvPageIndicator;

  @NonNull
  public final TextView tvViewerSub;

  @NonNull
  public final TextView tvViewerTitle;

  @NonNull
  public final ViewPager2 viewPagerPdf;

  private ActivityPdfViewerBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btnBack, @NonNull LinearLayout btnBrightness,
      @NonNull ImageButton btnGridView, @NonNull LinearLayout btnJumpToPage,
      @NonNull ImageButton btnNextPage, @NonNull ImageButton btnNightMode,
      @NonNull ImageButton btnPrevPage, @NonNull LinearLayout layoutBottomOverlay,
      @NonNull LinearLayout layoutTopOverlay, @NonNull ProgressBar progressPdf,
      @NonNull SeekBar seekBarPage, @NonNull TextView tvPageIndicator,
      @NonNull TextView tvViewerSub, @NonNull TextView tvViewerTitle,
      @NonNull ViewPager2 viewPagerPdf) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnBrightness = btnBrightness;
    this.btnGridView = btnGridView;
    this.btnJumpToPage = btnJumpToPage;
    this.btnNextPage = btnNextPage;
    this.btnNightMode = btnNightMode;
    this.btnPrevPage = btnPrevPage;
    this.layoutBottomOverlay = layoutBottomOverlay;
    this.layoutTopOverlay = layoutTopOverlay;
    this.progressPdf = progressPdf;
    this.seekBarPage = seekBarPage;
    this.tvPageIndicator = tvPageIndicator;
    this.tvViewerSub = tvViewerSub;
    this.tvViewerTitle = tvViewerTitle;
    this.viewPagerPdf = viewPagerPdf;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Builds a detached tree: with no parent, the root gets no parent layout params and is attached
   * nowhere.
   */
  @NonNull
  public static ActivityPdfViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPdfViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater returns the layout's own root rather than the parent, while the
    // parent still shapes that root's layout params; attaching is done by hand below so bind
    // always receives the layout root.
    View root = inflater.inflate(R.layout.activity_pdf_viewer, parent, false);
    // A true flag with a null parent ends in NullPointerException on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPdfViewerBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below with its id.
    int id;
    // Lookups run in field order and stop at the first absent view, so only that one id is
    // reported even when several are missing.
    missingId: {
      // id is set before each lookup so that, on break, it still holds the id of the view that was
      // not found.
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnBrightness;
      LinearLayout btnBrightness = ViewBindings.findChildViewById(rootView, id);
      if (btnBrightness == null) {
        break missingId;
      }

      id = R.id.btnGridView;
      ImageButton btnGridView = ViewBindings.findChildViewById(rootView, id);
      if (btnGridView == null) {
        break missingId;
      }

      id = R.id.btnJumpToPage;
      LinearLayout btnJumpToPage = ViewBindings.findChildViewById(rootView, id);
      if (btnJumpToPage == null) {
        break missingId;
      }

      id = R.id.btnNextPage;
      ImageButton btnNextPage = ViewBindings.findChildViewById(rootView, id);
      if (btnNextPage == null) {
        break missingId;
      }

      id = R.id.btnNightMode;
      ImageButton btnNightMode = ViewBindings.findChildViewById(rootView, id);
      if (btnNightMode == null) {
        break missingId;
      }

      id = R.id.btnPrevPage;
      ImageButton btnPrevPage = ViewBindings.findChildViewById(rootView, id);
      if (btnPrevPage == null) {
        break missingId;
      }

      id = R.id.layoutBottomOverlay;
      LinearLayout layoutBottomOverlay = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomOverlay == null) {
        break missingId;
      }

      id = R.id.layoutTopOverlay;
      LinearLayout layoutTopOverlay = ViewBindings.findChildViewById(rootView, id);
      if (layoutTopOverlay == null) {
        break missingId;
      }

      id = R.id.progressPdf;
      ProgressBar progressPdf = ViewBindings.findChildViewById(rootView, id);
      if (progressPdf == null) {
        break missingId;
      }

      id = R.id.seekBarPage;
      SeekBar seekBarPage = ViewBindings.findChildViewById(rootView, id);
      if (seekBarPage == null) {
        break missingId;
      }

      id = R.id.tvPageIndicator;
      TextView tvPageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (tvPageIndicator == null) {
        break missingId;
      }

      id = R.id.tvViewerSub;
      TextView tvViewerSub = ViewBindings.findChildViewById(rootView, id);
      if (tvViewerSub == null) {
        break missingId;
      }

      id = R.id.tvViewerTitle;
      TextView tvViewerTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvViewerTitle == null) {
        break missingId;
      }

      id = R.id.viewPagerPdf;
      ViewPager2 viewPagerPdf = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerPdf == null) {
        break missingId;
      }

      return new ActivityPdfViewerBinding((RelativeLayout) rootView, btnBack, btnBrightness,
          btnGridView, btnJumpToPage, btnNextPage, btnNightMode, btnPrevPage, layoutBottomOverlay,
          layoutTopOverlay, progressPdf, seekBarPage, tvPageIndicator, tvViewerSub, tvViewerTitle,
          viewPagerPdf);
    }
    // For example, if btnBack and btnBrightness are found but btnGridView is not, id is
    // R.id.btnGridView here, and getResourceName turns it into a full name of the form
    // package:id/btnGridView for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the NonNull contract on bind and inflate, and the
    // caller gets the name of the missing view rather than a null field later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
