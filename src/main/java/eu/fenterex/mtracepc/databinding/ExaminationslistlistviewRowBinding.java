/*
 * Holds the view references for one examinations list row: the root LinearLayout with an ImageView
 * and four TextViews. inflate creates the row from examinationslistlistview_row and hands it to
 * bind; bind can also be called on a recycled row view. bind tries five ids in fixed order,
 * stopping at the first one that is not found and turning its id into a resource name for the
 * exception, so the private constructor only ever receives non-null views.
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

public final class ExaminationslistlistviewRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView examinationslistDateEx;

  @NonNull
  public final ImageView examinationslistIcon;

  @NonNull
  public final TextView examinationslistLenghtEx;

  @NonNull
  public final TextView examinationslistLenghttxt;

  @NonNull
  public final TextView examinationslistTimeEx;

  /**
   * Stores the views exactly as bind found them; the fields are final, so a binding stays tied to
   * one row view for its lifetime.
   */
  private ExaminationslistlistviewRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView examinationslistDateEx, @NonNull ImageView examinationslistIcon,
      @NonNull TextView examinationslistLenghtEx, @NonNull TextView examinationslistLenghttxt,
      @NonNull TextView examinationslistTimeEx) {
    this.rootView = rootView;
    this.examinationslistDateEx = examinationslistDateEx;
    this.examinationslistIcon = examinationslistIcon;
    this.examinationslistLenghtEx = examinationslistLenghtEx;
    this.examinationslistLenghttxt = examinationslistLenghttxt;
    this.examinationslistTimeEx = examinationslistTimeEx;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExaminationslistlistviewRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExaminationslistlistviewRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.examinationslistlistview_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind is the single place where lookups happen, so both inflate overloads and direct bind
    // calls apply the same checks.
    return bind(root);
  }

  @NonNull
  public static ExaminationslistlistviewRowBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its id.
    int id;
    missingId: {
      // Lookups run in the same order as the constructor parameters, and when several views are
      // missing only the first in this order is reported. For example, with both
      // examinationslist_icon and examinationslist_time_ex absent, the message names the icon.
      id = R.id.examinationslist_date_ex;
      TextView examinationslistDateEx = ViewBindings.findChildViewById(rootView, id);
      if (examinationslistDateEx == null) {
        break missingId;
      }

      id = R.id.examinationslist_icon;
      ImageView examinationslistIcon = ViewBindings.findChildViewById(rootView, id);
      if (examinationslistIcon == null) {
        break missingId;
      }

      id = R.id.examinationslist_lenght_ex;
      TextView examinationslistLenghtEx = ViewBindings.findChildViewById(rootView, id);
      if (examinationslistLenghtEx == null) {
        break missingId;
      }

      id = R.id.examinationslist_lenghttxt;
      TextView examinationslistLenghttxt = ViewBindings.findChildViewById(rootView, id);
      if (examinationslistLenghttxt == null) {
        break missingId;
      }

      id = R.id.examinationslist_time_ex;
      TextView examinationslistTimeEx = ViewBindings.findChildViewById(rootView, id);
      if (examinationslistTimeEx == null) {
        break missingId;
      }

      // The root is cast only after all child lookups, so a missing child is reported before a
      // wrong root type would be.
      return new ExaminationslistlistviewRowBinding((LinearLayout) rootView,
          examinationslistDateEx, examinationslistIcon, examinationslistLenghtEx,
          examinationslistLenghttxt, examinationslistTimeEx);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
