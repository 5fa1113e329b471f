/*
 * Wraps one GestureInfo from the script so it can be listed, saved and run. On load the gesture is
 * looked up by the id under the gesture key, and toJson writes it back under the same key.
 * createAction hands the gesture, together with the inherited postpone value, to a GestureStep.
 * checkGestureUseage reports whether this action refers to a given gesture id.
 */
package cn.alrolin.editor.action;

import android.text.TextUtils;

import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.framework.AETask;
import cn.alrolin.framework.GestureInfo;
import cn.alrolin.ltlibrary.IoUtils;

import action.GestureStep;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

public class EditorGestureAction extends IEditorAction implements ActionMarker {

	private GestureInfo mGestureInfo;

	public EditorGestureAction(EditorScript pScript) {
		super(pScript);
	}

	@Override
	public String detail() {
		String text = mScript.getContext().getString(R.string.exec_gesture);
		// The name is added in angle brackets only when a gesture with a non-empty name is set;
		// otherwise the bare label is shown.
		if (mGestureInfo != null && !TextUtils.isEmpty(mGestureInfo.getName())) {
			text += IoUtils.colorText("<" + mGestureInfo.getName() + ">", "#349FEF");
		}
		return text;
	}

	@Override
	public int getType() {
		return 22;
	}

	@Override
	public action.Action createAction(AETask pTask)
	{
		GestureStep step = new GestureStep();
		// The gesture object itself goes to the step; unlike the image and variable references in
		// the other actions, it is not looked up again in the task by id.
		step.gesture = mGestureInfo;
		step.postpone = mPostpone;
		return step;
	}

	public GestureInfo getGestureInfo()
	{
		return mGestureInfo;
	}

	@Override
	public boolean checkImageUseage(String pKey) {
		return false;
	}

	@Override
	public boolean checkColorUseage(String pKey) {
		return false;
	}

	@Override
	public boolean checkVariableUseage(String pKey) {
		return false;
	}

	@Override
	public boolean cvsEquals(EditorItem pItem) {
		if (this == pItem) return true;
		if (pItem == null || getClass() != pItem.getClass()) return false;
		EditorGestureAction that = (EditorGestureAction) pItem;
		// Compares the gesture by content through EditorItem.cvsEquals, not by identity.
		return EditorItem.cvsEquals(mGestureInfo, that.mGestureInfo);
	}

	@Override
	public boolean checkLabelUseage(String pKey) {
		return false;
	}

	@Override
	public boolean checkGestureUseage(String pKey) {
		return mGestureInfo != null && mGestureInfo.getId().equals(pKey);
	}

	public EditorGestureAction(EditorScript pScript, JSONObject json) {
		super(pScript, json);
		mGestureInfo = pScript.getGesture(json.optString("gesture"));
	}

	@Override
	public JSONObject toJson(boolean pAll) {
		JSONObject json = super.toJson(pAll);
		try {
			// With no gesture set, the generic catch below absorbs the resulting exception and the
			// JSON is returned without a gesture key.
			mGestureInfo.setUsed();
			json.put("gesture", mGestureInfo.getId());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return json;
	}

	public void setGesture(GestureInfo gestureInfo) {
		mGestureInfo = gestureInfo;
	}

	@Override
	public int hashCode() {
		return Objects.hash(mGestureInfo);
	}
}
