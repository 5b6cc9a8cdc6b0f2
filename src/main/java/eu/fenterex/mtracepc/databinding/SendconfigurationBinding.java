/*
 * Binds the views of the sendconfiguration layout to typed fields, so callers reach each control
 * without repeated id lookups. Both inflate overloads inflate the layout and end in bind, and a
 * caller that already holds an inflated root can call bind directly. bind looks up each required
 * child by id in a fixed order, casts the root to ScrollView, and hands every reference to the
 * private constructor. An instance therefore exists only when every view was found. If any child
 * is missing, bind throws instead of returning a partial binding.
 */
package eu.fenterex.mtracepc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eu.fenterex.mtracepc.R;

/**
 * Every field is final and set once in the private constructor, so an instance can only come from
 * bind, called directly or through inflate.
 */
public final class SendconfigurationBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the same object as the public scrollview field, because both come
   * from the one rootView passed to bind.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView additionalLong;

  @NonNull
  public final Spinner additionalSpinner;

  @NonNull
  public final EditText operatorNameEdit;

  /**
   * Not found by id: bind fills it by casting the root itself, so it refers to the same object as
   * rootView rather than to a separate child.
   */
  @NonNull
  public final ScrollView scrollview;

  @NonNull
  public final Spinner sendconfPDFAmpspinner;

  /**
   * The four options are each bound on their own id, alongside sendconfPDFChppradiogroup below.
   * bind requires all five views to be present.
   */
  @NonNull
  public final RadioButton sendconfPDFChppopt1;

  @NonNull
  public final RadioButton sendconfPDFChppopt2;

  @NonNull
  public final RadioButton sendconfPDFChppopt3;

  @NonNull
  public final RadioButton sendconfPDFChppopt4;

  @NonNull
  public final RadioGroup sendconfPDFChppradiogroup;

  @NonNull
  public final TextView sendconfPDFOperator;

  @NonNull
  public final RadioButton sendconfPDFOrientopt1;

  @NonNull
  public final RadioButton sendconfPDFOrientopt2;

  @NonNull
  public final RadioGroup sendconfPDFOrientradiogroup;

  /**
   * Bound together with sendconfPDFSeektext below. No listener is set in this class, so any link
   * between the bar's progress and the text must be made by the caller.
   */
  @NonNull
  public final SeekBar sendconfPDFSeekbar;

  @NonNull
  public final TextView sendconfPDFSeektext;

  @NonNull
  public final Spinner sendconfPDFTsspinner;

  @NonNull
  public final CheckBox sendconfigurationAutosave;

  @NonNull
  public final CheckBox sendconfigurationPDFcheckbox;

  /**
   * The PDF, SCP and SilverM checkbox and layout pairs are bound as separate fields with no
   * listener attached. Showing or hiding a layout when its checkbox changes is up to the caller.
   */
  @NonNull
  public final LinearLayout sendconfigurationPDFlayout;

  @NonNull
  public final CheckBox sendconfigurationSCPcheckbox;

  @NonNull
  public final LinearLayout sendconfigurationSCPlayout;

  @NonNull
  public final CheckBox sendconfigurationSilverMcheckbox;

  @NonNull
  public final LinearLayout sendconfigurationSilverMlayout;

  @NonNull
  public final EditText silverMLoginId;

  @NonNull
  public final EditText silverMPasswordId;

  @NonNull
  public final EditText silverMUrlId;

  /**
   * Private, so instances come only from bind after every lookup has succeeded. It stores the
   * references as given and checks nothing.
   */
  private SendconfigurationBinding(@NonNull ScrollView rootView,
      @NonNull TextView additionalLong, @NonNull Spinner additionalSpinner,
      @NonNull EditText operatorNameEdit, @NonNull ScrollView scrollview,
      @NonNull Spinner sendconfPDFAmpspinner, @NonNull RadioButton sendconfPDFChppopt1,
      @NonNull RadioButton sendconfPDFChppopt2, @NonNull RadioButton sendconfPDFChppopt3,
      @NonNull RadioButton sendconfPDFChppopt4, @NonNull RadioGroup sendconfPDFChppradiogroup,
      @NonNull TextView sendconfPDFOperator, @NonNull RadioButton sendconfPDFOrientopt1,
      @NonNull RadioButton sendconfPDFOrientopt2, @NonNull RadioGroup sendconfPDFOrientradiogroup,
      @NonNull SeekBar sendconfPDFSeekbar, @NonNull TextView sendconfPDFSeektext,
      @NonNull Spinner sendconfPDFTsspinner, @NonNull CheckBox sendconfigurationAutosave,
      @NonNull CheckBox sendconfigurationPDFcheckbox,
      @NonNull LinearLayout sendconfigurationPDFlayout,
      @NonNull CheckBox sendconfigurationSCPcheckbox,
      @NonNull LinearLayout sendconfigurationSCPlayout,
      @NonNull CheckBox sendconfigurationSilverMcheckbox,
      @NonNull LinearLayout sendconfigurationSilverMlayout, @NonNull EditText silverMLoginId,
      @NonNull EditText silverMPasswordId, @NonNull EditText silverMUrlId) {
    this.rootView = rootView;
    this.additionalLong = additionalLong;
    this.additionalSpinner = additionalSpinner;
    this.operatorNameEdit = operatorNameEdit;
    this.scrollview = scrollview;
    this.sendconfPDFAmpspinner = sendconfPDFAmpspinner;
    this.sendconfPDFChppopt1 = sendconfPDFChppopt1;
    this.sendconfPDFChppopt2 = sendconfPDFChppopt2;
    this.sendconfPDFChppopt3 = sendconfPDFChppopt3;
    this.sendconfPDFChppopt4 = sendconfPDFChppopt4;
    this.sendconfPDFChppradiogroup = sendconfPDFChppradiogroup;
    this.sendconfPDFOperator = sendconfPDFOperator;
    this.sendconfPDFOrientopt1 = sendconfPDFOrientopt1;
    this.sendconfPDFOrientopt2 = sendconfPDFOrientopt2;
    this.sendconfPDFOrientradiogroup = sendconfPDFOrientradiogroup;
    this.sendconfPDFSeekbar = sendconfPDFSeekbar;
    this.sendconfPDFSeektext = sendconfPDFSeektext;
    this.sendconfPDFTsspinner = sendconfPDFTsspinner;
    this.sendconfigurationAutosave = sendconfigurationAutosave;
    this.sendconfigurationPDFcheckbox = sendconfigurationPDFcheckbox;
    this.sendconfigurationPDFlayout = sendconfigurationPDFlayout;
    this.sendconfigurationSCPcheckbox = sendconfigurationSCPcheckbox;
    this.sendconfigurationSCPlayout = sendconfigurationSCPlayout;
    this.sendconfigurationSilverMcheckbox = sendconfigurationSilverMcheckbox;
    this.sendconfigurationSilverMlayout = sendconfigurationSilverMlayout;
    this.silverMLoginId = silverMLoginId;
    this.silverMPasswordId = silverMPasswordId;
    this.silverMUrlId = silverMUrlId;
  }

  /**
   * Declared as ScrollView rather than View, so callers can use the root as a ScrollView without a
   * cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false. The layout's root then gets no layout params from a parent,
   * and the result is not attached anywhere.
   */
  @NonNull
  public static SendconfigurationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SendconfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when attachToParent is true, so the inflater
    // returns the layout's own root rather than the parent. When a parent is given, the inflater
    // still uses it to build the root's layout params.
    View root = inflater.inflate(R.layout.sendconfiguration, parent, false);
    if (attachToParent) {
      // The root is attached here by hand. A caller passing attachToParent true must also pass a
      // non-null parent, because parent is dereferenced.
      parent.addView(root);
    }
    // Binding after attaching means the returned object points at the same views that now sit in
    // the parent.
    return bind(root);
  }

  /**
   * Does not inflate anything. It works on any view whose hierarchy carries these ids with these
   * view types.
   */
  @NonNull
  public static SendconfigurationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Example of the reporting order: if both sendconfPDF_seekbar and silverM_url_id are absent,
    // the error names sendconfPDF_seekbar, because it is checked earlier in this sequence.
    // Reordering the lookups changes which id a broken layout reports.
    missingId: {
      id = R.id.additional_long;
      // A null result marks the id as absent, and each check below turns that into a break. A view
      // that is present but of another class fails at this assignment with ClassCastException
      // instead.
      TextView additionalLong = ViewBindings.findChildViewById(rootView, id);
      if (additionalLong == null) {
        break missingId;
      }

      id = R.id.additional_spinner;
      Spinner additionalSpinner = ViewBindings.findChildViewById(rootView, id);
      if (additionalSpinner == null) {
        break missingId;
      }

      id = R.id.operator_name_edit;
      EditText operatorNameEdit = ViewBindings.findChildViewById(rootView, id);
      if (operatorNameEdit == null) {
        break missingId;
      }

      // The root is cast, not looked up. A root that is not a ScrollView therefore fails here with
      // ClassCastException, and only after the first three lookups have passed.
      ScrollView scrollview = (ScrollView) rootView;

      id = R.id.sendconfPDF_ampspinner;
      Spinner sendconfPDFAmpspinner = ViewBindings.findChildViewById(rootView, id);
      if (sendconfPDFAmpspinner == null) {
        break missingId;
      }

      id = R.id.sendconfPDF_chppopt1;
      RadioButton sendconfPDFChppopt1 = ViewBindings.findChildViewById(rootView, id);
      if (sendconfPDFChppopt1 == null) {
        break missingId;
      }

      id = R.id.sendconfPDF_chppopt2;
      RadioButton sendconfPDFChppopt2 = ViewBindings.findChildViewById(rootView, id);
      if (sendconfPDFChppopt2 == null) {
        break missingId;
      }

      id = R.id.sendconfPDF_chppopt3;
      RadioButton sendconfPDFChppopt3 = ViewBindings.findChildViewById(rootView, id);
      if (sendconfPDFChppopt3 == null) {
        break missingId;
      }

      id = R.id.sendconfPDF_chppopt4;
      RadioButton sendconfPDFChppopt4 = ViewBindings.findChildViewById(rootView, id);
      if (sendconfPDFChppopt4 == null) {
        break missingId;
      }

      id = R.id.sendconfPDF_chppradiogroup;
      RadioGroup sendconfPDFChppradiogroup = ViewBindings.findChildViewById(rootView, id);
      if (sendconfPDFChppradiogroup == null) {
        break missingId;
      }

      id = R.id.sendconfPDF_operator;
      TextView sendconfPDFOperator = ViewBindings.findChildViewById(rootView, id);
      if (sendconfPDFOperator == null) {
        break missingId;
      }

      id = R.id.sendconfPDF_orientopt1;
      RadioButton sendconfPDFOrientopt1 = ViewBindings.findChildViewById(rootView, id);
      if (sendconfPDFOrientopt1 == null) {
        break missingId;
      }

      id = R.id.sendconfPDF_orientopt2;
      RadioButton sendconfPDFOrientopt2 = ViewBindings.findChildViewById(rootView, id);
      if (sendconfPDFOrientopt2 == null) {
        break missingId;
      }

      id = R.id.sendconfPDF_orientradiogroup;
      RadioGroup sendconfPDFOrientradiogroup = ViewBindings.findChildViewById(rootView, id);
      if (sendconfPDFOrientradiogroup == null) {
        break missingId;
      }

      id = R.id.sendconfPDF_seekbar;
      SeekBar sendconfPDFSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (sendconfPDFSeekbar == null) {
        break missingId;
      }

      id = R.id.sendconfPDF_seektext;
      TextView sendconfPDFSeektext = ViewBindings.findChildViewById(rootView, id);
      if (sendconfPDFSeektext == null) {
        break missingId;
      }

      id = R.id.sendconfPDF_tsspinner;
      Spinner sendconfPDFTsspinner = ViewBindings.findChildViewById(rootView, id);
      if (sendconfPDFTsspinner == null) {
        break missingId;
      }

      id = R.id.sendconfiguration_Autosave;
      CheckBox sendconfigurationAutosave = ViewBindings.findChildViewById(rootView, id);
      if (sendconfigurationAutosave == null) {
        break missingId;
      }

      id = R.id.sendconfiguration_PDFcheckbox;
      CheckBox sendconfigurationPDFcheckbox = ViewBindings.findChildViewById(rootView, id);
      if (sendconfigurationPDFcheckbox == null) {
        break missingId;
      }

      id = R.id.sendconfiguration_PDFlayout;
      LinearLayout sendconfigurationPDFlayout = ViewBindings.findChildViewById(rootView, id);
      if (sendconfigurationPDFlayout == null) {
        break missingId;
      }

      id = R.id.sendconfiguration_SCPcheckbox;
      CheckBox sendconfigurationSCPcheckbox = ViewBindings.findChildViewById(rootView, id);
      if (sendconfigurationSCPcheckbox == null) {
        break missingId;
      }

      id = R.id.sendconfiguration_SCPlayout;
      LinearLayout sendconfigurationSCPlayout = ViewBindings.findChildViewById(rootView, id);
      if (sendconfigurationSCPlayout == null) {
        break missingId;
      }

      id = R.id.sendconfiguration_SilverMcheckbox;
      CheckBox sendconfigurationSilverMcheckbox = ViewBindings.findChildViewById(rootView, id);
      if (sendconfigurationSilverMcheckbox == null) {
        break missingId;
      }

      id = R.id.sendconfiguration_SilverMlayout;
      LinearLayout sendconfigurationSilverMlayout = ViewBindings.findChildViewById(rootView, id);
      if (sendconfigurationSilverMlayout == null) {
        break missingId;
      }

      id = R.id.silverM_login_id;
      EditText silverMLoginId = ViewBindings.findChildViewById(rootView, id);
      if (silverMLoginId == null) {
        break missingId;
      }

      id = R.id.silverM_password_id;
      EditText silverMPasswordId = ViewBindings.findChildViewById(rootView, id);
      if (silverMPasswordId == null) {
        break missingId;
      }

      id = R.id.silverM_url_id;
      EditText silverMUrlId = ViewBindings.findChildViewById(rootView, id);
      if (silverMUrlId == null) {
        break missingId;
      }

      // Reached only when all 26 lookups succeeded; the root is passed twice, as rootView and as
      // scrollview. The order must match the constructor exactly, because many arguments share a
      // type, such as six RadioButtons and three EditTexts, so a swap would still compile but bind
      // the wrong view.
      return new SendconfigurationBinding((ScrollView) rootView, additionalLong, additionalSpinner,
          operatorNameEdit, scrollview, sendconfPDFAmpspinner, sendconfPDFChppopt1,
          sendconfPDFChppopt2, sendconfPDFChppopt3, sendconfPDFChppopt4,
          sendconfPDFChppradiogroup, sendconfPDFOperator, sendconfPDFOrientopt1,
          sendconfPDFOrientopt2, sendconfPDFOrientradiogroup, sendconfPDFSeekbar,
          sendconfPDFSeektext, sendconfPDFTsspinner, sendconfigurationAutosave,
          sendconfigurationPDFcheckbox, sendconfigurationPDFlayout, sendconfigurationSCPcheckbox,
          sendconfigurationSCPlayout, sendconfigurationSilverMcheckbox,
          sendconfigurationSilverMlayout, silverMLoginId, silverMPasswordId, silverMUrlId);
    }
    // getResourceName turns the numeric id into its package:type/entry name for a readable
    // message. It throws Resources.NotFoundException for an id that these resources do not know.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is signalled as NullPointerException, so a caller wrapping bind must catch
    // that type to handle an incomplete layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
