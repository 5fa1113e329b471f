/*
 * Runs automation tasks, either locally on the device through an AETask with screen capture and
 * accessibility input, or remotely by handing an encrypted script to a shell runner over RPC.
 * onStartCommand reads the start extras, resets both init flags and launches initScriptKey and
 * initPlugins on io threads; when both succeed, tryStartTask or startPendingTasks leads to
 * runNext, which starts the head of pendingList in the chosen mode. handleTaskResult takes each
 * run's result code, charges the elapsed time against runtimeLimit, and then pops the queue and
 * runs the next task, refills it when looping, or goes idle. Pause and stop reach pauseTask and
 * stopTask from the tray, the notification broadcasts and the binder, and runState is mirrored
 * into the tray through floatingWindow.setState.
 */
package cn.alrolin.automationlib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import cn.alrolin.editor.EditorScript;
import cn.alrolin.framework.AETask;
import cn.alrolin.framework.AlroLinAccessibilityService;
import cn.alrolin.framework.AccessibilityDevice;
import cn.alrolin.framework.LocalVariableStore;
import cn.alrolin.framework.ScreenCapture;
import cn.alrolin.framework.ScriptEnvironment;
import cn.alrolin.framework.ShellRunnerRpcService;
import cn.alrolin.framework.SwitchedRunnerCallback;
import cn.alrolin.framework.SwitchedTaskCallback;
import cn.alrolin.framework.ViewChangeTask;
import cn.alrolin.framework.base.JSPluginInfo;
import cn.alrolin.ltlibrary.IoUtils;
import cn.alrolin.ltlibrary.AppUtils;
import cn.alrolin.ltlibrary.WarnDialog;
import cn.alrolin.remoteinput.EditorIME;
import cn.alrolin.remoteinput.IMEChecking;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import logging.AppLogger;
import logging.PauseLogObserver;
import logging.ResumeLogObserver;
import plugin.ApkPlugin;
import plugin.JsPluginRef;
import rpc.RpcException;
import rpc.RpcServer;
import app.shell.StartRequest;
import shellhost.ShellServer;
import util.ImageUtils;

import com.benjaminwan.ocrlibrary.OcrEngine;
import com.cpp.encrypt.Encrypt;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.baidu.com.R;

/**
 * Besides being the tray's controller, the service is the accessibility host, the RPC listener and
 * the shell callback; onStateChanged and onServiceReady are empty here.
 */
public class TaskService extends Service implements FloatingTray.TaskController, AlroLinAccessibilityService.TaskHost, RpcServer.Listener, ShellServer.Callback {
 public static final int FLAG_NONE = 0;
 public final TaskBinder binder = new TaskBinder();
 public FloatingTray floatingWindow;
 /**
  * Milliseconds of run time left for the session: -1 means no limit, 0 means the time is used up.
  * It is passed to the local task as timeoutMs and to the remote runner as runtime, and
  * handleTaskResult lowers it after each run.
  */
 public long runtimeLimit = -1L;
 /**
  * Holds one of the INIT_STATE_* values. Both this field and pluginInitState must be
  * INIT_STATE_SUCCESS before tryStartTask or startPendingTasks will run anything.
  */
 public int initState = INIT_STATE_NONE;
 public int pluginInitState = INIT_STATE_NONE;
 public int remainDays;
 public AETask currentTask;
 /**
  * Queue of task names for this session. Index 0 is the task that is running or about to run,
  * because runNext always takes index 0.
  */
 public ArrayList<String> pendingList;
 public ArrayList<String> taskList;
 /**
  * The user's selection from the start intent. It fills pendingList at start and refills it for a
  * restart or a loop. It may be null, and then startPendingTasks does nothing.
  */
 public ArrayList<String> addedList;
 public ArrayList<AlarmTaskInfo> alarmTasks;
 public AlarmScheduler alarmScheduler;
 public boolean autoStart = false;
 public ProjectInfo userInfo;
 
 /**
  * Maps an APK plugin's package name to the md5 listed in the plugin_list asset. startLocalTask
  * uses it to find the APK file, and runScript sends it to the remote runner as JSON.
  */
 public HashMap pluginMd5s;
 /**
  * Decrypted JS plugins keyed "uuid_type", as built by initPlugins; pluginKeys holds each plugin's
  * key under the same id.
  */
 public Map<String, JSPluginInfo> jsPlugins; 
 public Map<String, String> pluginKeys; 
 
 public boolean switching = false; 
 /**
  * XOR key that script.json bytes are combined with before Encrypt.reversibleEncry3 turns them
  * into the script text. It comes from the KEY_ENCRYPT extra.
  */
 public String encryptKey;
 /**
  * The field starts as local, but onStartCommand overwrites it and falls back to remote when the
  * extra is missing.
  */
 public int runnerEnvironment = RUNNER_ENVIRONMENT_LOCAL;
 public ShellRunnerRpcService rpcServer;
 
 /**
  * Run state shared with the tray: 0 idle, 1 running, 2 paused. pauseTask, resumeTask, stopTask
  * and notifyIdle set it, and StopPauseReceiver ignores broadcasts while it is 0.
  */
 public int runState;
 public boolean loop = false;
 public boolean isTrial = false;
 public String taskName;
 public NotificationManagerCompat notificationManager;
 
 public ProgressDialog progressDialog;
 public StopPauseReceiver stopPauseReceiver;
 public AccessibilityReceiver accessibilityReceiver;
 public ScreenCapture screenSession;
 public String userInfoJson;
 /**
  * Wall-clock millis at which the latest run started. handleTaskResult subtracts it from the
  * current time to charge runtimeLimit.
  */
 public long startTime = 0L;
 /**
  * Set by NetworkErrorHandler after repeated errors; resumeTask returns at once while it is set.
  */
 public boolean networkBlocked = false; 
 /**
  * Component id "package/EditorIME class name", built in onCreate. startPendingTasks compares it
  * with the system default input method, and it is sent to the remote runner.
  */
 public String inputMethodId; 
 /**
  * Becomes true on the first onStartCommand with an intent; handleTaskResult does nothing beyond
  * the time accounting until then.
  */
 public boolean started = false;
 /** Set by the main screen while it hands the run to the tray; the tray's maximise clears it. */
 public boolean miniMode = false;
 /**
  * Its toggle() is called at the start of every local or remote run, and onStartCommand gives it a
  * verify code for activated accounts.
  */
 public LicenseVerifier networkMonitor;
 
