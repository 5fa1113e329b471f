/*
 * A screen-region variable kept as a list of CropInfo captures, each tied to the screen it was
 * taken on, with an image file name, a crop rectangle, an optional target point and an
 * orientation. getValue turns the list into a string for the script's current screen: an entry
 * whose ScreenInfo equals the current one is used unscaled; otherwise getAdapterInfo picks the
 * nearest capture and its rectangles are scaled to the current width and height. createVariable
 * wraps that string in an AEVariable. Both constructors set mScript, which supplies the current
 * screen and the image folder.
 */
package cn.alrolin.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.base.AEVariable;
import cn.alrolin.ltlibrary.IoUtils;

import util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.core.Rect;

public class EditorCrop extends EditorVariable {

    /**
     * Orientation codes stored in CropInfo.orientation; only PORTAIT changes behaviour, by
     * swapping the horizontal and vertical scale factors when a capture is adapted.
     */
    public static final int LANDSCAPE = 1;
    public static final int PORTAIT = 2;

    private List<CropInfo> mInfoList = new ArrayList<>();

    public EditorCrop(EditorScript script) {
        mScript = script;
        mId = IoUtils.randomString(16);
        mType = 2;
    }

    public EditorCrop(EditorScript script, JSONObject object) {
        super(object);
        mScript = script;
        JSONArray array = object.optJSONArray("crops");
        // A missing "crops" array leaves the list empty, so getValue then returns an empty string.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                mInfoList.add(new CropInfo(array.optJSONObject(i)));
            }
        }
    }

    /**
     * The first entry whose ScreenInfo equals the new one, or which like it has none, is removed
     * and the new one is appended, so a replaced capture moves to the end and later indexes shift.
     */
    public void addCropInfo(CropInfo info) {
        if (mInfoList == null) {
            mInfoList = new ArrayList<>();
        }
        // replace an existing entry for the same screen
        for (CropInfo cropInfo : mInfoList) {
            ScreenInfo si = cropInfo.screenInfo;
            if ((si == null && info.screenInfo == null) ||
                    (si != null && cropInfo.screenInfo.equals(info.screenInfo))) {
                // Leaving the loop right after removing is required, since continuing a for-each
                // over a modified ArrayList throws ConcurrentModificationException.
                mInfoList.remove(cropInfo);
                break;
            }
        }
        mInfoList.add(info);
    }

    @Override
    public AEVariable createVariable(AETask task) {
        AEVariable res = new AEVariable();
        // Current and default value both start as the adapted crop string; for a local variable
        // with a local store, the value stored under mId is set as current, with that string
        // passed as the fallback.
        res.currentValue = res.defaultValue = getValue();
        if (mIsLocal && task.localStore != null) {
            res.setValue(task, task.localStore.getValueOr(mId, getValue()));
        }
        res.persistent = mIsLocal;
        res.locked = mIsConfig;
        res.key = mId;
        res.label = mName;
        return res;
    }

    // picks the crop whose screen size and density are closest to the given screen
    public CropInfo getAdapterInfo(ScreenInfo info) {
        // Sides are sorted so screens compare as short side and long side, making portrait and
        // landscape captures of one display alike.
        int[] screenSides = {info.width, info.height};
        Arrays.sort(screenSides);
        int screenSw = screenSides[0];
        int screenSh = screenSides[1];
        int screenDensity = info.density;
        // Distance is the sum of absolute differences in short side, long side and density: for a
        // 1080x2340 screen at 440, a 1080x1920 capture at 480 scores 0+420+40=460 and a 720x1280
        // one at 320 scores 360+1060+120=1540, so the first wins. Ties keep the earlier entry
        // because the test is strict.
        int bestDistance = Integer.MAX_VALUE;
        CropInfo adapterCropInfo = null;
        for (CropInfo cropInfo : mInfoList) {
            // The first entry stays the answer when no entry has a ScreenInfo; an empty list gives
            // null.
            if (adapterCropInfo == null) {
                adapterCropInfo = cropInfo;
            }
            ScreenInfo cropScreenInfo = cropInfo.screenInfo;
            if (cropScreenInfo == null) continue;
            int[] cropSides = {cropScreenInfo.width, cropScreenInfo.height};
            Arrays.sort(cropSides);
            int cropSw = cropSides[0];
            int cropSh = cropSides[1];
            int distance = Math.abs(screenSw - cropSw)
                    + Math.abs(screenSh - cropSh)
                    + Math.abs(screenDensity - cropScreenInfo.density);
            if (distance < bestDistance) {
                bestDistance = distance;
                adapterCropInfo = cropInfo;
            }
        }
        return adapterCropInfo;
    }

    /**
     * Scales a capture's rectangles to the current screen the same way getValue does in its
     * fallback; info must have a ScreenInfo.
     */
    public String getAdapterValue(CropInfo info) {
        Rect cropRect = info.cropRect;
        int curSw = mScript.getCurrentInfo().width;
        int curSh = mScript.getCurrentInfo().height;
        ScreenInfo cropScreenInfo = info.screenInfo;
        double scaleW;
        double scaleH;
        // The capture's sides are matched to the current orientation: when the current width
        // exceeds the height, the capture's long side counts as its width. For a current 2340x1080
        // screen and a 1920x1080 capture, scaleW is 2340/1920=1.21875 and scaleH is 1.0; on a
        // square current screen both take the capture's short side.
        int curCropSw = curSw > curSh ? Math.max(cropScreenInfo.width, cropScreenInfo.height) :
                Math.min(cropScreenInfo.width, cropScreenInfo.height);
        int curCropSh = curSh > curSw ? Math.max(cropScreenInfo.width, cropScreenInfo.height) :
                Math.min(cropScreenInfo.width, cropScreenInfo.height);
        scaleW = curSw * 1.0 / curCropSw;
        scaleH = curSh * 1.0 / curCropSh;
        Rect scaledRect = new Rect();
        if (info.orientation == PORTAIT) {
            double tmp = scaleW;
            scaleW = scaleH;
            scaleH = tmp;
        }
        scaledRect.x = (int) (cropRect.x * scaleW);
        scaledRect.y = (int) (cropRect.y * scaleH);
        scaledRect.width = (int) (cropRect.width * scaleW);
        scaledRect.height = (int) (cropRect.height * scaleH);
        if (info.targetRect == null) {
            return ImageUtils.formatRect(scaledRect);
        }
        Rect targetRect = info.targetRect;
        // The target becomes a 1x1 rectangle at the scaled point, and its own width and height are
        // not kept.
        Rect adapterTargetRect = new Rect((int) (targetRect.x * scaleW), (int)
                (targetRect.y * scaleH), 1, 1);
        return ImageUtils.formatCrop(scaledRect,
                adapterTargetRect);
    }

    /**
     * Cuts the stored crop rectangle, unscaled, out of the capture's original image in the
     * script's original-image folder; returns null when there is no capture or the file does not
     * decode. In the nearest-capture fallback the rectangle belongs to that capture's screen.
     */
    public Bitmap getCropBitmap() {
        Bitmap res = null;
        CropInfo currentCropInfo = getCurrentCropInfo();
        if (currentCropInfo == null) {
            currentCropInfo = getAdapterInfo(mScript.getCurrentInfo());
        }
        if (currentCropInfo != null) {
            File oriFile = new File(mScript.getOriImageFolder(),
                    currentCropInfo.fileName);
            Bitmap ori = BitmapFactory.decodeFile(oriFile.getAbsolutePath());
            if (ori != null) {
                res = Bitmap.createBitmap(ori, currentCropInfo.cropRect.x, currentCropInfo.cropRect.y
                        , currentCropInfo.cropRect.width, currentCropInfo.cropRect.height);
            }
        }
        return res;
    }

    public CropInfo getCropInfo(int index) {
        if (mInfoList == null) {
            return null;
        }
        // An index at or past the end gives null instead of throwing.
        if (mInfoList.size() <= index) {
            return null;
        }
        return mInfoList.get(index);
    }

    public CropInfo getCropInfo(ScreenInfo info) {
        for (CropInfo cropInfo : mInfoList) {
            if (cropInfo.screenInfo == null) {
                continue;
            }
            if (cropInfo.screenInfo.equals(info)) {
                return cropInfo;
            }
        }
        return null;
    }

    @Override
    public boolean cvsEquals(EditorItem o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EditorCrop that = (EditorCrop) o;
        // Two crops are equal when both have names and the names are equal, or whenever either
        // lacks a name; the captures themselves are not compared.
        if (that.hasName() && hasName()) {
            return this.mName.equals(that.getName());
        } else {
            return true;
        }
    }

    public void deleteCropInfo(int position) {
        if (mInfoList == null) {
            return;
        }
        if (mInfoList.size() <= position) {
            return;
        }
        mInfoList.remove(position);
    }

    public CropInfo getCurrentCropInfo() {
        return getCropInfo(mScript.getCurrentInfo());
    }

    public List<CropInfo> getInfoList() {
        return mInfoList;
    }

    /**
     * Three paths: an exact screen match is formatted as stored with formatCrop; a nearest capture
     * with a ScreenInfo is scaled as in getAdapterValue; one without a ScreenInfo is formatted
     * unscaled. formatRect is used only in the fallback when there is no target.
     */
    @Override
    public String getValue() {
        CropInfo currentCropInfo = getCurrentCropInfo();
        if (currentCropInfo == null) {
            CropInfo info = getAdapterInfo(mScript.getCurrentInfo());
            if (info == null) {
                return "";
            }
            ScreenInfo cropScreenInfo = info.screenInfo;
            Rect cropRect = info.cropRect;
            Rect targetRect = info.targetRect;
            if (cropScreenInfo != null) {
                int curSw = mScript.getCurrentInfo().width;
                int curSh = mScript.getCurrentInfo().height;
                double scaleW;
                double scaleH;
                int curCropSw = curSw > curSh ? Math.max(cropScreenInfo.width, cropScreenInfo.height)
                        :
                        Math.min(cropScreenInfo.width, cropScreenInfo.height);
                int curCropSh = curSh > curSw ? Math.max(cropScreenInfo.width, cropScreenInfo.height)
                        :
                        Math.min(cropScreenInfo.width, cropScreenInfo.height);
                scaleW = curSw * 1.0 / curCropSw;
                scaleH = curSh * 1.0 / curCropSh;
                Rect scaledRect = new Rect();
                if (info.orientation == PORTAIT) {
                    double tmp = scaleW;
                    scaleW = scaleH;
                    scaleH = tmp;
                }
                scaledRect.x = (int) (cropRect.x * scaleW);
                scaledRect.y = (int) (cropRect.y * scaleH);
                scaledRect.width = (int) (cropRect.width * scaleW);
                scaledRect.height = (int) (cropRect.height * scaleH);
                cropRect = scaledRect;
                if (targetRect != null) {
                    targetRect = new Rect((int) (targetRect.x * scaleW), (int)
                            (targetRect.y * scaleH), 1, 1);
                }
            }
            if (targetRect == null) {
                return ImageUtils.formatRect(cropRect);
            }
            return ImageUtils.formatCrop(cropRect,
                    targetRect);
        }
        return ImageUtils.formatCrop(currentCropInfo.cropRect,
                currentCropInfo.targetRect);
    }

    public String getValue(CropInfo cropInfo) {
        return ImageUtils.formatCrop(cropInfo.cropRect, cropInfo.targetRect);
    }

    /**
     * Returns the position of the entry for the same screen, or -1 when the argument has no
     * ScreenInfo or no entry matches.
     */
    public int index(CropInfo cropInfo) {
        if (cropInfo.screenInfo == null) {
            return -1;
        }
        for (int i = 0; i < mInfoList.size(); i++) {
            CropInfo crop = mInfoList.get(i);

            if (crop.screenInfo == null) continue;
            if (crop.screenInfo.equals(cropInfo.screenInfo)) {
                return i;
            }
        }
        return -1;
    }

    public int infoCount() {
        if (mInfoList == null) {
            return 0;
        }
        return mInfoList.size();
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = super.toJson();
        JSONArray array = new JSONArray();
        try {
            for (CropInfo info : mInfoList) {
                array.put(info.toJson());
            }
            object.put("crops", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * One capture: fileName, cropRect and orientation are fixed when loaded, while screenInfo and
     * targetRect stay assignable. equals compares rectangles, orientation and screen but not
     * fileName.
     */
    public final class CropInfo {

        public final String fileName;
        public final Rect cropRect;
        public final int orientation;
        public ScreenInfo screenInfo;
        public Rect targetRect;

        public CropInfo(JSONObject object) {
            // A missing "orientation" reads as 0, which is neither code and so is scaled like
            // LANDSCAPE; "target" and "screen_info" are read only when present and written back
            // only when non-null.
            fileName = object.optString("ori");
            cropRect = ImageUtils.parseRect(object.optString("rect"));
            orientation = object.optInt("orientation");
            if (object.has("target")) {
                targetRect = ImageUtils.parseRect(object.optString("target"));
            }
            if (object.has("screen_info")) {
                screenInfo = new ScreenInfo();
                screenInfo.readJson(object.optJSONObject("screen_info"));
            }
        }

        public final JSONObject toJson() {
            JSONObject object = new JSONObject();
            try {
                object.put("ori", fileName);
                object.put("rect", ImageUtils.formatRect(cropRect));
                object.put("orientation", orientation);
                if (targetRect != null) {
                    object.put("target", ImageUtils.formatRect(targetRect));
                }
                if (screenInfo != null) {
                    object.put("screen_info", screenInfo.toJson());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || CropInfo.class != obj.getClass()) {
                return false;
            }
            CropInfo that = (CropInfo) obj;
            return Objects.equals(cropRect, that.cropRect) &&
                    Objects.equals(targetRect, that.targetRect) && Objects.equals(orientation, that.orientation) && Objects.equals(screenInfo, that.screenInfo);
        }

    }
}
