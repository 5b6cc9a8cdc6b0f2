/*
 * Binds fileexplorer_row, whose root is itself a TextView, so the binding's root and its single
 * field rowtext are the same object.
 */
package eu.fenterex.mtracepc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import eu.fenterex.mtracepc.R;

public final class FileexplorerRowBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView rowtext;

  private FileexplorerRowBinding(@NonNull TextView rootView, @NonNull TextView rowtext) {
    this.rootView = rootView;
    this.rowtext = rowtext;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FileexplorerRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FileexplorerRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fileexplorer_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileexplorerRowBinding bind(@NonNull View rootView) {
    // Unlike the other bindings in this package there is no child lookup, so this explicit check
    // is the only guard and fails with the message "rootView" for a null view.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself is cast; a view that is not a TextView throws ClassCastException here before
    // construction.
    TextView rowtext = (TextView) rootView;

    return new FileexplorerRowBinding((TextView) rootView, rowtext);
  }
}
