/*
 * Runs a user script in a new QuickJS runtime on each execute, with the task's labelled variables
 * set as script globals. A string result of "true" counts as a request to stop. During the run
 * this object is ScriptEnvironment.listener, so log lines from onEvent and rectangles from
 * onNumber collect here. ScriptEnvironment.store is the task. toJson sends what was collected and
 * clears it, ready for the next run.
 */
package task.actions;

import android.text.TextUtils;

import cn.alrolin.framework.AETask;
import cn.alrolin.framework.SceneCondition;
import cn.alrolin.framework.ScriptEnvironment;
import cn.alrolin.framework.base.AEVariable;
import cn.alrolin.ltlibrary.IoUtils;

import com.quickjs.JSValue;
import com.quickjs.QuickJS;
import com.quickjs.JSContext;

import util.ImageUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class QuickJsAction implements ActionResult, ScriptEnvironment.TaskListener {
    /**
     * Holds the SceneCondition.MatchOption entries built by onNumber. It is emptied by toJson.
     */
    public final ArrayList rectInfos = new ArrayList();
    public String exception;
    /**
     * Returned as is by getFailState.
     */
    public int failState = 1;
    public int itemState = 0;
    public String log;
    public String result;
    public String script;

    @Override
    public final boolean execute(AETask task) {
        // state becomes itemState: 1 when the script asks to stop, 2 otherwise.
        int state = 2;
        // An empty script still sets itemState to 2 and returns false without running anything.
        this.itemState = 2;
        // Starting from an empty log lets onEvent add its first line without a leading newline.
        this.log = "";
        boolean taskStop = false;
        if (!TextUtils.isEmpty(this.script)) {
            this.exception = null;
            this.result = null;
            // Set before the script runs so that callbacks made during executeScript reach this
            // instance. The field is static, so it points at whichever action ran last.
            ScriptEnvironment.listener = this;
            QuickJS qjs = QuickJS.createRuntime();
            JSContext context = ScriptEnvironment.createContext(task, task.context, qjs);
            ScriptEnvironment.store = task;

            // expose task variables to the script: numeric values as numbers, the rest as strings
            Collection<AEVariable> variables = task.variablesById.values();
            if (variables != null) {
                for (AEVariable variable : variables) {
                    if (!TextUtils.isEmpty(variable.label)) {
                        // Only labels that IoUtils.isValidName accepts become globals.
                        if (IoUtils.isValidName(variable.label)) {
                            String value = variable.getValue();
                            boolean asNumber = false;
                            if (value != null && IoUtils.isNumber(value)) {
                                // Labels starting with "S" stay strings even when numeric.
                                // Example: label "S1" with value "007" passes "007", while label
                                // "n" with value "007" passes the long 7.
                                if (!variable.label.startsWith("S")) asNumber = true;
                            }
                            if (asNumber) {
                                try {
                                    // A value containing "." becomes a double, such as "1.5".
                                    // Others become a long, and a value too large for a long fails
                                    // the parse and falls back to a string.
                                    if (value.contains(".")) {
                                        context.set(variable.label, Double.parseDouble(value));
                                    } else {
                                        context.set(variable.label, Long.parseLong(value));
                                    }
                                } catch (Exception e) {
                                    asNumber = false;
                                }
                            }
                            // Otherwise the value is passed as a string.
                            if (!asNumber) context.set(variable.label, value);
                        }
                    }
                }
            }

            try {
                // If the value returned is not a String, the ClassCastException is only printed:
                // result stays null and no exception text is kept.
                this.result = (String) context.executeScript(JSValue.TYPE.STRING, this.script);
            } catch (ClassCastException  e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                this.exception = e.getMessage();
            } finally {
                // The context and runtime are closed whether or not the script succeeded.
                context.close();
                qjs.close();
            }

            // Only the exact text "true" stops the task; "TRUE" or "1" do not.
            if (this.result != null && this.result.equals("true")) taskStop = true;
            if (taskStop) state = 1;
            this.itemState = state;
        }
        return taskStop;
    }

    @Override
    public final int getFailState() {
        return this.failState;
    }

    @Override
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", 9);
            json.put("result", this.result);
            json.put("item_state", this.itemState);
            if (!TextUtils.isEmpty(this.log)) json.put("log", this.log);
            // One JSON object is written per MatchOption, with its region, name and ratio as
            // "sim".
            if (this.rectInfos.size() > 0) {
                JSONArray array = new JSONArray();
                Iterator it = this.rectInfos.iterator();
                while (it.hasNext()) {
                    SceneCondition.MatchOption matchOption = (SceneCondition.MatchOption) it.next();
                    JSONObject rectJson = new JSONObject();
                    rectJson.put("x", matchOption.region.left);
                    rectJson.put("y", matchOption.region.top);
                    rectJson.put("w", matchOption.region.width());
                    rectJson.put("h", matchOption.region.height());
                    rectJson.put("name", matchOption.name);
                    rectJson.put("sim", matchOption.threshold);
                    array.put(rectJson);
                }
                json.put("rect_infos", array);
            }
            if (this.exception != null) json.put("exception", this.exception);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The report state is reset so that the next report carries only what later runs add.
        this.itemState = 0;
        this.log = null;
        this.rectInfos.clear();
        return json;
    }

    @Override
    public final void onEvent(int code, String text) {
        // Lines are joined with newlines, and the event code is not used.
        if (!TextUtils.isEmpty(this.log)) {
            this.log = this.log + "\n";
        }
        this.log = this.log + text;
    }

    @Override
    public final void onNumber(final String label, final double ratio, final String faceJson) {
        SceneCondition.MatchOption matchOption = new SceneCondition.MatchOption();
        matchOption.name = label;
        matchOption.threshold = (float) ratio;
        // faceJson is parsed into a rectangle, and the ratio is narrowed to float and reported as
        // "sim".
        matchOption.region = ImageUtils.toAndroidRect(ImageUtils.parseRect(faceJson));
        this.rectInfos.add(matchOption);
    }

    @Override
    public final void reset() {
    }
}
