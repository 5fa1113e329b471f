package cn.alrolin.framework;

import android.content.Context;
import android.util.Base64;

import app.shell.ShellSceneListener;
import app.shell.StartRequest;

import cn.alrolin.editor.EditorScript;
import cn.alrolin.framework.base.JSPluginInfo;
import cn.alrolin.ltlibrary.AppUtils;
import cn.alrolin.ltlibrary.IoUtils;

import com.cpp.encrypt.Encrypt;
import com.genymobile.scrcpy.wrappers.Device;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import plugin.ApkPlugin;
import plugin.JsPluginRef;
import rpc.RpcClient;
import rpc.RpcException;
import rpc.RpcServer;
import floating.ViewComponents;

/**
 * Both ends of the shell runner. In the app (no-arg constructor): the RPC server on 127.0.0.1 that
 * the runner connects to, and the calls the runner makes on the app besides those of
 * RpcServer.Listener. In the runner (constructed by ShellService with its RpcClient): the calls the
 * app makes (requestKey, start, pause, resume, stop), which run the task with the engine on the
 * device wrappers and report its end back to the app.
 */
public final class ShellRunnerRpcService {
    /** The windows the runner's scripts have built in the app; clearAll releases them. */
    public static final ArrayList<ViewComponents> views = new ArrayList<>();

    public final RpcServer server;
    public Context taskService;
    public Callback callback;
    /** The key the runner gave for this run; the script sent with "start" is XORed with it. */
    public byte[] cryptKey;
    /** The project's JS plugins by "uuid_type", for the runner's scripts. */
    public Map<String, JSPluginInfo> pluginInfos;

    // The runner's side.
    public final RpcClient client;
    public final Context context;
    public final Device device = new Device();
    /** The run started by the app's last "start", until its task ends. */
    public TaskRun current;
    /** The console server (port 11245) a console client watches the run's log on. */
    public ConsoleService mConsoleService;

    public interface Callback {
        /** The runner's task has ended: -1 time used up, 0 finished, 1 stopped. */
        void onFinished(int code);
    }

