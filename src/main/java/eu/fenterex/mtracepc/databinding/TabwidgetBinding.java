/*
 * Binds the tabwidget layout, whose root is itself a TabHost, to its tab strip and its content
 * frame. Both children use the platform ids android.R.id.tabs and android.R.id.tabcontent rather
 * than app ids; these are the ids TabHost looks for when it is set up. Both inflate paths end in
 * bind, which returns a binding with every field non-null or throws NullPointerException naming
 * the first missing id.
 */
package eu.fenterex.mtracepc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eu.fenterex.mtracepc.R;

public final class TabwidgetBinding implements ViewBinding {
  @NonNull
  private final TabHost rootView;

  @NonNull
  public final FrameLayout tabcontent;

  /**
   * Same object as rootView, obtained by casting the root rather than by an id lookup.
   */
  @NonNull
  public final TabHost tabhost;

  @NonNull
  public final TabWidget tabs;

  private TabwidgetBinding(@NonNull TabHost rootView, @NonNull FrameLayout tabcontent,
      @NonNull TabHost tabhost, @NonNull TabWidget tabs) {
    this.rootView = rootView;
    this.tabcontent = tabcontent;
    this.tabhost = tabhost;
    this.tabs = tabs;
  }

  @Override
  @NonNull
  public TabHost getRoot() {
    return rootView;
  }

  @NonNull
  public static TabwidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabwidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tabwidget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabwidgetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // tabcontent is checked before the root is cast. A missing content frame is therefore
      // reported by id, even when the root type is also wrong.
      id = android.R.id.tabcontent;
      FrameLayout tabcontent = ViewBindings.findChildViewById(rootView, id);
      if (tabcontent == null) {
        break missingId;
      }

      // A root that is not a TabHost fails here with ClassCastException, before tabs is looked up.
      TabHost tabhost = (TabHost) rootView;

      id = android.R.id.tabs;
      TabWidget tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      return new TabwidgetBinding((TabHost) rootView, tabcontent, tabhost, tabs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
