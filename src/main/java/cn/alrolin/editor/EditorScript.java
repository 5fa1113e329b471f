/*
 * Reads a task file into editor objects, writes it back as JSON, and builds a runnable AETask from
 * it. fromJson fills the asset lists first and the scenes last, because each condition and action
 * resolves the variables, colours, images and gestures it names through getVariable, getColor and
 * the other lookups while it is constructed. toJson writes the scenes before the variables, since
 * writing an item marks the variables it uses, and clearEmptyVariable depends on that. createTask
 * copies settings and assets into the task before building one SceneRunner per scene, so actions
 * can find those assets on the task by id.
 */
package cn.alrolin.editor;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.WindowManager;

import cn.alrolin.editor.action.EditorInputAction;
import cn.alrolin.editor.action.IEditorAction;
import cn.alrolin.editor.condition.IEditorCondition;
import cn.alrolin.framework.AETask;
import cn.alrolin.framework.ActionSequence;
import cn.alrolin.framework.GestureInfo;
import cn.alrolin.framework.AccessibilityDevice;
import cn.alrolin.framework.SceneRunner;
import cn.alrolin.ltlibrary.IoUtils;

import config.ActionOptions;

import labels.LabelInfo;

import logging.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plugin.ApkPlugin;
import plugin.JsPluginRef;

/**
 * A task file (script.json): its variables, colours, template images, gestures, detection labels,
 * configuration pages, plugins and scenes, or its JavaScript when it is pure code. createTask turns
 * it into a runnable AETask.
 * <p>
 * Keys: id, name, pure_code, code, input_type, model, screen_info, frame_delay, search_margin,
 * refresh_nodes, trigger_mode, variables, colors, images, gestures, labels, plugins, js_plugins,
 * config_pages [{title, layouts}], scripts {name: source}, scenes [{id, name, conditions, actions, triggers [{id, name,
 * stop, conditions, actions}]}].
 */
public class EditorScript {
    /**
     * May stay null: getCurrentInfo then falls back to the stored screen, and createTask can only
     * hand the task null.
     */
    private Context mContext;
    private String mId;
    private String mName;
    private boolean mPureCode;
    private String mCode;
    private int mInputType;
    private String mModel;
    private ScreenInfo mScreenInfo;
    /**
     * These four defaults match the fallbacks fromJson uses for absent keys, so a fresh script and
     * one read from a file without them behave the same.
     */
    private int mFrameDelay = 30;
    private int mSearchMargin = 0;
    private boolean mRefreshNodes = true;
    private int mTriggerMode = 1;
    /**
     * When set, getVariable creates a missing variable instead of returning null; items call
     * getVariable while fromJson builds them, so it must be set before parsing to affect them.
     */
    private boolean mUseEmptyVariable;
    private File mPluginLibsDir;

    /**
     * Each list keeps file order, and the get lookups below return the first entry whose id
     * matches, so with duplicate ids the later entries are never returned by them.
     */
    private final List<EditorVariable> mVariables = new ArrayList<>();
    private final List<EditorColorInfo> mColors = new ArrayList<>();
    private final List<EditorImage> mImages = new ArrayList<>();
    private final List<GestureInfo> mGestures = new ArrayList<>();
    private final List<LabelInfo> mLabels = new ArrayList<>();
    private final List<ApkPlugin> mPlugins = new ArrayList<>();
    private final List<JsPluginRef> mJsPlugins = new ArrayList<>();
    /**
     * Each page is its title paired with its layouts, in file order.
     */
    private final List<Pair<String, List<ConfigLayout>>> mConfigPages = new ArrayList<>();
    private final List<Scene> mScenes = new ArrayList<>();
    /**
     * Further script files of a pure-code task (for Worker and stored-script calls), by name.
     */
    private final Map<String, String> mScripts = new LinkedHashMap<>();