 /**
  * Runner modes stored in runnerEnvironment and read from the KEY_RUNNER_ENVIRONMENT extra.
  */
 static final int RUNNER_ENVIRONMENT_LOCAL = 1;
 static final int RUNNER_ENVIRONMENT_REMOTE = 2;
 static final int INIT_STATE_NONE = 0;
 static final int INIT_STATE_SUCCESS = 1;
 static final int INIT_STATE_FAILED = -1;
 /**
  * Intent extra keys read by onStartCommand; KEY_ENCRYPT and KEY_RESULT are public so that callers
  * can fill them.
  */
 static final String KEY_AUTO_START = "auto_start";
 static final String KEY_USER_INFO = "key_user_info";
 public static final String KEY_ENCRYPT = "key_encrypt";
 static final String KEY_RUNTIME = "key_runtime";
 public static final String KEY_RESULT = "key_result";
 static final String KEY_CONTINUE = "key_continue";
 static final String KEY_TASK_LIST = "task_list";
 private static final String KEY_ADDED_LIST = "added_list";
 private static final String KEY_ALARM_TASKS = "alarm_task_list";
 private static final String KEY_IS_TRIAL = "is_trial";
 private static final String KEY_LOOP = "loop";
 private static final String KEY_REMAIN_DAYS = "remain_days";
 private static final String KEY_RUNNER_ENVIRONMENT = "runner_environment";
 
 /**
  * Starts the queue only when nothing blocks it. It returns silently while a local task is
  * running, while either init has not succeeded, or, in remote mode, while the shell server is
  * absent or stopped or no RPC client is connected. The init success handlers call it when
  * autoStart is set, so only the later of the two callbacks gets through.
  */
 public final void tryStartTask() {
  synchronized (this) {
   if (currentTask != null && currentTask.isRunning()) return;
   if (initState != INIT_STATE_SUCCESS) return;
   if (pluginInitState != INIT_STATE_SUCCESS) return;
   if (runnerEnvironment != RUNNER_ENVIRONMENT_LOCAL) {
    
    if (ShellServer.instance == null || !ShellServer.instance.isRunning()) return;
    // In remote mode a connected RPC client is the runner; with none, a start could not reach
    // anything.
    boolean hasRemote = rpcServer.server.clients.size() > 0;
    if (!hasRemote) return;
   }
   
   startPendingTasks();
  }
 }
 
