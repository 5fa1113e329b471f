/*
 * Connects the local page ui/index.html to the automation host. The host hands in task lists,
 * remaining days, run state and project info through the setters, then calls show, which stores
 * the listener and loads the page. The page reads and writes that state through JsBridge, exposed
 * to JavaScript as "auto". config_finish saves per-task config into one file per task keyed by
 * variable id, and get_user_config reads it back. Local variable values come from a
 * LocalVariableStore found through the script id that loadTaskVariables records in taskIdMap.
 * onStart, onEnvironmentChanged and onTaskActivated are posted to the main thread.
 */
package cn.alrolin.automationlib;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import cn.alrolin.editor.EditorAlarm;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.editor.EditorTimer;
import cn.alrolin.editor.EditorVariable;
import cn.alrolin.framework.LocalVariableStore;
import cn.alrolin.ltlibrary.IoUtils;

import com.google.gson.Gson;

import androidx.arch.core.executor.ArchTaskExecutor;

import logging.AppLogger;

import util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

public class AutomationHtmlUI {

  private Context mContext;
  private AutomationListener mListener;
  /**
   * While true, every JavaScript console message also pops up in a dialog; close_console_log turns
   * off only the dialog, and logging goes on.
   */
  private boolean mShowJSLog = true;
  private WebView mWebView;

  protected ArrayList<String> mAddedList;
  protected ArrayList<AlarmTaskInfo> mAlarmTaskList;
  protected String mEncryptKey;
  /**
   * 存放所有的自定义变量
   */
  private Map<String, List<EditorVariable>> mTaskVariables;
  /**
   * 各任务的本地变量值
   */
  private Map<String, Map<EditorVariable, String>> mLocalVariableValues;

  protected int mRemainDays;
  protected ArrayList<String> mTaskList;
  /**
   * Returned to the page by get_task_state; the activity sets it to 1 while a task runs and 0
   * otherwise.
   */
  private int mTaskState;
  protected ProjectInfo mUserInfo;
  protected String mUInfoJSON;

