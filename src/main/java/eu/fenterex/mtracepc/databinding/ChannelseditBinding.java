/*
 * Gives typed access to the views of the channelsedit layout, whose root must be a RelativeLayout.
 * inflate turns the layout into views and passes the result to bind. bind finds seven child views
 * by ID, one after another, and throws on the first miss. The private constructor only stores the
 * references bind collected, and channelseditRel is simply the root again under its layout ID.
 */
package eu.fenterex.mtracepc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eu.fenterex.mtracepc.R;

public final class ChannelseditBinding implements ViewBinding {
/**
 * Top-level RelativeLayout, returned by getRoot. It is the same object as channelseditRel.
 */
@NonNull
private final RelativeLayout rootView;

@NonNull
public final RadioGroup channelseditCh1;

@NonNull
public final RadioButton channelseditChanopt1;

@NonNull
public final RadioButton channelseditChanopt2;

@NonNull
public final RadioButton channelseditChanopt3;

@NonNull
public final RadioButton channelseditChanopt4;

@NonNull
public final Spinner channelseditChspinner;

@NonNull
public final LinearLayout channelseditLl;

/**
 * bind fills this by casting the root, because the root's own ID cannot be found through a search
 * of its descendants.
 */
@NonNull
public final RelativeLayout channelseditRel;

private ChannelseditBinding(@NonNull RelativeLayout rootView,
    @NonNull RadioGroup channelseditCh1, @NonNull RadioButton channelseditChanopt1,
    @NonNull RadioButton channelseditChanopt2, @NonNull RadioButton channelseditChanopt3,
    @NonNull RadioButton channelseditChanopt4, @NonNull Spinner channelseditChspinner,
    @NonNull LinearLayout channelseditLl, @NonNull RelativeLayout channelseditRel) {
  this.rootView = rootView;
  this.channelseditCh1 = channelseditCh1;
  this.channelseditChanopt1 = channelseditChanopt1;
  this.channelseditChanopt2 = channelseditChanopt2;
  this.channelseditChanopt3 = channelseditChanopt3;
  this.channelseditChanopt4 = channelseditChanopt4;
  this.channelseditChspinner = channelseditChspinner;
  this.channelseditLl = channelseditLl;
  this.channelseditRel = channelseditRel;
}

@Override
@NonNull
public RelativeLayout getRoot() {
  return rootView;
}

@NonNull
public static ChannelseditBinding inflate(@NonNull LayoutInflater inflater) {
  // This form gives no parent and no attachment, so placing getRoot() in a hierarchy is left to
  // the caller.
  return inflate(inflater, null, false);
}

@NonNull
public static ChannelseditBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // attachToRoot is kept false so the returned view is the layout root, not the parent. Attaching
  // is done separately below.
  View root = inflater.inflate(R.layout.channelsedit, parent, false);
  // A true flag with a null parent would fail on this addView call, so the two must be given
  // together.
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

/**
 * Expects a RelativeLayout root that contains every listed ID among its descendants. Any other
 * root type throws ClassCastException.
 */
@NonNull
public static ChannelseditBinding bind(@NonNull View rootView) {
  // Updated before each lookup, so when a lookup fails it still holds the ID of the view that was
  // not found.
  int id;
  // Each null result breaks out to the code after this block, skipping every later lookup. If
  // channelsedit_chanopt2 is missing, chanopt3, chanopt4, the spinner and channelsedit_ll are
  // never searched.
  missingId: {
    id = R.id.channelsedit_ch1;
    RadioGroup channelseditCh1 = ViewBindings.findChildViewById(rootView, id);
    if (channelseditCh1 == null) {
      break missingId;
    }

    id = R.id.channelsedit_chanopt1;
    RadioButton channelseditChanopt1 = ViewBindings.findChildViewById(rootView, id);
    if (channelseditChanopt1 == null) {
      break missingId;
    }

    id = R.id.channelsedit_chanopt2;
    RadioButton channelseditChanopt2 = ViewBindings.findChildViewById(rootView, id);
    if (channelseditChanopt2 == null) {
      break missingId;
    }

    id = R.id.channelsedit_chanopt3;
    RadioButton channelseditChanopt3 = ViewBindings.findChildViewById(rootView, id);
    if (channelseditChanopt3 == null) {
      break missingId;
    }

    id = R.id.channelsedit_chanopt4;
    RadioButton channelseditChanopt4 = ViewBindings.findChildViewById(rootView, id);
    if (channelseditChanopt4 == null) {
      break missingId;
    }

    id = R.id.channelsedit_chspinner;
    Spinner channelseditChspinner = ViewBindings.findChildViewById(rootView, id);
    if (channelseditChspinner == null) {
      break missingId;
    }

    id = R.id.channelsedit_ll;
    LinearLayout channelseditLl = ViewBindings.findChildViewById(rootView, id);
    if (channelseditLl == null) {
      break missingId;
    }

    // This cast runs only after all seven child lookups have succeeded, so a root of the wrong
    // type is detected only once the children are known to be present.
    RelativeLayout channelseditRel = (RelativeLayout) rootView;

    return new ChannelseditBinding((RelativeLayout) rootView, channelseditCh1, channelseditChanopt1,
        channelseditChanopt2, channelseditChanopt3, channelseditChanopt4, channelseditChspinner,
        channelseditLl, channelseditRel);
  }
  // The message carries the resource name of the first missing view, resolved through the root's
  // Resources.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
