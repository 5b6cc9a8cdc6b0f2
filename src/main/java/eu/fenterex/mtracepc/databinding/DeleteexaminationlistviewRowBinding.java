/*
 * Gives typed access to the views of the deleteexaminationlistview_row layout: a LinearLayout root
 * with an icon, a CheckBox and four TextViews. Each inflate goes through bind, which confirms
 * every child exists before building the object. Because the private constructor accepts only what
 * bind found, every field of a returned instance is set. The checks run on each bind, so for a row
 * layout that is bound again and again, the cost grows with the number of rows created.
 */
package eu.fenterex.mtracepc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eu.fenterex.mtracepc.R;

public final class DeleteexaminationlistviewRowBinding implements ViewBinding {
/**
 * Root of one row, returned by getRoot. It is not exposed through any other field.
 */
@NonNull
private final LinearLayout rootView;

@NonNull
public final TextView deleteexaminationDateEx;

@NonNull
public final ImageView deleteexaminationIcon;

@NonNull
public final TextView deleteexaminationLenghtEx;

@NonNull
public final TextView deleteexaminationLenghttxt;

@NonNull
public final CheckBox deleteexaminationRadio;

@NonNull
public final TextView deleteexaminationTimeEx;

private DeleteexaminationlistviewRowBinding(@NonNull LinearLayout rootView,
    @NonNull TextView deleteexaminationDateEx, @NonNull ImageView deleteexaminationIcon,
    @NonNull TextView deleteexaminationLenghtEx, @NonNull TextView deleteexaminationLenghttxt,
    @NonNull CheckBox deleteexaminationRadio, @NonNull TextView deleteexaminationTimeEx) {
  this.rootView = rootView;
  this.deleteexaminationDateEx = deleteexaminationDateEx;
  this.deleteexaminationIcon = deleteexaminationIcon;
  this.deleteexaminationLenghtEx = deleteexaminationLenghtEx;
  this.deleteexaminationLenghttxt = deleteexaminationLenghttxt;
  this.deleteexaminationRadio = deleteexaminationRadio;
  this.deleteexaminationTimeEx = deleteexaminationTimeEx;
}

@Override
@NonNull
public LinearLayout getRoot() {
  return rootView;
}

@NonNull
public static DeleteexaminationlistviewRowBinding inflate(@NonNull LayoutInflater inflater) {
  // Inflates a standalone row that is not attached to any parent.
  return inflate(inflater, null, false);
}

@NonNull
public static DeleteexaminationlistviewRowBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // false keeps the returned view as the row's own root. If parent is supplied, the inflater can
  // still take layout params from it.
  View root = inflater.inflate(R.layout.deleteexaminationlistview_row, parent, false);
  if (attachToParent) {
    // Requires a non-null parent whenever attachToParent is true, because addView is called on it
    // here.
    parent.addView(root);
  }
  return bind(root);
}

/**
 * Works on any view whose root is a LinearLayout and whose descendants include the six IDs below.
 * A different root type throws ClassCastException when the instance is built.
 */
@NonNull
public static DeleteexaminationlistviewRowBinding bind(@NonNull View rootView) {
  // Records the ID being searched, so the failure path after the block can report which view was
  // absent.
  int id;
  // The lookups run in a fixed sequence, and a miss breaks straight to the throw. If
  // deleteexamination_lenght_ex is absent, for instance, the CheckBox and the time field are never
  // looked up.
  missingId: {
    id = R.id.deleteexamination_date_ex;
    TextView deleteexaminationDateEx = ViewBindings.findChildViewById(rootView, id);
    if (deleteexaminationDateEx == null) {
      break missingId;
    }

    id = R.id.deleteexamination_icon;
    ImageView deleteexaminationIcon = ViewBindings.findChildViewById(rootView, id);
    if (deleteexaminationIcon == null) {
      break missingId;
    }

    id = R.id.deleteexamination_lenght_ex;
    TextView deleteexaminationLenghtEx = ViewBindings.findChildViewById(rootView, id);
    if (deleteexaminationLenghtEx == null) {
      break missingId;
    }

    id = R.id.deleteexamination_lenghttxt;
    TextView deleteexaminationLenghttxt = ViewBindings.findChildViewById(rootView, id);
    if (deleteexaminationLenghttxt == null) {
      break missingId;
    }

    id = R.id.deleteexamination_radio;
    CheckBox deleteexaminationRadio = ViewBindings.findChildViewById(rootView, id);
    if (deleteexaminationRadio == null) {
      break missingId;
    }

    id = R.id.deleteexamination_time_ex;
    TextView deleteexaminationTimeEx = ViewBindings.findChildViewById(rootView, id);
    if (deleteexaminationTimeEx == null) {
      break missingId;
    }

    return new DeleteexaminationlistviewRowBinding((LinearLayout) rootView, deleteexaminationDateEx,
        deleteexaminationIcon, deleteexaminationLenghtEx, deleteexaminationLenghttxt,
        deleteexaminationRadio, deleteexaminationTimeEx);
  }
  // Builds the exception message from the resource name of the first ID that could not be found.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