    /**
     * Condition items, then actions, of a scene's own condition or of one trigger.
     */
    public static class Block {
        public String id;
        public String name;
        /**
         * For a trigger: once it has run, no later trigger of the scene is checked in that frame.
         */
        public boolean stop;
        public final List<IEditorCondition> conditions = new ArrayList<>();
        public final List<IEditorAction> actions = new ArrayList<>();

        /**
         * Each condition or action whose parsing throws is logged and left out, so one bad item
         * does not lose the rest of the block; items resolve their references through script,
         * which must already hold its assets.
         */
        Block(EditorScript script, JSONObject json) {
            id = json.optString("id");
            name = json.optString("name");
            stop = json.optBoolean("stop");
            JSONArray array = json.optJSONArray("conditions");
            for (int i = 0; array != null && i < array.length(); i++) {
                try {
                    conditions.add(IEditorCondition.fromJson(script, array.getJSONObject(i)));
                } catch (Exception e) {
                    AppLogger.log("condition skipped: " + e);
                }
            }
            array = json.optJSONArray("actions");
            for (int i = 0; array != null && i < array.length(); i++) {
                try {
                    actions.add(IEditorAction.fromJson(script, array.getJSONObject(i)));
                } catch (Exception e) {
                    AppLogger.log("action skipped: " + e);
                }
            }
        }

        JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("name", name);
            json.put("stop", stop);
            // an item that cannot be written (one whose image is gone...) is left out
            JSONArray array = new JSONArray();
            for (IEditorCondition condition : conditions) {
                try {
                    array.put(condition.toJson(false));
                } catch (RuntimeException e) {
                    AppLogger.log("condition not written: " + e);
                }
            }
            json.put("conditions", array);
            array = new JSONArray();
            for (IEditorAction action : actions) {
                try {
                    array.put(action.toJson(false));
                } catch (RuntimeException e) {
                    AppLogger.log("action not written: " + e);
                }
            }
            json.put("actions", array);
            return json;
        }

