/*
 * Binds a caller-supplied connection to the single installed service that answers the callback
 * action, and unbinds an examination service from itself. bindToCallback resolves the action to an
 * explicit intent and binds with BIND_AUTO_CREATE; failures are printed, not rethrown.
 */
package eu.fenterex.mtracepc.api.v2;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import eu.fenterex.mtracepc.api.NewExaminationAsyncService;

import java.util.List;

public class NewExaminationApiCallback {

    /**
     * If zero or several services match, the converter returns null and that null intent goes to
     * bindService. Any exception raised there is only printed.
     */
    public static void bindToCallback(Service context, ServiceConnection srv) {
        Intent intent = new Intent("eu.fenterex.mtracepc.ECG.AIDL.Callback");
        try {
            context.bindService(convertImplicitIntentToExplicitIntent(intent,
                    context.getApplicationContext()), srv, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Convert service intent to explicit intent
     *
     * @return intent, or null if not exactly one service matches
     */
    private static Intent convertImplicitIntentToExplicitIntent(Intent implicitIntent, Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentServices(
                implicitIntent, 0);

        if (resolveInfoList == null || resolveInfoList.size() != 1) {
            return null;
        }

        ResolveInfo serviceInfo = resolveInfoList.get(0);
        ComponentName component = new ComponentName(serviceInfo.serviceInfo.packageName,
                serviceInfo.serviceInfo.name);
        // Copies the original intent, keeping its action, and only adds the resolved component.
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }

    /**
     * The service passes itself as the ServiceConnection, so it must be the connection object
     * given to bindToCallback for the unbind to match.
     */
    public static void unbindCallback(NewExaminationAsyncService context) {
        context.unbindService(context);
    }

}
