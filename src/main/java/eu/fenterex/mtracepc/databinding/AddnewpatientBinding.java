/*
 * Gives typed access to the views of the addnewpatient layout, so callers do not repeat
 * findViewById lookups. Both inflate methods end in bind, and a caller that already has an
 * inflated root can call bind directly. bind looks up each required child by resource ID in a
 * fixed order and throws at the first one it cannot find. The private constructor only stores what
 * bind found, so a finished instance never holds a null view, and rootView and scrollview refer to
 * the same ScrollView.
 */
package eu.fenterex.mtracepc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eu.fenterex.mtracepc.R;

public final class AddnewpatientBinding implements ViewBinding {
/**
 * Top-level view of the layout, returned by getRoot.
 */
@NonNull
private final ScrollView rootView;

@NonNull
public final TextView addAge;

@NonNull
public final TextView addId;

@NonNull
public final TextView addName;

@NonNull
public final TextView addSurname;

@NonNull
public final EditText ageEdit;

@NonNull
public final Button cancelbtn;

@NonNull
public final EditText idEdit;

@NonNull
public final Button moredatabtn;

@NonNull
public final EditText nameEdit;

@NonNull
public final Button okbtn;

/**
 * This is the same object as rootView. bind fills it by casting the root, because a child lookup
 * searches only the root's descendants and never the root itself.
 */
@NonNull
public final ScrollView scrollview;

@NonNull
public final EditText surnameEdit;

@NonNull
public final LinearLayout vertLay;

private AddnewpatientBinding(@NonNull ScrollView rootView, @NonNull TextView addAge,
    @NonNull TextView addId, @NonNull TextView addName, @NonNull TextView addSurname,
    @NonNull EditText ageEdit, @NonNull Button cancelbtn, @NonNull EditText idEdit,
    @NonNull Button moredatabtn, @NonNull EditText nameEdit, @NonNull Button okbtn,
    @NonNull ScrollView scrollview, @NonNull EditText surnameEdit, @NonNull LinearLayout vertLay) {
  this.rootView = rootView;
  this.addAge = addAge;
  this.addId = addId;
  this.addName = addName;
  this.addSurname = addSurname;
  this.ageEdit = ageEdit;
  this.cancelbtn = cancelbtn;
  this.idEdit = idEdit;
  this.moredatabtn = moredatabtn;
  this.nameEdit = nameEdit;
  this.okbtn = okbtn;
  this.scrollview = scrollview;
  this.surnameEdit = surnameEdit;
  this.vertLay = vertLay;
}

@Override
@NonNull
public ScrollView getRoot() {
  return rootView;
}

@NonNull
public static AddnewpatientBinding inflate(@NonNull LayoutInflater inflater) {
  // Inflates with no parent and does not attach the result, so the caller must add getRoot() to a
  // view hierarchy.
  return inflate(inflater, null, false);
}

@NonNull
public static AddnewpatientBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // Passing false here, even when a parent is given, lets the inflater build layout params from
  // the parent but still return the layout's own root, which bind expects. With true the inflater
  // would return the parent instead.
  View root = inflater.inflate(R.layout.addnewpatient, parent, false);
  // When attachToParent is true, parent must be non-null, because addView is called on it.
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

/**
 * Accepts any view whose descendants carry the layout's IDs. The view itself must be a ScrollView,
 * or the casts below throw ClassCastException.
 */
@NonNull
public static AddnewpatientBinding bind(@NonNull View rootView) {
  // Holds the ID currently being looked up, so after a break it identifies the view that was
  // missing.
  int id;
  // A failed lookup breaks out of this labelled block to the throw after it, so reaching the
  // return means every lookup succeeded. Only the first miss is reported: if add_id is absent,
  // add_name and the IDs after it are never checked.
  missingId: {
    id = R.id.add_age;
    TextView addAge = ViewBindings.findChildViewById(rootView, id);
    if (addAge == null) {
      break missingId;
    }

    id = R.id.add_id;
    TextView addId = ViewBindings.findChildViewById(rootView, id);
    if (addId == null) {
      break missingId;
    }

    id = R.id.add_name;
    TextView addName = ViewBindings.findChildViewById(rootView, id);
    if (addName == null) {
      break missingId;
    }

    id = R.id.add_surname;
    TextView addSurname = ViewBindings.findChildViewById(rootView, id);
    if (addSurname == null) {
      break missingId;
    }

    id = R.id.age_edit;
    EditText ageEdit = ViewBindings.findChildViewById(rootView, id);
    if (ageEdit == null) {
      break missingId;
    }

    id = R.id.cancelbtn;
    Button cancelbtn = ViewBindings.findChildViewById(rootView, id);
    if (cancelbtn == null) {
      break missingId;
    }

    id = R.id.id_edit;
    EditText idEdit = ViewBindings.findChildViewById(rootView, id);
    if (idEdit == null) {
      break missingId;
    }

    id = R.id.moredatabtn;
    Button moredatabtn = ViewBindings.findChildViewById(rootView, id);
    if (moredatabtn == null) {
      break missingId;
    }

    id = R.id.name_edit;
    EditText nameEdit = ViewBindings.findChildViewById(rootView, id);
    if (nameEdit == null) {
      break missingId;
    }

    id = R.id.okbtn;
    Button okbtn = ViewBindings.findChildViewById(rootView, id);
    if (okbtn == null) {
      break missingId;
    }

    ScrollView scrollview = (ScrollView) rootView;

    id = R.id.surname_edit;
    EditText surnameEdit = ViewBindings.findChildViewById(rootView, id);
    if (surnameEdit == null) {
      break missingId;
    }

    id = R.id.vert_lay;
    LinearLayout vertLay = ViewBindings.findChildViewById(rootView, id);
    if (vertLay == null) {
      break missingId;
    }

    return new AddnewpatientBinding((ScrollView) rootView, addAge, addId, addName, addSurname,
        ageEdit, cancelbtn, idEdit, moredatabtn, nameEdit, okbtn, scrollview, surnameEdit,
        vertLay);
  }
  // Turns the numeric ID into its full resource name (package:id/entry form), so the message names
  // the view rather than a raw number.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
