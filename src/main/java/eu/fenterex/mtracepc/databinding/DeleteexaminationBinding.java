/*
 * Gives typed access to the deleteexamination layout: a LinearLayout root holding three buttons
 * and a ListView. inflate builds the view tree and hands it to bind. bind checks the four required
 * children in order and stops at the first one missing. Unlike layouts whose root has an ID of its
 * own, the root here is kept only as rootView.
 */
package eu.fenterex.mtracepc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eu.fenterex.mtracepc.R;

public final class DeleteexaminationBinding implements ViewBinding {
/**
 * The layout root, exposed through getRoot. None of the public fields refers to it.
 */
@NonNull
private final LinearLayout rootView;

@NonNull
public final Button deleteexaminationButtonCancel;

@NonNull
public final Button deleteexaminationButtonCheckall;

@NonNull
public final Button deleteexaminationButtonDelete;

@NonNull
public final ListView deleteexaminationList;

private DeleteexaminationBinding(@NonNull LinearLayout rootView,
    @NonNull Button deleteexaminationButtonCancel, @NonNull Button deleteexaminationButtonCheckall,
    @NonNull Button deleteexaminationButtonDelete, @NonNull ListView deleteexaminationList) {
  this.rootView = rootView;
  this.deleteexaminationButtonCancel = deleteexaminationButtonCancel;
  this.deleteexaminationButtonCheckall = deleteexaminationButtonCheckall;
  this.deleteexaminationButtonDelete = deleteexaminationButtonDelete;
  this.deleteexaminationList = deleteexaminationList;
}

@Override
@NonNull
public LinearLayout getRoot() {
  return rootView;
}

@NonNull
public static DeleteexaminationBinding inflate(@NonNull LayoutInflater inflater) {
  // Produces a detached view tree, so the caller is responsible for adding getRoot() to a parent.
  return inflate(inflater, null, false);
}

@NonNull
public static DeleteexaminationBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // The root is inflated unattached so that the inflater returns the layout root itself. Attaching
  // comes after, when requested.
  View root = inflater.inflate(R.layout.deleteexamination, parent, false);
  // When this flag is true, parent has to be non-null, because addView is then called on it.
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

/**
 * The root must be a LinearLayout, since the constructor call casts it. The four IDs must be
 * present below it.
 */
@NonNull
public static DeleteexaminationBinding bind(@NonNull View rootView) {
  int id;
  // On a miss, control leaves this block with id still set to the ID that failed. For example, a
  // layout lacking the delete button stops here before the list is ever searched.
  missingId: {
    id = R.id.deleteexamination_button_cancel;
    Button deleteexaminationButtonCancel = ViewBindings.findChildViewById(rootView, id);
    if (deleteexaminationButtonCancel == null) {
      break missingId;
    }

    id = R.id.deleteexamination_button_checkall;
    Button deleteexaminationButtonCheckall = ViewBindings.findChildViewById(rootView, id);
    if (deleteexaminationButtonCheckall == null) {
      break missingId;
    }

    id = R.id.deleteexamination_button_delete;
    Button deleteexaminationButtonDelete = ViewBindings.findChildViewById(rootView, id);
    if (deleteexaminationButtonDelete == null) {
      break missingId;
    }

    id = R.id.deleteexamination_list;
    ListView deleteexaminationList = ViewBindings.findChildViewById(rootView, id);
    if (deleteexaminationList == null) {
      break missingId;
    }

    return new DeleteexaminationBinding((LinearLayout) rootView, deleteexaminationButtonCancel,
        deleteexaminationButtonCheckall, deleteexaminationButtonDelete, deleteexaminationList);
  }
  // Resolves the failing ID to its resource name so the exception message can show it.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
