package cn.alrolin.editor.action;

import cn.alrolin.editor.EditorColorInfo;
import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.framework.AETask;

import org.json.JSONObject;

/**
 * Holds an EditorColorInfo, but every override returns a fixed value: no detail, type 0, no step,
 * and no usage is ever reported.
 */
public class EditorColorCoordAction extends IEditorAction {

	private EditorColorInfo mEditorColorInfo;

	/**
	 * Reads no fields of its own from the JSON, so mEditorColorInfo stays null after loading.
	 */
	public EditorColorCoordAction(EditorScript pScript, JSONObject json) {
		super(pScript, json);
	}

	public EditorColorCoordAction(EditorScript pScript) {
		super(pScript);
	}

	@Override
	public String detail() {
		return null;
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public action.Action createAction(AETask pTask)
	{
		return null;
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
		return false;
	}

	@Override
	public boolean checkVariableUseage(String pKey) {
		return false;
	}

	/**
	 * Always false, even when compared with itself.
	 */
	@Override
	public boolean cvsEquals(EditorItem pItem) {
		return false;
	}

	@Override
	public boolean checkLabelUseage(String pKey) {
		return false;
	}

	@Override
	public boolean checkGestureUseage(String pKey) {
		return false;
	}
}
