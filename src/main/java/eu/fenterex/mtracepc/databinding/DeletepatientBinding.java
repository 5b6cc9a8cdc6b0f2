/*
 * Gives typed access to the deletepatient layout: a LinearLayout root with cancel, check-all and
 * delete buttons and a ListView. The inflate methods end in bind. bind confirms that all four
 * children exist before the private constructor stores them, and otherwise throws, naming the
 * first missing ID. Every field of a returned instance is therefore set.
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

public final class DeletepatientBinding implements ViewBinding {
/**
 * Layout root, returned by getRoot. It is kept apart from the four child fields.
 */
@NonNull
private final LinearLayout rootView;

@NonNull
public final Button deletepatientButtonCancel;

@NonNull
public final Button deletepatientButtonCheckall;

@NonNull
public final Button deletepatientButtonDelete;

@NonNull
public final ListView deletepatientList;

private DeletepatientBinding(@NonNull LinearLayout rootView,
    @NonNull Button deletepatientButtonCancel, @NonNull Button deletepatientButtonCheckall,
    @NonNull Button deletepatientButtonDelete, @NonNull ListView deletepatientList) {
  this.rootView = rootView;
  this.deletepatientButtonCancel = deletepatientButtonCancel;
  this.deletepatientButtonCheckall = deletepatientButtonCheckall;
  this.deletepatientButtonDelete = deletepatientButtonDelete;
  this.deletepatientList = deletepatientList;
}

@Override
@NonNull
public LinearLayout getRoot() {
  return rootView;
}

@NonNull
public static DeletepatientBinding inflate(@NonNull LayoutInflater inflater) {
  // Returns an unattached view tree, so the caller must put getRoot() into a hierarchy.
  return inflate(inflater, null, false);
}

@NonNull
public static DeletepatientBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // Inflates without attaching, so the result is the layout root and not parent. addView below
  // attaches it when that is requested.
  View root = inflater.inflate(R.layout.deletepatient, parent, false);
  // Calling with attachToParent true and a null parent would fail here, so a parent must accompany
  // the flag.
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

/**
 * The root must be a LinearLayout, or the cast in the constructor call throws. The four IDs must
 * appear among its descendants.
 */
@NonNull
public static DeletepatientBinding bind(@NonNull View rootView) {
  int id;
  // Each missing view breaks out of this block with id set to it. A layout without
  // deletepatient_button_checkall fails at that step, and the delete button and the list are never
  // searched.
  missingId: {
    id = R.id.deletepatient_button_cancel;
    Button deletepatientButtonCancel = ViewBindings.findChildViewById(rootView, id);
    if (deletepatientButtonCancel == null) {
      break missingId;
    }

    id = R.id.deletepatient_button_checkall;
    Button deletepatientButtonCheckall = ViewBindings.findChildViewById(rootView, id);
    if (deletepatientButtonCheckall == null) {
      break missingId;
    }

    id = R.id.deletepatient_button_delete;
    Button deletepatientButtonDelete = ViewBindings.findChildViewById(rootView, id);
    if (deletepatientButtonDelete == null) {
      break missingId;
    }

    id = R.id.deletepatient_list;
    ListView deletepatientList = ViewBindings.findChildViewById(rootView, id);
    if (deletepatientList == null) {
      break missingId;
    }

    return new DeletepatientBinding((LinearLayout) rootView, deletepatientButtonCancel,
        deletepatientButtonCheckall, deletepatientButtonDelete, deletepatientList);
  }
  // Looks up the resource name of the failing ID for the exception message.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
