/*
 * Gives typed access to the four required children of the main layout: a text view, an edit field,
 * a list view and an image button under a LinearLayout root. inflate builds the tree and delegates
 * to bind, which checks each child in turn and only then builds the instance, so every field is
 * set once and never null.
 */
package eu.fenterex.mtracepc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eu.fenterex.mtracepc.R;

/**
 * The type Main binding.
 */
public final class MainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The Emptylist.
   */
  @NonNull
  public final TextView emptylist;

  /**
   * The Findedit.
   */
  @NonNull
  public final EditText findedit;

  /**
   * The Patientlistview.
   */
  @NonNull
  public final ListView patientlistview;

  /**
   * The Plusbtn.
   */
  @NonNull
  public final ImageButton plusbtn;

  private MainBinding(@NonNull LinearLayout rootView, @NonNull TextView emptylist,
      @NonNull EditText findedit, @NonNull ListView patientlistview,
      @NonNull ImageButton plusbtn) {
    this.rootView = rootView;
    this.emptylist = emptylist;
    this.findedit = findedit;
    this.patientlistview = patientlistview;
    this.plusbtn = plusbtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate mainbinding.
   *
   * @param inflater the inflater
   * @return the mainbinding
   */
  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is inflated without parent-derived layout parameters and left
    // unattached.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate mainbinding.
   *
   * @param inflater   the inflater
   * @param parent     the parent
   * @param attachToParent the attach to parent
   * @return the mainbinding
   */
  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attachToRoot false so the returned view is the layout root. Attaching is done
    // by hand next, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return MainBinding.bind(root);
  }

  /**
   * Bind mainbinding.
   *
   * @param rootView the root view
   * @return the mainbinding
   */
  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    int id;
    // Each null result breaks here with id still set to the failed lookup. The check order
    // emptylist, findedit, patientlistview, plusbtn decides which ID is reported when several are
    // absent.
    missingId: {
      id = R.id.emptylist;
      TextView emptylist = ViewBindings.findChildViewById(rootView, id);
      if (emptylist == null) {
        break missingId;
      }

      id = R.id.findedit;
      EditText findedit = ViewBindings.findChildViewById(rootView, id);
      if (findedit == null) {
        break missingId;
      }

      id = R.id.patientlistview;
      ListView patientlistview = ViewBindings.findChildViewById(rootView, id);
      if (patientlistview == null) {
        break missingId;
      }

      id = R.id.plusbtn;
      ImageButton plusbtn = ViewBindings.findChildViewById(rootView, id);
      if (plusbtn == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the root passed to bind is not a LinearLayout.
      return new MainBinding((LinearLayout) rootView, emptylist, findedit, patientlistview, plusbtn
      );
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