 /**
  * Loads and decrypts the JS plugins off the main thread. An exception from any entry (asset, key
  * request or JSON) ends the whole load in onError with a retry dialog, and success sets
  * pluginInitState.
  */
 public final void initPlugins() {
  Single source = Single.fromCallable(new Callable() {
   @Override
   public Object call() throws Exception {
    String jsPluginInfo = null;
    try {
     jsPluginInfo = IoUtils.readString(getAssets().open("js_plugin_list"));
    } catch (IOException e) {
     // A missing plugin list counts as success with no plugins: the maps are left as they were.
     return Boolean.TRUE; 
    }
    JSONArray array = new JSONArray(jsPluginInfo);
    // Fresh maps on each call, so a retry after an error starts over instead of mixing in a
    // partial load.
    pluginKeys = new HashMap<>();
    jsPlugins = new HashMap<>();
    
    for (int i = 0; i < array.length(); i++) {
     JSONObject jsonObject = array.optJSONObject(i);
     String uuid = jsonObject.optString("uuid");
     String funcID = jsonObject.optString("func_id");
     int type = jsonObject.optInt("type");
     // The key joins uuid and type, e.g. uuid "abc" with type 2 gives "abc_2". startLocalTask
     // builds the same key from each JsPluginRef to find the info.
     String id = uuid + "_" + type;
     
     // A repeated uuid and type pair keeps only its first entry.
     if (pluginKeys.containsKey(id)) continue;
     String filePrefix = null;
     String fileName = null;
     // Type 1 plugins are filed by uuid and type 2 plugins by func_id, each under its own asset
     // folder.
     switch (type) {
      case 1:
       filePrefix = "插件/我的/";
       fileName = uuid;
       break;
      case 2:
       filePrefix = "插件/下载/";
       fileName = funcID;
       break;
     }
     
     InputStream ins = getAssets().open(filePrefix + fileName + ".json");
     JSPluginInfo pluginInfo = new Gson().fromJson(new InputStreamReader(ins), JSPluginInfo.class);
     String purchaseToken = pluginInfo.getPurchaseToken();
     
     // Encrypt answers with JSON: a nonzero code is thrown with its msg, so onError shows that
     // message; on code 0 the key is in data.
     String dechryString = Encrypt.pluginEncryptKey2(getBaseContext(), userInfoJson, purchaseToken, pluginInfo.getEncryptedKeyNew());
     JSONObject retObj = new JSONObject(dechryString);
     int code = retObj.optInt("code");
     if (code != 0) {
      String msg = retObj.optString("msg");
      throw new Exception(msg);
     }
     
     String pluginKey = retObj.optString("data");
     String encryptedData = pluginInfo.getEncryptedData();
     // The stored payload is Base64 text; its decoded bytes are combined with the plugin key's
     // bytes through IoUtils.xor to get the plugin body.
     byte[] encryptedDataBytes = Base64.decode(encryptedData, Base64.NO_WRAP); 
     byte[] decryptYNBytes = IoUtils.xor(encryptedDataBytes, pluginKey.getBytes());
     // Binary plugins keep the raw bytes, while others are turned into source text with the
     // platform default charset.
     if (pluginInfo.isBinary()) pluginInfo.setBinary(decryptYNBytes);
     else pluginInfo.setCode(new String(decryptYNBytes));
     jsPlugins.put(id, pluginInfo);
     pluginKeys.put(id, pluginKey);
    }
    
    // An RPC service that already exists gets the new map at once; onStartCommand creates it
    // before calling this in remote mode.
    ShellRunnerRpcService server = rpcServer;
    if (server != null) server.pluginInfos = jsPlugins;
    return Boolean.TRUE;
    
   }
  }).subscribeOn(Schedulers.io());
  Scheduler ui = AndroidSchedulers.mainThread();
  // Results are observed on the main thread, so the state flags, dialogs and tryStartTask all run
  // there.
  source.observeOn(ui).subscribe(new SingleObserver<Object>() {
   @Override
   public void onError(Throwable e) {
    
    Dialog mDialog = new AlertDialog.Builder(getBaseContext())
     .setTitle("提示")
     .setMessage("插件初始化失败，请重试 " + IoUtils.errorMessage("", e))
     .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
       // Cancelling marks the plugins as failed, and startPendingTasks then shows the failure hint
       // instead of running.
       pluginInitState = INIT_STATE_FAILED;
      }
     })
     .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
       // Confirming repeats the whole load, including reading the list again.
       initPlugins();
      }
     })
     .create();
    
    // A dialog shown from a service needs a system overlay window type: TYPE_APPLICATION_OVERLAY
    // from Android O on, TYPE_SYSTEM_ALERT before. The same pattern repeats for every dialog in
    // this class.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
     mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
    else mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    mDialog.show();
   }
   @Override
   public void onSubscribe(Disposable d) { }
   @Override
   public void onSuccess(Object value) {
    pluginInitState = INIT_STATE_SUCCESS;
    // Without autoStart the service only records success and waits for the user to start the
    // queue.
    if (autoStart) tryStartTask();
   }
  });
 }
 /**
  * Reads the script.key asset on an io thread and passes it with userInfoJson to
  * Encrypt.initScriptKey, which yields a Boolean. An exception or false leads to a retry dialog,
  * and true sets initState to success.
  */
 public final void initScriptKey() {
  Single source = Single.fromCallable(new Callable() {
   @Override
   public Object call() throws IOException {
    InputStream ins = getAssets().open("script.key");
    String scriptKey = IoUtils.readString(ins);
    return Encrypt.initScriptKey(getBaseContext(), userInfoJson, scriptKey);
   }
  }).subscribeOn(Schedulers.io());
  Scheduler ui = AndroidSchedulers.mainThread();
  // TaskConnection gives the listeners used in onSuccess a handle on the service through owner.
  source.observeOn(ui).subscribe(new TaskConnection() {
   @Override
   public void onError(Throwable e) {
    Dialog mDialog = new AlertDialog.Builder(getBaseContext())
     .setTitle("提示")
     .setMessage("任务初始化失败，请重试")
     .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
       initState = INIT_STATE_FAILED;
      }
     })
     .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
       initScriptKey();
      }
     })
     .create();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
     mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
    else mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    mDialog.show();
   }
   @Override
   public void onSubscribe(Disposable d) { }
   @Override
   public void onSuccess(Object o) {
    // false means the init failed without an exception; it gets the same retry choice as an error.
    boolean value = (Boolean) o;
    if (!value) {
     AlertDialog.Builder builder = new AlertDialog.Builder(getBaseContext())
      .setTitle("提示")
      .setMessage("任务初始化失败，请重试")
      .setNegativeButton(R.string.cancel, new CancelListener(this))
      .setPositiveButton(R.string.confirm, new InitRetryListener(this));
     // Unlike the onError dialog, this one cannot be dismissed by back or outside touch, so the
     // user must pick cancel or retry.
     builder.setCancelable(false);
     Dialog mDialog = builder.create();
     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
     else mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
     mDialog.show();
    } else {
     initState = INIT_STATE_SUCCESS;
     if (autoStart) tryStartTask();
    }
   }
  });
 }
 
 /**
  * Local mode pauses the capturer and marks the task paused under its lock; remote mode sends
  * PauseTaskCall on an io thread and only logs the outcome. In both modes runState and the tray
  * show paused at once, without waiting for the runner.
  */
 public final void pauseTask() {
  switch (runnerEnvironment) {
   case RUNNER_ENVIRONMENT_LOCAL: {
    AETask task = currentTask;
    if (task != null) {
     task.screenCapturer.pause();
     // The state is written under task.lock, the monitor that resumeTask notifies, so the worker
     // sees the change consistently.
     synchronized (task.lock) {
      task.state = 2;
      Thread thread = task.workerThread;
      // Interrupting wakes the worker from a sleep or wait, so it notices the paused state without
      // waiting out the delay.
      if (thread != null) thread.interrupt();
     }
    }
    break;
   }
   case RUNNER_ENVIRONMENT_REMOTE: {
    PauseTaskCall pauseCall = new PauseTaskCall(this);
    Single source = Single.fromCallable(pauseCall).subscribeOn(Schedulers.io());
    Scheduler ui = AndroidSchedulers.mainThread();
    source.observeOn(ui).subscribe(new PauseLogObserver());
    break;
   }
  }
  runState = 2;
  floatingWindow.setState(2);
 }
 /**
  * Mirrors pauseTask. It refuses everything while networkBlocked is set, so a network block cannot
  * be lifted from the tray or the notification.
  */
 public final void resumeTask() {
  if (networkBlocked) return;
  switch (runnerEnvironment) {
   case RUNNER_ENVIRONMENT_LOCAL: {
    AETask task = currentTask;
    if (task != null) {
     task.screenCapturer.resume();
     synchronized (task.lock) {
      task.state = 1;
      // notify() wakes one thread waiting on task.lock, which is the worker paused by pauseTask.
      task.lock.notify();
     }
    }
    break;
   }
   case RUNNER_ENVIRONMENT_REMOTE: {
    ResumeTaskCall resumeCall = new ResumeTaskCall(this);
    Single source = Single.fromCallable(resumeCall).subscribeOn(Schedulers.io());
    Scheduler ui = AndroidSchedulers.mainThread();
    source.observeOn(ui).subscribe(new ResumeLogObserver());
    break;
   }
  }
  runState = 1;
  floatingWindow.setState(1);
 }
 @Override
 public final boolean isTaskStarted() {
  return started;
 }
 /**
  * Reports runState (0 idle, 1 running, 2 paused) to the tray.
  */
 @Override
 public final int getTaskState() {
  return runState;
 }
 /**
  * Checks are made in order: script init, then plugin init, each giving a toast when failed or
  * still pending. Then an empty queue is either refilled from addedList or reported as empty, and
  * for local typing tasks the input method must be this app's. A null addedList returns without
  * any message.
  */
 public final void startPendingTasks() {
  if (addedList == null) return;
  String hint = null;
  switch (initState) {
   case INIT_STATE_FAILED:
    hint = "任务初始化失败，请重启软件";
    break;
   case INIT_STATE_NONE:
    hint = "任务初始化中，请稍后";
    break;
   // The default branch is reached only when initState is success, since the failed and pending
   // cases are handled above.
   default:
    switch (pluginInitState) {
     case INIT_STATE_FAILED:
      hint = "插件初始化失败，请重启软件";
      break;
     case INIT_STATE_NONE:
      hint = "插件初始化中，请稍后";
      break;
     default:
      // An empty queue means the last round ended or was cleared, so the user's full selection is
      // offered again instead of being run.
      if (pendingList.size() == 0) {
       if (addedList.size() != 0) {
        // The preference defaults to true, so the restart warning is shown unless it was turned
        // off; RestartDialogListener handles the answer.
        boolean showDialog = AppPrefs.prefs.getBoolean("donot_prompt_restart_dialog", true);
        if (showDialog) {
         RestartDialogListener listener = new RestartDialogListener(this);
         WarnDialog promptDialog = new WarnDialog(this);
         promptDialog.title = getString(R.string.finish_warn);
         promptDialog.message = getString(R.string.restart_hint);
         promptDialog.callback = listener;
         promptDialog.show();
        } else {
         // With the prompt turned off, the whole selection is queued again and started at once.
         pendingList.addAll(addedList);
         runNext();
        }
       } else {
        Dialog mDialog = new AlertDialog.Builder(this)
         .setTitle("提示")
         .setMessage("你未添加任何任务。。。。")
         .setPositiveButton(R.string.confirm, null)
         .create();
        
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
         mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        else mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        mDialog.show();
       }
       return;
      }
      boolean runPermitted = true; 
      // The check applies only to local runs of a project whose inputType is 2; remote runs go
      // straight to runNext.
      if (runnerEnvironment == RUNNER_ENVIRONMENT_LOCAL
       && userInfo.inputType == 2) {
       // Tasks that type text need the app's own input method to be active
       boolean containsInput = false;
       // ConfigView.cache maps task names to parsed scripts. A task that is not cached counts as
       // not typing, and a null cache skips the check.
       if (addedList != null && ConfigView.cache != null) {
        for (String task : addedList) {
         EditorScript script = ConfigView.cache.get(task);
         if (script != null && script.isContainsInput()) {
          containsInput = true;
          break;
         }
        }
       }
       // Alarm tasks are checked too, because they may run during the session under the same input
       // method.
       if (!containsInput && alarmTasks != null && ConfigView.cache != null) {
        for (AlarmTaskInfo task : alarmTasks) {
         EditorScript script = ConfigView.cache.get(task.taskName);
         if (script != null && script.isContainsInput()) {
          containsInput = true;
          break;
         }
        }
       }
       if (containsInput) {
        String imeID = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        // Runs are blocked when the default input method differs from this app's IME component id.
        if (!inputMethodId.equals(imeID)) {
         runPermitted = false;
         // With the preference at its default of true, a warning with ImeCheckListener is shown;
         // otherwise IMEChecking opens directly. Either way this call starts nothing.
         boolean showDialog = AppPrefs.prefs.getBoolean("donot_prompt_manual_switch_inputmethod", true);
         if (showDialog) {
          CharSequence appName = getApplicationInfo().loadLabel(getPackageManager());
          String message = getString(R.string.input_method_manual_switch_alert, appName);
          ImeCheckListener imeChecking = new ImeCheckListener(this);
          WarnDialog promptDialog = new WarnDialog(this);
          promptDialog.title = getString(R.string.input_method_switch_alert_title);
          promptDialog.message = message;
          promptDialog.callback = imeChecking;
          promptDialog.show();
         } else {
          Intent i = new Intent(this, IMEChecking.class);
          // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK.
          i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(i);
         }
        }
       }
      }
      if (!runPermitted) return;
      runNext();
      return;
    }
    break;
  }
  // Only the branches that set a hint fall through to this toast.
  Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
 }
 /**
  * Local mode stops the current task with code 1; remote mode sends StopTaskCall on an io thread
  * and logs it. runState drops to 0 here, but the tray and the notification are reset by
  * notifyIdle, which handleTaskResult calls for code 1.
  */
 public final void stopTask() {
  switch (runnerEnvironment) {
   case RUNNER_ENVIRONMENT_LOCAL: {
    if (currentTask != null) {
     currentTask.stop(1);
    }
    break;
   }
   case RUNNER_ENVIRONMENT_REMOTE: {
    StopTaskCall stopTaskCall = new StopTaskCall(this);
    Single source = Single.fromCallable(stopTaskCall).subscribeOn(Schedulers.io());
    Scheduler ui = AndroidSchedulers.mainThread();
    source.observeOn(ui).subscribe(new AppLogger());
    break;
   }
  }
  runState = 0;
 }
 /**
  * Second half of a remote start, entered with the session key that arrives after
  * startRemoteTask's requestKey call. It decrypts the task script, combines it with the session
  * key, fills a StartRequest and invokes "start" on the runner, then closes the progress dialog
  * whatever the result.
  */
 @Override
 public final void runScript(String scriptKey) {
  TaskService outer = this;
  // Toggled at every run start, as in startLocalTask.
  networkMonitor.toggle();
  final String localDataDir = new File(AppStorage.packageExternalDir(outer), "local_data").getAbsolutePath();
  final String yoloPath = new File(getFilesDir(), "yolo").getAbsolutePath();
  // Each task has its own playback folder. A random 64-character key is wrapped with the user's
  // uid by Encrypt and written to key_info beside the recordings, while the raw key goes to the
  // runner as playbackKey.
  File webpDir = AppStorage.playbackFile(outer, taskName);
  if (!webpDir.exists()) webpDir.mkdirs();
  String playbackKey = IoUtils.randomString(64);
  String webpDescKey = Encrypt.createPlaybackEncryptKey(userInfo.uid, playbackKey);
  File webpDescFile = new File(webpDir, "key_info");
  IoUtils.writeFile(webpDescFile, webpDescKey.getBytes(), false);
  String workDir = new File(AppStorage.packageExternalDir(outer), taskName).getAbsolutePath();
  Context c = getBaseContext();
  String jsonContent = null;
  try {
   // Same decoding as startLocalTask: the script.json bytes are combined with encryptKey, then
   // Encrypt.reversibleEncry3 writes a buffer of the original length. An IOException leaves
   // jsonContent null.
   InputStream ins = c.getAssets().open(taskName + "/" + "script.json");
   byte[] bytes = IoUtils.readBytes(ins);
   byte[] menc = IoUtils.xor(bytes, encryptKey.getBytes());
   byte[] outBuf = new byte[bytes.length];
   com.cpp.encrypt.Encrypt.reversibleEncry3(c, userInfoJson, menc, menc.length, outBuf);
   jsonContent = new String(outBuf);
  } catch (IOException e) { }
  startTime = System.currentTimeMillis();
  showNotification(getString(R.string.running_task, taskName));
  String ocrAddress = AppPrefs.prefs.getString("ocr_address", "");
  String config = new Gson().toJson(AppStorage.readConfig(outer, taskName));
  StartRequest param = new StartRequest();
  String randomKey = scriptKey; 
  // The runner's key comes as Base64. Its bytes are kept in rpcServer.cryptKey and used to
  // scramble the script before sending, so the plain script is never put in the request.
  byte[] randomKeyBytes = Base64.decode(randomKey, Base64.DEFAULT);
  int randomKeyBytesLength = randomKeyBytes.length;
  rpcServer.cryptKey = randomKeyBytes;
  byte[] jsonBytes = jsonContent.getBytes();
  byte[] encryptedJsonBytes = IoUtils.xor(jsonBytes, randomKeyBytes);
  param.script = encryptedJsonBytes; 
  // vData is derived from the task name and the session key bytes; the following getScriptCode
  // call's result is not used.
  param.vData = Encrypt.getVData(getBaseContext(), taskName, randomKeyBytes, randomKeyBytesLength);
  Encrypt.getScriptCode(getBaseContext(), taskName, randomKeyBytes, randomKeyBytesLength);
  param.workDir = workDir; 
  param.config = config; 
  param.playbackKey = playbackKey; 
  param.clientVersion = userInfo.clientVersion; 
  param.localDataDir = localDataDir; 
  param.yoloDir = yoloPath; 
  param.pluginLibsDir = new File(getFilesDir(), "plugin_libs").getAbsolutePath(); 
  param.filesDir = getFilesDir().getAbsolutePath(); 
  param.pluginMd5s = new Gson().toJson(pluginMd5s); 
  param.playbackDir = webpDir.getAbsolutePath(); 
  param.ocrAddress = ocrAddress; 
  param.imeId = inputMethodId; 
  param.encrypted = true; 
  param.runtime = runtimeLimit; 
  // Recording is off unless the "record" preference is set.
  param.record = AppPrefs.prefs.getBoolean("record", false); 
  // The current system default input method goes along with this app's IME id, so the runner knows
  // both.
  String defaultInputMethod = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
  param.defaultInputMethod = defaultInputMethod; 
  String message = null;
  boolean startOk = false;
  try {
   // A blocking RPC call. The reply is JSON whose code is 0 on success and whose msg holds text
   // for either outcome.
   String returnValue = (String) rpcServer.server.invoke("start", new Object[]{param});
   AppLogger.log("start shellTask result:" + returnValue);
   JSONObject ret = new JSONObject(returnValue);
   // Only code 0 moves the service and the tray to running; anything else leaves them as they
   // were.
   if (ret.optInt("code") == 0) {
    startOk = true;
    
    runState = 1;
    floatingWindow.setState(1);
   }
   ret = new JSONObject(returnValue);
   message = ret.optString("msg");
  } catch (JSONException e) {
   e.printStackTrace();
   message = IoUtils.errorMessage("启动失败", e);
  } catch (RpcException e) {
   e.printStackTrace();
   message = IoUtils.errorMessage("启动失败", e);
  }
  
  progressDialog.dismiss();
  // On failure the message is given to ViewChangeTask of kind 1 on the main thread.
  if (!startOk) {
   AppUtils.runOnMain(new ViewChangeTask(1, outer, message), true);
  }
 }
 
 /**
  * Posts AutoStartTask with argument 3 to the main thread, and only when the start intent asked
  * for autoStart.
  */
 @Override
 public final void onAutoStart() {
  if (autoStart) AppUtils.runOnMain(new AutoStartTask(this, 3), true);
 }
 
 @Override
 public final void showHint(String msg) {
  AlertDialog.Builder builder = new AlertDialog.Builder(this);
  builder.setTitle(R.string.hint)
   .setMessage(msg)
   .setPositiveButton(R.string.confirm, null);
  Dialog mDialog = builder.create();
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
   mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
  else mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
  mDialog.show();
 }
 
 @Override
 public final void onStateChanged(int state) { }
 
 @Override
 public final void onServiceReady() { }
 
 /**
  * The trial flag picks the trial text or the activation text.
  */
 public final void showTimeUpDialog() {
  int text = isTrial ? R.string.trail_time_up : R.string.activate_time_up;
  Dialog mDialog = new AlertDialog.Builder(this)
   .setTitle(R.string.hint)
   .setMessage(text)
   .setPositiveButton(R.string.confirm, null)
   .create();
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
   mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
  else mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
  mDialog.show();
 }
 
 @Override
 @Nullable
 public final IBinder onBind(Intent intent) { return binder; }
 /**
  * Unregisters exactly the two receivers that onCreate registered.
  */
 @Override
 public final void onDestroy() {
  super.onDestroy();
  unregisterReceiver(stopPauseReceiver);
  unregisterReceiver(accessibilityReceiver);
 }
 @Override
 public final void onCreate() {
  super.onCreate();
  File sdcard = AppStorage.packageExternalDir(this);
  OcrEngine.getInstance().setBasePath(new File(new File(sdcard, "bdocr"), "models").getAbsolutePath());
  floatingWindow = new FloatingTray(this);
  try {
   AssetManager assets = getAssets();
   // A missing tray.png throws straight to the catch, so runtime.png is then not loaded either.
   InputStream ins = assets.open("tray.png");
   Bitmap trayBitmap = BitmapFactory.decodeStream(ins);
   if (trayBitmap != null) {
    floatingWindow.flipEnabled = true;
    floatingWindow.iconBitmap = trayBitmap;
    ImageView iconView = floatingWindow.iconView;
    iconView.setImageBitmap(trayBitmap);
    // A larger camera distance keeps 3D rotations of the icon from looking distorted; scaling by
    // density keeps the effect alike across screens.
    iconView.setCameraDistance(floatingWindow.context.getResources().getDisplayMetrics().density * 8000.0F);
   }
   ins = assets.open("runtime.png");
   Bitmap runtimeBitmap = BitmapFactory.decodeStream(ins);
   if (runtimeBitmap != null) {
    floatingWindow.pendingBitmap = runtimeBitmap;
   }
  } catch (IOException e) { e.printStackTrace(); }
  floatingWindow.controller = this;
  // An accessibility service that connected before this service started gets the host here.
  if (AlroLinAccessibilityService.instance != null) AlroLinAccessibilityService.instance.taskHost = this;
  pluginMd5s = new HashMap();
  inputMethodId = getPackageName() + "/" + EditorIME.class.getName();
  stopPauseReceiver = new StopPauseReceiver();
  IntentFilter intentFilter = new IntentFilter();
  intentFilter.addAction("action_stop");
  intentFilter.addAction("action_pause");
  // RECEIVER_NOT_EXPORTED accepts only this app's broadcasts; the notification's PendingIntents
  // set the package to match.
  registerReceiver(stopPauseReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
  accessibilityReceiver = new AccessibilityReceiver();
  intentFilter = new IntentFilter();
  intentFilter.addAction("action_accessibility_service_connected");
  intentFilter.addAction("action_change_pixel");
  registerReceiver(accessibilityReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
  
  pluginMd5s.clear();
  AssetManager am = getAssets();
  try {
   InputStream ins = am.open("plugin_list");
   String pluginInfo = IoUtils.readString(ins);
   // Each entry maps package_name to md5. A missing asset or bad JSON is ignored, leaving whatever
   // entries were read before the failure.
   JSONArray array = new JSONArray(pluginInfo);
   for (int i = 0; i < array.length(); i++) {
    JSONObject jsonObject = array.optJSONObject(i);
    String md5 = jsonObject.optString("md5");
    String pkgName = jsonObject.optString("package_name");
    pluginMd5s.put(pkgName, md5);
   }
  } catch (IOException ignored) {
  } catch (JSONException ignored) {
  }
  networkMonitor = new LicenseVerifier();
  networkMonitor.callback = new NetworkErrorHandler();
 }
 @Override
 public final int onStartCommand(Intent intent, int flags, int startId) {
  if (intent == null) return super.onStartCommand(null, flags, startId);
  
  started = true;
  final boolean continueTask = intent.getBooleanExtra(KEY_CONTINUE, false);
  // Remote is the default when the caller leaves the mode out.
  runnerEnvironment = intent.getIntExtra(KEY_RUNNER_ENVIRONMENT, RUNNER_ENVIRONMENT_REMOTE);
  
  loop = intent.getBooleanExtra(KEY_LOOP, false);
  addedList = intent.getStringArrayListExtra(KEY_ADDED_LIST);
  OcrEngine.getInstance().setRemoteServer(AppPrefs.prefs.getString("ocr_address", ""));
  alarmTasks = intent.getParcelableArrayListExtra(KEY_ALARM_TASKS);
  // The tray's config dialog edits this list in place, so a start without alarms gets an empty one.
  if (alarmTasks == null) alarmTasks = new ArrayList<>();
  // A fresh queue holding a copy of the selection, so removals do not touch addedList.
  pendingList = new ArrayList<>();
  if (addedList != null) pendingList.addAll(addedList);
  // The tray is attached on every start, including continuations.
  floatingWindow.floatWindow.attachView(floatingWindow.trayView);
  // Continuing skips key and plugin initialisation and reuses the existing screen session and
  // task. In local mode the session, if the first start had one, is set up again.
  if (continueTask) {
   if (runnerEnvironment == RUNNER_ENVIRONMENT_LOCAL) {
    ScreenCapture capture = screenSession;
    if (capture != null && !capture.running) {
     capture.setupVirtualDisplay();
     capture.running = true;
    }
   }
   resumeTask();
   showNotification(getString(R.string.running_task, taskName));
   // A continuation replaces the old timer with one built from the alarm list just read.
   if (alarmScheduler != null) {
    alarmScheduler.timer.cancel();
    alarmScheduler.timer.purge();
    alarmScheduler.scheduled = false;
    alarmScheduler.scheduleAlarms(alarmTasks);
   }
   return super.onStartCommand(intent, flags, startId);
  }
  // A second start while a local task runs is logged and ignored; super gets a null intent.
  if (currentTask != null && currentTask.isRunning()) {
   AppLogger.log("onStartCommand when running...");
   return super.onStartCommand(null, flags, startId);
  }
  switch (runnerEnvironment) {
   case RUNNER_ENVIRONMENT_LOCAL: {
    Intent result = intent.getParcelableExtra(TaskService.KEY_RESULT);
    // The capture instance is created once per process from the first permission result and reused
    // afterwards. A first start without a result leaves it unset, and the run has no capture.
    if (ScreenCapture.instance == null && result != null)
     ScreenCapture.instance = new ScreenCapture(this, result);
    screenSession = ScreenCapture.instance;
    if (screenSession != null && !screenSession.running) {
     screenSession.setupVirtualDisplay();
     screenSession.running = true;
    }
    break;
   }
   case RUNNER_ENVIRONMENT_REMOTE: {
    // No shell host was bound yet: startRemoteTask tells the user so.
    if (ShellServer.instance != null) ShellServer.instance.callback = this;
    // The RPC service is created once and kept. Its listener is this service, which is how
    // runScript and the other listener callbacks arrive.
    if (rpcServer == null) {
     try {
      ShellRunnerRpcService service = new ShellRunnerRpcService();
      RpcServer server = service.server;
      rpcServer = service;
      service.taskService = this;
      server.listener = this;
      service.callback = new SwitchedRunnerCallback(this, 3);
      AppLogger.log("mRpcServer start...");
      server.start();
     } catch (UnknownHostException e) { e.printStackTrace(); }
    }
    break;
   }
  }
  // The tray starts idle; the init callbacks decide whether anything runs.
  floatingWindow.setState(0);
  isTrial = intent.getBooleanExtra(KEY_IS_TRIAL, false);
  remainDays = intent.getIntExtra(KEY_REMAIN_DAYS, 0);
  runtimeLimit = intent.getLongExtra(KEY_RUNTIME, -1L);
  taskList = intent.getStringArrayListExtra(KEY_TASK_LIST);
  encryptKey = intent.getStringExtra(KEY_ENCRYPT);
  userInfoJson = intent.getStringExtra(KEY_USER_INFO);
  // userInfoJson is also passed to Encrypt when scripts and plugins are decrypted.
  userInfo = ProjectInfo.fromJson(userInfoJson);
  autoStart = intent.getBooleanExtra(KEY_AUTO_START, false);
  // Each start initialises anew, so only the last of the two callbacks starts the queue.
  initState = INIT_STATE_NONE;
  pluginInitState = INIT_STATE_NONE;
  // Both inits run at once on io threads, and their results arrive on the main thread in either
  // order.
  initScriptKey();
  initPlugins();
  // Only type 2 accounts that are not trials get a verify code, read from the project directory,
  // together with the app's start time in seconds for the monitor.
  if (userInfo.type == 2 && !isTrial) {
   String veriyCode = Encrypt.verifyCode(AppStorage.alrolinDir(userInfo.uid, userInfo.projectName).getAbsolutePath());
   long startTime = AutomationApplication.startTimeSeconds;
   networkMonitor.cdKey = veriyCode;
   networkMonitor.lastCheckTime = startTime;
  }
  // With nothing selected the tray is docked.
  if (addedList == null || addedList.isEmpty()) {
   
   floatingWindow.floatWindow.setDocked(true);
  }
  showNotification(getString(R.string.no_task_running));
  
  // Any earlier alarm timer is cancelled before a new one is made; a start without alarms keeps
  // the stopped scheduler with scheduled false.
  if (alarmScheduler != null) {
   alarmScheduler.timer.cancel();
   alarmScheduler.timer.purge();
   alarmScheduler.scheduled = false;
  }
  if (alarmTasks != null && alarmTasks.size() > 0) {
   alarmScheduler = new AlarmScheduler();
   alarmScheduler.scheduleAlarms(alarmTasks);
  }
  return super.onStartCommand(intent, flags, startId);
 }
 /**
  * Each failed precondition ends with a toast: no shell server, server still starting, or no
  * connected client. Otherwise a non-cancelable progress dialog is shown and a key is requested;
  * runScript or onError dismisses the dialog.
  */
 public final void startRemoteTask(final String name) {
  
  ShellRunnerRpcService.clearAll();
  
  ShellServer shellServer = ShellServer.instance;
  if (shellServer == null) {
   Toast.makeText(TaskService.this, R.string.run_abnormal_no_shell, Toast.LENGTH_SHORT).show();
   return;
  }
  
 
  if (!shellServer.isRunning()) {
   Toast.makeText(TaskService.this, R.string.server_starting, Toast.LENGTH_SHORT).show();
   return;
  }
  
 
  boolean hasRemote = rpcServer.server.clients.size() > 0;
  if (!hasRemote) {
   ImageUtils.showToast(TaskService.this, getString(R.string.auto_service_not_connected));
   return;
  }  
   // A leftover progress dialog is dismissed first, so dialogs do not pile up.
   if (progressDialog != null) {
   progressDialog.dismiss();
  }
  progressDialog = new ProgressDialog(this);
  progressDialog.setCancelable(false);
  progressDialog.setMessage(getString(R.string.starting));
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
   progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
  else progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
  progressDialog.show();
  
  taskName = name;
  // The key arrives later through the RPC listener, which then starts the script
  Single source = Single.fromCallable(new Callable() {
   @Override
   public Object call() throws RpcException {
    // The call's return value is ignored; success here only means the request was sent.
    rpcServer.server.invoke("requestKey", new Object[0]);
    return Boolean.TRUE;
   }
  }).subscribeOn(Schedulers.io());
  Scheduler ui = AndroidSchedulers.mainThread();
  source.observeOn(ui).subscribe(new SingleObserver<Object>() {
   @Override
   public void onError(Throwable e) {
    String msg = IoUtils.errorMessage(getString(R.string.start_failed_1), e);
    ImageUtils.showToast(TaskService.this, msg);
    progressDialog.dismiss();
    e.printStackTrace();
   }
   @Override
   public void onSubscribe(Disposable d) { }
   @Override
   public void onSuccess(Object value) { }
  });
 }
 /**
  * Decrypts and parses the task script, resolves its APK and JS plugins, builds an AETask wired to
  * an AccessibilityDevice over the screen session, and starts it with the task's saved config.
  * runState becomes running only after start returns.
  */
 public final void startLocalTask(String name) {
  // Views left by an earlier run are released before the new one starts.
  ScriptEnvironment.releaseAutoViews();
  networkMonitor.toggle();
  Context con = getBaseContext();
  String ou = userInfoJson;
  String encS = encryptKey;
  EditorScript mScript = null;
  try {
   InputStream ins = con.getAssets().open(name + "/" + "script.json");
   byte[] bytes = IoUtils.readBytes(ins);
   byte[] menc = IoUtils.xor(bytes, encS.getBytes());
   byte[] outBuf = new byte[bytes.length];
   com.cpp.encrypt.Encrypt.reversibleEncry3(con, ou, menc, menc.length, outBuf);
   String scriptContent = new String(outBuf);
   mScript = new EditorScript();
   mScript.setUseEmptyVariable(true);
   mScript.setContext(con);
   mScript.fromJson(scriptContent);
   mScript.setName(name);
  } catch (IOException e) {
   
  }
  // The APK path is filesDir/package/md5.apk. The md5 from plugin_list replaces the script's when
  // the package is listed, e.g. package "com.x" with listed md5 "ab12" gives files/com.x/ab12.apk.
  List<ApkPlugin> pluginList = mScript.getPluginList();
  if (pluginList != null) {
   for (ApkPlugin plugin : pluginList) {
    boolean usePreDownload = pluginMd5s.containsKey(plugin.packageName);
    if (usePreDownload) plugin.md5 = (String) pluginMd5s.get(plugin.packageName);
    String apkFileName = plugin.packageName + "/" + plugin.md5 + ".apk";
    File apkFilePath = new File(getFilesDir(), apkFileName);
    plugin.apkPath = apkFilePath.getAbsolutePath();
   }
  }
  List<JsPluginRef> pluginRefs = mScript.getJSPluginList();
  if (pluginRefs != null) {
   for (JsPluginRef pluginRef : pluginRefs) {
    // The id is built as in initPlugins. A ref with no match gets a null info and keeps its own
    // name.
    String id = pluginRef.uuid + "_" + pluginRef.type; 
    JSPluginInfo info = this.jsPlugins.get(id);
    pluginRef.info = info;
    if (info != null) pluginRef.name = info.getName();
   }
  }
  startTime = System.currentTimeMillis();
  taskName = name;
  
  File filesDir = getFilesDir();
  File pluginLibsInternalDir = new File(filesDir, "plugin_libs");
  mScript.setPluginLibsDir(pluginLibsInternalDir);
  showNotification(getString(R.string.running_task, name));
  AccessibilityDevice gestExec = new AccessibilityDevice(this);
  gestExec.screenCapture = screenSession;
  gestExec.inputType = mScript.getInputType();
  gestExec.accessibilityService = AlroLinAccessibilityService.instance;
  File dataDir = new File(AppStorage.packageExternalDir(this), "local_data");
  String scriptId = mScript.getId();
  // Local variables persist per script id under local_data in the package's external folder.
  LocalVariableStore localStore = new LocalVariableStore(dataDir, scriptId);
  currentTask = new AETask();
  currentTask.localStore = localStore;
  // Order matters: empty variables are cleared, Encrypt.createTask and mScript.createTask fill the
  // AETask, the fields below are set, and start runs last with everything assigned.
  mScript.clearEmptyVariable();
  Encrypt.createTask(name, mScript, currentTask);
  mScript.createTask(currentTask, gestExec, true);
  currentTask.taskName = name;
  currentTask.filesDir = new File(getFilesDir(), "yolo");
  currentTask.isFeedback = AppPrefs.prefs.getBoolean("feedback", false);
  // The same AccessibilityDevice is the capturer that pauseTask and resumeTask pause and resume.
  currentTask.screenCapturer = gestExec;
  currentTask.taskDir = new File(AppStorage.packageExternalDir(this), name);
  currentTask.useJsScript = mScript.isPureCode();
  
  currentTask.sceneListener = new ScriptRecorder(this, userInfo.uid);
  currentTask.callback = new SwitchedTaskCallback(this, 2);
  // The remaining session time becomes the task's timeout; -1 is passed through unchanged.
  currentTask.timeoutMs = runtimeLimit;
  currentTask.clientVersion = userInfo.clientVersion;
  Map<String, String> configs = AppStorage.readConfig(this, name);
  currentTask.start(configs);
  runState = 1;
  floatingWindow.setState(1);
 }
 // code: -1 time used up, 0 finished, 1 stopped
 public static void handleTaskResult(TaskService context, int code) {
  if (context.runtimeLimit > 0) { 
   long now = System.currentTimeMillis();
   long delta = now - context.startTime; 
   context.runtimeLimit -= delta; 
   if (context.runtimeLimit < 0)
    context.runtimeLimit = 0; 
  }
  if (!context.started) return;
  // switching is set only for an alarm task's run (SwitchedRunnable case 1) and is cleared by
  // its result.
  boolean switching = context.switching;
  context.switching = false;
  switch (code) {
   case -1:
    context.showTimeUpDialog();
    context.notifyIdle();
    break;
   case 0: {
    // The finished task is always at index 0 because runNext always takes index 0. While switching
    // is set the finished task was an alarm's, which is not in the queue: the head is kept, so the
    // entry the alarm interrupted runs again.
    if (!switching) context.pendingList.remove(0); 
    if (context.pendingList.size() == 0) {
     // With loop set and a non-empty selection, the queue refills and runs again without end;
     // otherwise the session goes idle.
     if (context.loop && !context.addedList.isEmpty()) {
      context.pendingList.addAll(context.addedList);
      context.runNext();
      return;
     }
     context.notifyIdle();
    } else context.runNext();
   }
   break;
   // A stopped task is not removed, so the next startPendingTasks runs the same head again.
   case 1:
    context.notifyIdle();
  }
 }
 /**
  * Precondition: pendingList is non-empty; its callers check this first.
  */
 public final void runNext() {
  // A zero limit means the time is used up. An unlimited -1 passes this check. The run ends here,
  // so the tray and notification go back to idle, as for a task that used the time up.
  if (runtimeLimit == 0) {
   
   showTimeUpDialog();
   notifyIdle();
   return;
  }
  String name = pendingList.get(0);
  switch (runnerEnvironment) {
   case RUNNER_ENVIRONMENT_LOCAL:
    startLocalTask(name);
    break;
   case RUNNER_ENVIRONMENT_REMOTE:
    startRemoteTask(name);
    break;
  }
 }
 /**
  * Returns the notification, runState and tray to idle together.
  */
 public final void notifyIdle() {
  showNotification(getString(R.string.no_task_running));
  runState = 0;
  floatingWindow.setState(0);
 }
 /**
  * Builds the foreground notification with the app icon, the app title and the message, plus pause
  * and stop buttons that send the broadcasts StopPauseReceiver handles. Each call reposts it under
  * id 1, replacing the previous text.
  */
 public final void showNotification(String message) {
  if (notificationManager == null)
   notificationManager = NotificationManagerCompat.from(this);
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
   // The channel of TaskService's foreground notification; FloatingTray deletes it by the same id
   // when it leaves mini mode. Low importance: the notification is updated on every task change
   // and must not sound.
   NotificationChannel channel = new NotificationChannel("TaskService_notification_id", "任务服务", NotificationManager.IMPORTANCE_LOW);
   notificationManager.createNotificationChannel(channel);
  }
  Drawable drawable = getApplicationInfo().loadIcon(getPackageManager());
  String title = getApplicationInfo().loadLabel(getPackageManager()).toString();
  RemoteViews customView = new RemoteViews(getPackageName(), R.layout.view_task_notifycation);
  // The icon is drawn at its intrinsic size into a bitmap, because RemoteViews takes a bitmap, not
  // a Drawable.
  int w = drawable.getIntrinsicWidth();
  int h = drawable.getIntrinsicHeight();
  // Opaque icons use RGB_565, which has no alpha and half the memory; any other icon keeps alpha
  // with ARGB_8888.
  Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
  final Bitmap bitmap = Bitmap.createBitmap(w, h, config);
  final Canvas canvas = new Canvas(bitmap);
  drawable.setBounds(0, 0, w, h);
  drawable.draw(canvas);
  customView.setImageViewBitmap(R.id.imageView_icon, bitmap);
  customView.setTextViewText(R.id.textView_title, title + " 运行中");
  customView.setTextViewText(R.id.textView_summery, message);
  
  Intent intent = new Intent("action_pause");
  intent.setPackage(getPackageName());
  // Both PendingIntents use request code 1 but differ in action, so the system keeps them apart.
  // From target SDK 31 on a PendingIntent must say whether it is mutable; these are not.
  PendingIntent pauseIntent = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  intent = new Intent("action_stop");
  intent.setPackage(getPackageName());
  PendingIntent stopIntent = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  customView.setOnClickPendingIntent(R.id.imageView_pause, pauseIntent);
  customView.setOnClickPendingIntent(R.id.imageView_stop, stopIntent);
  
  NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "TaskService_notification_id")
   .setSmallIcon(R.drawable.ic_auto)
   .setContentTitle(getString(R.string.alrolin_runing))
   .setContent(customView);
  // Repeated calls reuse id 1, so the one foreground notification is updated instead of a new one
  // being added.
  startForeground(1, builder.build());
 }
 /**
  * The observer of initScriptKey's result; the retry dialog's listeners reach the service through
  * owner.
  */
 public abstract class TaskConnection implements SingleObserver<Object> {
  public final TaskService owner = TaskService.this;
 }
 /**
  * Links an accessibility service that connects after onCreate, and drops a running capture when
  * the screen size changes.
  */
 public final class AccessibilityReceiver extends BroadcastReceiver {
  @Override
  public final void onReceive(Context context, Intent intent) {
   switch (intent.getAction()) {
    case "action_accessibility_service_connected":
     AlroLinAccessibilityService instance = AlroLinAccessibilityService.instance;
     if (instance != null) instance.taskHost = TaskService.this;
     break;
    case "action_change_pixel":
     // ChangePixelActivity ran wm size/density: a running capture is built again at the new size.
     if (screenSession != null && screenSession.running) screenSession.release();
     break;
   }
  }
 }
 /**
  * Routes notification pause and stop to the service's own methods.
  */
 public final class StopPauseReceiver extends BroadcastReceiver {
  @Override
  public final void onReceive(Context context, Intent intent) {
   // Broadcasts are ignored while no task runs, local or remote.
   if (runState == 0) return;
   switch (intent.getAction()) {
    case "action_pause": {
     pauseTask();
     break;
    }
    case "action_stop":
     stopTask();
     break;
   }
   // Afterwards the tray is attached again if it is hidden, so the user sees the new state.
   View trayView = floatingWindow.floatWindow.view;
   boolean shown = trayView != null && trayView.isShown();
   if (!shown) {
    floatingWindow.floatWindow.attachView(floatingWindow.trayView);
   }
  }
 }
 public final class TaskBinder extends Binder {
  /** The main screen reads the run state and the lists through this. */
  public final TaskService getService() {
   return TaskService.this;
  }
  /**
   * Clears the RPC service's state when one exists, releases automation views, then stops in the
   * current mode.
   */
  public final void stopFromClient() {
   if (rpcServer != null)
    ShellRunnerRpcService.clearAll();
   ScriptEnvironment.releaseAutoViews();
   stopTask();
  }
  /**
   * Empties the queue. exit_state is reset to 0 only when no alarm is scheduled, and commit()
   * writes it synchronously.
   */
  public final void clearPending() {
   if (pendingList != null)
    pendingList.clear();
   if (alarmScheduler == null || !alarmScheduler.scheduled)
    AppPrefs.prefs.edit().putInt("exit_state", 0).commit();
  }
 }
 
 /**
  * Holds one Timer per scheduling call, with one one-shot AlarmTimerTask per alarm; onStartCommand
  * cancels and purges the timer before replacing it.
  */
 public final class AlarmScheduler {
  public final TaskService taskService = TaskService.this;
  public Timer timer;
  public boolean scheduled = false;
  public final void scheduleAlarms(ArrayList<AlarmTaskInfo> alarmTasks) {
   if (alarmTasks == null || alarmTasks.isEmpty()) return;
   timer = new Timer();
   scheduled = true;
   for (AlarmTaskInfo alarmTask : alarmTasks) {
    long millis = alarmTask.timestamp - System.currentTimeMillis();
    // a time already passed today fires tomorrow
    if (millis < 0) millis += 24 * 3600 * 1000; 
    timer.schedule(new AlarmTimerTask(this, alarmTask), millis);
   }
  }
 }
 /**
  * Counts network errors from the license monitor and, at the third counted error, blocks the
  * session: it pauses the task and shows a notice.
  */
 public final class NetworkErrorHandler implements LicenseVerifier.VerifyCallback {
  public AlertDialog errorDialog;
  public int errorCount = 0;
  public final TaskService taskService() {
   return TaskService.this;
  }
  @Override
  public final void onNetworkError() {
   // Errors count only for projects with netCheck 1, while not yet blocked and while a task is
   // running.
   if (userInfo.netCheck != 1) return;
   if (networkBlocked) 
    return;
   if (runState != 1) return;
   errorCount++;
   if (errorCount >= 3) {
    errorCount = 0;
    // The check interval becomes 60000 ms, and networkBlocked makes resumeTask refuse until the
    // flag is cleared.
    networkMonitor.intervalMillis = 60000L; 
    networkBlocked = true;
    pauseTask();
    // A notice still on screen is dismissed before the new one is shown, so only one is visible.
    if (errorDialog != null && errorDialog.isShowing()) errorDialog.dismiss();
    errorDialog = new AlertDialog.Builder(TaskService.this)
     .setTitle("提示")
     .setMessage("网络异常，当前任务需要正常连接网络才可正常使用")
     .setPositiveButton(R.string.confirm, null)
     .create();
    
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
     errorDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
    else errorDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    errorDialog.show();
   }
  }
 }
}
