/*
 * Binds the viewexamination layout, whose LinearLayout root holds one required
 * PrintExaminationImage. Both inflate overloads inflate without attaching, add the root to a
 * parent by hand when asked, and call bind. bind looks up the image, casts the root, and either
 * returns the binding or throws NullPointerException naming the missing id.
 */
package eu.fenterex.mtracepc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eu.fenterex.mtracepc.PrintExaminationImage;
import eu.fenterex.mtracepc.R;

public final class ViewexaminationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared with the app's own view type. The view under this id must be of that class, or the
   * assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final PrintExaminationImage viewexaminationImage;

  /**
   * Same object as rootView: bind fills it by casting the root, not by an id lookup.
   */
  @NonNull
  public final LinearLayout viewexaminationLayout;

  private ViewexaminationBinding(@NonNull LinearLayout rootView,
      @NonNull PrintExaminationImage viewexaminationImage,
      @NonNull LinearLayout viewexaminationLayout) {
    this.rootView = rootView;
    this.viewexaminationImage = viewexaminationImage;
    this.viewexaminationLayout = viewexaminationLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewexaminationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewexaminationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.viewexamination, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewexaminationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.viewexamination_image;
      PrintExaminationImage viewexaminationImage = ViewBindings.findChildViewById(rootView, id);
      if (viewexaminationImage == null) {
        break missingId;
      }

      // The cast runs only after the image lookup succeeded. A root that is not a LinearLayout
      // fails here with ClassCastException.
      LinearLayout viewexaminationLayout = (LinearLayout) rootView;

      return new ViewexaminationBinding((LinearLayout) rootView, viewexaminationImage,
          viewexaminationLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
