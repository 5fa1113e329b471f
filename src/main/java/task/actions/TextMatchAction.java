/*
 * Runs OCR over a region and looks for the first text block whose trimmed text satisfies
 * matchConfig. It returns 1 when a block matched, 2 when OCR ran but nothing matched, and 0 when
 * it could not evaluate. toJson then reports the matched block, or else every block, or else the
 * region. Block boxes are shifted from region-relative to frame coordinates, and comparison values
 * are added when condition is 2 or 3.
 */
package task.actions;

import android.text.TextUtils;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.base.VariableCondition;
import cn.alrolin.ltlibrary.IoUtils;

import com.benjaminwan.ocrlibrary.OcrResult;
import com.benjaminwan.ocrlibrary.TextBlock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.core.Rect;

public class TextMatchAction extends MatchActionBase {
    public VariableCondition matchConfig;
    public int errorCode = 0;
    public OcrResult matchResult;
    public TextBlock matchedText;
    public Rect regionRect;

    @Override
    public final int evaluate(final AETask task) {
        // Reset first so that toJson does not show values or a block from an earlier call.
        matchConfig.currentValue = null;
        matchConfig.expectedNumber = null;
        matchedText = null;
        // A missing variable gives error -1 and missing ocrParams give -2. Both return 0,
        // meaning not evaluated.
        if (null == matchConfig.variable) {
            errorCode = -1;
            return 0;
        }
        if (null == matchConfig.ocrParams) {
            errorCode = -2;
            return 0;
        }

        // A null OCR result returns 0 and leaves regionRect as it was.
        matchResult = task.ocrDetector.detectRegion(task, matchConfig.ocrParams);
        if (null != matchResult) {
            regionRect = matchConfig.ocrParams.variable.getFirstRect();
            // OCR ran on the region clipped to the frame, so boxes are relative to its clipped origin.
            regionRect.x = Math.max(regionRect.x, 0);
            regionRect.y = Math.max(regionRect.y, 0);
            for (TextBlock block : matchResult.blocks) {
                String str = block.text;
                // Blank blocks are skipped, and the loop stops at the first match, so later
                // matching blocks are ignored.
                if (TextUtils.isEmpty(str)) continue;

                str = str.trim();
                // Only the comparison uses the trimmed text; toJson reports the block's raw text.
                if (matchConfig.matches(str)) {
                    matchedText = block;
                    break;
                }
            }
        } else return 0;
        return matchedText!=null?1:2;
    }

    @Override
    public final JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("type", 6);
            result.put("item_state", itemState);
            JSONArray rectInfos;
            // A non-zero errorCode replaces all other detail with just "err".
            if (errorCode!=0) {
                result.put("err", errorCode);
            } else {
                if ((resultFlags & condition) !=0 && confirmTime >0) result.put("confirmed_time", IoUtils.formatNumber(confirmedMillis *1d/1000));
                if (null != matchedText) {
                    result.put("text",matchedText.text);
                    Rect rect = matchedText.getRect();
                    JSONObject rectJson = new JSONObject();
                    // Example: a block at x = 15 inside a region at x = 100 is reported at x =
                    // 115.
                    rectJson.put("x", rect.x + regionRect.x);
                    rectJson.put("y", rect.y + regionRect.y);
                    rectJson.put("w", rect.width);
                    rectJson.put("h", rect.height);
                    result.put("rect",rectJson);
                } else if (null != matchResult) {
                    rectInfos = new JSONArray();
                    for (TextBlock block : matchResult.blocks) {
                        String text = block.text;
                        Rect rect = block.getRect();
                        JSONObject infoJson = new JSONObject();
                        infoJson.put("text", text);
                        infoJson.put("x", rect.x + regionRect.x);
                        infoJson.put("y", rect.y + regionRect.y);
                        infoJson.put("w", rect.width);
                        infoJson.put("h", rect.height);
                        rectInfos.put(infoJson);
                    }
                    result.put("text_rects",rectInfos);
                } else if (regionRect!=null) {
                    JSONObject rectJson = new JSONObject();
                    rectJson.put("x", regionRect.x);
                    rectJson.put("y", regionRect.y);
                    rectJson.put("w", regionRect.width);
                    rectJson.put("h", regionRect.height);
                    result.put("rect", rectJson);
                }

                if (null != matchConfig) {
                    result.put("compare_text", matchConfig.variable !=null ? matchConfig.variable.getValue():"");
                }
                // For conditions 2 and 3, a fixed message is written when actualNumber is null.
                // Otherwise the number is written, or a fixed message when expectedNumber is null.
                if (condition == 3 || condition == 2) {
                    if (null== matchConfig.actualNumber) result.put("compare_number", "对比非数字");
                    else result.put("number", matchConfig.expectedNumber ==null?"未识别到数字": IoUtils.formatNumber(matchConfig.expectedNumber));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        itemState = 0;
        return result;
    }

}
