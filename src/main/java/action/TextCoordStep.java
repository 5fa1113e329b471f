package action;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.base.AEVariable;
import cn.alrolin.framework.base.VariableCondition;

import org.json.JSONObject;

/**
 * Saves where OCR reads matching text into a variable: all lines or the one at the index.
 */
public class TextCoordStep extends Action {
    public VariableCondition textInfo;
    public AEVariable variable;
    public AEVariable indexVariable;
    public boolean saveAll;

    @Override
    public double execute(AETask task) {
        saveRects(task, variable, ClickTextStep.findText(task, textInfo), saveAll, indexVariable);
        return 0;
    }

    @Override
    public JSONObject toJson() {
        return record(27, variable != null ? variable.label : "");
    }
}
