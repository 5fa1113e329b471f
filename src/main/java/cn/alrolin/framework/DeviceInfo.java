/*
 * Builds a script object that describes the device. Screen width, height and dpi come from the
 * local window manager when an Android context exists, otherwise from the task's device. Build
 * identity strings are added in every case.
 */
package cn.alrolin.framework;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.genymobile.scrcpy.wrappers.Device;
import com.genymobile.scrcpy.wrappers.Size;
import com.quickjs.JSContext;
import com.quickjs.JSObject;

public final class DeviceInfo extends JSObject {


    public DeviceInfo(AETask task, Context ctx, JSContext jsContext) {
        super(jsContext);
        // With a context, the full physical size is used, system bars included, as getRealSize and
        // getRealMetrics report it.
        if (ctx != null) {
            WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            final DisplayMetrics dm = new DisplayMetrics();
            final Point p = new Point();
            display.getRealSize(p);
            windowManager.getDefaultDisplay().getRealMetrics(dm);

            int width = p.x;
            int height = p.y;
            int dpi = dm.densityDpi;


            this.set("width", width);
            this.set("height", height);
            this.set("dpi", dpi);
        } else if (task != null && task.device != null) {
            Device device = task.device;
            Size size = device.getDeviceSize();
            this.set("width", size.getWidth());
            this.set("height", size.getHeight());
            this.set("dpi", device.getDensity());
        }
        this.set("model", Build.MODEL);
        this.set("brand", Build.BRAND);
        this.set("device", Build.DEVICE);
        this.set("product", Build.PRODUCT);
    }
}
