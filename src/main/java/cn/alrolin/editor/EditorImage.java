package cn.alrolin.editor;

import cn.alrolin.framework.base.ImageMatcher;
import cn.alrolin.ltlibrary.IoUtils;

import util.ImageUtils;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A template image of the script: the PNG file (in the task's folder), the rect it was cut from on
 * the screen it was made on, how it is matched (colour mode, threshold or tint, similarity) and how
 * it is scaled to other screens.
 * Keys: id, name, file, rect, screen_info, orientation, color_mode (1 none, 2 HLS, 3 threshold,
 * 4 tint), kernel, tint_color, tint_alpha, scale_mode (1 by screen size, else by density), sim.
 */
public class EditorImage extends EditorItem {
    private String mFileName;
    private String mRect;
    private ScreenInfo mScreenInfo;
    private int mOrientation;
    private int mColorMode = 1;
    private int mKernel;
    private int mTintColor;
    private double mTintAlpha;
    private int mScaleMode;
    private double mSim;

    public EditorImage(EditorScript script, JSONObject json) {
        super(json);
        mId = json.optString("id");
        mName = json.optString("name");
        mFileName = json.optString("file");
        mRect = json.optString("rect");
        if (json.has("screen_info")) {
            mScreenInfo = new ScreenInfo();
            mScreenInfo.readJson(json.optJSONObject("screen_info"));
        } else {
            // an image without its own screen was made on the script's screen
            mScreenInfo = script.getCurrentInfo();
        }
        mOrientation = json.optInt("orientation");
        mColorMode = json.optInt("color_mode", 1);
        mKernel = json.optInt("kernel");
        mTintColor = json.optInt("tint_color");
        mTintAlpha = json.optDouble("tint_alpha", 1);
        mScaleMode = json.optInt("scale_mode");
        mSim = json.optDouble("sim");
    }

    public ImageMatcher createImage() {
        ImageMatcher image = new ImageMatcher();
        image.id = mId;
        image.name = mName;
        image.fileName = mFileName;
        image.region = ImageUtils.parseRect(mRect);
        image.sourceSize = mScreenInfo;
        image.orientation = mOrientation;
        image.colorMode = mColorMode;
        image.kernel = mKernel;
        image.tintColor = mTintColor;
        image.tintAlpha = (float) mTintAlpha;
        image.scaleMode = mScaleMode;
        image.threshold = (float) mSim;
        return image;
    }

    public String getFileName() {
        return mFileName;
    }

    @Override
    public boolean cvsEquals(EditorItem item) {
        if (this == item) return true;
        if (item == null || getClass() != item.getClass()) return false;
        EditorImage that = (EditorImage) item;
        return Objects.equals(mFileName, that.mFileName) && Objects.equals(mRect, that.mRect)
                && Objects.equals(mScreenInfo, that.mScreenInfo) && mOrientation == that.mOrientation
                && mColorMode == that.mColorMode && mKernel == that.mKernel && mTintColor == that.mTintColor
                && Double.compare(mTintAlpha, that.mTintAlpha) == 0 && mScaleMode == that.mScaleMode
                && Double.compare(mSim, that.mSim) == 0;
    }

    @Override
    public JSONObject toJson(boolean isShare) {
        JSONObject json = super.toJson(isShare);
        try {
            json.put("id", mId);
            json.put("name", mName);
            json.put("file", mFileName);
            json.put("rect", mRect);
            if (mScreenInfo != null) json.put("screen_info", mScreenInfo.toJson());
            json.put("orientation", mOrientation);
            json.put("color_mode", mColorMode);
            json.put("kernel", mKernel);
            json.put("tint_color", mTintColor);
            json.put("tint_alpha", IoUtils.formatNumber(mTintAlpha));
            json.put("scale_mode", mScaleMode);
            json.put("sim", IoUtils.formatNumber(mSim));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