  public AutomationHtmlUI(Context context, WebView webView) {
    mContext = context;
    mWebView = webView;
    mTaskVariables = new HashMap<>();
    mLocalVariableValues = new HashMap<>();
    WebSettings setting = webView.getSettings();
    setting.setJavaScriptEnabled(true);
    // Page scripts reach JsBridge as window.auto, and link clicks go through UrlLoadingClient.
    webView.addJavascriptInterface(new JsBridge(), "auto");
    webView.setWebViewClient(new UrlLoadingClient());
    webView.setWebChromeClient(new WebChromeClient(){
      @Override
      public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        AppLogger.log("onConsoleMessage:" + consoleMessage);
        if (mShowJSLog) {
          AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
          builder.setTitle(R.string.js_cosole_message);
          String jsMessage =
              consoleMessage.message() + "," + consoleMessage.sourceId() + "("
                  + consoleMessage.lineNumber() + ")";
          builder.setMessage(jsMessage);
          AlertDialog dialog = builder.create();
          // A dialog from a non-Activity context has no window token, so it gets an overlay window
          // type: TYPE_APPLICATION_OVERLAY from Android O on, TYPE_SYSTEM_ALERT before.
          if (!(mContext instanceof Activity)) {
            if (Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.O) {
              dialog.getWindow()
                  .setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
              dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
          }
          dialog.show();
        }
        return super.onConsoleMessage(consoleMessage);
      }

      @Override
      public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
      }
    });
  }

  public void setAddedList(ArrayList<String> addedList) {
    mAddedList = addedList;
  }

  public void setAlarmTaskList(ArrayList<AlarmTaskInfo> alarmTaskList) {
    mAlarmTaskList = alarmTaskList;
  }

  public void setEncryptKey(String encryptKey) {
    mEncryptKey = encryptKey;
  }

  public void setRemainDays(int remainDays) {
    mRemainDays = remainDays;
  }

  public void setTaskList(ArrayList<String> taskList) {
    mTaskList = taskList;
  }

  public void setTaskState(int taskState) {
    mTaskState = taskState;
  }

  public void setUInfoJSON(String UInfoJSON) {
    mUInfoJSON = UInfoJSON;
    // mUserInfo is parsed here and read by get_task_type, so this must run before the page asks
    // for the type.
    mUserInfo = ProjectInfo.fromJson(UInfoJSON);
  }

  public void show(AutomationListener listener) {
    mListener = listener;
    // The listener has to be set before the page loads, because bridge calls from the page use it.
    mWebView.loadUrl("file:///android_asset/ui/index.html");
  }

  public interface AutomationListener {
    void onEnvironmentChanged(int environment);

    void onStart();

    void onStop();

    void onTaskActivated(String name);
  }

  public final class JsBridge {

    /**
     * Task name to script id, filled by loadTaskVariables and used to open each task's
     * LocalVariableStore.
     */
    public final HashMap taskIdMap = new HashMap();

    // 结束config设置
    @JavascriptInterface
    public void config_finish(String config) {
      // The page's config replaces the old one: both lists are cleared first, so invalid JSON
      // leaves them empty and posts no onStart.
      mAddedList.clear();
      mAlarmTaskList.clear();
      try {
        JSONObject object = new JSONObject(config);

        JSONArray task_config = object.optJSONArray("task_config");
        // loop_mode 1 means loop, and any other or missing value means no loop. It is saved before
        // the task_config check, so it is kept even when no tasks are sent, though a missing
        // task_config returns without posting onStart.
        boolean loop = object.optInt("loop_mode") == 1;
        AppPrefs.prefs.edit().putBoolean("loop", loop).commit();
        if (task_config == null) {
          return;
        }
        int length = task_config.length();
        for (int i = 0; i < length; i++) {
          JSONObject item = task_config.optJSONObject(i);
          String task_name = item.optString("task_name");
          if (TextUtils.isEmpty(task_name)) {
            continue;
          }
          // A named task joins the list even without configs or a loadable script; only its config
          // file is then left as it was.
          mAddedList.add(task_name);
          JSONObject configs = item.optJSONObject("configs");
          if (configs == null) {
            continue;
          }

          List<EditorVariable> variables = loadTaskVariables(task_name);
          if (variables == null) {
            continue;
          }
          // The file is keyed by variable id, not by name. Names the page leaves out are not
          // written, so they keep their defaults. Example: configs {"count":"5"} for variable
          // "count" with id "v1" writes {"v1":"5"}.
          Map<String, String> scriptConfig = new HashMap<>();
          for (EditorVariable variable : variables) {
            if (!variable.isConfig()) {
              continue;
            }
            String key = variable.getName();
            if (!configs.has(key)) {
              continue;
            }
            String value = configs.optString(key);

            scriptConfig.put(variable.getId(), value);
          }
          byte[] data = new Gson().toJson(scriptConfig).getBytes();
          IoUtils.writeFile(AppStorage.configFile(mContext, task_name), data, false);
        }
        // onStart is posted to the main thread only after every config file has been written.
        ArchTaskExecutor.getInstance().postToMainThread(new Runnable() {
          @Override
          public void run() {
            mListener.onStart();
          }
        });
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    // 返回任务的本地变量值
    @JavascriptInterface
    public String get_local_variables(String task_name) {
      Map<EditorVariable, String> values;
      // Values come from mLocalVariableValues when it holds the task. Otherwise each variable's
      // value is read from the task's store under local_data by variable id, falling back to the
      // variable's own value.
      if (mLocalVariableValues.containsKey(task_name)) {
        values = mLocalVariableValues.get(task_name);
      } else {
        List<EditorVariable> variables = loadTaskVariables(task_name);
        if (variables == null) {
          // A script that cannot be loaded yields null, which the page gets instead of an object.
          return null;
        }
        values = new HashMap<>();
        File dataDir = new File(AppStorage.packageExternalDir(mContext), "local_data");
        // loadTaskVariables just above has recorded this id in taskIdMap.
        String id = (String) taskIdMap.get(task_name);
        LocalVariableStore store = new LocalVariableStore(dataDir, id);
        for (EditorVariable variable : variables) {
          String key = variable.getId();
          String value = store.getValueOr(key, variable.getValue());
          values.put(variable, value);
        }
      }
      JSONObject object = new JSONObject();
      // The result is keyed by variable name, so two variables with the same name leave only one
      // entry.
      for (Map.Entry<EditorVariable, String> entry : values.entrySet()) {
        EditorVariable key = entry.getKey();
        try {
          object.put(key.getName(), entry.getValue());
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      return object.toString();
    }

    @JavascriptInterface
    public String get_local_variable(String task_name) {
      // Gives the same result as get_local_variables under a second name for the page.
      return get_local_variables(task_name);
    }

    public final List<EditorVariable> loadTaskVariables(String task_name) {
      // A successful load is memoised per task name together with the script id. A failed load
      // caches nothing and is tried again on the next call. Example: the first call for task A
      // loads its script and stores its id and variables, and later calls return the stored list.
      if (mTaskVariables.containsKey(task_name)) {
        return mTaskVariables.get(task_name);
      }
      EditorScript script = ImageUtils.loadScript(mContext, task_name);
      if (script == null) {
        return null;
      }
      taskIdMap.put(task_name, script.getId());
      mTaskVariables.put(task_name, script.getVariables());
      return script.getVariables();
    }

    public static ArrayList<EditorVariable> filterConfigurable(List<EditorVariable> variables) {
      // Keeps, in order, only variables that have a name and are marked as config; these are the
      // ones the page can edit.
      ArrayList<EditorVariable> configurable = new ArrayList<>();
      for (EditorVariable variable : variables) {
        if (TextUtils.isEmpty(variable.getName())) {
          continue;
        }
        if (!variable.isConfig()) {
          continue;
        }
        configurable.add(variable);
      }
      return configurable;
    }

    @JavascriptInterface
    public String get_user_config() {
      // Builds {"task_config":[{"task_name":..., "configs":{name:value}}], "loop_mode":0 or 1}.
      // The stored file is keyed by variable id, so each id is mapped back to the name of a
      // configurable variable, and ids with no match are dropped. Example: file {"v1":"5"} with
      // variable v1 named count gives configs {"count":"5"}.
      JSONObject uConf = new JSONObject();
      // With no added list, only loop_mode is returned.
      if (mAddedList != null) {
        JSONArray array = new JSONArray();
        try {
          for (String taskName : mAddedList) {
            JSONObject scriptConf = new JSONObject();
            scriptConf.put("task_name", taskName);

            Map<String, String> config = AppStorage.readConfig(mContext, taskName);
            JSONObject configArray = new JSONObject();

            List<EditorVariable> variables = loadTaskVariables(taskName);
            // A task whose script cannot be loaded is left out of the array entirely.
            if (variables == null) {
              continue;
            }
            ArrayList<EditorVariable> configurable = filterConfigurable(variables);

            for (Map.Entry<String, String> entry : config.entrySet()) {
              String key = entry.getKey();
              String name = null;
              for (EditorVariable variable : configurable) {
                if (TextUtils.isEmpty(variable.getName())) {
                  continue;
                }
                if (!variable.getId().equals(key)) {
                  continue;
                }
                name = variable.getName();
                break;
              }
              if (name == null) {
                continue;
              }
              configArray.put(name, entry.getValue());
            }

            scriptConf.put("configs", configArray);
            array.put(scriptConf);
          }
          uConf.put("task_config", array);
        } catch (JSONException e) {
          // A JSONException drops task_config from the result, but loop_mode is still added below.
          e.printStackTrace();
        }
      }
      try {
        boolean loop = AppPrefs.prefs.getBoolean("loop", false);
        uConf.put("loop_mode", loop ? 1 : 0);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      String value = uConf.toString();
      AppLogger.log("get_user_config:" + value);
      return value;
    }

    @JavascriptInterface
    public String get_user_config(String task_name) {
      // Returns a flat name-to-value object for every configurable variable of one task. A value
      // saved in the config file wins; otherwise a default is built from the variable itself. A
      // task whose script cannot be loaded gives {}.
      Map<String, String> config = AppStorage.readConfig(mContext, task_name);
      JSONObject jObj = new JSONObject();

      List<EditorVariable> variables = loadTaskVariables(task_name);
      if (variables == null) {
        return jObj.toString();
      }
      ArrayList<EditorVariable> configurable = filterConfigurable(variables);

      for (EditorVariable variable : configurable) {
        String key = variable.getId();
        String name = variable.getName();
        Object value;
        if (config.containsKey(key)) {
          value = config.get(key);
        } else {
          // Types 1 and 2 use the variable's value, 3 joins timer delay and period with ":", and 4
          // uses the alarm time of day.
          int type = variable.getType();
          switch (type) {
            case 1:
            case 2:
              value = variable.getValue();
              break;
            case 3:
              // Types 3 and 4 are read through casts to EditorTimer and EditorAlarm, so a variable
              // of those types must be of that class.
              EditorTimer timer = (EditorTimer) variable;
              String delay = IoUtils.formatNumber(timer.getDelay());
              String period = IoUtils.formatNumber(timer.getPeriod());
              value = delay + ":" + period;
              break;
            case 4:
              EditorAlarm alarm = (EditorAlarm) variable;
              value = alarm.getTimeOfDay();
              break;
            default:
              value = "";
          }
        }
        try {
          jObj.put(name, value);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      return jObj.toString();
    }

    @JavascriptInterface
    public String get_added_list() {
      JSONArray addedList = new JSONArray();
      // mAddedList must already be set through setAddedList, unlike mTaskList below, which may be
      // null and then gives [].
      for (String addedName : mAddedList) {
        addedList.put(addedName);
      }
      return addedList.toString();
    }

    @JavascriptInterface
    public int get_active_state() {
      return mRemainDays;
    }

    @JavascriptInterface
    public String get_task_list() {
      JSONArray taskList = new JSONArray();
      if (mTaskList != null) {
        for (String addedName : mTaskList) {
          taskList.put(addedName);
        }
      }
      return taskList.toString();
    }

    @JavascriptInterface
    public int get_task_state() {
      return mTaskState;
    }

    @JavascriptInterface
    public int get_task_type() {
      return mUserInfo.type;
    }

    @JavascriptInterface
    public void reset_local_variable(String task_name, String name) {
      EditorVariable to_delete = null;
      // The variable to reset is the first one whose name equals name. It is taken from
      // mLocalVariableValues when that map holds the task, otherwise from the script's variables,
      // skipping unnamed ones. No match or no script ends the call without touching storage.
      if (mLocalVariableValues.containsKey(task_name)) {
        Map<EditorVariable, String> values = mLocalVariableValues.get(task_name);
        for (Map.Entry<EditorVariable, String> entry : values.entrySet()) {
          if (entry.getKey().getName().equals(name)) {
            to_delete = entry.getKey();
            break;
          }
        }
      } else {
        List<EditorVariable> variables = loadTaskVariables(task_name);
        if (variables == null) {
          return;
        }
        for (EditorVariable variable : variables) {
          if (TextUtils.isEmpty(variable.getName())) {
            continue;
          }
          if (variable.getName().equals(name)) {
            to_delete = variable;
            break;
          }
        }
      }
      if (to_delete == null) {
        return;
      }
      File dataDir = new File(AppStorage.packageExternalDir(mContext), "local_data");
      String id = (String) taskIdMap.get(task_name);
      LocalVariableStore store = new LocalVariableStore(dataDir, id);
      // Once the id is removed and the store saved, the next read from the store for this variable
      // falls back to the variable's own value.
      store.values.remove(to_delete.getId());
      store.save();
    }

    @JavascriptInterface
    public void close_console_log() {
      AppLogger.log("close_console_log");
      mShowJSLog = false;
    }

    @JavascriptInterface
    public boolean loop() {
      // Same flag that config_finish writes and get_user_config reports as loop_mode.
      return AppPrefs.prefs.getBoolean("loop", false);
    }

    @JavascriptInterface
    public void set_environment(final int env) {
      // The bridge thread is not the main thread; the listener may show dialogs.
      ArchTaskExecutor.getInstance().postToMainThread(new Runnable() {
        @Override
        public void run() {
          mListener.onEnvironmentChanged(env);
        }
      });
    }

    @JavascriptInterface
    public void active_task(final String task_name) {
      // An empty task name is ignored; otherwise the listener is told on the main thread.
      if (TextUtils.isEmpty(task_name)) {
        return;
      }
      ArchTaskExecutor.getInstance().postToMainThread(new Runnable() {
        @Override
        public void run() {
          mListener.onTaskActivated(task_name);
        }
      });
    }

    @JavascriptInterface
    public void stop() {
      mListener.onStop();
    }
  }
}