        /**
         * Every condition and action is created against task, so the task must already hold the
         * variables, colours and images they look up by id.
         */
        ActionSequence createSequence(AETask task) {
            ActionSequence sequence = new ActionSequence();
            sequence.name = name;
            sequence.stop = stop;
            // options stays unset when there are no conditions; otherwise each condition is added
            // with the relation chosen for it in the editor, in list order.
            if (!conditions.isEmpty()) {
                sequence.options = new ActionOptions();
                for (IEditorCondition condition : conditions) {
                    sequence.options.add(condition.createCondition(task), condition.getEditorRelation());
                }
            }
            // Actions are created in list order, which is the order the sequence holds them.
            sequence.actions = new ArrayList();
            for (IEditorAction action : actions) {
                sequence.actions.add(action.createAction(task));
            }
            return sequence;
        }
    }

    /**
     * A scene: its own condition and entry actions, and its triggers. A scene with neither
     * condition items nor entry actions runs its triggers on every frame.
     */
    public static class Scene extends Block {
        public final List<Block> triggers = new ArrayList<>();

        /**
         * The scene's own conditions and actions are read by the Block constructor; each entry of
         * triggers then becomes a Block of its own.
         */
        Scene(EditorScript script, JSONObject json) {
            super(script, json);
            JSONArray array = json.optJSONArray("triggers");
            for (int i = 0; array != null && i < array.length(); i++) {
                triggers.add(new Block(script, array.optJSONObject(i)));
            }
        }

        @Override
        JSONObject toJson() throws JSONException {
            JSONObject json = super.toJson();
            // stop only has meaning for triggers, so it is removed from the scene's own object
            // while each trigger below keeps it.
            json.remove("stop");
            JSONArray array = new JSONArray();
            for (Block trigger : triggers) array.put(trigger.toJson());
            json.put("triggers", array);
            return json;
        }
    }

    public EditorScript() {
    }

    /**
     * Reads a script file; null when it is missing or not a script.
     */
    public static EditorScript loadScript(Context context, String scriptFile) {
        // A null path gives null at once; a missing or unreadable file and text that is not a task
        // file both end as an IOException (fromJson wraps JSON errors into one), which is logged
        // and gives null.
        if (scriptFile == null) return null;
        try (InputStream in = new FileInputStream(scriptFile)) {
            EditorScript script = new EditorScript();
            script.setContext(context);
            script.fromJson(new String(IoUtils.readBytes(in), StandardCharsets.UTF_8));
            return script;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parts are read in the order they refer to each other: variables, colours, images and
     * gestures before the items that use them. An item of an unknown type is left out.
     */
    public void fromJson(String text) throws IOException {
        try {
            // Lists are appended to and never cleared, so this is meant for a fresh script; a
            // second call would add every item again.
            JSONObject json = new JSONObject(text);
            mId = json.optString("id");
            mName = json.optString("name");
            mPureCode = json.optBoolean("pure_code");
            mCode = json.optString("code");
            mInputType = json.optInt("input_type");
            mModel = json.optString("model");
            // Absent keys fall back to the same values as the field initialisers: 30, true and 1.
            mFrameDelay = json.optInt("frame_delay", 30);
            mSearchMargin = json.optInt("search_margin");
            mRefreshNodes = json.optBoolean("refresh_nodes", true);
            mTriggerMode = json.optInt("trigger_mode", 1);
            // screen_info stays null when the key is absent, which getScreenInfo reports as the
            // script naming no screen.
            if (json.has("screen_info")) {
                mScreenInfo = new ScreenInfo();
                mScreenInfo.readJson(json.getJSONObject("screen_info"));
            }
            // The null check in each loop condition makes an absent array read as empty.
            JSONArray array = json.optJSONArray("variables");
            for (int i = 0; array != null && i < array.length(); i++) {
                EditorVariable variable = EditorVariable.fromJson(this, array.getJSONObject(i));
                // EditorVariable.fromJson returns null for an item it does not handle, and that
                // item is dropped.
                if (variable != null) mVariables.add(variable);
            }
            array = json.optJSONArray("colors");
            for (int i = 0; array != null && i < array.length(); i++) {
                // An element that is not a JSON object throws here and fails the whole read
                // through the IOException below, unlike a bad condition or action, which Block
                // skips.
                mColors.add(new EditorColorInfo(array.getJSONObject(i)));
            }
            array = json.optJSONArray("images");
            for (int i = 0; array != null && i < array.length(); i++) {
                mImages.add(new EditorImage(this, array.getJSONObject(i)));
            }
            array = json.optJSONArray("gestures");
            for (int i = 0; array != null && i < array.length(); i++) {
                mGestures.add(new GestureInfo(array.getJSONObject(i)));
            }
            array = json.optJSONArray("labels");
            for (int i = 0; array != null && i < array.length(); i++) {
                mLabels.add(new LabelInfo(array.getJSONObject(i)));
            }
            array = json.optJSONArray("plugins");
            for (int i = 0; array != null && i < array.length(); i++) {
                mPlugins.add(new ApkPlugin(array.getJSONObject(i)));
            }
            array = json.optJSONArray("js_plugins");
            for (int i = 0; array != null && i < array.length(); i++) {
                mJsPlugins.add(new JsPluginRef(array.getJSONObject(i)));
            }
            array = json.optJSONArray("config_pages");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject page = array.getJSONObject(i);
                List<ConfigLayout> layouts = new ArrayList<>();
                JSONArray items = page.optJSONArray("layouts");
                for (int j = 0; items != null && j < items.length(); j++) {
                    layouts.add(new ConfigLayout(this, items.getJSONObject(j)));
                }
                mConfigPages.add(new Pair<>(page.optString("title"), layouts));
            }
            // Each named script is kept as its source text; createTask later passes them to the
            // task as UTF-8 bytes under the same names.
            JSONObject scripts = json.optJSONObject("scripts");
            if (scripts != null) {
                for (Iterator<String> it = scripts.keys(); it.hasNext(); ) {
                    String key = it.next();
                    mScripts.put(key, scripts.getString(key));
                }
            }
            // Scenes come last because their conditions and actions look up variables, colours,
            // images and gestures by id while being built.
            array = json.optJSONArray("scenes");
            for (int i = 0; array != null && i < array.length(); i++) {
                mScenes.add(new Scene(this, array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // The JSON error is wrapped so callers see one exception type for any unreadable file;
            // loadScript turns it into null.
            throw new IOException("not a task file: " + e.getMessage(), e);
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", mId);
            json.put("name", mName);
            json.put("pure_code", mPureCode);
            json.put("code", mCode);
            json.put("input_type", mInputType);
            json.put("model", mModel);
            json.put("frame_delay", mFrameDelay);
            json.put("search_margin", mSearchMargin);
            json.put("refresh_nodes", mRefreshNodes);
            json.put("trigger_mode", mTriggerMode);
            // screen_info is written only when the script has one, matching fromJson leaving it
            // null when the key is absent.
            if (mScreenInfo != null) json.put("screen_info", mScreenInfo.toJson());
            // items first, so that the variables they use are marked used
            JSONArray scenes = new JSONArray();
            // The scenes array is built here but put into the object last, after every asset
            // array.
            for (Scene scene : mScenes) scenes.put(scene.toJson());
            JSONArray array = new JSONArray();
            for (EditorVariable variable : mVariables) array.put(variable.toJson());
            json.put("variables", array);
            array = new JSONArray();
            for (EditorColorInfo color : mColors) array.put(color.toJson(false));
            json.put("colors", array);
            array = new JSONArray();
            for (EditorImage image : mImages) array.put(image.toJson(false));
            json.put("images", array);
            array = new JSONArray();
            for (GestureInfo gesture : mGestures) array.put(gesture.toJson());
            json.put("gestures", array);
            array = new JSONArray();
            for (LabelInfo label : mLabels) array.put(label.toJson());
            json.put("labels", array);
            array = new JSONArray();
            for (ApkPlugin plugin : mPlugins) array.put(plugin.toJson());
            json.put("plugins", array);
            array = new JSONArray();
            for (JsPluginRef plugin : mJsPlugins) array.put(plugin.toJson());
            json.put("js_plugins", array);
            array = new JSONArray();
            for (Pair<String, List<ConfigLayout>> page : mConfigPages) {
                JSONArray layouts = new JSONArray();
                for (ConfigLayout layout : page.second) layouts.put(layout.toJson());
                array.put(new JSONObject().put("title", page.first).put("layouts", layouts));
            }
            json.put("config_pages", array);
            // scripts is written only when there is at least one, so a file without the key reads
            // back the same.
            if (!mScripts.isEmpty()) json.put("scripts", new JSONObject(mScripts));
            json.put("scenes", scenes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Null for an empty or unknown id. With empty variables allowed, an unknown id instead gets an
     * empty, unnamed variable of that id, so items that refer to a deleted variable still run.
     */
    public EditorVariable getVariable(String id) {
        if (TextUtils.isEmpty(id)) return null;
        for (EditorVariable variable : mVariables) {
            if (id.equals(variable.getId())) return variable;
        }
        if (mUseEmptyVariable) {
            // The new variable is appended to the script, so later calls with the same id find it
            // instead of making another, and toJson and createTask handle it like any other;
            // clearEmptyVariable drops it again if it has no name and no item uses it.
            EditorVariable variable = new EditorVariable(id);
            variable.setValue("");
            mVariables.add(variable);
            return variable;
        }
        return null;
    }

    public EditorVariable getAlarm(String id) {
        for (EditorVariable variable : mVariables) {
            // Only EditorAlarm entries match, so a plain variable with the same id is passed over.
            if (variable instanceof EditorAlarm && variable.getId().equals(id)) return variable;
        }
        return null;
    }

    public EditorImage getImageInfo(String id) {
        for (EditorImage image : mImages) {
            if (image.getId().equals(id)) return image;
        }
        return null;
    }

    public GestureInfo getGesture(String id) {
        for (GestureInfo gesture : mGestures) {
            if (gesture.getId().equals(id)) return gesture;
        }
        return null;
    }

    public EditorColorInfo getColor(String id) {
        for (EditorColorInfo color : mColors) {
            if (color.getId().equals(id)) return color;
        }
        return null;
    }

    public LabelInfo getLabel(String id) {
        for (LabelInfo label : mLabels) {
            if (label.id.equals(id)) return label;
        }
        return null;
    }

    public JsPluginRef getJsPlugin(String uuid, int type) {
        for (JsPluginRef plugin : mJsPlugins) {
            // Both uuid and type must match, so the same uuid can be looked up once per type.
            if (plugin.uuid.equals(uuid) && plugin.type == type) return plugin;
        }
        return null;
    }

    public ApkPlugin getApkPlugin(String packageName) {
        for (ApkPlugin plugin : mPlugins) {
            if (plugin.packageName.equals(packageName)) return plugin;
        }
        return null;
    }

    public void addVariable(EditorVariable variable) {
        mVariables.add(variable);
    }

    public List<EditorVariable> getVariables() {
        // The live list is returned, so changes made through it go straight into what toJson and
        // createTask see; the other list getters below do the same.
        return mVariables;
    }

    public List<Pair<String, List<ConfigLayout>>> getConfigLayouts() {
        return mConfigPages;
    }

    public List<Scene> getScenes() {
        return mScenes;
    }

    public List<ApkPlugin> getPluginList() {
        return mPlugins;
    }

    public List<JsPluginRef> getJSPluginList() {
        return mJsPlugins;
    }

    public void setPluginLibsDir(File dir) {
        mPluginLibsDir = dir;
    }

    public File getPluginLibsDir() {
        return mPluginLibsDir;
    }

    /**
     * The screen the script was made on, or null when it names none.
     */
    public ScreenInfo getScreenInfo() {
        return mScreenInfo;
    }

    /**
     * The screen this device has now; without a context, the screen the script was made on.
     */
    public ScreenInfo getCurrentInfo() {
        // getRealMetrics gives the full display size including system bars; a new object is built
        // on each call.
        if (mContext == null) return mScreenInfo;
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return new ScreenInfo(metrics.widthPixels, metrics.heightPixels, metrics.densityDpi);
    }

    /**
     * Where the original screenshots that crops were cut from are kept.
     */
    public File getOriImageFolder() {
        // The path is external storage, then the package name, then the task's name (its id when
        // the name is null), then ori, so setName changes the folder this returns.
        File task = new File(new File(Environment.getExternalStorageDirectory(),
                mContext != null ? mContext.getPackageName() : ""), mName != null ? mName : mId);
        return new File(task, "ori");
    }

    /**
     * Whether an action types text, which needs the app's own input method.
     */
    public boolean isContainsInput() {
        // Checks each scene's own entry actions as well as each trigger's; conditions are not
        // looked at.
        for (Scene scene : mScenes) {
            if (containsInput(scene)) return true;
            for (Block trigger : scene.triggers) {
                if (containsInput(trigger)) return true;
            }
        }
        return false;
    }

    private static boolean containsInput(Block block) {
        for (IEditorAction action : block.actions) {
            if (action instanceof EditorInputAction) return true;
        }
        return false;
    }

    /**
     * Drops the unnamed variables no item refers to (values written inline that are no longer
     * used): writing the items out marks the variables they use.
     */
    public void clearEmptyVariable() {
        // The JSON is thrown away: the call is made only for the used marks it sets, so it must
        // come before the check below.
        toJson();
        Iterator<EditorVariable> it = mVariables.iterator();
        // Removal goes through the iterator, since removing from the list inside a for-each loop
        // would throw ConcurrentModificationException.
        while (it.hasNext()) {
            EditorVariable variable = it.next();
            // A named variable is always kept, used or not.
            if (!variable.hasName() && !variable.isUsed()) it.remove();
        }
    }

    private boolean useModel() {
        // True as soon as any condition or action in any scene or trigger reports using the model;
        // false for a script with no scenes.
        for (Scene scene : mScenes) {
            for (Block block : allBlocks(scene)) {
                for (IEditorCondition condition : block.conditions) if (condition.useModel()) return true;
                for (IEditorAction action : block.actions) if (action.useModel()) return true;
            }
        }
        return false;
    }

    private static List<Block> allBlocks(Scene scene) {
        // The scene itself comes first, then its triggers, in a new list on each call.
        List<Block> blocks = new ArrayList<>();
        blocks.add(scene);
        blocks.addAll(scene.triggers);
        return blocks;
    }

    /**
     * Fills the task: its device, screen, variables, colours, images, plugins and settings, then
     * one SceneRunner per scene. withContext gives the task this script's context (the in-app
     * runner); without it the task runs without one.
     */
    public void createTask(AETask task, AccessibilityDevice controller, boolean withContext) {
        // Without withContext the task gets null even when the script has a context.
        task.context = withContext ? mContext : null;
        task.screenCapturer = controller;
        // The task gets the screen this device has now, not the one stored in the file, unless the
        // script has no context.
        task.screenInfo = getCurrentInfo();
        task.frameDelay = mFrameDelay;
        task.searchMargin = mSearchMargin;
        task.refreshNodes = mRefreshNodes;
        task.triggerMode = mTriggerMode;
        // Code bytes are set only for a pure-code task whose code is non-null; otherwise
        // scriptBytes is left as the task had it.
        if (mPureCode && mCode != null) {
            task.scriptBytes = mCode.getBytes(StandardCharsets.UTF_8);
        }
        // extras is replaced with a new map on each call, holding each stored script as UTF-8
        // bytes under its name.
        task.extras = new HashMap();
        for (Map.Entry<String, String> entry : mScripts.entrySet()) {
            task.extras.put(entry.getKey(), entry.getValue().getBytes(StandardCharsets.UTF_8));
        }
        // Variables, colours and images go in before any scene is built, because actions resolve
        // them on the task by id in createAction.
        for (EditorVariable variable : mVariables) {
            task.addVariable(variable.createVariable(task));
        }
        for (EditorColorInfo color : mColors) {
            task.colors.add(color.createColor());
        }
        for (EditorImage image : mImages) {
            task.images.add(image.createImage());
        }
        for (JsPluginRef plugin : mJsPlugins) {
            // A plugin reference with no info is left out of the task.
            if (plugin.info != null) task.jsPlugins.put(plugin.key(), plugin.info);
        }
        // The model folder is passed only when one is named and some condition or action uses it.
        if (!TextUtils.isEmpty(mModel) && useModel()) {
            task.modelFolder = mModel;
        }
        for (Scene scene : mScenes) {
            SceneRunner runner = new SceneRunner();
            runner.sceneId = scene.id;
            runner.name = scene.name;
            // runner.condition stays unset for a scene with no condition items and no entry
            // actions.
            if (!scene.conditions.isEmpty() || !scene.actions.isEmpty()) {
                runner.condition = scene.createSequence(task);
            }
            for (Block trigger : scene.triggers) {
                // Triggers keep their file order in the runner.
                runner.triggers.add(trigger.createSequence(task));
            }
            task.scenes.add(runner);
        }
    }

    public boolean isPureCode() {
        return mPureCode;
    }

    public int getInputType() {
        return mInputType;
    }

    public void setUseEmptyVariable(boolean useEmptyVariable) {
        mUseEmptyVariable = useEmptyVariable;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
}
