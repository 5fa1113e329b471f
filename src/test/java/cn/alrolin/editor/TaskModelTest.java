/*
 * Checks the editor model EditorScript against task JSON: reading and writing it back, and
 * building the runtime AETask with its scenes, triggers and variables. load sets the script up for
 * a run. trigger wraps conditions and actions in a script with one scene and one trigger, and
 * createTrigger builds the task and returns that trigger's ActionSequence. diff walks two JSON
 * trees and reports the first differing path, so a round trip can be checked key by key.
 * Robolectric supplies the Context, and every_item.json comes from the /tasks test resources.
 */
package cn.alrolin.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Pair;

import cn.alrolin.editor.action.IEditorAction;
import cn.alrolin.editor.condition.IEditorCondition;
import cn.alrolin.framework.AETask;
import cn.alrolin.framework.ActionSequence;
import cn.alrolin.framework.AccessibilityDevice;
import cn.alrolin.framework.LocalVariableStore;
import cn.alrolin.framework.SceneRunner;
import cn.alrolin.framework.base.AEVariable;
import cn.alrolin.framework.base.TimeVariable;
import cn.alrolin.framework.base.TimedVariable;
import cn.alrolin.ltlibrary.IoUtils;

import action.FindObjectAction;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import task.actions.CountAction;

@RunWith(RobolectricTestRunner.class)
public class TaskModelTest {

    static String resource(String name) throws Exception {
        // The leading slash makes the resource path absolute on the classpath.
        return IoUtils.readString(TaskModelTest.class.getResourceAsStream("/tasks/" + name));
    }

    /** The script as TaskService.startLocalTask loads it. */
    static EditorScript load(String json, String name) throws Exception {
        EditorScript script = new EditorScript();
        // Set before fromJson so it applies while references are read; without it an unknown
        // variable id reads as null, as the variables test shows.
        script.setUseEmptyVariable(true);
        script.setContext(RuntimeEnvironment.getApplication());
        script.fromJson(json);
        script.setName(name);
        return script;
    }

    /** Where two JSON values differ (numbers compare by value), or null. */
    static String diff(String path, Object a, Object b) throws Exception {
        if (a instanceof JSONObject && b instanceof JSONObject) {
            JSONObject x = (JSONObject) a, y = (JSONObject) b;
            // The union of both key sets, sorted, so a key present on one side only still shows
            // up, and the first difference reported is the same on every run.
            TreeSet<String> keys = new TreeSet<>();
            for (Iterator<String> it = x.keys(); it.hasNext(); ) keys.add(it.next());
            for (Iterator<String> it = y.keys(); it.hasNext(); ) keys.add(it.next());
            for (String key : keys) {
                // opt gives null for a missing key, which then fails the final comparison; for
                // example "a.b: 1 != null".
                String d = diff(path + "." + key, x.opt(key), y.opt(key));
                if (d != null) return d;
            }
            return null;
        }
        if (a instanceof JSONArray && b instanceof JSONArray) {
            JSONArray x = (JSONArray) a, y = (JSONArray) b;
            // Lengths are compared first, then items in order, and the first differing index is
            // reported, as in "[2]".
            if (x.length() != y.length()) return path + " length " + x.length() + " != " + y.length();
            for (int i = 0; i < x.length(); i++) {
                String d = diff(path + "[" + i + "]", x.get(i), y.get(i));
                if (d != null) return d;
            }
            return null;
        }
        if (a instanceof Number && b instanceof Number) {
            // Numbers compare as doubles, so 1 read back as 1.0 counts as equal.
            return ((Number) a).doubleValue() == ((Number) b).doubleValue() ? null : path + ": " + a + " != " + b;
        }
        // Everything else compares with equals; a null on the left always counts as a difference.
        return a != null && a.equals(b) ? null : path + ": " + a + " != " + b;
    }

    @Test
    public void aTaskFileWithEveryItemTypeIsReadAndWrittenBackEqualAndBuildsItsTask() throws Exception {
        String text = resource("every_item.json");
        EditorScript script = load(text, "every item");
        // Drops unnamed variables no item uses, as the variables test shows, before the script is
        // written back and compared.
        script.clearEmptyVariable();

        // Every type was read: an item of a type that fails to load would be missing below.
        TreeSet<Integer> actionTypes = new TreeSet<>();
        EditorScript.Scene scene = script.getScenes().get(0);
        for (IEditorAction a : scene.actions) actionTypes.add(a.getType());
        for (IEditorAction a : scene.triggers.get(0).actions) actionTypes.add(a.getType());
        // 27 distinct action type numbers across the scene's own actions and its first trigger's
        // actions.
        assertEquals(27, actionTypes.size());

        // null means no path differs between the file and what the script writes back.
        assertNull(diff("", new JSONObject(text), script.toJson()));

        // The runtime task holds every item, each in the place its kind goes.
        Context context = RuntimeEnvironment.getApplication();
        AETask task = new AETask();
        task.localStore = new LocalVariableStore(context.getCacheDir(), "every");
        // The store is given before createTask because local variables read their start values
        // from it.
        script.createTask(task, new AccessibilityDevice(context), true);
        assertEquals(1, task.scenes.size());
        SceneRunner runner = (SceneRunner) task.scenes.get(0);
        ActionSequence trigger = runner.triggers.get(0);
        assertTrue(trigger.stop);
        // 26 built actions, none of them null, so none failed to build.
        assertEquals(26, trigger.actions.size());
        assertFalse(trigger.actions.contains(null));
        assertEquals(8, trigger.options.items.size());
        assertEquals(4, trigger.options.matchActions.size());
        assertEquals(1, runner.condition.options.matchActions.size());
        // Eight variables, indexed by their ids.
        assertEquals(8, task.variablesById.size());
        assertEquals(1, task.images.size());
        assertEquals(1, task.colors.size());
        assertEquals("m1", task.modelFolder);
    }

