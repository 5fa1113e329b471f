/*
 * Stores a colour-coordinate action as three references: a result variable, a script colour and an
 * optional search variable, each looked up in the EditorScript by an id read from JSON. detail
 * shows the variable and colour names in highlight colours. createAction swaps each editor
 * reference for the task object with the same id to build a ColorCoordStep. toJson writes the ids
 * back and marks the variables used, and the use checks report whether this action refers to a
 * given colour or variable id.
 */
package cn.alrolin.editor.action;

import cn.alrolin.editor.EditorColorInfo;
import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.editor.EditorVariable;
import cn.alrolin.framework.AETask;
import cn.alrolin.ltlibrary.IoUtils;

import action.ColorCoordStep;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

/**
 * Saves where a script colour is first found in the search rects into a variable, as
 * EditorImageCoordAction does for an image.
 */
public class EditorColorCoordAction extends IEditorAction {

	/**
	 * May be null; every method here checks for null before using it.
	 */
	private EditorColorInfo mEditorColorInfo;

	private EditorVariable mVariable;

	/**
	 * Optional search variable, set only when the JSON has a search_id key; toJson leaves the key
	 * out again while this is null.
	 */
	private EditorVariable mSearch = null;

	public EditorColorCoordAction(EditorScript pScript, JSONObject json) {
		super(pScript, json);
		mVariable = pScript.getVariable(json.optString("var_id"));
		mEditorColorInfo = pScript.getColor(json.optString("color_id"));
		if (json.has("search_id")) {
			mSearch = pScript.getVariable(json.optString("search_id"));
		}
	}

	public EditorColorCoordAction(EditorScript pScript) {
		super(pScript);
	}

	@Override
	public String detail() {
		// A null reference shows as an empty name instead of failing, so a half-configured action
		// still lists. The format string takes the variable first and the colour second.
		String color = IoUtils.colorText(mEditorColorInfo != null ? mEditorColorInfo.getName() : "", "#EFBD34");
		String variable = IoUtils.colorText(mVariable != null ? mVariable.getName() : "", "#349FEF");
		return mScript.getContext().getString(R.string.save_color_coord_brief, variable, color);
	}

	@Override
	public int getType() {
		return 26;
	}

	@Override
	public action.Action createAction(AETask pTask)
	{
		ColorCoordStep step = new ColorCoordStep();
		// Each reference is looked up again by id in the task, so the step gets the task's own
		// objects; a null reference leaves the matching step field unset.
		if (mVariable != null) {
			step.variable = pTask.getVariable(mVariable.getId());
		}
		if (mEditorColorInfo != null) {
			step.color = pTask.findColorById(mEditorColorInfo.getId());
		}
		if (mSearch != null) {
			step.search = pTask.getVariable(mSearch.getId());
		}
		return step;
	}

	public EditorColorInfo getEditorColorInfo() {
		return mEditorColorInfo;
	}

	public void setEditorColorInfo(EditorColorInfo pEditorColorInfo) {
		mEditorColorInfo = pEditorColorInfo;
	}

	@Override
	public boolean checkImageUseage(String pKey) {
		return false;
	}

	@Override
	public boolean checkColorUseage(String pKey) {
		return mEditorColorInfo != null && mEditorColorInfo.getId().equals(pKey);
	}

	@Override
	public boolean checkVariableUseage(String pKey) {
		// True if either the result variable or the search variable has this id.
		return (mVariable != null && mVariable.getId().equals(pKey)) || (mSearch != null && mSearch.getId().equals(pKey));
	}

	@Override
	public boolean cvsEquals(EditorItem pItem) {
		if (this == pItem) return true;
		if (pItem == null || getClass() != pItem.getClass()) return false;
		EditorColorCoordAction that = (EditorColorCoordAction) pItem;
		// Compares the references by content through isSameCVS, not by identity, so two actions
		// pointing to equal variables and an equal colour match.
		return EditorItem.isSameCVS(mVariable, that.mVariable) &&
				EditorItem.isSameCVS(mEditorColorInfo, that.mEditorColorInfo) &&
				EditorItem.isSameCVS(mSearch, that.mSearch);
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
		return Objects.hash(mVariable, mEditorColorInfo, mSearch);
	}

	@Override
	public JSONObject toJson(boolean pAll) {
		JSONObject json = super.toJson(pAll);
		try {
			if (mVariable != null) {
				// Saving a variable marks it used; the search variable is marked below in the same
				// way, but the colour is not.
				mVariable.setUsed();
				json.put("var_id", mVariable.getId());
			}
			if (mEditorColorInfo != null) {
				json.put("color_id", mEditorColorInfo.getId());
			}
			if (mSearch != null) {
				mSearch.setUsed();
				json.put("search_id", mSearch.getId());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
