/*
 * Typed holder for one portableprinterlistview_row: an image view and a text view under a
 * LinearLayout root. inflate creates the row and calls bind, which finds both children, throws if
 * either is absent, and wraps them with the root.
 */
package eu.fenterex.mtracepc.databinding;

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

import eu.fenterex.mtracepc.R;

/**
 * The type Portableprinterlistview row binding.
 */
public final class PortableprinterlistviewRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The Portableprinter icon.
   */
  @NonNull
  public final ImageView portableprinterIcon;

  /**
   * The Portableprinter name.
   */
  @NonNull
  public final TextView portableprinterName;

  /**
   * Private; bind is the only caller and passes views already checked for null.
   */
  private PortableprinterlistviewRowBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView portableprinterIcon, @NonNull TextView portableprinterName) {
    this.rootView = rootView;
    this.portableprinterIcon = portableprinterIcon;
    this.portableprinterName = portableprinterName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate portableprinterlistviewRowBinding.
   *
   * @param inflater the inflater
   * @return the portableprinterlistviewRowBinding
   */
  @NonNull
  public static PortableprinterlistviewRowBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so layout parameters from a container are not applied to the row root.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate portableprinterlistviewRowBinding.
   *
   * @param inflater   the inflater
   * @param parent     the parent
   * @param attachToParent the attach to parent
   * @return the portableprinterlistviewRowBinding
   */
  @NonNull
  public static PortableprinterlistviewRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so inflate returns the row itself, which bind then casts.
    // Attaching, when requested, is done by the next line with a parent that must not be null.
    View root = inflater.inflate(R.layout.portableprinterlistview_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return PortableprinterlistviewRowBinding.bind(root);
  }

  /**
   * Bind portableprinterlistviewRowBinding.
   *
   * @param rootView the root view
   * @return the portableprinterlistviewRowBinding
   */
  @NonNull
  public static PortableprinterlistviewRowBinding bind(@NonNull View rootView) {
    int id;
    // With only two lookups, the reported ID is portableprinter_icon when both are absent, since
    // it is checked first.
    missingId: {
      id = R.id.portableprinter_icon;
      ImageView portableprinterIcon = ViewBindings.findChildViewById(rootView, id);
      if (portableprinterIcon == null) {
        break missingId;
      }

      id = R.id.portableprinter_name;
      TextView portableprinterName = ViewBindings.findChildViewById(rootView, id);
      if (portableprinterName == null) {
        break missingId;
      }

      return new PortableprinterlistviewRowBinding((LinearLayout) rootView, portableprinterIcon,
          portableprinterName);
    }
    // id still holds the value set before the failed lookup, so the resource name in the message
    // is the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
