/*
 * Binds the usermanuallayout layout, a LinearLayout root, to its manual page controls: three text
 * views, a scroll view, a relative layout and back and next buttons. Both inflate overloads
 * inflate without attaching, add the root to a parent by hand when asked, and then call bind. bind
 * looks up all seven children in order and builds the binding only when each one is found.
 * Otherwise it throws NullPointerException naming the first missing id.
 */
package eu.fenterex.mtracepc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eu.fenterex.mtracepc.R;

public final class UsermanuallayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView manualnumtext;

  @NonNull
  public final TextView manualpagetext;

  /**
   * Unlike the ScrollView in SendconfigurationBinding, this one is a descendant found by id, not
   * the root.
   */
  @NonNull
  public final ScrollView manualscrollview;

  @NonNull
  public final RelativeLayout relativeLayout1;

  /**
   * No click listeners are set in this class. Reacting to userback and usernext is left to the
   * caller.
   */
  @NonNull
  public final Button userback;

  @NonNull
  public final Button usernext;

  @NonNull
  public final TextView versiontext;

  /**
   * The argument order matters because several parameters share a type: four TextViews and two
   * Buttons. Swapping manualnumtext with manualpagetext, or userback with usernext, would still
   * compile but bind the wrong views.
   */
  private UsermanuallayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView manualnumtext,
      @NonNull TextView manualpagetext, @NonNull ScrollView manualscrollview,
      @NonNull RelativeLayout relativeLayout1, @NonNull Button userback, @NonNull Button usernext,
      @NonNull TextView versiontext) {
    this.rootView = rootView;
    this.manualnumtext = manualnumtext;
    this.manualpagetext = manualpagetext;
    this.manualscrollview = manualscrollview;
    this.relativeLayout1 = relativeLayout1;
    this.userback = userback;
    this.usernext = usernext;
    this.versiontext = versiontext;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UsermanuallayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UsermanuallayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.usermanuallayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UsermanuallayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.manualnumtext;
      TextView manualnumtext = ViewBindings.findChildViewById(rootView, id);
      if (manualnumtext == null) {
        break missingId;
      }

      id = R.id.manualpagetext;
      TextView manualpagetext = ViewBindings.findChildViewById(rootView, id);
      if (manualpagetext == null) {
        break missingId;
      }

      // Declared as ScrollView, so a view of another class under this id fails at this assignment
      // with ClassCastException rather than being reported as missing.
      id = R.id.manualscrollview;
      ScrollView manualscrollview = ViewBindings.findChildViewById(rootView, id);
      if (manualscrollview == null) {
        break missingId;
      }

      id = R.id.relativeLayout1;
      RelativeLayout relativeLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout1 == null) {
        break missingId;
      }

      id = R.id.userback;
      Button userback = ViewBindings.findChildViewById(rootView, id);
      if (userback == null) {
        break missingId;
      }

      id = R.id.usernext;
      Button usernext = ViewBindings.findChildViewById(rootView, id);
      if (usernext == null) {
        break missingId;
      }

      id = R.id.versiontext;
      TextView versiontext = ViewBindings.findChildViewById(rootView, id);
      if (versiontext == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed. The root is cast only now, so a wrong root
      // type surfaces only in an otherwise complete layout.
      return new UsermanuallayoutBinding((LinearLayout) rootView, manualnumtext, manualpagetext,
          manualscrollview, relativeLayout1, userback, usernext, versiontext);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
