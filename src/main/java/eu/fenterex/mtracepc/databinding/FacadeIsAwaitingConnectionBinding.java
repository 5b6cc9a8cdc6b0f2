/*
 * Binds the facade_is_awaiting_connection layout, whose root LinearLayout contains an ImageView
 * and a TextView kept as final fields. inflate builds the tree and passes it to bind, which
 * requires both ids to be found before it constructs the binding and otherwise throws a
 * NullPointerException naming the missing one.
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

public final class FacadeIsAwaitingConnectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView connectionImageView;

  @NonNull
  public final TextView connectionTextView;

  private FacadeIsAwaitingConnectionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView connectionImageView, @NonNull TextView connectionTextView) {
    this.rootView = rootView;
    this.connectionImageView = connectionImageView;
    this.connectionTextView = connectionTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same root view that bind received, so it can be set as an activity's content
    // view or added to a container.
    return rootView;
  }

  @NonNull
  public static FacadeIsAwaitingConnectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FacadeIsAwaitingConnectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passing false to the inflater keeps root as the inflated LinearLayout; with true the
    // inflater would return the parent, which bind would then cast.
    View root = inflater.inflate(R.layout.facade_is_awaiting_connection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FacadeIsAwaitingConnectionBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its id.
    int id;
    missingId: {
      // The ImageView is checked first, so if both views are absent the message names
      // connectionImageView.
      id = R.id.connectionImageView;
      ImageView connectionImageView = ViewBindings.findChildViewById(rootView, id);
      if (connectionImageView == null) {
        break missingId;
      }

      id = R.id.connectionTextView;
      TextView connectionTextView = ViewBindings.findChildViewById(rootView, id);
      if (connectionTextView == null) {
        break missingId;
      }

      return new FacadeIsAwaitingConnectionBinding((LinearLayout) rootView, connectionImageView,
          connectionTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
