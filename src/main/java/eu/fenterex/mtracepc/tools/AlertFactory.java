/*
 * Builds acknowledgement dialogs with a single OK button that just dismisses them. The dialogs are
 * cancelable.
 */
package eu.fenterex.mtracepc.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import eu.fenterex.mtracepc.R;

public class AlertFactory {
    public static AlertDialog createStandardAcknowledgeDialog(Activity ctx,
                                                               int messageResId) {
        // The dialog is only created, not shown, so callers must call show().
        return new AlertDialog.Builder(ctx)
                .setMessage(messageResId)
                .setCancelable(true)
                .setPositiveButton(R.string.okbtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).create();
    }

    /**
     * The acknowledgement dialog with the noUSBdevice message.
     */
    public static AlertDialog createStandardNoUSBDeviceDialog(Activity ctx) {
        return createStandardAcknowledgeDialog(ctx, R.string.noUSBdevice);
    }

}
