/*
 * The main screen of the packed project. onCreate loads the project and licence, registers the
 * Shizuku listeners and the buttons, and binds any TaskService that already exists; every change
 * is then redrawn through onStateChanged. A start goes from requestStart through the licence gate
 * to showPermissionDialog or showTrialDialog, then checkPermissionMode, then startTask. startTask
 * may first detour through the screen-capture request and onActivityResult before it packs the
 * lists, key and project info into the TaskService intent. addedTaskNames and alarmTasks are
 * shared with the service: they are sent with each start and copied back when the screen binds to
 * a service that holds them.
 */
package cn.alrolin.automationlib;

import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;

import app.update.AppUpdater;
import app.update.UpdateCheckCallback;
import app.update.VersionInfoFetcher;

import cn.alrolin.ChangePixelActivity;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.editor.ScreenInfo;
import cn.alrolin.ltlibrary.AppUtils;
import cn.alrolin.ltlibrary.IoUtils;

import com.cpp.encrypt.Encrypt;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import rikka.shizuku.Shizuku;

import shellhost.ShellServer;
import shellhost.ShellService;

import util.ImageUtils;

import www.baidu.com.R;

/**
 * The main screen. It reads the packed project (assets: project.json, key_encrypt and one
 * <task>/script.json per task), lets the user choose, order and configure tasks, set alarms and
 * the run environment, and starts TaskService behind the licence gate and the permission steps of
 * that environment. permissionMode 0 runs on this device through the accessibility service and
 * screen capture; 1-3 run in the shell host, a Shizuku user service (the Shizuku server itself is
 * started by root or over adb).
 */
public class AutomationActivity extends AppCompatActivity {
    /**
     * REQUEST_SCREEN_CAPTURE and REQUEST_TASK_CONFIG are matched in onActivityResult;
     * REQUEST_SHIZUKU is the code passed to Shizuku.requestPermission.
     */
    static final int REQUEST_SCREEN_CAPTURE = 1;
    static final int REQUEST_TASK_CONFIG = 3;
    static final int REQUEST_SHIZUKU = 400;

    /** The project info JSON (ProjectInfo's format), passed to TaskService as "key_user_info". */
    public String taskInfo;
    /**
     * Parsed from taskInfo in loadProject. Type 1 is a free project, which skips the licence day
     * check.
     */
    public ProjectInfo license;
    /**
     * True only when a licence check returns more than zero days; set by loadProject and by a
     * successful activation.
     */
    public boolean licensed;
    public int remainDays;
    /** The XOR key of the task scripts, passed to TaskService as "key_encrypt". */
    public String secretKey;
    /**
     * Every packed task found in the assets, in listing order. addedTaskNames is the chosen subset
     * in run order, so index 0 runs first.
     */
    public ArrayList<String> taskNames = new ArrayList<>();
    public ArrayList<String> addedTaskNames = new ArrayList<>();
    /**
     * Kept sorted by the "HH:mm:ss" time string through showTimePicker's ordered insert.
     */
    public ArrayList<AlarmTaskInfo> alarmTasks = new ArrayList<>();
    /**
     * The position of the checked environment button: 0 runs locally, any other value runs in the
     * shell host. It picks both the permission path and the runner_environment extra.
     */
    public int permissionMode = 0;
    /**
     * Null while no TaskService is bound; isTaskRunning and the stop button depend on it.
     */
    public TaskService.TaskBinder taskServiceHolder;
    /**
     * Set just before Shizuku's permission is requested, because the answer arrives later at
     * PermissionResultListener.
     */
    public boolean waitingPermission = false;
    public Shizuku.UserServiceArgs shizukuRequest;
    public ServiceConnection shizukuConnection;
    public TextView shizukuGrantText;
    /**
     * checkPermissionMode refuses a shell run while this is false.
     */
    public boolean shizukuReady = false;

    /** The screen-capture consent of this screen, for local runs. */
    public Intent captureResult;
    /** Set by the trial dialog for the next start: a trial run with runtime ms left. */
    public boolean trialRun = false;
    /**
     * The next run's time limit in ms, or -1 outside a trial run. It is cleared by
     * showPermissionDialog and set by showTrialDialog.
     */
    public long runtime = -1L;

    /**
     * Kept as fields so that onDestroy removes the very objects onCreate registered with Shizuku.
     */
    public ShizukuVersionListener shizukuVersionListener;
    public BinderDeathListener binderDeathListener;
    public PermissionResultListener permissionResultListener;
    public LinearLayout taskContainer;
    public LinearLayout alarmContainer;
    public View settingsContainer;
    public View mainContent;

