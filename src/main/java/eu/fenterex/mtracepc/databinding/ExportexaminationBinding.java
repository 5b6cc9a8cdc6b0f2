/*
 * Binds the exportexamination screen: three Buttons, two RadioButtons, a ListView and a RadioGroup
 * beneath a LinearLayout root. The class holds no state beyond these seven final view references
 * and the root, all set once through the private constructor. Instances come only from bind,
 * called either directly or after one of the inflate overloads builds the tree, and bind refuses
 * to construct anything unless all seven ids resolve.
 */
package eu.fenterex.mtracepc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eu.fenterex.mtracepc.R;

public final class ExportexaminationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button exportexaminationButtonCancel;

  @NonNull
  public final Button exportexaminationButtonCheckall;

  @NonNull
  public final Button exportexaminationButtonDelete;

  /**
   * The two RadioButtons are held as fields of their own, so callers can check or query either
   * button directly without going through the RadioGroup field.
   */
  @NonNull
  public final RadioButton exportexaminationFileopt1;

  @NonNull
  public final RadioButton exportexaminationFileopt2;

  @NonNull
  public final ListView exportexaminationList;

  /**
   * Each view, the group included, is looked up from the root separately, so the binding does not
   * depend on the buttons being children of the group.
   */
  @NonNull
  public final RadioGroup exportexaminationRadiogroup;

  private ExportexaminationBinding(@NonNull LinearLayout rootView,
      @NonNull Button exportexaminationButtonCancel, @NonNull Button exportexaminationButtonCheckall,
      @NonNull Button exportexaminationButtonDelete, @NonNull RadioButton exportexaminationFileopt1,
      @NonNull RadioButton exportexaminationFileopt2, @NonNull ListView exportexaminationList,
      @NonNull RadioGroup exportexaminationRadiogroup) {
    this.rootView = rootView;
    this.exportexaminationButtonCancel = exportexaminationButtonCancel;
    this.exportexaminationButtonCheckall = exportexaminationButtonCheckall;
    this.exportexaminationButtonDelete = exportexaminationButtonDelete;
    this.exportexaminationFileopt1 = exportexaminationFileopt1;
    this.exportexaminationFileopt2 = exportexaminationFileopt2;
    this.exportexaminationList = exportexaminationList;
    this.exportexaminationRadiogroup = exportexaminationRadiogroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExportexaminationBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the root's XML layout parameters are dropped
    // because no parent is supplied to generate them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExportexaminationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.exportexamination, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExportexaminationBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its id.
    int id;
    missingId: {
      // Seven lookups run in this order. For example, if only exportexamination_radiogroup were
      // absent, all six earlier lookups succeed, id ends as R.id.exportexamination_radiogroup, and
      // that name appears in the message.
      id = R.id.exportexamination_button_cancel;
      Button exportexaminationButtonCancel = ViewBindings.findChildViewById(rootView, id);
      if (exportexaminationButtonCancel == null) {
        break missingId;
      }

      id = R.id.exportexamination_button_checkall;
      Button exportexaminationButtonCheckall = ViewBindings.findChildViewById(rootView, id);
      if (exportexaminationButtonCheckall == null) {
        break missingId;
      }

      id = R.id.exportexamination_button_delete;
      Button exportexaminationButtonDelete = ViewBindings.findChildViewById(rootView, id);
      if (exportexaminationButtonDelete == null) {
        break missingId;
      }

      id = R.id.exportexamination_fileopt1;
      RadioButton exportexaminationFileopt1 = ViewBindings.findChildViewById(rootView, id);
      if (exportexaminationFileopt1 == null) {
        break missingId;
      }

      id = R.id.exportexamination_fileopt2;
      RadioButton exportexaminationFileopt2 = ViewBindings.findChildViewById(rootView, id);
      if (exportexaminationFileopt2 == null) {
        break missingId;
      }

      id = R.id.exportexamination_list;
      ListView exportexaminationList = ViewBindings.findChildViewById(rootView, id);
      if (exportexaminationList == null) {
        break missingId;
      }

      id = R.id.exportexamination_radiogroup;
      RadioGroup exportexaminationRadiogroup = ViewBindings.findChildViewById(rootView, id);
      if (exportexaminationRadiogroup == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned non-null views. The cast of the root is the
      // last check and throws ClassCastException for a root that is not a LinearLayout.
      return new ExportexaminationBinding((LinearLayout) rootView, exportexaminationButtonCancel,
          exportexaminationButtonCheckall, exportexaminationButtonDelete,
          exportexaminationFileopt1, exportexaminationFileopt2, exportexaminationList,
          exportexaminationRadiogroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception type is NullPointerException even though no null was dereferenced, so callers
    // catching a lookup failure must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
