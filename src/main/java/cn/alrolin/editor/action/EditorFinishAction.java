/*
 * Represents a finish-task action with no settings of its own. It reads nothing beyond what
 * IEditorAction reads, shows a fixed label and returns a new FinishStep on each createAction call.
 */
package cn.alrolin.editor.action;

import cn.alrolin.editor.EditorItem;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.framework.AETask;

import action.FinishStep;

import org.json.JSONObject;

import www.baidu.com.R;

public class EditorFinishAction extends IEditorAction implements ActionMarker {

	public EditorFinishAction(EditorScript pScript, JSONObject json) {
		super(pScript, json);
	}
	
	public EditorFinishAction(EditorScript pScript) {
		super(pScript);
	}

	@Override
	public String detail() {
		return mScript.getContext().getString(R.string.finish_task);
	}

	@Override
	public int getType() {
		return 10;
	}

	@Override
	public action.Action createAction(AETask pTask) {
		// Builds a new step on every call, so tasks never share an instance.
		return new FinishStep();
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
		// With no fields of its own, any two EditorFinishAction instances compare equal; only null
		// or another class gives false.
		if (pItem == null || pItem.getClass() != getClass()) return false;
		return true;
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
