/*
 * Builds the main activity under Robolectric with native graphics, renders its whole window to a
 * PNG and prints its visible text, so the start screen can be inspected without a device. start
 * calls the install methods for the printer, the Downloads store and the Bluetooth and USB ECG
 * devices, then builds and resumes the activity and drains the main looper before show draws it.
 * show sizes and lays out the decor view itself, writes the bitmap under target, then walks the
 * view tree with printText.
 */
package eu.fenterex.mtracepc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on its host: launches MTracePCActivity under Robolectric, with the stand-in devices made
 * available, saves a screenshot of its window as target/screenshot-main.png and prints the visible text.
 * Not a test: run it with `mvn test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // stand-in devices
        standin.BluetoothPrinter.install(new File("target/printer-received.bin"));
        standin.MediaStoreDownloads.install(new File("target/downloads"));
        standin.EcgDeviceStandIn.installBluetooth();
        standin.EcgDeviceStandIn.installUsb();
        // setup() drives the activity through create, start and resume, and idle then runs the
        // tasks posted to the main looper, so the drawn window reflects them.
        Activity activity = Robolectric.buildActivity(MTracePCActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        show(activity, "main");
    }

    static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measures the decor view at exactly 1080 by 1920; layout then places it at the origin
        // with that size, so draw has bounds to render into.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // The bitmap has the same size as the layout, so the whole window lands in the screenshot.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshot-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the written pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        System.out.println("Screen text:");
        printText(root);
    }

    private static void printText(View view) {
        // A view that is not VISIBLE, INVISIBLE or GONE alike, is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text wins; a hint is printed in brackets only when the text is null or empty.
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("  [" + hint + "]");
            }
        }
        // Depth-first in child order, so lines appear in the order the views are laid out in their
        // groups.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i));
            }
        }
    }
}
