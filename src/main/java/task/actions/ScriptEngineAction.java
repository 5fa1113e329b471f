/*
 * Runs a script from the context that the task returns for scriptName, either as bytecode or as
 * source, with actionName set as the global "action". It passes when the string result is exactly
 * "true". ScriptEnvironment.store is this object, so key lookups made by the script go through
 * getValue, which checks stringVariables before variables, and writes through setValue are
 * ignored. As ScriptEnvironment.listener it collects log lines and rectangles until toJson sends
 * and clears them.
 */
package task.actions;

import android.text.TextUtils;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.SceneCondition;
import cn.alrolin.framework.ScriptEnvironment;
import cn.alrolin.framework.base.AEVariable;

import com.quickjs.JSValue;
import com.quickjs.JSContext;

import util.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ScriptEngineAction implements ActionResult, ScriptEnvironment.TaskListener, ScriptEnvironment.KeyValueStore {
    public String scriptName;
    public String actionName;
    public String scriptSource;
    /**
     * Used only when useBytecode is true, in which case it must not be null.
     */
    public byte[] bytecode;
    public boolean useBytecode = false;
    public Map<String, AEVariable> variables;
    /**
     * Plain string values that getValue checks before variables.
     */
    public Map<String, String> stringVariables;

    public final ArrayList rectInfos = new ArrayList();
    public int failState = 1;
    public int itemState = 0;

    public String exception;
    public String log;
    public String result;

    @Override
    public final boolean execute(final AETask task) {
        itemState = 2;
        ScriptEnvironment.listener = this;
        log = "";
        // Each run reports only its own result and exception.
        exception = null;
        result = null;

        Map<String, AEVariable> taskVariables = new HashMap<>();
        if (variables !=null) {
            for (Map.Entry<String, AEVariable> entry : variables.entrySet()) {
                AEVariable variable = new AEVariable();
                variable.label = entry.getKey();
                String value = entry.getValue().getValue();
                variable.setValue(task, value);
                taskVariables.put(entry.getKey(), variable);
            }
        }

        if(stringVariables!=null) {
            for (Map.Entry<String, String> entry : stringVariables.entrySet()) {
                AEVariable variable = new AEVariable();
                variable.label = entry.getKey();
                String value = entry.getValue();
                variable.setValue(task, value);
                taskVariables.put(entry.getKey(), variable);
            }
        }

        // The context comes from the task and is not closed here.
        JSContext jsContext = task.getJsFunction(scriptName);
        // From here on, the script's key-value reads and writes reach this action's maps.
        ScriptEnvironment.store = this;
        // Passes actionName under the name "action".
        jsContext.set("action", actionName);
        try {
            // The bytecode path passes the array length along with the array.
            result = useBytecode ?
                    jsContext.executeBytecode(bytecode.length, bytecode):
                    (String)jsContext.executeScript(JSValue.TYPE.STRING, scriptSource);
        } catch (ClassCastException e) {
            // A non-String result is only printed, leaving result null and exception unset.
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
            exception = e.getMessage();
        }
        // Only the exact text "true" passes. itemState mirrors it as 1 or 2, and the same outcome
        // is returned.
        boolean passed = (result!=null && result.equals("true"));
        itemState = passed ? 1 : 2;
        return passed;
    }

    @Override
    public final int getFailState() {
        return failState;
    }

    @Override
    public final JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("type", 11);
            result.put("result", this.result);
            result.put("item_state", this.itemState);
            // An empty log is left out of the report.
            if (!TextUtils.isEmpty(log)) result.put("log", log);
            if (rectInfos.size() > 0) {
                JSONArray array = new JSONArray();
                Iterator it = rectInfos.iterator();
                while (it.hasNext()) {
                    SceneCondition.MatchOption item = (SceneCondition.MatchOption) it.next();
                    JSONObject itemJson = new JSONObject();
                    itemJson.put("x", item.region.left);
                    itemJson.put("y", item.region.top);
                    itemJson.put("w", item.region.width());
                    itemJson.put("h", item.region.height());
                    itemJson.put("name", item.name);
                    itemJson.put("sim", item.threshold);
                    array.put(itemJson);
                }
                result.put("rect_infos", array);
            }
            if (exception != null) result.put("exception", exception);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Clearing the report state stops the next report from repeating this run's log and
        // rectangles.
        itemState = 0;
        log = null;
        rectInfos.clear();
        return result;
    }

    @Override
    public final String getValue(String key) {
        // stringVariables wins when a key is in both maps. Because containsKey is used, a key
        // mapped to null there returns null without checking variables.
        if (stringVariables!=null && stringVariables.containsKey(key)) {
            return stringVariables.get(key);
        } else if (variables!=null) {
            AEVariable variable = variables.get(key);
            return variable !=null ? variable.getValue():null;
        } else return null;
    }

    @Override
    public final void setValue(String name, String value) {

    }

    @Override
    public final void onNumber(final String label, final double ratio, final String faceJson) {
        SceneCondition.MatchOption matchOption = new SceneCondition.MatchOption();
        matchOption.name = label;
        matchOption.threshold = (float) ratio;
        // faceJson is parsed into a rectangle, and the ratio is narrowed to float and reported as
        // "sim".
        matchOption.region = ImageUtils.toAndroidRect(ImageUtils.parseRect(faceJson));
        rectInfos.add(matchOption);
    }

    @Override
    public final void onEvent(int code, String text) {
        // Lines are joined with newlines, and the event code is not used.
        if (!TextUtils.isEmpty(log)) {
            log = log + "\n";
        }
        log = log + text;
    }

    @Override
    public final void reset() {}

}