    /**
     * Used both by onCreate's bind (flags 0, so it only connects to a service that already exists)
     * and by startTask's auto-creating bind.
     */
    public final ServiceConnection taskConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only the in-process TaskBinder is usable; any other binder is ignored.
            if (!(service instanceof TaskService.TaskBinder)) {
                return;
            }
            taskServiceHolder = (TaskService.TaskBinder) service;
            // Back from the tray: the service holds the lists the user last ran with.
            TaskService taskService = taskServiceHolder.getService();
            // A null list means the service holds none yet, so the screen keeps its own list.
            if (taskService.addedList != null) {
                addedTaskNames.clear();
                addedTaskNames.addAll(taskService.addedList);
            }
            if (taskService.alarmTasks != null) {
                alarmTasks.clear();
                alarmTasks.addAll(taskService.alarmTasks);
            }
            // A run in the shell host continues there.
            if (taskService.started && taskService.runnerEnvironment == TaskService.RUNNER_ENVIRONMENT_REMOTE && permissionMode == 0) {
                ((RadioGroup) findViewById(R.id.radioGroup_env)).check(R.id.radioButton_env1);
            }
            // Redraws with the copied lists and the running state the new binder reports.
            onStateChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Dropping the binder makes isTaskRunning false, so the start button reads start
            // again.
            taskServiceHolder = null;
            onStateChanged();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_automation);
        // Must run before anything reads license, which the next line already does.
        loadProject();
        AppPrefs.prefs.edit().putInt("type", license.type).apply();

        // ShellServer is the connection to the shell host. shizukuRequest names ShellService as a
        // Shizuku user service in a process with the "shell" suffix.
        shizukuConnection = new ShellServer();
        shizukuRequest = new Shizuku.UserServiceArgs(new ComponentName(getPackageName(), ShellService.class.getName()))
                .processNameSuffix("shell");
        shizukuVersionListener = new ShizukuVersionListener(this);
        binderDeathListener = new BinderDeathListener();
        permissionResultListener = new PermissionResultListener(this);
        // The sticky variant calls back at once when Shizuku's binder was already received, so a
        // Shizuku that is already running is noticed.
        Shizuku.addBinderReceivedListenerSticky(shizukuVersionListener);
        Shizuku.addBinderDeadListener(binderDeathListener);
        Shizuku.addRequestPermissionResultListener(permissionResultListener);

        mainContent = findViewById(R.id.scrollView_main);
        settingsContainer = findViewById(R.id.settings_container);
        taskContainer = findViewById(R.id.task_container);
        alarmContainer = findViewById(R.id.alarm_container);
        shizukuGrantText = findViewById(R.id.textView_shizuku);
        ((TextView) findViewById(R.id.textView_project)).setText(license.projectName);
        ((TextView) findViewById(R.id.textView_brief)).setText(license.brief);
        CheckBox loop = findViewById(R.id.checkBox_loop);
        loop.setChecked(AppPrefs.prefs.getBoolean("loop", false));
        loop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPrefs.prefs.edit().putBoolean("loop", isChecked).apply();
            }
        });
        final RadioGroup environment = findViewById(R.id.radioGroup_env);
        // Checks the child at permissionMode, which is 0 on a new screen, so the local environment
        // starts selected.
        environment.check(environment.getChildAt(permissionMode).getId());
        environment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The mode is the checked button's position among the group's children, not its
                // id, so the buttons' order in the layout defines the modes.
                permissionMode = group.indexOfChild(group.findViewById(checkedId));
                // Going back to local offers to stop a shell host that is still running.
                if (permissionMode == 0) {
                    confirmCloseShell();
                }
                onStateChanged();
            }
        });
        findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestStart();
            }
        });
        findViewById(R.id.button_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop only reaches a service that is bound and has a run in progress.
                if (isTaskRunning()) {
                    taskServiceHolder.stopFromClient();
                }
            }
        });
        findViewById(R.id.button_activate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActivateDialog();
            }
        });
        findViewById(R.id.button_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the settings panel and the main content.
                showSettings(settingsContainer.getVisibility() != View.VISIBLE);
            }
        });
        findViewById(R.id.textView_change_pixel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePixel();
            }
        });
        onStateChanged();

        // A service still running (the tray's maximise button leads here) is bound to stop it.
        bindService(new Intent(this, TaskService.class), taskConnection, 0);
        // Runs the package check on io; a failed check can still close this screen after it is
        // shown.
        checkPackage();
        AutomationApplication.crashHandler.showLastCrash(this);
        checkUpdate();
        // An auto_start launch behaves as if start were pressed; startTask also forwards the flag
        // to the service.
        if (getIntent().getBooleanExtra("auto_start", false)) {
            requestStart();
        }
    }

    /**
     * Reads the project info, the script key and the task list (every asset folder holding a
     * script.json) from the packed project, and the licence state.
     */
    public final void loadProject() {
        // Without the project info or the key the project cannot run, so the IOException is
        // rethrown unchecked and onCreate fails.
        try {
            taskInfo = AppStorage.projectInfo(this);
            secretKey = AppStorage.encryptKey(this);
        } catch (IOException e) {
            throw new IllegalStateException("The packed project is incomplete", e);
        }
        license = ProjectInfo.fromJson(taskInfo);
        try {
            // Each name from the asset root is tried once, even when several entries share one
            // folder.
            for (String entry : getAssets().list("")) {
                // Some asset managers list the files under the root with their folder.
                String name = entry.contains("/") ? entry.substring(0, entry.indexOf('/')) : entry;
                if (taskNames.contains(name)) {
                    continue;
                }
                try {
                    // A folder counts as a task only if its script.json opens; the stream is
                    // closed at once because only its existence matters.
                    getAssets().open(name + "/script.json").close();
                    taskNames.add(name);
                } catch (IOException e) {
                    // not a task folder
                }
            }
        } catch (IOException e) {
            // A failed listing keeps whatever tasks were found before it.
            e.printStackTrace();
        }
        // A free project (type 1) skips the check, which leaves licensed false and remainDays 0;
        // onStateChanged shows it as free instead.
        if (license.type != 1) {
            String licenseDir = AppStorage.alrolinDir(license.uid, license.projectName).getAbsolutePath();
            remainDays = Encrypt.remainDays(license.projectName, license.uid, AppPrefs.cachedUser, licenseDir,
                    Encrypt.verifyCode(licenseDir), AutomationApplication.startTimeSeconds);
            // Zero or negative days means not licensed.
            licensed = remainDays > 0;
        }
    }

    /** The start-up package check; with the check's assets absent it passes. */
    public final void checkPackage() {
        // LicenseCheckTask runs on the io scheduler, and its Boolean result is delivered on the
        // main thread.
        Single.fromCallable(new LicenseCheckTask(this)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Object passed) {
                        // A failed check shows a dialog that cannot be cancelled and whose only
                        // button finishes the activity; no dialog is shown once the activity is
                        // finishing.
                        if (!(Boolean) passed && !isFinishing()) {
                            new AlertDialog.Builder(AutomationActivity.this).setTitle(R.string.hint)
                                    .setMessage(R.string.package_check_failed).setCancelable(false)
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error in the check is only printed, and the screen stays open.
                        e.printStackTrace();
                    }
                });
    }

    /** Asks the update server for a newer version of this app; UpdateCheckCallback offers it. */
    public final void checkUpdate() {
        PackageInfo packageInfo;
        try {
            // Without the app's own package info there is no version to compare, so no check is
            // made.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        AppUpdater updater = new AppUpdater(this, AppPrefs.cachedUser);
        // The package's long version code goes to the server check along with the project's pack
        // id.
        Single.fromCallable(new VersionInfoFetcher(updater, license.packId, packageInfo,
                        PackageInfoCompat.getLongVersionCode(packageInfo)))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new UpdateCheckCallback(updater));
    }

    @Override
    public void onResume() {
        super.onResume();
        onStateChanged();
    }

    @Override
    protected void onDestroy() {
        // Removes exactly the listeners onCreate added. Unbinding taskConnection does not stop a
        // service that was started with startForegroundService.
        Shizuku.removeBinderReceivedListener(shizukuVersionListener);
        Shizuku.removeBinderDeadListener(binderDeathListener);
        Shizuku.removeRequestPermissionResultListener(permissionResultListener);
        unbindService(taskConnection);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open settings panel, and only after that leaves the screen.
        if (settingsContainer.getVisibility() == View.VISIBLE) {
            showSettings(false);
            return;
        }
        super.onBackPressed();
    }

    public final void showSettings(boolean show) {
        // The preference fragment is added once, on the first show; later calls only change
        // visibility.
        if (show && getFragmentManager().findFragmentById(R.id.settings_container) == null) {
            getFragmentManager().beginTransaction().add(R.id.settings_container, new AutoPreferenceFragment()).commit();
        }
        settingsContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        mainContent.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /** A task of the service is running or paused (paused while this screen is shown). */
    public boolean isTaskRunning() {
        // runState 0 is idle; any other value counts as running.
        return taskServiceHolder != null && taskServiceHolder.getService().runState != 0;
    }

    /** The licence, the run state or the lists changed: the screen shows them again. */
    public void onStateChanged() {
        // A free project's text takes precedence; otherwise the label shows the days left or not
        // activated.
        if (license.type == 1) {
            ((TextView) findViewById(R.id.textView_license)).setText(R.string.free_project);
        } else if (licensed) {
            ((TextView) findViewById(R.id.textView_license)).setText(getString(R.string.remain_days, remainDays));
        } else {
            ((TextView) findViewById(R.id.textView_license)).setText(R.string.not_activated);
        }
        ((TextView) findViewById(R.id.button_start)).setText(isTaskRunning() ? R.string.continue_run : R.string.start);
        // The Shizuku state line appears only for shell environments.
        if (permissionMode == 0) {
            shizukuGrantText.setVisibility(View.GONE);
        } else {
            // Granted needs both a live Shizuku binder and its permission; pingBinder is checked
            // first, so the permission is only asked for when a binder exists.
            boolean granted = Shizuku.pingBinder() && Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED;
            shizukuGrantText.setVisibility(View.VISIBLE);
            shizukuGrantText.setText(getString(R.string.shizuku_state, getString(granted ? R.string.granted : R.string.not_granted)));
            shizukuGrantText.setTextColor(granted ? Color.GREEN : Color.RED);
        }
        // The resolution change runs wm in the shell host, so it is offered while the host runs.
        boolean shellRunning = ShellServer.instance != null && ShellServer.instance.isRunning();
        findViewById(R.id.textView_change_pixel).setVisibility(shellRunning ? View.VISIBLE : View.GONE);
        // Rebuilding the lists here keeps every state and list change on one redraw path.
        showTasks();
    }

    public final void showTasks() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Rows are rebuilt from scratch each time, which is why every click handler below ends
        // with showTasks.
        taskContainer.removeAllViews();
        for (final String name : taskNames) {
            final View row = inflater.inflate(R.layout.item_main_task, taskContainer, false);
            // The task's place in the run order, or -1 when it isn't chosen. The handlers capture
            // this value as it was when the row was drawn.
            final int index = addedTaskNames.indexOf(name);
            CheckBox chosen = row.findViewById(R.id.checkBox_task);
            // Chosen tasks show their place in the run order.
            chosen.setText(index >= 0 ? (index + 1) + ". " + name : name);
            chosen.setChecked(index >= 0);
            chosen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove returns false when the task wasn't chosen, and the task is then
                    // appended, so a click toggles the task and a newly chosen task runs last.
                    if (!addedTaskNames.remove(name)) {
                        addedTaskNames.add(name);
                    }
                    showTasks();
                }
            });
            View up = row.findViewById(R.id.textView_up);
            // Only chosen tasks after the first can move up, so index - 1 below is never negative.
            up.setVisibility(index > 0 ? View.VISIBLE : View.GONE);
            up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swaps the task with the one before it: with [A, B, C] and B at index 1, B is
                    // removed and reinserted at 0, giving [B, A, C].
                    addedTaskNames.add(index - 1, addedTaskNames.remove(index));
                    showTasks();
                }
            });
            row.findViewById(R.id.textView_alarm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimePicker(name);
                }
            });
            View config = row.findViewById(R.id.textView_config);
            // Only tasks with variables get a config link; the check also loads the script into
            // the cache.
            config.setVisibility(hasVariables(name) ? View.VISIBLE : View.GONE);
            config.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While a task runs its configuration is shown but cannot be changed.
                    TaskConfigActivity.launch(AutomationActivity.this, row, name, !isTaskRunning());
                }
            });
            row.findViewById(R.id.textView_export).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exportPlayback(name);
                }
            });
            taskContainer.addView(row);
        }
        alarmContainer.removeAllViews();
        for (final AlarmTaskInfo info : alarmTasks) {
            View row = inflater.inflate(R.layout.item_main_alarm, alarmContainer, false);
            ((TextView) row.findViewById(R.id.textView_alarm_info)).setText(getString(R.string.alarm_item, info.time, info.taskName));
            row.findViewById(R.id.textView_alarm_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes this row's own AlarmTaskInfo object, found by equality.
                    alarmTasks.remove(info);
                    showTasks();
                }
            });
            alarmContainer.addView(row);
        }
        // The empty hint shows only when no alarms are set.
        findViewById(R.id.textView_no_alarm).setVisibility(alarmTasks.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the resolution change with the screens the tasks were made on ("WxH-dpi", each once);
     * with none it starts from the current screen.
     */
    public final void changePixel() {
        ArrayList<String> pixels = new ArrayList<>();
        for (String name : taskNames) {
            // Scripts that can't be read and scripts without screen info are skipped.
            EditorScript script = cachedScript(name);
            ScreenInfo screen = script == null ? null : script.getScreenInfo();
            if (screen == null) {
                continue;
            }
            // A key such as 1080x2400-440; screens already in the list are not added again.
            String pixel = screen.width + "x" + screen.height + "-" + screen.density;
            if (!pixels.contains(pixel)) {
                pixels.add(pixel);
            }
        }
        Intent intent = new Intent(this, ChangePixelActivity.class);
        intent.putStringArrayListExtra("pixels", pixels);
        startActivity(intent);
    }

    /** Whether the task has variables to configure; the script is kept for its config screen. */
    public final boolean hasVariables(String taskName) {
        EditorScript script = cachedScript(taskName);
        // A null script, or a null or empty variable list, means there is nothing to configure.
        return script != null && script.getVariables() != null && script.getVariables().size() > 0;
    }

    /** The task's script, read once into ConfigView.cache; null when it can't be read. */
    public final EditorScript cachedScript(String taskName) {
        // The cache is a static map on ConfigView, so the config screen sees the same scripts; it
        // is created on first use.
        if (ConfigView.cache == null) {
            ConfigView.cache = new HashMap<>();
        }
        EditorScript script = ConfigView.cache.get(taskName);
        // A failed load is not cached, so the next call tries to read the script again.
        if (script == null) {
            script = ImageUtils.loadScript(this, taskName);
            if (script != null) {
                ConfigView.cache.put(taskName, script);
            }
        }
        return script;
    }

    /** Zips the task's recorded playback off the main thread and shares the zip; without a recording it says so. */
    public final void exportPlayback(String taskName) {
        // The zip is named after the task, so a task named Daily gives Daily.zip in the playback
        // storage.
        final File zip = AppStorage.playbackFile(this, taskName + ".zip");
        Single.fromCallable(new BackgroundTask(this, taskName, zip, 0)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Object exported) {
                        // True shares the zip's path; false shows the no-playback toast.
                        if ((Boolean) exported) {
                            AppUtils.shareFile(AutomationActivity.this, getString(R.string.export_playback), zip.getAbsolutePath());
                        } else {
                            Toast.makeText(AutomationActivity.this, R.string.no_playback, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure is only printed; the user gets no message.
                        e.printStackTrace();
                    }
                });
    }

    /**
     * A time of day for the task: it leaves the run order and joins the alarms, which stay sorted
     * by time.
     */
    public final void showTimePicker(final String taskName) {
        Calendar now = Calendar.getInstance();
        // The picker opens at the current time in 24-hour mode.
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar at = Calendar.getInstance();
                // Seconds and milliseconds are zeroed, so the timestamp is the chosen minute of
                // today, even when that minute has already passed.
                at.set(Calendar.HOUR_OF_DAY, hourOfDay);
                at.set(Calendar.MINUTE, minute);
                at.set(Calendar.SECOND, 0);
                at.set(Calendar.MILLISECOND, 0);
                AlarmTaskInfo info = new AlarmTaskInfo();
                info.taskName = taskName;
                // Zero padding makes string order match time order, so 09:05:00 sorts before
                // 10:00:00, which the ordered insert below relies on.
                info.time = String.format(Locale.US, "%02d:%02d:00", hourOfDay, minute);
                info.timestamp = at.getTimeInMillis();
                // A task with an alarm runs at its time, so it leaves the run order.
                addedTaskNames.remove(taskName);
                int i = 0;
                // Inserts after every alarm at or before the new time, so equal times keep the
                // order they were added in: adding 08:00:00 to [07:30:00, 08:00:00, 09:00:00]
                // gives index 2.
                while (i < alarmTasks.size() && alarmTasks.get(i).time.compareTo(info.time) <= 0) {
                    i++;
                }
                alarmTasks.add(i, info);
                showTasks();
            }
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
    }

    /**
     * The start button: continues a paused run, or passes the licence gate (the one the HTML page's
     * start goes through) to a new start.
     */
    public final void requestStart() {
        // A paused run goes straight to startTask, skipping the licence gate and the permission
        // checks.
        if (isTaskRunning()) {
            startTask();
        } else {
            new AutomationUiCallback(this).onStart();
        }
    }

    public void showPermissionDialog() {
        // A licensed start clears any trial values left by an earlier trial dialog, so runtime is
        // -1 again.
        trialRun = false;
        runtime = -1L;
        if (checkPermissionMode()) {
            startTask();
        }
    }

    /**
     * The trial starts with its first run (pref "T"); the run gets the trial time left as its
     * runtime.
     */
    public void showTrialDialog() {
        long started = AppPrefs.prefs.getLong("T", 0);
        long now = System.currentTimeMillis();
        // Before the first trial run the trial counts from now, so the full time is shown. With
        // trialTime 30 and 10 minutes already used, left is 1,200,000 ms and the hint shows 20.
        long left = (started == 0 ? now : started) + license.trialTime * 60000L - now;
        new AlertDialog.Builder(this).setTitle(R.string.hint)
                .setMessage(getString(R.string.trial_hint, (int) Math.ceil(left / 60000.0)))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The time is read again on confirm because the dialog may stay open for a
                        // while.
                        long now = System.currentTimeMillis();
                        long started = AppPrefs.prefs.getLong("T", 0);
                        // The trial start is stored only on the first confirmed run, with commit
                        // so it is written before the run begins.
                        if (started == 0) {
                            started = now;
                            AppPrefs.prefs.edit().putLong("T", started).commit();
                        }
                        trialRun = true;
                        // The run's limit is the trial time left in ms, computed the same way as
                        // the hint.
                        runtime = started + license.trialTime * 60000L - now;
                        if (checkPermissionMode()) {
                            startTask();
                        }
                    }
                }).show();
    }

    public void showActivateHint() {
        // The message shows the cached device user id, which the neutral button also hands to
        // DialogClickListener.
        new AlertDialog.Builder(this).setTitle(R.string.hint)
                .setMessage(getString(R.string.activate_hint, AppPrefs.cachedUser))
                .setNeutralButton(R.string.copy_device_id, new DialogClickListener(0, this, AppPrefs.cachedUser))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.activate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showActivateDialog();
                    }
                }).show();
    }

    public final void showActivateDialog() {
        final EditText input = new EditText(this);
        input.setSingleLine();
        new AlertDialog.Builder(this).setTitle(R.string.input_activation_code).setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.activate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The code is trimmed; an empty code only shows a toast and activates
                        // nothing.
                        String code = input.getText().toString().trim();
                        if (TextUtils.isEmpty(code)) {
                            Toast.makeText(AutomationActivity.this, R.string.verify_code_is_null, Toast.LENGTH_SHORT).show();
                        } else {
                            activateLicense(code);
                        }
                    }
                }).show();
    }

    /**
     * Activates the device with the code, then reads the licence's days again. A scanned QR text
     * ("alrolin:CDKEY<keys>" or "alrolin:URL<address of the key list>") holds CD keys instead: the
     * key server lists them and the one chosen activates the device.
     */
    public void activateLicense(final String code) {
        // Text with the alrolin: prefix goes to the CD key lookup instead of direct activation.
        if (code.startsWith("alrolin:")) {
            queryCdKeys(code);
            return;
        }
        // Activates into this project's licence directory; the same code is then used for the day
        // check.
        activate(new ActivateDeviceTask(this, code, AppStorage.alrolinDir(license.uid, license.projectName)), code);
    }

    /** Runs the activation on io, then the days of the licence it stored (code null: the stored code). */
    public final void activate(final Callable<?> task, final String code) {
        final File licenseDir = AppStorage.alrolinDir(license.uid, license.projectName);
        Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // The activation runs first on io; an exception from it skips the day check and
                // goes to onError.
                task.call();
                // With code null (the QR path), the day check uses the code stored in the licence
                // directory.
                return Encrypt.remainDays(license.projectName, license.uid, AppPrefs.cachedUser,
                        licenseDir.getAbsolutePath(), code != null ? code : Encrypt.verifyCode(licenseDir.getAbsolutePath()),
                        AutomationApplication.startTimeSeconds);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(Integer days) {
                // Only a positive day count marks the project licensed; otherwise the licence
                // state on screen stays as it was.
                if (days > 0) {
                    remainDays = days;
                    licensed = true;
                    Toast.makeText(AutomationActivity.this, R.string.activate_success, Toast.LENGTH_SHORT).show();
                    onStateChanged();
                } else {
                    Toast.makeText(AutomationActivity.this, "激活失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                // The error's message is appended to the failure toast.
                Toast.makeText(AutomationActivity.this, "激活失败" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Asks the key server for the QR text's CD keys; the one chosen activates the device (ActivateQrTask). */
    public final void queryCdKeys(String qrText) {
        // Maybe semantics: a value is the list of keys, and completing without a value means the
        // keys were refused.
        Maybe.fromCallable(new CdKeyQueryTask(qrText)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MaybeObserver<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Object result) {
                        final List<CDKeyInfo> keys = (List<CDKeyInfo>) result;
                        // An empty list is treated like a refusal.
                        if (keys.isEmpty()) {
                            onComplete();
                            return;
                        }
                        // The chooser lists the key strings in the server's order, so the index
                        // chosen maps back to the same CDKeyInfo.
                        String[] items = new String[keys.size()];
                        for (int i = 0; i < items.length; i++) {
                            items[i] = keys.get(i).cdkey;
                        }
                        new AlertDialog.Builder(AutomationActivity.this).setTitle(R.string.choose_cdkey)
                                .setItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        activate(new ActivateQrTask(AutomationActivity.this, keys.get(which).cdkey,
                                                AppStorage.alrolinDir(license.uid, license.projectName)), null);
                                    }
                                }).setNegativeButton(R.string.cancel, null).show();
                    }

                    /** The key server refused the keys. */
                    @Override
                    public void onComplete() {
                        Toast.makeText(AutomationActivity.this, "激活失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(AutomationActivity.this, "激活失败" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /** Back to the local environment: asks to close the shell host if it runs. */
    public void confirmCloseShell() {
        // There is nothing to ask when no shell host is running.
        if (ShellServer.instance == null || !ShellServer.instance.isRunning()) {
            return;
        }
        new AlertDialog.Builder(this).setTitle(R.string.hint).setMessage(R.string.close_shell_hint)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passing true removes the user service, which stops the shell host
                        // instead of only disconnecting from it.
                        Shizuku.unbindUserService(shizukuRequest, shizukuConnection, true);
                    }
                }).show();
    }

    /**
     * Whether the environment's permissions are there; asks for the first one missing. Every run
     * needs the overlay (the tray); local runs the accessibility service, shell runs Shizuku's
     * permission (its answer comes to PermissionResultListener, which starts the run).
     */
    public boolean checkPermissionMode() {
        // Overlay is checked first for every mode, then the mode's own needs; each missing one
        // asks for it and returns false.
        if (!PermissionUtils.hasOverlayPermission(this)) {
            askSettings(R.string.need_overlay_permission,
                    new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
            return false;
        }
        if (permissionMode == 0) {
            if (!PermissionUtils.isAccessibilityEnabled(this)) {
                askSettings(R.string.need_accessibility, new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                return false;
            }
            return true;
        }
        // Without a Shizuku binder the user is only told, since there is nothing the app can
        // request.
        if (!shizukuReady || !Shizuku.pingBinder()) {
            new AlertDialog.Builder(this).setTitle(R.string.hint).setMessage(R.string.shizuku_not_running)
                    .setPositiveButton(R.string.confirm, null).show();
            return false;
        }
        if (Shizuku.checkSelfPermission() != PackageManager.PERMISSION_GRANTED) {
            // Shizuku answers asynchronously, so this returns false and the flag marks that a
            // start is waiting.
            waitingPermission = true;
            Shizuku.requestPermission(REQUEST_SHIZUKU);
            return false;
        }
        // Binds the shell host when it isn't running and returns true at once, without waiting for
        // the connection.
        if (!((ShellServer) shizukuConnection).isRunning()) {
            Shizuku.bindUserService(shizukuRequest, shizukuConnection);
        }
        return true;
    }

    public final void askSettings(int message, final Intent settings) {
        new AlertDialog.Builder(this).setTitle(R.string.hint).setMessage(message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the given settings screen; checkPermissionMode has already
                        // returned false, so the start doesn't continue by itself.
                        startActivity(settings);
                    }
                }).show();
    }

    /**
     * Starts TaskService with the lists, the project and the environment, binds it, and leaves
     * the screen to the tray. A new local run first asks for screen capture. With a run paused
     * (this screen was opened from the tray) the service continues it in its own capture session.
     */
    public void startTask() {
        // A new local run needs capture consent first; onActivityResult stores it and calls
        // startTask again. A paused run skips this because the service has its own capture
        // session.
        if (permissionMode == 0 && captureResult == null && !isTaskRunning()) {
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
            return;
        }
        // The task files must be in place before the service starts and reads them.
        copyTaskFiles();
        Intent intent = new Intent(this, TaskService.class);
        // True when a run is paused, so the service continues that run instead of starting a new
        // one.
        intent.putExtra("key_continue", isTaskRunning());
        intent.putExtra("runner_environment", permissionMode == 0 ? TaskService.RUNNER_ENVIRONMENT_LOCAL : TaskService.RUNNER_ENVIRONMENT_REMOTE);
        intent.putExtra("loop", AppPrefs.prefs.getBoolean("loop", false));
        intent.putStringArrayListExtra("added_list", new ArrayList<>(addedTaskNames));
        intent.putParcelableArrayListExtra("alarm_task_list", new ArrayList<>(alarmTasks));
        if (permissionMode == 0) {
            // Only local runs carry the capture consent.
            intent.putExtra("key_result", captureResult);
        }
        intent.putExtra("is_trial", trialRun);
        intent.putExtra("remain_days", remainDays);
        // -1 unless the trial dialog set a limit.
        intent.putExtra("key_runtime", runtime);
        intent.putStringArrayListExtra("task_list", taskNames);
        intent.putExtra("key_encrypt", secretKey);
        intent.putExtra("key_user_info", taskInfo);
        // Forwards the auto_start flag this screen was launched with.
        intent.putExtra("auto_start", getIntent().getBooleanExtra("auto_start", false));
        // exit_state 1 until the service's queue is cleared (TaskBinder.clearPending).
        AppPrefs.prefs.edit().putInt("exit_state", 1).commit();
        // A foreground start, so the run can outlive this screen going to the back.
        ContextCompat.startForegroundService(this, intent);
        // Unlike onCreate, this binds with BIND_AUTO_CREATE, because the service has just been
        // started.
        bindService(new Intent(this, TaskService.class), taskConnection, Context.BIND_AUTO_CREATE);
        // Moves the whole task to the back so that the tray takes over.
        moveTaskToBack(true);
    }

    /**
     * Puts each packed task's other files (its images, beside its script.json) into the task's
     * folder, where its run reads them. A file already there stays: a run may have replaced it.
     */
    public final void copyTaskFiles() {
        for (String name : taskNames) {
            // Each task's files go into a folder named after the task under the package's external
            // directory.
            File dir = new File(AppStorage.packageExternalDir(this), name);
            try {
                for (String file : getAssets().list(name)) {
                    File target = new File(dir, file);
                    // script.json is never copied, and an existing target is never overwritten.
                    if (file.equals("script.json") || target.exists()) {
                        continue;
                    }
                    InputStream in = getAssets().open(name + "/" + file);
                    try {
                        IoUtils.writeFile(target, IoUtils.readBytes(in), false);
                    } finally {
                        in.close();
                    }
                }
            } catch (IOException e) {
                // A failure stops the copy for that task only; the remaining tasks are still
                // copied.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCREEN_CAPTURE) {
            // Refused or empty consent leaves captureResult null, so the next start asks again.
            if (resultCode == RESULT_OK && data != null) {
                captureResult = data;
                startTask();
            } else {
                Toast.makeText(this, R.string.capture_refused, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_TASK_CONFIG && resultCode == RESULT_OK && data != null) {
            // A task saved on its config screen is chosen to run.
            String name = data.getStringExtra("task_name");
            // Appends the task to the run order, and never adds it twice.
            if (name != null && !addedTaskNames.contains(name)) {
                addedTaskNames.add(name);
            }
            showTasks();
        }
    }

    /** One CD key of a scanned QR code, as the key server lists it (query_qr_info.php "data"). */
    public static class CDKeyInfo {
        /**
         * The key string that is shown in the chooser and passed to ActivateQrTask.
         */
        public String cdkey;
    }
}
