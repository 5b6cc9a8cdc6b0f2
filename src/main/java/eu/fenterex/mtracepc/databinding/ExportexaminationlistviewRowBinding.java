/*
 * Binds one row of the export list: the root LinearLayout holds an ImageView, a CheckBox and four
 * TextViews, each kept in a final field. A row is created by inflate from
 * exportexaminationlistview_row and then passed to bind, or an existing row view is passed to bind
 * directly. bind resolves the six ids one after another and throws a NullPointerException naming
 * the first one it cannot find, so every field of a returned binding refers to a real view.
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

public final class ExportexaminationlistviewRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView exportexaminationDateEx;

  @NonNull
  public final ImageView exportexaminationIcon;

  @NonNull
  public final TextView exportexaminationLenghtEx;

  @NonNull
  public final TextView exportexaminationLenghttxt;

  /**
   * Holds a CheckBox, so the layout view with id exportexamination_radio must be a CheckBox or a
   * subclass, since bind assigns it to this type.
   */
  @NonNull
  public final CheckBox exportexaminationRadio;

  @NonNull
  public final TextView exportexaminationTimeEx;

  /**
   * Parameter order matches the field order and the lookup order in bind; swapping two TextView
   * arguments would compile but bind the wrong views.
   */
  private ExportexaminationlistviewRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView exportexaminationDateEx, @NonNull ImageView exportexaminationIcon,
      @NonNull TextView exportexaminationLenghtEx, @NonNull TextView exportexaminationLenghttxt,
      @NonNull CheckBox exportexaminationRadio, @NonNull TextView exportexaminationTimeEx) {
    this.rootView = rootView;
    this.exportexaminationDateEx = exportexaminationDateEx;
    this.exportexaminationIcon = exportexaminationIcon;
    this.exportexaminationLenghtEx = exportexaminationLenghtEx;
    this.exportexaminationLenghttxt = exportexaminationLenghttxt;
    this.exportexaminationRadio = exportexaminationRadio;
    this.exportexaminationTimeEx = exportexaminationTimeEx;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExportexaminationlistviewRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExportexaminationlistviewRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching lets the row's root take layout parameters that fit the
    // parent. Attachment stays separate, so bind always receives the row itself.
    View root = inflater.inflate(R.layout.exportexaminationlistview_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExportexaminationlistviewRowBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its id.
    int id;
    missingId: {
      id = R.id.exportexamination_date_ex;
      TextView exportexaminationDateEx = ViewBindings.findChildViewById(rootView, id);
      if (exportexaminationDateEx == null) {
        break missingId;
      }

      id = R.id.exportexamination_icon;
      ImageView exportexaminationIcon = ViewBindings.findChildViewById(rootView, id);
      if (exportexaminationIcon == null) {
        break missingId;
      }

      id = R.id.exportexamination_lenght_ex;
      TextView exportexaminationLenghtEx = ViewBindings.findChildViewById(rootView, id);
      if (exportexaminationLenghtEx == null) {
        break missingId;
      }

      id = R.id.exportexamination_lenghttxt;
      TextView exportexaminationLenghttxt = ViewBindings.findChildViewById(rootView, id);
      if (exportexaminationLenghttxt == null) {
        break missingId;
      }

      id = R.id.exportexamination_radio;
      CheckBox exportexaminationRadio = ViewBindings.findChildViewById(rootView, id);
      if (exportexaminationRadio == null) {
        break missingId;
      }

      id = R.id.exportexamination_time_ex;
      TextView exportexaminationTimeEx = ViewBindings.findChildViewById(rootView, id);
      if (exportexaminationTimeEx == null) {
        break missingId;
      }

      return new ExportexaminationlistviewRowBinding((LinearLayout) rootView,
          exportexaminationDateEx, exportexaminationIcon, exportexaminationLenghtEx,
          exportexaminationLenghttxt, exportexaminationRadio, exportexaminationTimeEx);
    }
    // For example, a row layout lacking exportexamination_time_ex passes five lookups and breaks
    // at the sixth with id still set to that resource, so its name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
