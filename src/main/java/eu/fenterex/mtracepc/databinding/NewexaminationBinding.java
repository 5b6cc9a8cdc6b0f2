/*
 * Binds the newexamination layout: a progress bar, a button, a text view, an ExaminationImageView
 * and two nested LinearLayouts, all under a LinearLayout root. Both inflate overloads end in bind,
 * which looks each child up by ID, aborts on the first one not found, and otherwise hands all six
 * to the private constructor. The two inner layouts are found as children, separate from the root
 * returned by getRoot.
 */
package eu.fenterex.mtracepc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eu.fenterex.mtracepc.ExaminationImageView;
import eu.fenterex.mtracepc.R;

/**
 * The type Newexamination binding.
 */
public final class NewexaminationBinding implements ViewBinding {
  /**
   * The tree's root, returned by getRoot; it is distinct from newexaminationLayout and
   * newexaminationLayou2, which are looked up beneath it.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The Newexamination bar.
   */
  @NonNull
  public final ProgressBar newexaminationBar;

  /**
   * The Newexamination button.
   */
  @NonNull
  public final Button newexaminationButton;

  /**
   * The Newexamination img.
   */
  @NonNull
  public final ExaminationImageView newexaminationImg;

  /**
   * The Newexamination layou 2.
   */
  @NonNull
  public final LinearLayout newexaminationLayou2;

  /**
   * The Newexamination layout.
   */
  @NonNull
  public final LinearLayout newexaminationLayout;

  /**
   * The Newexamination text.
   */
  @NonNull
  public final TextView newexaminationText;

  /**
   * Only bind calls this, after every lookup succeeded, so no field is ever null.
   */
  private NewexaminationBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar newexaminationBar, @NonNull Button newexaminationButton,
      @NonNull ExaminationImageView newexaminationImg,
      @NonNull LinearLayout newexaminationLayou2, @NonNull LinearLayout newexaminationLayout,
      @NonNull TextView newexaminationText) {
    this.rootView = rootView;
    this.newexaminationBar = newexaminationBar;
    this.newexaminationButton = newexaminationButton;
    this.newexaminationImg = newexaminationImg;
    this.newexaminationLayou2 = newexaminationLayou2;
    this.newexaminationLayout = newexaminationLayout;
    this.newexaminationText = newexaminationText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate newexaminationbinding.
   *
   * @param inflater the inflater
   * @return the newexaminationbinding
   */
  @NonNull
  public static NewexaminationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate newexaminationbinding.
   *
   * @param inflater   the inflater
   * @param parent     the parent
   * @param attachToParent the attach to parent
   * @return the newexaminationbinding
   */
  @NonNull
  public static NewexaminationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when a parent is given, so the parent only shapes the root's
    // layout parameters and inflate returns the root itself rather than the parent.
    View root = inflater.inflate(R.layout.newexamination, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return NewexaminationBinding.bind(root);
  }

  /**
   * Bind newexaminationbinding.
   *
   * @param rootView the root view
   * @return the newexaminationbinding
   */
  @NonNull
  public static NewexaminationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.newexamination_bar;
      ProgressBar newexaminationBar = ViewBindings.findChildViewById(rootView, id);
      if (newexaminationBar == null) {
        break missingId;
      }

      id = R.id.newexamination_button;
      Button newexaminationButton = ViewBindings.findChildViewById(rootView, id);
      if (newexaminationButton == null) {
        break missingId;
      }

      id = R.id.newexamination_img;
      // The generic lookup result is assigned as ExaminationImageView, so a view of another type
      // under this ID fails here with ClassCastException rather than returning null.
      ExaminationImageView newexaminationImg = ViewBindings.findChildViewById(rootView, id);
      if (newexaminationImg == null) {
        break missingId;
      }

      id = R.id.newexamination_layou2;
      LinearLayout newexaminationLayou2 = ViewBindings.findChildViewById(rootView, id);
      if (newexaminationLayou2 == null) {
        break missingId;
      }

      id = R.id.newexamination_layout;
      LinearLayout newexaminationLayout = ViewBindings.findChildViewById(rootView, id);
      if (newexaminationLayout == null) {
        break missingId;
      }

      id = R.id.newexamination_text;
      TextView newexaminationText = ViewBindings.findChildViewById(rootView, id);
      if (newexaminationText == null) {
        break missingId;
      }

      return new NewexaminationBinding((LinearLayout) rootView, newexaminationBar,
          newexaminationButton, newexaminationImg, newexaminationLayou2, newexaminationLayout,
          newexaminationText);
    }
    // Example: if only newexamination_img is absent, bar and button are found, the break happens
    // with id set to R.id.newexamination_img, and the message names that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