    static String variable(String id, int type, String name, String value, String extra) {
        return "{\"type\":" + type + ",\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"value\":\"" + value + "\"" + extra + "}";
    }

    @Test
    public void variablesBecomeRuntimeVariablesByTheirTypeAndFlags() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Two timers, an alarm, two randoms, a local counter, a crop recorded on a 640x940 screen,
        // and an unnamed variable x1 that no item uses. The config page lists t2 and an id that
        // does not exist.
        String json = "{\"id\":\"vars\",\"variables\":["
                + variable("t1", 3, "timer", "", ",\"delay\":1.5,\"period\":3,\"default_close\":false") + ","
                + variable("t2", 3, "closed", "", ",\"delay\":1,\"period\":0,\"default_close\":true,\"is_config\":true") + ","
                + variable("a1", 4, "alarm", "", ",\"time_of_day\":\"08:30:00\",\"timeout\":10,\"repeat\":1") + ","
                + variable("r1", 5, "dice", "", ",\"min\":1,\"max\":6") + ","
                + variable("r2", 5, "price", "", ",\"min\":0,\"max\":1,\"decimals\":1") + ","
                + variable("l1", 1, "runs", "0", ",\"is_local\":true") + ","
                + variable("c1", 2, "crop", "", ",\"crops\":[{\"ori\":\"o.png\",\"rect\":\"100,200,40,20\",\"orientation\":2,"
                    + "\"target\":\"110,210,1,1\",\"screen_info\":{\"width\":640,\"height\":940,\"density\":320}}]") + ","
                + variable("x1", 1, "", "orphan", "") + "],"
                + "\"config_pages\":[{\"title\":\"p1\",\"layouts\":[{\"type\":1,\"variable_list\":[\"t2\",\"missing\"]}]}]}";
        EditorScript script = new EditorScript();
        script.setContext(context);
        script.fromJson(json);
        // Config pages keep their variables in order; an unknown id reads as null without empty variables.
        Pair<String, List<ConfigLayout>> page = script.getConfigLayouts().get(0);
        assertEquals("p1", page.first);
        assertEquals("t2", page.second.get(0).getVariables().get(0).getId());
        // The second id, "missing", has no variable, and this script is not in empty-variable
        // mode, so it reads as null.
        assertNull(page.second.get(0).getVariables().get(1));
        assertNull(script.getVariable("missing"));
        // An unnamed variable no item uses is dropped.
        script.clearEmptyVariable();
        // Eight variables are read, and x1 is the one dropped.
        assertEquals(7, script.getVariables().size());

        LocalVariableStore store = new LocalVariableStore(context.getCacheDir(), "vars");
        // Stored before createTask, so l1 starts from 41 instead of its JSON value "0".
        store.values.put("l1", "41");
        AETask task = new AETask();
        task.localStore = store;
        script.createTask(task, new AccessibilityDevice(context), true);

        TimedVariable timer = (TimedVariable) task.getVariable("t1");
        // A delay of 1.5 s gives startMs 1500 and a period of 3 s gives endMs 3000; default_close
        // false leaves the timer waiting.
        assertEquals(1500, timer.startMs);
        assertEquals(3000, timer.endMs);
        assertTrue(timer.waiting);
        TimedVariable closed = (TimedVariable) task.getVariable("t2");
        // t2 is closed by default and is a config item; it is neither waiting nor unlocked.
        assertFalse(closed.waiting);
        assertTrue(closed.locked);
        // A config value for a timer is "delay:period" in seconds.
        closed.setDefaultValue("2:0.5");
        assertEquals(2000, closed.startMs);
        assertEquals(500, closed.endMs);

        TimeVariable alarm = (TimeVariable) task.getVariable("a1");
        // A timeout of 10 minutes becomes 600000 ms.
        assertEquals(10 * 60 * 1000, alarm.periodMillis);
        assertEquals("08:30:00", alarm.timeText);

        AEVariable dice = task.getVariable("r1");
        // Thirty draws, each redrawn by reset, all within min 1 and max 6.
        for (int i = 0; i < 30; i++) {
            int value = Integer.parseInt(dice.getValue());
            assertTrue(value >= 1 && value <= 6);
            dice.reset(task);
        }
        String price = task.getVariable("r2").getValue();
        // With one decimal between 0 and 1, the value reads "0", "0." plus one digit, or "1".
        assertTrue(price, price.matches("0(\\.\\d)?|1"));

