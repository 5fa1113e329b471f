/*
 * Builds and drives a draggable overlay tray for starting, stopping, pausing, resuming and
 * configuring automation tasks. The tray's position and its learned expanded height persist in the
 * "tray" preferences, with the height keyed per screen. The TaskService in controller reports run
 * state through setState. That posts message 2 to refresh the buttons and, on entering the running
 * state, starts the icon frame loop (message 1) and the rotation watcher. While running with the
 * menu closed, the icon fades and docks after a delay until it is tapped again.
 */
package cn.alrolin.automationlib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import cn.alrolin.framework.ScreenCapture;
import cn.alrolin.framework.ScriptEnvironment;
import cn.alrolin.framework.ShellRunnerRpcService;
import cn.alrolin.ltlibrary.AppUtils;
import cn.alrolin.ltlibrary.FloatingView;

import java.util.ArrayList;

import www.baidu.com.R;

/**
 * Implements Handler.Callback so that messages sent to uiHandler arrive in handleMessage.
 */
public final class FloatingTray implements Handler.Callback {

    /**
     * Overlay wrapper that owns the window layout params; their x and y are the position that is
     * saved after a drag and restored in the constructor.
     */
    public final FloatingView floatWindow;

    public final Context context;
    /**
     * Each button handler casts this to TaskService, so it must hold one before any tray button is
     * pressed.
     */
    public TaskController controller;
    public final View trayView;
    public final ImageView iconView;
    public final ImageView pauseView;
    public final ImageView configView;
    public final ImageView runView;
    public final View menuLayout;
    public final Handler delayHandler;
    public final SharedPreferences prefs;
    /**
     * Describes the display as longSide x shortSide - dpi, whatever the orientation, so the stored
     * expanded height is shared by both rotations of the same screen.
     */
    public final String screenKey;
    /**
     * Expanded tray height in pixels; 0 means this instance has not learned it yet.
     */
    public int bigHeight;
    /**
     * Bitmaps that flipIcon swaps onto the icon when flipEnabled is set: pendingBitmap on entering
     * state 1, iconBitmap on returning to state 0.
     */
    public Bitmap iconBitmap;
    public Bitmap pendingBitmap;
    /**
     * True while the icon is faded and docked by scheduleIdleFade; a tap then restores the icon
     * instead of opening the menu.
     */
    public boolean idle = false;
    /**
     * Run state from the service: 0 shows the run icon and config button, 1 the stop and pause
     * icons, and 2 the continue icon.
     */
    public int state;
    /**
     * Sends messages to handleMessage: what 1 advances the icon frame, and what 2 refreshes the
     * buttons for the current state.
     */
    public final Handler uiHandler;
    public final RotationWatcher rotationWatcher;
    /**
     * When set, state changes flip the icon between bitmaps, and the frame loop in message 1 does
     * nothing.
     */
    public boolean flipEnabled = false;

    /**
     * Frames cycled every 300 ms while running; frameIndex wraps back to 0 after the fourth.
     */
    public static final int[] rotationFrames = {
            R.drawable.ic_auto, R.drawable.ic_auto_1, R.drawable.ic_auto_2, R.drawable.ic_auto_3
    };
    public int frameIndex = 0;

