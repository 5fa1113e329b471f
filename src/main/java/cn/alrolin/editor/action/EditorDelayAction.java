/*
 * Keeps a random-delay action as a minimum and a maximum in seconds. It reads and writes them
 * under min and max in JSON, and createAction turns them into a DelayStep whose bounds are in
 * milliseconds.
 */
package cn.alrolin.editor.action;

import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.framework.AETask;
import cn.alrolin.ltlibrary.IoUtils;

import action.DelayStep;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

public class EditorDelayAction extends IEditorAction implements ActionMarker {

	/**
	 * Lower bound in seconds, as entered; it becomes milliseconds only in createAction.
	 */
	private double min;  // delay

	private double max;  // delay

	public EditorDelayAction(EditorScript pScript, JSONObject json) {
		super(pScript, json);
		// A missing key keeps 0.0.
		min = json.optDouble("min", min);
		max = json.optDouble("max", max);
	}

	public EditorDelayAction(EditorScript pScript) {
		super(pScript);
	}

	@Override
	public String detail() {
		return mScript.getContext().getString(R.string.delay_brief, IoUtils.formatNumber(min), IoUtils.formatNumber(max));
	}

	@Override
	public int getType() {
		return 14;
	}

	@Override
	public action.Action createAction(AETask pTask) {
		DelayStep step = new DelayStep();
		// Seconds become whole milliseconds by truncation: 1.5 gives 1500 and 0.0019 gives 1. A
		// negative minimum such as -0.2 gives -200, which is raised to 0 below.
		step.minDelay = (long) (min * 1000.0);
		if (step.minDelay < 0) {
			step.minDelay = 0;
		}
		step.maxDelay = (long) (max * 1000.0);
		return step;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	public void setMin(double time) {
		min = time;
	}

	public void setMax(double time) {
		max = time;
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
		EditorDelayAction that = (EditorDelayAction) pItem;
		// Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, unlike ==.
		return Double.compare(min, that.min) == 0 &&
				Double.compare(max, that.max) == 0;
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
		// Hashes the same two fields that cvsEquals compares.
		return Objects.hash(min, max);
	}

	@Override
	public JSONObject toJson(boolean pAll) {
		JSONObject json = super.toJson(pAll);
		try {
			json.put("min", min);
			json.put("max", max);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
