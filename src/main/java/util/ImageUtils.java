package util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import cn.alrolin.automationlib.AppStorage;
import cn.alrolin.editor.EditorScript;

import java.io.IOException;
import java.io.InputStream;

import cn.alrolin.ltlibrary.IoUtils;

import com.cpp.encrypt.Encrypt;

import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;

/**
 * Rectangle strings ("x,y,w,h", several joined with "|"), crops of frames, toasts and script
 * loading.
 */
public final class ImageUtils {

    /**
     * "x,y,w,h" gives the rect; anything else, including null or a part that is not an integer,
     * gives null.
     */
    public static Rect parseRect(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.trim().split(",");
        if (parts.length != 4) {
            return null;
        }
        try {
            return new Rect(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                    Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[3].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static String formatRect(Rect rect) {
        return rect.x + "," + rect.y + "," + rect.width + "," + rect.height;
    }

    public static String rectToString(Rect rect) {
        return formatRect(rect);
    }

    /**
     * A crop with a tap target is the crop rect followed by the 1x1 target rect ("x,y,w,h|tx,ty,1,1");
     * without a target it is the crop rect alone.
     */
    public static String formatCrop(Rect crop, Rect target) {
        if (target == null) {
            return formatRect(crop);
        }
        return formatRect(crop) + "|" + formatRect(target);
    }

    public static android.graphics.Rect toAndroidRect(Rect rect) {
        return new android.graphics.Rect(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height);
    }

    public static Point centerOf(Rect rect) {
        return new Point(rect.x + rect.width / 2, rect.y + rect.height / 2);
    }

    /**
     * The part of img inside roi, clipped to the image; outRoi receives the clipped bounds. Null
     * when nothing of roi lies on the image. The result shares img's pixels.
     */
    public static Mat cropRegion(Mat img, Rect roi, Rect outRoi) {
        int x = Math.max(roi.x, 0);
        int y = Math.max(roi.y, 0);
        int right = Math.min(roi.x + roi.width, img.width());
        int bottom = Math.min(roi.y + roi.height, img.height());
        if (right <= x || bottom <= y) {
            return null;
        }
        outRoi.x = x;
        outRoi.y = y;
        outRoi.width = right - x;
        outRoi.height = bottom - y;
        return new Mat(img, outRoi);
    }

    /**
     * Reads assets/taskName/script.json into a script, or null when it is missing or unreadable.
     * The asset is packed as TaskService reads it: XORed with the project's key, then through the
     * native cipher.
     */
    public static EditorScript loadScript(Context context, String taskName) {
        try {
            InputStream in = context.getAssets().open(taskName + "/script.json");
            byte[] bytes = IoUtils.readBytes(in);
            in.close();
            byte[] menc = IoUtils.xor(bytes, AppStorage.encryptKey(context).getBytes());
            byte[] outBuf = new byte[bytes.length];
            Encrypt.reversibleEncry3(context, AppStorage.projectInfo(context), menc, menc.length, outBuf);
            String json = new String(outBuf);
            EditorScript script = new EditorScript();
            script.setContext(context);
            script.fromJson(json);
            script.setName(taskName);
            return script;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The toast's top-left corner is placed at point (screen pixels).
     */
    public static void showToastAt(Context context, android.graphics.Point point, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.LEFT, point.x, point.y);
        toast.show();
    }
}