    public FloatingTray(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("tray", Context.MODE_PRIVATE);
        trayView = LayoutInflater.from(context).inflate(R.layout.tray, null);
        // Both handlers bind to the constructing thread's looper, so the tray must be built on a
        // looper thread, and every callback and animation step runs there.
        uiHandler = new Handler(Looper.myLooper(), this);
        delayHandler = new Handler(Looper.myLooper());
        floatWindow = new FloatingView(context);
        // Lets the overlay be placed relative to the whole screen, ignoring system decorations
        // such as the status bar.
        floatWindow.layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;
        // From API 30 the current window bounds supply the size; the density always comes from the
        // real display metrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Rect bounds = windowManager.getCurrentWindowMetrics().getBounds();
            int bw = bounds.width();
            int bh = bounds.height();
            // Puts the longer side first, so portrait and landscape give the same key; for example
            // 1080 by 2400 at 440 dpi becomes 2400x1080-440.
            screenKey = (bw > bh ? bw : bh) + "x" + (bw < bh ? bw : bh) + "-" + metrics.densityDpi;
        } else {
            screenKey = (w > h ? w : h) + "x" + (w < h ? w : h) + "-" + metrics.densityDpi;
        }
        iconView = trayView.findViewById(R.id.imageView_autoicon);
        View maximizeView = trayView.findViewById(R.id.imageView_maxmize);
        pauseView = trayView.findViewById(R.id.imageView_pause);
        configView = trayView.findViewById(R.id.imageView_config);
        runView = trayView.findViewById(R.id.imageView_run);
        menuLayout = trayView.findViewById(R.id.layout_usually);
        rotationWatcher = new RotationWatcher();
        // Each event goes to FloatingView.onTouch first, whose result says whether the gesture
        // dragged the tray; returning false keeps the view's default touch handling.
        trayView.setOnTouchListener(new View.OnTouchListener() {
            private long downTime = 0;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                FloatingTray tray = FloatingTray.this;
                boolean moved = tray.floatWindow.onTouch(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        SharedPreferences prefs = tray.prefs;
                        FloatingView floatView = tray.floatWindow;
                        // Classifies the release: 0 when the tray was dragged, 1 for a tap shorter
                        // than 400 ms, and -1 (ignored) for a longer press. Example: a press at
                        // t=1000 released at t=1300 without moving gives 1.
                        switch (moved ? 0 : System.currentTimeMillis() - downTime < 400 ? 1 : -1) {
                            case 0:
                                Point loc = new Point();
                                loc.x = floatView.layoutParams.x;
                                loc.y = floatView.layoutParams.y;
                                // The dragged position is committed synchronously so that the
                                // constructor restores it the next time the tray is built.
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("mini_tray_x", loc.x);
                                editor.putInt("mini_tray_y", loc.y);
                                editor.commit();
                                break;
                            case 1:
                                // A tap on an open menu collapses it, moves the window to the icon
                                // and restarts the idle-fade timer.
                                if (menuLayout.getVisibility() == View.VISIBLE) {
                                    tray.hideMenuAndDock();
                                    tray.scheduleIdleFade();
                                } else {
                                    // When the icon is faded, the first tap only brings it back to
                                    // full size, and a second tap opens the menu.
                                    if (tray.idle) {
                                        tray.shrinkToIdle();
                                    } else {
                                        // Cancels any pending idle fade before the menu opens.
                                        tray.delayHandler.removeCallbacksAndMessages(null);
                                        menuLayout.setVisibility(View.VISIBLE);
                                        floatView.setDocked(false);
                                        int x = floatView.layoutParams.x;
                                        int y = floatView.layoutParams.y;
                                        x += trayView.getWidth();
                                        y += trayView.getHeight();
                                        x -= trayView.getWidth();
                                        // Moves the window up by the expanded height so the grown
                                        // tray's bottom sits where the collapsed tray's bottom
                                        // was. If no height is known yet, the one saved for this
                                        // screen is used, or else 0. Example: collapsed at y=500
                                        // with height 60 and bigHeight 300 moves to y=260.
                                        int h = tray.bigHeight;
                                        if (h == 0) h = prefs.getInt("mini_tray_big_h_3" + tray.screenKey, 0);
                                        floatView.moveTo(x, y - h);
                                    }
                                }
                                break;
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // The press time is used on release to tell a short tap from a long press.
                        downTime = System.currentTimeMillis();
                        // Learns the expanded height. The first press takes the height saved for
                        // this screen (else the current height), and later presses only raise it,
                        // so measuring while collapsed never shrinks the stored value.
                        int minHeight = tray.bigHeight;
                        if (minHeight == 0) {
                            minHeight = tray.prefs.getInt("mini_tray_big_h_3" + tray.screenKey, trayView.getHeight());
                            tray.bigHeight = minHeight;
                            tray.saveBigHeight(minHeight);
                        }
                        int currentHeight = trayView.getHeight();
                        if (currentHeight > minHeight) {
                            tray.bigHeight = currentHeight;
                            tray.saveBigHeight(currentHeight);
                        }
                        break;
                }
                return false;
            }
        });
        // Run button: starts the pending tasks in state 0, and stops the task in any other state.
        runView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (FloatingTray.this.state) {
                    case 0:
                        ((TaskService) controller).startPendingTasks();
                        break;
                    default:
                        ((TaskService) controller).stopTask();
                        break;
                }
            }
        });
        // Pause button: resumes when the state is 2 and pauses otherwise.
        pauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (FloatingTray.this.state) {
                    case 2:
                        ((TaskService) controller).resumeTask();
                        break;
                    default:
                        ((TaskService) controller).pauseTask();
                        break;
                }
            }
        });
        // Returns to the full-screen activity: it leaves mini mode, tears down any screen capture,
        // pauses a running task, launches the HTML or native activity and leaves the foreground
        // state.
        maximizeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskService service = (TaskService) controller;
                service.miniMode = false;
                ScreenCapture capture = service.screenSession;
                // The projection is stopped, the virtual display released and the image reader
                // closed, each only if present, and then the capture is marked as not running.
                if (capture != null) {
                    MediaProjection projection = capture.mediaProjection;
                    if (projection != null) {
                        projection.stop();
                        capture.mediaProjection = null;
                    }
                    VirtualDisplay display = capture.virtualDisplay;
                    if (display != null) {
                        display.release();
                    }
                    ImageReader reader = capture.imageReader;
                    if (reader != null) {
                        reader.close();
                    }
                    capture.running = false;
                }
                if (service.runState == 1) {
                    service.pauseTask();
                }
                // The shell connection and script environment are released only when runState is
                // 0 at this point.
                if (service.runState == 0) {
                    if (service.rpcServer != null) {
                        ShellRunnerRpcService.clearAll();
                    }
                    ScriptEnvironment.releaseAutoViews();
                }
                // The HTML-based activity is chosen whenever ui/index.html exists in the assets.
                Class<?> activityClass = AppStorage.hasUiAssets(service) ? AutomationUIActivity.class : AutomationActivity.class;
                Intent intent = new Intent(service, activityClass);
                // NEW_TASK is required because the activity is started from a service context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                service.startActivity(intent);
                // Failures while leaving the foreground state or deleting the notification channel
                // are printed and swallowed; the activity has already been started by then.
                try {
                    service.stopForeground(true);
                    NotificationManagerCompat manager = service.notificationManager;
                    if (manager != null) {
                        manager.deleteNotificationChannel("TaskService_notification_id");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Config button: opens the task configuration dialog as an overlay, filled from the
        // service's task list, added tasks, alarms, key, user info and remaining days. Saves go
        // back through TaskSaveCallback.
        configView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TaskService service = (TaskService) controller;
                Context baseContext = service.getBaseContext();
                ArrayList<String> taskList = service.taskList;
                ArrayList<AlarmTaskInfo> alarmTasks = service.alarmTasks;
                String encryptKey = service.encryptKey;
                String userInfoJson = service.userInfoJson;
                TaskPickerDialog configDialog = new TaskPickerDialog(baseContext, taskList, service.addedList,
                        alarmTasks, encryptKey, userInfoJson, service.remainDays);
                configDialog.saveListener = new TaskSaveCallback(service);
                AlertDialog.Builder builder = new AlertDialog.Builder(baseContext);
                // With UI assets the dialog hosts a WebView driven by AutomationHtmlUI; otherwise
                // it shows a ViewPager2 with swiping disabled, driven by AutomationPagerAdapter.
                if (AppStorage.hasUiAssets(baseContext)) {
                    configDialog.webView = new WebView(baseContext);
                    builder.setView(configDialog.webView);
                    AutomationHtmlUI ui = new AutomationHtmlUI(baseContext, configDialog.webView);
                    ui.setAddedList(configDialog.selectedNames);
                    ui.setAlarmTaskList(alarmTasks);
                    ui.setEncryptKey(encryptKey);
                    ui.setTaskList(taskList);
                    ui.setTaskState(0);
                    ui.setRemainDays(configDialog.mode);
                    ui.setUInfoJSON(userInfoJson);
                    ui.show(new VerifyCodeCallback(configDialog));
                } else {
                    View content = LayoutInflater.from(baseContext).inflate(R.layout.dialog_task_config, null);
                    configDialog.pager = content.findViewById(R.id.viewpager);
                    builder.setTitle(R.string.task_list);
                    builder.setView(content);
                    configDialog.pager.setUserInputEnabled(false);
                    configDialog.pagerAdapter = new AutomationPagerAdapter(configDialog);
                    configDialog.pager.setAdapter(configDialog.pagerAdapter);
                    configDialog.pager.registerOnPageChangeCallback(new PageSelectListener());
                    int size = taskList.size();
                    // With exactly one task and no alarms, open its config page directly
                    if ((alarmTasks != null ? size + alarmTasks.size() : size) == 1 && taskList.size() != 0) {
                        String task = taskList.get(0);
                        // The dialog jumps to page 1 only when hasVariables reports true for that
                        // task; otherwise it stays on page 0.
                        if (configDialog.hasVariables(task)) {
                            configDialog.selectedTask = task;
                            configDialog.pager.setCurrentItem(1, false);
                            configDialog.pagerAdapter.notifyItemChanged(1);
                        }
                    }
                }
                AlertDialog dialog = builder.create();
                Window window = dialog.getWindow();
                // The dialog belongs to a service rather than an activity, so its window needs an
                // overlay type: TYPE_APPLICATION_OVERLAY from Android 8.0 and TYPE_SYSTEM_ALERT
                // before that, both of which need the overlay permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                } else {
                    window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
                dialog.show();
                configDialog.dialog = dialog;
            }
        });
        // Restores the last dragged position, defaulting to (50, 50) when none has been saved.
        Point loc = new Point();
        loc.x = prefs.getInt("mini_tray_x", 50);
        loc.y = prefs.getInt("mini_tray_y", 50);
        floatWindow.moveTo(loc.x, loc.y);
    }

    /**
     * A repeated state is ignored, so the refresh and animation start only on a real change.
     * Entering 1 starts the rotation watcher and the icon frame loop, and entering 0 stops the
     * watcher. Entering 2 leaves the watcher running, and the frame loop ends on its next tick
     * because the state is no longer 1.
     */
    public final void setState(int newState) {
        if (state == newState) return;
        state = newState;
        uiHandler.sendEmptyMessage(2);
        RotationWatcher watcher = rotationWatcher;
        if (newState == 1) {
            watcher.running = true;
            // The watcher runs once right away and then reposts itself every 200 ms while running
            // stays true.
            watcher.handler.post(watcher);
            frameIndex++;
            uiHandler.sendEmptyMessage(1);
        } else {
            if (newState == 0) {
                watcher.running = false;
                watcher.handler.removeCallbacksAndMessages(null);
            }
        }
    }

    @Override
    public final boolean handleMessage(@NonNull Message message) {
        switch (message.what) {
            case 1:
                if (!flipEnabled) {
                    // Wraps after the fourth frame and snaps back to the first frame once the
                    // state leaves 1. Example: frameIndex 3 shows ic_auto_3 and becomes 4, and the
                    // next tick resets it to 0.
                    if (frameIndex >= 4 || state != 1) {
                        frameIndex = 0;
                    }
                    iconView.setImageResource(rotationFrames[frameIndex]);
                    frameIndex++;
                    if (state == 1) {
                        // Clearing the pending messages first keeps only one 300 ms frame loop
                        // going.
                        uiHandler.removeCallbacksAndMessages(null);
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                uiHandler.sendEmptyMessage(1);
                            }
                        }, 300L);
                    }
                }
                break;
            case 2:
                switch (state) {
                    case 2:
                        pauseView.setImageResource(R.drawable.ic_continue);
                        break;
                    case 1:
                        runView.setImageResource(R.drawable.ic_stop);
                        pauseView.setImageResource(R.drawable.ic_pause);
                        configView.setVisibility(View.GONE);
                        pauseView.setVisibility(View.VISIBLE);
                        if (flipEnabled && pendingBitmap != null) {
                            flipIcon(iconView, pendingBitmap);
                        }
                        // Entering the running state collapses the menu, moves the window to the
                        // icon and starts the idle fade. If the hide_icon preference is set, the
                        // tray is removed from the screen until the state returns to 0.
                        hideMenuAndDock();
                        scheduleIdleFade();
                        if (AppPrefs.prefs.getBoolean("hide_icon", false)) {
                            floatWindow.removeFromWindow();
                            break;
                        }
                        break;
                    case 0:
                        runView.setImageResource(R.drawable.ic_run_withcolor);
                        configView.setVisibility(View.VISIBLE);
                        pauseView.setVisibility(View.GONE);
                        // Stopping brings the icon back to full size and re-attaches the tray if
                        // hide_icon removed it.
                        shrinkToIdle();
                        // Checks that the view is shown so the tray is not attached a second time.
                        boolean isShown = floatWindow.view != null && floatWindow.view.isShown();
                        if (!isShown) {
                            floatWindow.attachView(trayView);
                        }
                        if (flipEnabled) {
                            flipIcon(iconView, iconBitmap);
                            break;
                        }
                        break;
                }
                break;
        }
        return false;
    }

    /**
     * Turns the view edge-on over 250 ms, swaps in the bitmap while it is invisible, then turns it
     * in from 270 to 360 degrees. Finally it resets the rotation to 0 so later transforms start
     * from a clean value.
     */
    public static void flipIcon(final ImageView view, final Bitmap target) {
        ObjectAnimator flipOut = ObjectAnimator.ofFloat(view, "rotationY", 0.0f, 90.0f);
        flipOut.setDuration(250);
        flipOut.setInterpolator(new AccelerateInterpolator());
        flipOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setImageBitmap(target);
                ObjectAnimator flipIn = ObjectAnimator.ofFloat(view, "rotationY", 270.0f, 360.0f);
                flipIn.setDuration(250);
                flipIn.setInterpolator(new DecelerateInterpolator());
                flipIn.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setRotationY(0.0f);
                    }
                });
                flipIn.start();
            }
        });
        flipOut.start();
    }

    /**
     * Clears idle and animates the icon from 75% size and 60% opacity back to full over 300 ms.
     * When that ends it undocks the window and restarts the idle-fade timer, which acts only in
     * state 1.
     */
    public final void shrinkToIdle() {
        idle = false;
        ScaleAnimation scale = new ScaleAnimation(0.75f, 1.0f, 0.75f, 1.0f);
        AlphaAnimation alpha = new AlphaAnimation(0.6f, 1.0f);
        AnimationSet set = new AnimationSet(true);
        set.setDuration(300);
        set.addAnimation(scale);
        set.addAnimation(alpha);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationEnd(Animation animation) {
                floatWindow.setDocked(false);
                scheduleIdleFade();
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {}

            @Override
            public final void onAnimationStart(Animation animation) {}
        });
        iconView.startAnimation(set);
    }

    /**
     * Collapses the menu and moves the window origin to 8 dp above and to the left of the icon's
     * screen position. That position is read before the next layout pass applies GONE.
     */
    public final void hideMenuAndDock() {
        menuLayout.setVisibility(View.GONE);
        int[] pos = new int[2];
        iconView.getLocationOnScreen(pos);
        int x = pos[0] - AppUtils.dpToPx(context, 8.0f);
        int y = pos[1] - AppUtils.dpToPx(context, 8.0f);
        floatWindow.moveTo(x, y);
    }

    /**
     * Only in state 1: after 1.5 s, if the tray is still running and the menu is closed, it sets
     * idle and shrinks the icon to 75% size and 40% opacity over 500 ms. fillAfter holds that
     * look, and the window docks when the animation ends. Pending fades are cancelled only when a
     * tap opens the menu.
     */
    public final void scheduleIdleFade() {
        if (state != 1) return;
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state != 1 || menuLayout.getVisibility() != View.GONE) return;
                idle = true;
                ScaleAnimation scale = new ScaleAnimation(1.0f, 0.75f, 1.0f, 0.75f);
                AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.4f);
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(scale);
                set.addAnimation(alpha);
                set.setDuration(500L);
                set.setFillAfter(true);
                set.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        floatWindow.setDocked(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
                iconView.startAnimation(set);
            }
        }, 1500L);
    }

    /**
     * commit() writes the height for this screenKey synchronously on the calling thread.
     */
    public final void saveBigHeight(int height) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("mini_tray_big_h_3" + screenKey, height).commit();
    }

    /**
     * 旋转监听 Runnable，保持屏幕方向变化时悬浮球位置同步
     */
    public final class RotationWatcher implements Runnable {
        /**
         * Polls on the constructing thread's looper.
         */
        public final Handler handler = new Handler(Looper.myLooper());
        /**
         * Starts from the current rotation so that the first poll reacts only to a real change.
         */
        public int lastRotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        public boolean running = false;

        @Override
        public final void run() {
            FloatingTray outer = FloatingTray.this;
            Object wm = outer.context.getSystemService(Context.WINDOW_SERVICE);
            int currentRotation = ((WindowManager) wm).getDefaultDisplay().getRotation();
            // On a rotation change it refreshes the FloatingView's screen size from the real
            // display metrics and, if the tray is docked, pulls the window back inside the new
            // bounds.
            if (lastRotation != currentRotation) {
                lastRotation = currentRotation;
                FloatingView floatView = outer.floatWindow;
                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager floatManager = floatView.windowManager;
                floatManager.getDefaultDisplay().getRealMetrics(metrics);
                floatView.screenWidth = metrics.widthPixels;
                floatView.screenHeight = metrics.heightPixels;
                if (floatView.docked) {
                    int dockedWidth = (int) (floatView.view.getWidth() * floatView.dockScale);
                    WindowManager.LayoutParams lp = floatView.layoutParams;
                    int y = lp.y;
                    int screenH = floatView.screenHeight;
                    // A docked tray below the new bottom edge is raised to one docked width above
                    // it. Any x above 0 is pinned so that half its docked width sticks past the
                    // right edge. Example: width 120 px with dockScale 0.5 gives 60, so on a
                    // 1080-wide screen x becomes 1050.
                    if (y > screenH) {
                        lp.y = screenH - dockedWidth;
                    }
                    if (lp.x > 0) {
                        lp.x = floatView.screenWidth - dockedWidth / 2;
                    }
                    if (floatView.view != null) {
                        floatManager.updateViewLayout(floatView.view, lp);
                    }
                }
            }
            // Polling continues only while running is true; setState(0) clears the flag and
            // removes the pending posts.
            if (running) {
                handler.postDelayed(this, 200L);
            }
        }
    }

    /**
     * Marker type with no methods; every use of controller casts it to TaskService.
     */
    public interface TaskController { }
}
