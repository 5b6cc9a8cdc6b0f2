/*
 * Gives typed access to the views of the deletepatientlistview_row layout: a LinearLayout root
 * containing an ImageView, a CheckBox and six TextViews. The two inflate overloads build the row
 * and pass it to bind. bind searches for each of the eight children in turn and throws at the
 * first one absent, so an instance exists only when all of them were found. Every bind repeats all
 * eight lookups, so how often rows are bound directly affects how much lookup work is done.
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

public final class DeletepatientlistviewRowBinding implements ViewBinding {
/**
 * Root of a single row, returned by getRoot. None of the eight public fields refers to it.
 */
@NonNull
private final LinearLayout rootView;

@NonNull
public final TextView deletepatientAge;

@NonNull
public final TextView deletepatientAgetxt;

@NonNull
public final ImageView deletepatientIcon;

@NonNull
public final TextView deletepatientIdtxt;

@NonNull
public final TextView deletepatientName;

@NonNull
public final TextView deletepatientPatientid;

@NonNull
public final CheckBox deletepatientRadio;

@NonNull
public final TextView deletepatientSurname;

private DeletepatientlistviewRowBinding(@NonNull LinearLayout rootView,
    @NonNull TextView deletepatientAge, @NonNull TextView deletepatientAgetxt,
    @NonNull ImageView deletepatientIcon, @NonNull TextView deletepatientIdtxt,
    @NonNull TextView deletepatientName, @NonNull TextView deletepatientPatientid,
    @NonNull CheckBox deletepatientRadio, @NonNull TextView deletepatientSurname) {
  this.rootView = rootView;
  this.deletepatientAge = deletepatientAge;
  this.deletepatientAgetxt = deletepatientAgetxt;
  this.deletepatientIcon = deletepatientIcon;
  this.deletepatientIdtxt = deletepatientIdtxt;
  this.deletepatientName = deletepatientName;
  this.deletepatientPatientid = deletepatientPatientid;
  this.deletepatientRadio = deletepatientRadio;
  this.deletepatientSurname = deletepatientSurname;
}

@Override
@NonNull
public LinearLayout getRoot() {
  return rootView;
}

@NonNull
public static DeletepatientlistviewRowBinding inflate(@NonNull LayoutInflater inflater) {
  // Delegates with a null parent and attachToParent false, so the new row belongs to no hierarchy
  // yet.
  return inflate(inflater, null, false);
}

@NonNull
public static DeletepatientlistviewRowBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // The inflater is told not to attach, so it returns the row's own root, which bind needs. When
  // parent is given, it still supplies layout params.
  View root = inflater.inflate(R.layout.deletepatientlistview_row, parent, false);
  // With this flag true, parent must not be null, since addView is called on it.
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

/**
 * Takes a view whose descendants carry all eight IDs. The view itself must be a LinearLayout,
 * because it is cast when the instance is built.
 */
@NonNull
public static DeletepatientlistviewRowBinding bind(@NonNull View rootView) {
  // Tracks the ID under search, so that after a failed lookup the code below can name that view.
  int id;
  // Each lookup that returns null breaks out to the failure path, ending the search. If
  // deletepatient_idtxt is missing, the name, patient ID, CheckBox and surname lookups never run.
  missingId: {
    id = R.id.deletepatient_age;
    TextView deletepatientAge = ViewBindings.findChildViewById(rootView, id);
    if (deletepatientAge == null) {
      break missingId;
    }

    id = R.id.deletepatient_agetxt;
    TextView deletepatientAgetxt = ViewBindings.findChildViewById(rootView, id);
    if (deletepatientAgetxt == null) {
      break missingId;
    }

    id = R.id.deletepatient_icon;
    ImageView deletepatientIcon = ViewBindings.findChildViewById(rootView, id);
    if (deletepatientIcon == null) {
      break missingId;
    }

    id = R.id.deletepatient_idtxt;
    TextView deletepatientIdtxt = ViewBindings.findChildViewById(rootView, id);
    if (deletepatientIdtxt == null) {
      break missingId;
    }

    id = R.id.deletepatient_name;
    TextView deletepatientName = ViewBindings.findChildViewById(rootView, id);
    if (deletepatientName == null) {
      break missingId;
    }

    id = R.id.deletepatient_patientid;
    TextView deletepatientPatientid = ViewBindings.findChildViewById(rootView, id);
    if (deletepatientPatientid == null) {
      break missingId;
    }

    id = R.id.deletepatient_radio;
    CheckBox deletepatientRadio = ViewBindings.findChildViewById(rootView, id);
    if (deletepatientRadio == null) {
      break missingId;
    }

    id = R.id.deletepatient_surname;
    TextView deletepatientSurname = ViewBindings.findChildViewById(rootView, id);
    if (deletepatientSurname == null) {
      break missingId;
    }

    return new DeletepatientlistviewRowBinding((LinearLayout) rootView, deletepatientAge,
        deletepatientAgetxt, deletepatientIcon, deletepatientIdtxt, deletepatientName,
        deletepatientPatientid, deletepatientRadio, deletepatientSurname);
  }
  // Converts the first missing ID into its resource name for the exception message.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
