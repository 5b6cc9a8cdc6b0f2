/*
 * Binds a list row layout: inflates deviceselectlistview_row or takes an existing row view, then
 * resolves an ImageView, a TextView and a CheckBox into final fields alongside the root
 * LinearLayout. Each inflate path funnels into bind, which checks the three ids in order and
 * throws on the first that is absent, so a constructed instance always has all fields non-null.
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

public final class DeviceselectlistviewRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView deviceselectIcon;

  @NonNull
  public final TextView deviceselectName;

  @NonNull
  public final CheckBox deviceselectRadio;

  private DeviceselectlistviewRowBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView deviceselectIcon, @NonNull TextView deviceselectName,
      @NonNull CheckBox deviceselectRadio) {
    this.rootView = rootView;
    this.deviceselectIcon = deviceselectIcon;
    this.deviceselectName = deviceselectName;
    this.deviceselectRadio = deviceselectRadio;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceselectlistviewRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceselectlistviewRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and adding the view afterwards keeps the returned root
    // equal to the row itself; LayoutInflater.inflate with true would return the parent instead.
    View root = inflater.inflate(R.layout.deviceselectlistview_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceselectlistviewRowBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its id.
    int id;
    missingId: {
      id = R.id.deviceselect_icon;
      ImageView deviceselectIcon = ViewBindings.findChildViewById(rootView, id);
      if (deviceselectIcon == null) {
        break missingId;
      }

      id = R.id.deviceselect_name;
      TextView deviceselectName = ViewBindings.findChildViewById(rootView, id);
      // Example: if the row has an icon but no deviceselect_name, the chain breaks here with id
      // still equal to R.id.deviceselect_name, and that is the name put into the exception.
      if (deviceselectName == null) {
        break missingId;
      }

      id = R.id.deviceselect_radio;
      CheckBox deviceselectRadio = ViewBindings.findChildViewById(rootView, id);
      if (deviceselectRadio == null) {
        break missingId;
      }

      return new DeviceselectlistviewRowBinding((LinearLayout) rootView, deviceselectIcon,
          deviceselectName, deviceselectRadio);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
