/*
 * Inflates or adopts the deviceselect layout and exposes its root LinearLayout plus a Button, two
 * TextViews and a ListView as final fields. Both inflate overloads end in bind. bind looks each
 * child up by id in a fixed order and either builds the object with every reference filled or
 * throws, so a caller never receives a partly bound instance. The references are set once in the
 * private constructor and never change.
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

public final class DeviceselectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button deviceselectButtonScan;

  @NonNull
  public final TextView deviceselectChoosedevId;

  @NonNull
  public final ListView deviceselectDevicesL;

  @NonNull
  public final TextView deviceselectMakesureId;

  private DeviceselectBinding(@NonNull LinearLayout rootView,
      @NonNull Button deviceselectButtonScan, @NonNull TextView deviceselectChoosedevId,
      @NonNull ListView deviceselectDevicesL, @NonNull TextView deviceselectMakesureId) {
    this.rootView = rootView;
    this.deviceselectButtonScan = deviceselectButtonScan;
    this.deviceselectChoosedevId = deviceselectChoosedevId;
    this.deviceselectDevicesL = deviceselectDevicesL;
    this.deviceselectMakesureId = deviceselectMakesureId;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceselectBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root gets no layout params from a parent and stays
    // detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceselectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is handed to the inflater only so the root's layout attributes resolve against
    // it. Attaching is always done separately below, so attachToParent true with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.deviceselect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceselectBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its id.
    int id;
    missingId: {
      id = R.id.deviceselect_button_scan;
      Button deviceselectButtonScan = ViewBindings.findChildViewById(rootView, id);
      if (deviceselectButtonScan == null) {
        break missingId;
      }

      id = R.id.deviceselect_choosedev_id;
      TextView deviceselectChoosedevId = ViewBindings.findChildViewById(rootView, id);
      if (deviceselectChoosedevId == null) {
        break missingId;
      }

      id = R.id.deviceselect_devicesL;
      ListView deviceselectDevicesL = ViewBindings.findChildViewById(rootView, id);
      if (deviceselectDevicesL == null) {
        break missingId;
      }

      id = R.id.deviceselect_makesure_id;
      TextView deviceselectMakesureId = ViewBindings.findChildViewById(rootView, id);
      if (deviceselectMakesureId == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; a root that is not a LinearLayout
      // throws ClassCastException here.
      return new DeviceselectBinding((LinearLayout) rootView, deviceselectButtonScan,
          deviceselectChoosedevId, deviceselectDevicesL, deviceselectMakesureId);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