        // A local variable starts from its stored value and writes changes back to the store.
        AEVariable runs = task.getVariable("l1");
        assertEquals("41", runs.getValue());
        runs.setValue(task, "42");
        assertEquals("42", store.values.get("l1"));

        // A crop recorded on a 640x940 screen is scaled to this 320x470 one, its target too.
        assertEquals("50,100,20,10|55,105,1,1", task.getVariable("c1").getValue());
    }

    /** A script whose one scene has one trigger with these conditions and actions, loaded for a run. */
    static EditorScript trigger(String variables, String conditions, String actions) throws Exception {
        // Every id is fixed ("s" for the script and the scene, "t" for the trigger), and the
        // script is named "s".
        return load("{\"id\":\"s\",\"variables\":[" + variables + "],\"scenes\":[{\"id\":\"s\",\"name\":\"s\","
                + "\"triggers\":[{\"id\":\"t\",\"name\":\"t\",\"conditions\":[" + conditions + "],\"actions\":[" + actions + "]}]}]}", "s");
    }

    static ActionSequence createTrigger(EditorScript script, AETask task) {
        // Builds the whole task, then returns the first trigger of the only scene.
        script.createTask(task, new AccessibilityDevice(RuntimeEnvironment.getApplication()), true);
        return ((SceneRunner) task.scenes.get(0)).triggers.get(0);
    }

    @Test
    public void itemsReadWithoutTheirNumbersAreSavedWithAllTheirKeys() throws Exception {
        // The timer gives no delay or period, and the alarm gives no timeout; actions 24 and 14
        // carry only a few keys.
        EditorScript script = trigger(variable("t", 3, "timer", "", ",\"default_close\":true") + ","
                + variable("a", 4, "alarm", "", ",\"time_of_day\":\"08:30:00\",\"repeat\":2"), "",
                "{\"type\":24,\"id\":\"n\",\"postpone\":0,\"click_all\":true,\"node_info\":{\"text\":\"OK\"}},"
                + "{\"type\":14,\"id\":\"d\",\"postpone\":0,\"max\":2}");
        JSONObject saved = script.toJson();
        JSONObject timer = saved.getJSONArray("variables").getJSONObject(0);
        assertTrue(timer.getBoolean("default_close"));
        // The period absent from the input is written out as 0.
        assertEquals(0, timer.getDouble("period"), 0);
        JSONObject alarm = saved.getJSONArray("variables").getJSONObject(1);
        assertEquals("08:30:00", alarm.getString("time_of_day"));
        assertEquals(2, alarm.getInt("repeat"));
        JSONArray actions = saved.getJSONArray("scenes").getJSONObject(0).getJSONArray("triggers").getJSONObject(0)
                .getJSONArray("actions");
        assertTrue(actions.getJSONObject(0).getBoolean("click_all"));
        assertEquals("OK", actions.getJSONObject(0).getJSONObject("node_info").getString("text"));
        assertEquals(2, actions.getJSONObject(1).getDouble("max"), 0);
    }

    @Test
    public void itemsWhoseReferenceIsMissingAreCheckedAndRun() throws Exception {
        // A colour condition (type 7) with no count, and a gesture action (type 22) naming a
        // gesture the script does not have.
        EditorScript script = trigger("", "{\"type\":7,\"id\":\"c\",\"relation\":1,\"state\":4}",
                "{\"type\":22,\"id\":\"g\",\"postpone\":0,\"gesture\":\"gone\"}");
        assertFalse(script.getScenes().get(0).triggers.get(0).actions.get(0).checkGestureUseage("gone"));
        // A colour condition without a count runs with none: it is saved as a count of 0.
        AETask task = new AETask();
        CountAction count = (CountAction) createTrigger(script, task).options.matchActions.get(0);
        // The built condition is a CountAction, and it evaluates to the saved count of 0.
        assertEquals(0, count.evaluate(task));
    }

    @Test
    public void aLabelCoordinateStepFillsAndHoldsItsIndexVariable() throws Exception {
        EditorScript script = trigger(variable("v", 1, "coord", "", "") + "," + variable("i", 1, "index", "0", ""), "",
                "{\"type\":19,\"id\":\"l\",\"postpone\":0,\"var_id\":\"v\",\"label\":\"cat\",\"sim\":\"0.5\","
                + "\"index_id\":\"i\",\"save_all\":false}");
        // The step reports the index variable i as used, so i counts as in use for
        // clearEmptyVariable.
        assertTrue(script.getScenes().get(0).triggers.get(0).actions.get(0).checkVariableUseage("i"));
        AETask task = new AETask();
        FindObjectAction action = (FindObjectAction) createTrigger(script, task).actions.get(0);
        // The built action holds the task's own variable for i, so the step writes its index into
        // the task.
        assertEquals(task.getVariable("i"), action.indexVariable);
    }
}
