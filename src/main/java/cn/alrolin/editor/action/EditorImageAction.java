/*
 * Models a find-image-and-click action: the image to find, optional search and deviation
 * variables, and click settings for button, press time, click count and interval. The JSON is read
 * key by key, and each click setting keeps its default when its key is absent. toJson writes every
 * click setting back each time. createAction copies the settings into an ImageStep and looks up
 * the image and variables by id in the running task. detail, the use checks and cvsEquals serve
 * the editor list, reference search and change detection.
 */
package cn.alrolin.editor.action;

import logging.AppLogger;

import cn.alrolin.editor.EditorImage;
import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.editor.EditorVariable;
import cn.alrolin.framework.AETask;
import cn.alrolin.ltlibrary.IoUtils;

import action.ClickButton;
import action.ImageStep;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

public class EditorImageAction extends IEditorAction implements ActionMarker {

	private EditorImage mEditorImageInfo;
	
	/**
	 * Optional search variable; null unless search_id was present when the action was loaded.
	 */
	private EditorVariable mSearch = null;
	
	/**
	 * Optional deviation variable; null unless deviation_id was present when the action was
	 * loaded.
	 */
	private EditorVariable mDeviation = null;
	
	/**
	 * These defaults (left click, no press time, one click, no interval) apply whenever the JSON
	 * lacks the matching key.
	 */
	private ClickButton mButton = ClickButton.left_click;
	
	private double mPressTime = 0.0;
	
	private int mTimes = 1;
	
	private double mInterval = 0.0;

	public EditorImageAction(EditorScript pScript, JSONObject json) {
		super(pScript, json);
		mEditorImageInfo = pScript.getImageInfo(json.optString("image_id"));
		if (json.has("deviation_id")) {
			mDeviation = pScript.getVariable(json.optString("deviation_id"));
		}
		if (json.has("search_id")) {
			mSearch = pScript.getVariable(json.optString("search_id"));
		}
		if (json.has("button")) {
			try {
				// The stored code is matched against each ClickButton's code in turn; if none
				// matches, mButton keeps left_click.
				int code = json.optInt("button");
				for (ClickButton button : ClickButton.values()) {
					if (button.code == code) {
						mButton = button;
						break;
					}
				}
			} catch (Exception e) {
			}
		}
		if (json.has("press_time")) {
			mPressTime = json.optDouble("press_time");
		}
		if (json.has("click_times")) {
			mTimes = json.optInt("click_times");
		}
		if (json.has("interval")) {
			mInterval = json.optDouble("interval");
		}
	}
	
	public EditorImageAction(EditorScript pScript) {
		super(pScript);
	}

	@Override
	public String detail() {
		// Without an image, the list shows an error text instead of a name.
		if (mEditorImageInfo == null) {
			return mScript.getContext().getString(R.string.image_action_error);
		}
		String image = IoUtils.colorText(mEditorImageInfo.getName(), "#EFBD34");
		return mScript.getContext().getString(R.string.image_action_brief, image);
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public action.Action createAction(AETask pTask)
	{
		ImageStep step = new ImageStep();
		step.postpone = mPostpone;
		// Press time and interval are copied as stored doubles, with no unit conversion here.
		step.pressTime = mPressTime;
		step.times = mTimes;
		step.interval = mInterval;
		// A missing image is only logged. The step is still returned with image unset.
		if (mEditorImageInfo != null) {
			step.image = pTask.findImageById(mEditorImageInfo.getId());
		} else {
			AppLogger.log("createAction error image is null");
		}
		if (mSearch != null) {
			step.search = pTask.getVariable(mSearch.getId());
		}
		if (mDeviation != null) {
			step.deviation = pTask.getVariable(mDeviation.getId());
		}
		return step;
	}

	public EditorImage getEditorImageInfo()
	{
		return mEditorImageInfo;
	}

	@Override
	public boolean checkImageUseage(String pKey) {
		return mEditorImageInfo != null && mEditorImageInfo.getId().equals(pKey);
	}

	@Override
	public boolean checkColorUseage(String pKey) {
		return false;
	}

	@Override
	public boolean checkVariableUseage(String pKey) {
		// True if either the search or the deviation variable has this id; the image is covered by
		// checkImageUseage.
		if (mSearch != null && mSearch.getId().equals(pKey)) {
			return true;
		} else if (mDeviation != null && mDeviation.getId().equals(pKey)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean cvsEquals(EditorItem pItem) {
		if (this == pItem) return true;
		if (pItem == null || getClass() != pItem.getClass()) return false;
		EditorImageAction that = (EditorImageAction) pItem;
		// Also compares the inherited mPostpone, so changing only that value counts as a
		// difference.
		return Double.compare(that.mPressTime, mPressTime) == 0 &&
						Double.compare(that.mPostpone, mPostpone) == 0 &&
						mButton == that.mButton &&
						mTimes == that.mTimes &&
						Double.compare(that.mInterval, mInterval) == 0 &&
						EditorItem.isSameCVS(mSearch, that.mSearch) &&
						EditorItem.isSameCVS(mDeviation, that.mDeviation) &&
						EditorItem.isSameCVS(mEditorImageInfo, that.mEditorImageInfo);
	}

	@Override
	public boolean checkLabelUseage(String pKey) {
		return false;
	}

	@Override
	public boolean checkGestureUseage(String pKey) {
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(mEditorImageInfo, mSearch, mDeviation, mButton, mPressTime, mTimes, mInterval);
	}

	public void setEditorImageInfo(EditorImage editorImageInfo) {
		mEditorImageInfo = editorImageInfo;
	}

	@Override
	public JSONObject toJson(boolean pAll) {
		JSONObject json = super.toJson(pAll);
		try {
			if (mEditorImageInfo != null) {
				json.put("image_id", mEditorImageInfo.getId());
			}
			if (mSearch != null) {
				mSearch.setUsed();
				json.put("search_id", mSearch.getId());
			}
			if (mDeviation != null) {
				mDeviation.setUsed();
				json.put("deviation_id", mDeviation.getId());
			}
			// Click settings are always written, so a reload restores the same values instead of
			// the defaults. The references are written only when set, and writing a variable marks
			// it used.
			json.put("button", mButton.code);
			json.put("press_time", mPressTime);
			json.put("click_times", mTimes);
			json.put("interval", mInterval);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public EditorVariable getSearch() {
		return mSearch;
	}

	public void setSearch(EditorVariable search) {
		mSearch = search;
	}

	public EditorVariable getDeviation() {
		return mDeviation;
	}

	public void setDeviation(EditorVariable deviation) {
		mDeviation = deviation;
	}

	public double getPressTime() {
		return mPressTime;
	}

	public void setPressTime(double pressTime) {
		mPressTime = pressTime;
	}

	public int getClickTimes() {
		return mTimes;
	}

	public void setClickTimes(int times) {
		this.mTimes = times;
	}

	public double getInterval() {
		return mInterval;
	}

	public void setInterval(double interval) {
		mInterval = interval;
	}
}
