package action;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.base.AEVariable;

import org.json.JSONObject;

/**
 * Types a variable's value into the focused input field, replacing its text when clear is set.
 */
public class InputTextStep extends Action {
    public AEVariable text;
    public boolean clear;
    public double postpone;

    @Override
    public double execute(AETask task) {
        if (text != null && text.getValue() != null) {
            task.screenCapturer.inputText(text.getValue(), clear);
        }
        return postpone;
    }

    @Override
    public JSONObject toJson() {
        return record(6, text != null ? text.getValue() : "");
    }
}
