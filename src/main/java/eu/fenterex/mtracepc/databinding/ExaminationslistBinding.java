/*
 * Wraps the examinationslist layout: its root LinearLayout, a Button, a TextView and a ListView
 * are looked up once and kept as public final fields. Callers get an instance from inflate, which
 * creates the view tree and then delegates to bind, or they call bind directly on a view they
 * already hold. bind resolves the ids in declaration order and throws a NullPointerException
 * naming the first missing one, so the fields are never null after construction.
 */
package eu.fenterex.mtracepc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eu.fenterex.mtracepc.R;

public final class ExaminationslistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button examinationslistAddexbtn;

  @NonNull
  public final TextView examinationslistEmptylist;

  @NonNull
  public final ListView examinationslistExaminationList;

  private ExaminationslistBinding(@NonNull LinearLayout rootView,
      @NonNull Button examinationslistAddexbtn, @NonNull TextView examinationslistEmptylist,
      @NonNull ListView examinationslistExaminationList) {
    this.rootView = rootView;
    this.examinationslistAddexbtn = examinationslistAddexbtn;
    this.examinationslistEmptylist = examinationslistEmptylist;
    this.examinationslistExaminationList = examinationslistExaminationList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExaminationslistBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form for creating a standalone tree; the caller must add getRoot() to a
    // hierarchy itself if it is to be shown.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExaminationslistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.examinationslist, parent, false);
    // With a non-null parent and true, the root is appended as the parent's last child via
    // addView; a null parent here raises a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExaminationslistBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its id.
    int id;
    missingId: {
      id = R.id.examinationslist_addexbtn;
      Button examinationslistAddexbtn = ViewBindings.findChildViewById(rootView, id);
      if (examinationslistAddexbtn == null) {
        break missingId;
      }

      id = R.id.examinationslist_emptylist;
      TextView examinationslistEmptylist = ViewBindings.findChildViewById(rootView, id);
      if (examinationslistEmptylist == null) {
        break missingId;
      }

      id = R.id.examinationslist_examination_list;
      ListView examinationslistExaminationList = ViewBindings.findChildViewById(rootView, id);
      if (examinationslistExaminationList == null) {
        break missingId;
      }

      return new ExaminationslistBinding((LinearLayout) rootView, examinationslistAddexbtn,
          examinationslistEmptylist, examinationslistExaminationList);
    }
    // getResourceName turns the integer id into its resource name for the message; if the id has
    // no name in the root's resources, this call itself throws Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
