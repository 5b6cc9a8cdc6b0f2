/*
 * Binds the portableprinter layout, which holds two edit fields, three plain text views, a scan
 * button and a list view under a LinearLayout root. Callers obtain an instance through inflate,
 * which creates the tree, or through bind, which accepts an already inflated one; both end in the
 * same eight null-checked lookups. Views are kept as public final fields, so the binding only
 * exposes them and keeps no values of its own. Reading or checking the two edit fields happens
 * outside this class.
 */
package eu.fenterex.mtracepc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eu.fenterex.mtracepc.R;

/**
 * The type Portableprinter binding.
 */
public final class PortableprinterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The Add copies.
   */
  @NonNull
  public final TextView addCopies;

  /**
   * The Add seconds.
   */
  @NonNull
  public final TextView addSeconds;

  /**
   * The Copies edit.
   */
  @NonNull
  public final EditText copiesEdit;

  /**
   * The Portableprinter button scan.
   */
  @NonNull
  public final Button portableprinterButtonScan;

  /**
   * The Portableprinter choosedev id.
   */
  @NonNull
  public final TextView portableprinterChoosedevId;

  /**
   * The Portableprinter devices l.
   */
  @NonNull
  public final ListView portableprinterDevicesL;

  /**
   * The Portableprinter makesure id.
   */
  @NonNull
  public final TextView portableprinterMakesureId;

  /**
   * The Seconds edit.
   */
  @NonNull
  public final EditText secondsEdit;

  /**
   * Called only from bind once all eight children were found; fields are assigned in parameter
   * order.
   */
  private PortableprinterBinding(@NonNull LinearLayout rootView, @NonNull TextView addCopies,
      @NonNull TextView addSeconds, @NonNull EditText copiesEdit,
      @NonNull Button portableprinterButtonScan, @NonNull TextView portableprinterChoosedevId,
      @NonNull ListView portableprinterDevicesL, @NonNull TextView portableprinterMakesureId,
      @NonNull EditText secondsEdit) {
    this.rootView = rootView;
    this.addCopies = addCopies;
    this.addSeconds = addSeconds;
    this.copiesEdit = copiesEdit;
    this.portableprinterButtonScan = portableprinterButtonScan;
    this.portableprinterChoosedevId = portableprinterChoosedevId;
    this.portableprinterDevicesL = portableprinterDevicesL;
    this.portableprinterMakesureId = portableprinterMakesureId;
    this.secondsEdit = secondsEdit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate portableprinterbinding.
   *
   * @param inflater the inflater
   * @return the portableprinterbinding
   */
  @NonNull
  public static PortableprinterBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the caller decides where the root goes.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate portableprinterbinding.
   *
   * @param inflater   the inflater
   * @param parent     the parent
   * @param attachToParent the attach to parent
   * @return the portableprinterbinding
   */
  @NonNull
  public static PortableprinterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, is given only for layout parameters. attachToRoot false makes inflate
    // return this layout's root, so bind can cast it to LinearLayout.
    View root = inflater.inflate(R.layout.portableprinter, parent, false);
    if (attachToParent) {
      // Needs a non-null parent; with attachToParent true and no parent this throws
      // NullPointerException.
      parent.addView(root);
    }
    return PortableprinterBinding.bind(root);
  }

  /**
   * Bind portableprinterbinding.
   *
   * @param rootView the root view
   * @return the portableprinterbinding
   */
  @NonNull
  public static PortableprinterBinding bind(@NonNull View rootView) {
    int id;
    // Single exit for failures: a null lookup breaks to the code after the block, and success
    // returns from within it, so the throw below runs only for a missing view.
    missingId: {
      id = R.id.add_copies;
      TextView addCopies = ViewBindings.findChildViewById(rootView, id);
      if (addCopies == null) {
        break missingId;
      }

      id = R.id.add_seconds;
      TextView addSeconds = ViewBindings.findChildViewById(rootView, id);
      if (addSeconds == null) {
        break missingId;
      }

      id = R.id.copies_edit;
      EditText copiesEdit = ViewBindings.findChildViewById(rootView, id);
      if (copiesEdit == null) {
        break missingId;
      }

      id = R.id.portableprinter_button_scan;
      Button portableprinterButtonScan = ViewBindings.findChildViewById(rootView, id);
      if (portableprinterButtonScan == null) {
        break missingId;
      }

      id = R.id.portableprinter_choosedev_id;
      TextView portableprinterChoosedevId = ViewBindings.findChildViewById(rootView, id);
      if (portableprinterChoosedevId == null) {
        break missingId;
      }

      id = R.id.portableprinter_devicesL;
      ListView portableprinterDevicesL = ViewBindings.findChildViewById(rootView, id);
      if (portableprinterDevicesL == null) {
        break missingId;
      }

      id = R.id.portableprinter_makesure_id;
      TextView portableprinterMakesureId = ViewBindings.findChildViewById(rootView, id);
      if (portableprinterMakesureId == null) {
        break missingId;
      }

      id = R.id.seconds_edit;
      EditText secondsEdit = ViewBindings.findChildViewById(rootView, id);
      if (secondsEdit == null) {
        break missingId;
      }

      // Example: if every lookup succeeds, the root is cast to LinearLayout and all eight children
      // are stored. Had copies_edit been missing, the break would leave id equal to
      // R.id.copies_edit and the later lookups would not run.
      return new PortableprinterBinding((LinearLayout) rootView, addCopies, addSeconds, copiesEdit,
          portableprinterButtonScan, portableprinterChoosedevId, portableprinterDevicesL,
          portableprinterMakesureId, secondsEdit);
    }
    // The name lookup for the message happens only on failure, so the success path does no
    // resource-name work.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
