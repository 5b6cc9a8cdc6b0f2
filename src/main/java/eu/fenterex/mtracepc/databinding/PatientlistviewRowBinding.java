/*
 * Holds typed references to the views of one patientlistview_row: an image view and four text
 * views under a LinearLayout root. inflate creates the row and bind resolves its children by ID,
 * failing on the first that is absent. A caller can therefore keep one instance per row view and
 * reach its children without searching again.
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
 * The type Patientlistview row binding.
 */
public final class PatientlistviewRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The Icon 2.
   */
  @NonNull
  public final ImageView icon2;

  /**
   * The Idtxt.
   */
  @NonNull
  public final TextView idtxt;

  /**
   * The Name.
   */
  @NonNull
  public final TextView name;

  /**
   * The Patientid.
   */
  @NonNull
  public final TextView patientid;

  /**
   * The Surname.
   */
  @NonNull
  public final TextView surname;

  /**
   * Takes views already verified non-null by bind and assigns each once, giving a holder whose
   * references never change.
   */
  private PatientlistviewRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon2,
      @NonNull TextView idtxt, @NonNull TextView name, @NonNull TextView patientid,
      @NonNull TextView surname) {
    this.rootView = rootView;
    this.icon2 = icon2;
    this.idtxt = idtxt;
    this.name = name;
    this.patientid = patientid;
    this.surname = surname;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate patientlistviewRowBinding.
   *
   * @param inflater the inflater
   * @return the patientlistviewRowBinding
   */
  @NonNull
  public static PatientlistviewRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent: the row root gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate patientlistviewRowBinding.
   *
   * @param inflater   the inflater
   * @param parent     the parent
   * @param attachToParent the attach to parent
   * @return the patientlistviewRowBinding
   */
  @NonNull
  public static PatientlistviewRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the row pick up layout parameters suited to that
    // parent without being added. addView below runs only when attachToParent is true.
    View root = inflater.inflate(R.layout.patientlistview_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return PatientlistviewRowBinding.bind(root);
  }

  /**
   * Bind patientlistviewRowBinding.
   *
   * @param rootView the root view
   * @return the patientlistviewRowBinding
   */
  @NonNull
  public static PatientlistviewRowBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order is icon2, idtxt, name, patientid, surname; the first null breaks out with id
    // still holding that view's ID.
    missingId: {
      id = R.id.icon2;
      ImageView icon2 = ViewBindings.findChildViewById(rootView, id);
      if (icon2 == null) {
        break missingId;
      }

      id = R.id.idtxt;
      TextView idtxt = ViewBindings.findChildViewById(rootView, id);
      if (idtxt == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.patientid;
      TextView patientid = ViewBindings.findChildViewById(rootView, id);
      if (patientid == null) {
        break missingId;
      }

      id = R.id.surname;
      TextView surname = ViewBindings.findChildViewById(rootView, id);
      if (surname == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if bind was given a view that is not a
      // LinearLayout.
      return new PatientlistviewRowBinding((LinearLayout) rootView, icon2, idtxt, name, patientid,
          surname);
    }
    // getResourceName maps the stored ID back to its package:id/entry name. For instance, when
    // only surname is absent, the message ends in id/surname.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
