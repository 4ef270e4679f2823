/*
 * Binds the dialog_jump_page layout: a page number field, cancel and confirm buttons, an error
 * text and a subtitle, under a LinearLayout root. inflate builds the tree and calls bind. bind
 * finds the five children by id and returns a holder with final references, or throws naming the
 * first one that is absent.
 */
package com.lorrenix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.lorrenix.reader.R;

@SuppressWarnings("unused")
public final class DialogJumpPageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnCancelJump;

  @NonNull
  public final MaterialButton btnConfirmJump;

  /**
   * Typed as EditText, so the view under etPageNumber must be an EditText or a subclass; any other
   * type fails with ClassCastException at its lookup in bind.
   */
  @NonNull
  public final EditText etPageNumber;

  @NonNull
  public final TextView tvJumpError;

  @NonNull
  public final TextView tvJumpSubtitle;

  private DialogJumpPageBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnCancelJump, @NonNull MaterialButton btnConfirmJump,
      @NonNull EditText etPageNumber, @NonNull TextView tvJumpError,
      @NonNull TextView tvJumpSubtitle) {
    this.rootView = rootView;
    this.btnCancelJump = btnCancelJump;
    this.btnConfirmJump = btnConfirmJump;
    this.etPageNumber = etPageNumber;
    this.tvJumpError = tvJumpError;
    this.tvJumpSubtitle = tvJumpSubtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogJumpPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached root with no parent layout params, leaving the caller to decide where to
    // add it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogJumpPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout root; the manual addView then attaches it if asked,
    // and throws NullPointerException when parent is null.
    View root = inflater.inflate(R.layout.dialog_jump_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogJumpPageBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below with its id.
    int id;
    // Lookups run from btnCancelJump to tvJumpSubtitle; the first null leaves id at that view's id
    // and skips the constructor.
    missingId: {
      id = R.id.btnCancelJump;
      MaterialButton btnCancelJump = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelJump == null) {
        break missingId;
      }

      id = R.id.btnConfirmJump;
      MaterialButton btnConfirmJump = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmJump == null) {
        break missingId;
      }

      id = R.id.etPageNumber;
      EditText etPageNumber = ViewBindings.findChildViewById(rootView, id);
      if (etPageNumber == null) {
        break missingId;
      }

      id = R.id.tvJumpError;
      TextView tvJumpError = ViewBindings.findChildViewById(rootView, id);
      if (tvJumpError == null) {
        break missingId;
      }

      id = R.id.tvJumpSubtitle;
      TextView tvJumpSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvJumpSubtitle == null) {
        break missingId;
      }

      return new DialogJumpPageBinding((LinearLayout) rootView, btnCancelJump, btnConfirmJump,
          etPageNumber, tvJumpError, tvJumpSubtitle);
    }
    // For example, with both buttons and etPageNumber found but tvJumpError missing, the message
    // names tvJumpError even if tvJumpSubtitle is missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
