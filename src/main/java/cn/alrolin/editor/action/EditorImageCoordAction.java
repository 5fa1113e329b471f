/*
 * Models an action that fills an ImageCoordStep from a result variable and an image, with optional
 * search and deviation variables, a save-all flag and an optional index variable. The references
 * are loaded by id from the script, and createAction looks each one up again in the running task.
 * Unlike the other actions in this package, detail, createAction and toJson use the result
 * variable and the image without null checks, so both must be set before any of these runs.
 */
package cn.alrolin.editor.action;

import cn.alrolin.editor.EditorImage;
import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.editor.EditorVariable;
import cn.alrolin.framework.AETask;
import cn.alrolin.ltlibrary.IoUtils;

import action.ImageCoordStep;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

public class EditorImageCoordAction extends IEditorAction {

	private EditorVariable mVariable;

	private EditorImage mEditorImage;

	private EditorVariable mSearch = null;

	private EditorVariable mDeviation = null;

	/**
	 * When true, the step gets no index variable even if one is set.
	 */
	private boolean mSaveAll = false;

	private EditorVariable mIndexVariable = null;// 生成序号的变量

	public EditorImageCoordAction(EditorScript pScript, JSONObject json) {
		super(pScript, json);
		mVariable = pScript.getVariable(json.optString("var_id"));
		mEditorImage = pScript.getImageInfo(json.optString("image_id"));
		if (json.has("search_id")) {
			mSearch = pScript.getVariable(json.optString("search_id"));
		}
		if (json.has("deviation_id")) {
			mDeviation = pScript.getVariable(json.optString("deviation_id"));
		}
		// optBoolean gives false when save_all is absent.
		mSaveAll = json.optBoolean("save_all");
		if (json.has("index_id")) {
			mIndexVariable = pScript.getVariable(json.optString("index_id"));
		}
	}
	
	public EditorImageCoordAction(EditorScript pScript) {
		super(pScript);
	}

	@Override
	public String detail() {
		// There are no null checks here: mEditorImage and mVariable must both be set, or this
		// throws.
		String image = IoUtils.colorText(mEditorImage.getName(), "#EFBD34");
		String variable = IoUtils.colorText(mVariable.getName(), "#349FEF");
		return mScript.getContext().getString(R.string.save_coord_brief, variable, image);
	}

	@Override
	public int getType() {
		return 5;
	}

	@Override
	public action.Action createAction(AETask task) {
		ImageCoordStep step = new ImageCoordStep();
		step.variable = task.getVariable(mVariable.getId());
		step.image = task.findImageById(mEditorImage.getId());
		if (mSearch != null) {
			step.search = task.getVariable(mSearch.getId());
		}
		if (mDeviation != null) {
			step.deviation = task.getVariable(mDeviation.getId());
		}
		step.saveAll = mSaveAll;
		// The index variable reaches the step only when save-all is off. For example, with
		// save_all true and index_id set, toJson still saves the index, but the step's
		// indexVariable stays unset.
		if (!step.saveAll && mIndexVariable != null) {
			step.indexVariable = task.getVariable(mIndexVariable.getId());
		}
		return step;
	}

	public EditorVariable getVariable() {
		return mVariable;
	}

	public EditorImage getEditorImage() {
		return mEditorImage;
	}

	public void setVariable(EditorVariable pVariable) {
		mVariable = pVariable;
	}

	public void setEditorImage(EditorImage pEditorImage) {
		mEditorImage = pEditorImage;
	}

	@Override
	public boolean checkImageUseage(String pKey) {
		return mEditorImage != null && mEditorImage.getId().equals(pKey);
	}

	@Override
	public boolean checkColorUseage(String pKey) {
		return false;
	}

	@Override
	public boolean checkVariableUseage(String pKey) {
		// Any of the four variable references can match; the image is reported by
		// checkImageUseage.
		if (mSearch != null && mSearch.getId().equals(pKey)) {
			return true;
		} else if (mDeviation != null && mDeviation.getId().equals(pKey)) {
			return true;
		} else if (mVariable != null && mVariable.getId().equals(pKey)) {
			return true;
		} else if (mIndexVariable != null && mIndexVariable.getId().equals(pKey)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean cvsEquals(EditorItem pItem) {
		if (this == pItem) return true;
		if (pItem == null || getClass() != pItem.getClass()) return false;
		EditorImageCoordAction that = (EditorImageCoordAction) pItem;
		// The index variable is compared through EditorItem.cvsEquals, and the other references
		// through isSameCVS.
		return mSaveAll == that.mSaveAll &&
					EditorItem.isSameCVS(mVariable, that.mVariable) &&
					EditorItem.isSameCVS(mEditorImage, that.mEditorImage) &&
					EditorItem.isSameCVS(mSearch, that.mSearch) &&
					EditorItem.isSameCVS(mDeviation, that.mDeviation) &&
					EditorItem.cvsEquals(mIndexVariable, that.mIndexVariable);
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
		return Objects.hash(mVariable, mEditorImage, mSearch, mDeviation, mSaveAll, mIndexVariable);
	}

	@Override
	public JSONObject toJson(boolean pAll) {
		JSONObject json = super.toJson(pAll);
		try {
			// image_id and var_id are always written. The optional keys below are left out when
			// null, and writing one marks its variable used.
			json.put("image_id", mEditorImage.getId());
			mVariable.setUsed();
			json.put("var_id", mVariable.getId());
			if (mSearch != null) {
				mSearch.setUsed();
				json.put("search_id", mSearch.getId());
			}
			if (mDeviation != null) {
				mDeviation.setUsed();
				json.put("deviation_id", mDeviation.getId());
			}
			if (mIndexVariable != null) {
				mIndexVariable.setUsed();
				json.put("index_id", mIndexVariable.getId());
			}
			// save_all is always written, so loading gives back the same flag.
			json.put("save_all", mSaveAll);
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

	public boolean isSaveAll() {
		return mSaveAll;
	}

	public void setSaveAll(boolean saveAll) {
		mSaveAll = saveAll;
	}

	public EditorVariable getIndexVariable() {
		return mIndexVariable;
	}

	public void setIndexVariable(EditorVariable indexVariable) {
		mIndexVariable = indexVariable;
	}
}