    public ShellRunnerRpcService() throws UnknownHostException {
        server = new RpcServer(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), RpcServer.PORT));
        client = null;
        context = null;
        serve(server.handlers, server.methods, "onTaskFinished");
        serve(server.handlers, server.methods, "getPluginInfo");
        // The AutoView windows the runner's scripts build in the app.
        ProviderHolder.withProvider(null).serve(this);
    }

    /**
     * The runner, answering the app's calls that come over client.
     */
    public ShellRunnerRpcService(Context context, RpcClient client) {
        server = null;
        this.context = context;
        this.client = client;
        for (String name : new String[]{"requestKey", "start", "pause", "resume", "stop"}) {
            serve(client.handlers, client.methods, name);
        }
    }

    /**
     * Releases every window the runner's scripts built in the app, as ScriptEnvironment.releaseAutoViews
     * does for a local run.
     */
    public static void clearAll() {
        for (ViewComponents view : views) {
            view.release();
        }
        views.clear();
        ProviderHolder.stateMap.clear();
        ViewRegistry.views.clear();
    }

    /**
     * Called by the runner for a JS plugin its script uses: the plugin as JSON, or null if the
     * project has no such plugin.
     */
    public String getPluginInfo(String id) {
        Map<String, JSPluginInfo> infos = pluginInfos;
        JSPluginInfo info = infos != null ? infos.get(id) : null;
        return info != null ? new Gson().toJson(info) : null;
    }

    /**
     * Called by the runner when its task ends; the callback runs on the main thread.
     */
    public void onTaskFinished(int code) {
        Callback c = callback;
        if (c != null) AppUtils.runOnMain(() -> c.onFinished(code), false);
    }

    /**
     * The app asks for a run: the runner makes a fresh key and hands it to the app's runScript,
     * which answers with "start" and the script encrypted with that key.
     */
    public void requestKey() throws RpcException {
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        cryptKey = key;
        client.emit("runScript", Base64.encodeToString(key, Base64.NO_WRAP));
    }

    /**
     * Runs the task of the request, as the app's startLocalTask does, on this process's device.
     * Answers {"code": 0 started, 1 not, "msg": why not}.
     */
    public String start(StartRequest request) {
        TaskRun running = current;
        if (running != null && running.task.isRunning()) return answer(1, "a task is running");
        if (cryptKey == null) return answer(1, "no key requested");
        try {
            String name = new File(request.workDir).getName();
            EditorScript script = new EditorScript();
            script.setUseEmptyVariable(true);
            script.setContext(context);
            script.fromJson(new String(IoUtils.xor(request.script, cryptKey), StandardCharsets.UTF_8));
            script.setName(name);
            Map<String, String> md5s = new Gson().fromJson(request.pluginMd5s, new TypeToken<Map<String, String>>() { }.getType());
            List<ApkPlugin> apkPlugins = script.getPluginList();
            if (apkPlugins != null) {
                for (ApkPlugin plugin : apkPlugins) {
                    if (md5s != null && md5s.containsKey(plugin.packageName)) plugin.md5 = md5s.get(plugin.packageName);
                    plugin.apkPath = new File(request.filesDir, plugin.packageName + "/" + plugin.md5 + ".apk").getAbsolutePath();
                }
            }
            List<JsPluginRef> jsPlugins = script.getJSPluginList();
            if (jsPlugins != null) {
                for (JsPluginRef ref : jsPlugins) {
                    String json = (String) client.call("getPluginInfo", ref.key());
                    ref.info = json != null ? new Gson().fromJson(json, JSPluginInfo.class) : null;
                    if (ref.info != null) ref.name = ref.info.getName();
                }
            }
            script.setPluginLibsDir(new File(request.pluginLibsDir));
            ShellOperation operation = new ShellOperation(context, device);
            operation.inputType = script.getInputType();
            AETask task = new AETask();
            task.localStore = new LocalVariableStore(new File(request.localDataDir), script.getId());
            script.clearEmptyVariable();
            Encrypt.createTask(name, script, task);
            script.createTask(task, operation, true);
            task.taskName = name;
            task.filesDir = new File(request.yoloDir);
            task.screenCapturer = operation;
            task.device = device;
            task.tracker = client;
            task.taskDir = new File(request.workDir);
            task.useJsScript = script.isPureCode();
            ShellSceneListener recorder = new ShellSceneListener(request.playbackDir, request.record);
            recorder.writer.encrypted = request.encrypted;
            recorder.writer.key = request.playbackKey;
            task.sceneListener = recorder;
            TaskRun run = new TaskRun(this, task);
            task.callback = run;
            task.timeoutMs = request.runtime;
            task.clientVersion = request.clientVersion;
            Map<String, String> configs = new Gson().fromJson(request.config, new TypeToken<Map<String, String>>() { }.getType());
            startConsole();
            current = run;
            task.start(configs);
            return answer(0, "");
        } catch (Exception e) {
            e.printStackTrace();
            return answer(1, IoUtils.errorMessage("", e));
        }
    }

    /**
     * As the app's pauseTask does for a local task.
     */
    public String pause() {
        TaskRun run = current;
        if (run == null) return answer(1, "no task running");
        AETask task = run.task;
        task.screenCapturer.pause();
        synchronized (task.lock) {
            task.state = 2;
            Thread thread = task.workerThread;
            if (thread != null) thread.interrupt();
        }
        return answer(0, "");
    }

    public String resume() {
        TaskRun run = current;
        if (run == null) return answer(1, "no task running");
        AETask task = run.task;
        task.screenCapturer.resume();
        synchronized (task.lock) {
            task.state = 1;
            task.lock.notify();
        }
        return answer(0, "");
    }

    public String stop() {
        TaskRun run = current;
        if (run == null) return answer(1, "no task running");
        run.task.stop(1);
        return answer(0, "");
    }

    /**
     * Starts the console server unless it runs; it stops itself when its client leaves.
     */
    final void startConsole() {
        if (mConsoleService != null) return;
        mConsoleService = new ConsoleService(new ConsoleChannel(new ConsoleSink()));
        mConsoleService.setReuseAddr(true);
        mConsoleService.start();
    }

    /**
     * The runner is going away: its task stops and the console closes.
     */
    public void release() {
        TaskRun run = current;
        if (run != null) run.task.stop(1);
        // With a client connected the server's close also clears mConsoleService (ConsoleStopRunnable).
        ConsoleService console = mConsoleService;
        if (console != null) {
            try {
                console.stop();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    static String answer(int code, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    final void serve(Map<String, Object> handlers, Map<String, Method> methods, String name) {
        for (Method method : getClass().getMethods()) {
            if (method.getName().equals(name)) {
                handlers.put(name, this);
                methods.put(name, method);
                return;
            }
        }
    }

    /**
     * One run started by "start": when its task ends, the end code goes to the app's onTaskFinished.
     */
    public static final class TaskRun implements AETask.TaskCallback {
        public final ShellRunnerRpcService outer;
        public final AETask task;

        /**
         * What the runner's scene recorder (ShellSceneListener) reports a run's progress to.
         */
        public interface TaskEventListener extends ShellSceneListener.ListenerCallback {
            void pushVariables();

            void onTaskEvent(int type, int count, String scene, String condition);
        }

        public TaskRun(ShellRunnerRpcService outer, AETask task) {
            this.outer = outer;
            this.task = task;
        }

        @Override
        public final void onFinished(int taskId, int stopCode) {
            if (outer.current == this) outer.current = null;
            try {
                outer.client.call("onTaskFinished", stopCode);
            } catch (RpcException e) {
                e.printStackTrace();
            }
        }

        /** The run taskId ended with code (-1 time used up, 0 finished, 1 stopped). */
        public static void invokeOnStop(TaskRun run, int taskId, int code) {
            run.onFinished(taskId, code);
        }

        /** A message for the user, shown by the app (RpcServer.Listener.showHint). */
        public static void deliver(TaskRun run, String message) {
            try {
                run.outer.client.call("showHint", message);
            } catch (RpcException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lets the console server's stop reach the runner that started it.
     */
    public final class ConsoleSink {
        public final ShellRunnerRpcService outer = ShellRunnerRpcService.this;
    }
}
