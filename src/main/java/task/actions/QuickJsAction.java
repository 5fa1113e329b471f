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

/**
 * Each execute runs the script in a new QuickJS runtime. Log lines and rectangles reported through
 * the listener build up until toJson sends and clears them.
 */
public final class QuickJsAction implements ActionResult, ScriptEnvironment.TaskListener {
    public final ArrayList rectInfos = new ArrayList();
    public String exception;
    public int failState = 1;
    public int itemState = 0;
    public String log;
    public String result;
    public String script;

    @Override
    public final boolean execute(AETask aETask) {
        // i becomes itemState: 1 when the script asks to stop, 2 otherwise.
        int i = 2;
        this.itemState = 2;
        this.log = "";
        boolean taskStop = false;
        // With an empty script, itemState is 2, false is returned, and result and exception keep
        // their earlier values.
        if (!TextUtils.isEmpty(this.script)) {
            this.exception = null;
            this.result = null;
            // listener and store are static, so callbacks reach whichever action set them most
            // recently.
            ScriptEnvironment.listener = this;
            QuickJS qjs = QuickJS.createRuntime();
            JSContext context = ScriptEnvironment.createContext(aETask, aETask.context, qjs);
            ScriptEnvironment.store = aETask;

            // expose task variables to the script: numeric values as numbers, the rest as strings
            Collection<AEVariable> vaList = aETask.variablesById.values();
            if (vaList != null) {
                for (AEVariable variable : vaList) {
                    if (!TextUtils.isEmpty(variable.label)) {
                        if (IoUtils.isValidName(variable.label)) {
                            String value = variable.getValue();
                            boolean flag = false;
                            if (value != null && IoUtils.isNumber(value)) {
                                // Labels starting with "S" are always passed as strings, even when
                                // the value is numeric.
                                if (!variable.label.startsWith("S")) flag = true;
                            }
                            if (flag) {
                                try {
                                    // A "." makes the value a double, otherwise it is a long. A
                                    // value too large for a long throws and falls back to being
                                    // passed as a string.
                                    if (value.contains(".")) {
                                        context.set(variable.label, Double.parseDouble(value));
                                    } else {
                                        context.set(variable.label, Long.parseLong(value));
                                    }
                                } catch (Exception e2) {
                                    flag = false;
                                }
                            }
                            // P takes the value first, then the name.
                            if (!flag) context.set(variable.label, value);
                        }
                    }
                }
            }

            try {
                // If the script returns a non-string, the ClassCastException leaves result null
                // and records no exception. Other failures record their message.
                this.result = (String) context.executeScript(JSValue.TYPE.STRING, this.script);
            } catch (ClassCastException  e3) {
                e3.printStackTrace();
            } catch (Exception e5) {
                e5.printStackTrace();
                this.exception = e5.getMessage();
            } finally {
                // The context is closed before the runtime that created it.
                context.close();
                qjs.close();
            }

            String str2 = this.result;
            // Only the exact string "true" stops the task. "TRUE" or "1" do not.
            if (str2 != null && str2.equals("true")) taskStop = true;
            if (taskStop) i = 1;
            this.itemState = i;
        }
        return taskStop;
    }

    @Override
    public final int getFailState() {
        return this.failState;
    }

    @Override
    public final JSONObject toJson() {
        ArrayList arrayList = this.rectInfos;
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("type", 9);
            jSONObject.put("result", this.result);
            jSONObject.put("item_state", this.itemState);
            if (!TextUtils.isEmpty(this.log)) jSONObject.put("log", this.log);
            if (arrayList.size() > 0) {
                JSONArray jSONArray = new JSONArray();
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    SceneCondition.MatchOption matchOption = (SceneCondition.MatchOption) it.next();
                    JSONObject jSONObject2 = new JSONObject();
                    jSONObject2.put("x", matchOption.region.left);
                    jSONObject2.put("y", matchOption.region.top);
                    jSONObject2.put("w", matchOption.region.width());
                    jSONObject2.put("h", matchOption.region.height());
                    jSONObject2.put("name", matchOption.name);
                    jSONObject2.put("sim", matchOption.threshold);
                    jSONArray.put(jSONObject2);
                }
                jSONObject.put("rect_infos", jSONArray);
            }
            String str = this.exception;
            if (str != null) jSONObject.put("exception", str);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        // log and rectInfos are cleared after serialising, so each report holds only entries since
        // the previous one.
        this.itemState = 0;
        this.log = null;
        arrayList.clear();
        return jSONObject;
    }

    @Override
    public final void onEvent(int i, String str) {
        // Entries are joined with newlines, and the first entry has no leading newline.
        if (!TextUtils.isEmpty(this.log)) {
            this.log = androidx.activity.result.c_2.c(new StringBuilder(), this.log, "\n");
        }
        this.log = androidx.activity.result.c_2.c(new StringBuilder(), this.log, str);
    }

    @Override
    public final void onNumber(final String label, final double ratio, final String faceJson) {
        SceneCondition.MatchOption matchOption = new SceneCondition.MatchOption();
        matchOption.name = label;
        matchOption.threshold = (float) ratio;
        // faceJson is parsed into a rectangle and converted to an Android Rect for toJson.
        matchOption.region = ImageUtils.toAndroidRect(ImageUtils.parseRect(faceJson));
        this.rectInfos.add(matchOption);
    }

    @Override
    public final void reset() {
    }
}
