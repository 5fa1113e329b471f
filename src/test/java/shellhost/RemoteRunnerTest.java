/*
 * Runs a script in the runner that the shell host starts when ShellService is bound through
 * Shizuku, driving it over loopback from the app's RPC server. Setup binds the service, starts the
 * server and waits for the runner's single client. Each test then sets the field script and
 * invokes requestKey, which leads to the listener's runScript building a StartRequest and invoking
 * start. The queue results is shared by that listener, the run's finish callback and the test
 * thread, so the test reads the start reply, any RpcException and the "finished <code>" line all
 * from it.
 */
package shellhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import app.shell.StartRequest;

import cn.alrolin.automationlib.AppStorage;
import cn.alrolin.framework.AutoViewTest;
import cn.alrolin.framework.ShellRunnerRpcService;
import cn.alrolin.ltlibrary.IoUtils;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rikka.shizuku.Shizuku;
import floating.ViewComponents;
import rpc.RpcException;
import rpc.RpcServer;
import shizukuhost.ShizukuHost;

/**
 * The runner as the shell host runs it (bound through Shizuku), driven over loopback by the app's
 * RPC server the way TaskService drives it (requestKey -> runScript -> start): the console streams
 * the run's log. The whole remote run through TaskService is cn.alrolin.automationlib.RemoteRunTest.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteRunnerTest {
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds the start reply or RpcException from runScript and the "finished <code>" strings from
     * the callback; at most 10 entries, and add throws once it is full.
     */
    final BlockingQueue<Object> results = new ArrayBlockingQueue<>(10);
    ShellRunnerRpcService app;
    Shizuku.UserServiceArgs args;
    ShellServer shell;
    String script;

    @Before
    public void bindTheRunnerAndStartTheAppServer() throws Exception {
        ShizukuHost.start(context);
        shell = new ShellServer();
        args = new Shizuku.UserServiceArgs(new ComponentName(context.getPackageName(), ShellService.class.getName())).processNameSuffix("shell");
        // The bind is only delivered when the main looper is idled on the next line.
        Shizuku.bindUserService(args, shell);
        shadowOf(Looper.getMainLooper()).idle();

        app = new ShellRunnerRpcService();
        // The run's exit code arrives here, so a test reads "finished 0" or "finished 1" from
        // results.
        app.callback = code -> results.add("finished " + code);
        app.server.listener = new RpcServer.Listener() {
            /** What TaskService.runScript sends, for the script in the field script. */
            @Override
            public void runScript(String scriptKey) {
                // The key comes Base64-encoded; its bytes and the script's UTF-8 bytes go through
                // IoUtils.xor, and the request is marked encrypted.
                byte[] key = Base64.decode(scriptKey, Base64.DEFAULT);
                File dir = new File(AppStorage.packageExternalDir(context), "remote");
                StartRequest request = new StartRequest();
                // Reads the field script at call time, so a test must set it before invoking
                // requestKey.
                request.script = IoUtils.xor(script.getBytes(StandardCharsets.UTF_8), key);
                request.workDir = dir.getAbsolutePath();
                request.config = "{}";
                request.localDataDir = new File(dir, "local_data").getAbsolutePath();
                request.yoloDir = request.pluginLibsDir = request.filesDir = context.getFilesDir().getAbsolutePath();
                request.pluginMd5s = "{}";
                request.playbackDir = new File(dir, "playback").getAbsolutePath();
                request.encrypted = true;
                request.runtime = -1;
                try {
                    // The reply to start, or the RpcException it throws, is queued for the test to
                    // check instead of being thrown on the server's thread.
                    results.add(app.server.invoke("start", new Object[]{request}));
                } catch (RpcException e) {
                    results.add(e);
                }
            }

            @Override
            public void onAutoStart() {
            }

            @Override
            public void showHint(String msg) {
            }
        };
        app.server.start();
        // Setup only finishes once exactly one client has connected, so the tests never invoke
        // before the runner is reachable.
        waitFor(() -> app.server.clients.size() == 1);
    }

    @After
    public void unbind() throws Exception {
        // Unbinds with the last argument true, then gives the server up to 1000 ms to stop.
        Shizuku.unbindUserService(args, shell, true);
        app.server.stop(1000);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times, 20 ms apart, so about 10 s; the final assert fails the test if
        // the condition still does not hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns the next queued result, or null after 250 rounds of idling the main looper and
     * waiting up to 20 ms, about 5 s. Idling each round lets anything posted to the main looper
     * run while the test waits.
     */
    Object finished() throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object result = results.poll(20, TimeUnit.MILLISECONDS);
            if (result != null) return result;
        }
        return null;
    }

    @Test
    public void theConsoleStreamsTheScriptsLogToAWebSocketClient() throws Exception {
        // The script busy-waits 1.5 s before logging, which leaves time for the console client
        // below to connect and send its message before the line is logged.
        script = "{\"id\": \"js\", \"name\": \"js\", \"pure_code\": true, \"variables\": [],"
                + " \"code\": \"var t = Date.now(); while (Date.now() - t < 1500) {} console.log('hello console');\"}";
        app.server.invoke("requestKey", new Object[0]);
        // The first queued result must be start's JSON reply with code 0; a null from a timed-out
        // poll makes the JSONObject constructor throw.
        assertEquals(0, new JSONObject((String) results.poll(10, TimeUnit.SECONDS)).getInt("code"));

        BlockingQueue<String> lines = new ArrayBlockingQueue<>(10);
        WebSocketClient console = new WebSocketClient(URI.create("ws://127.0.0.1:11245")) {
            public void onOpen(ServerHandshake handshake) {
                // The first message the console gets from this client, sent as soon as the
                // connection opens.
                send("{\"type\":513,\"client\":1}");
            }

            public void onMessage(String message) {
                lines.add(message);
            }

            public void onClose(int code, String reason, boolean remote) {
            }

            public void onError(Exception ex) {
            }
        };
        assertTrue(console.connectBlocking(5, TimeUnit.SECONDS));
        // the console answers on this device only, not on its network addresses
        for (NetworkInterface net : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(net.getInetAddresses())) {
                if (address.isLoopbackAddress()) continue;
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(address, 11245), 1000);
                    fail("console reachable at " + address);
                } catch (IOException refused) {
                }
            }
        }
        JSONObject line = new JSONObject(lines.poll(10, TimeUnit.SECONDS));
        // The logged line is expected as a JSON message of type 769 whose log field holds the text
        // the script printed.
        assertEquals(769, line.getInt("type"));
        assertEquals("hello console", line.getString("log"));
        // Exit code 0 means the script ended by itself after logging.
        assertEquals("finished 0", finished());
        console.closeBlocking();
    }

    @Test
    public void aScriptInTheRunnerBuildsAWindowInTheAppAndGetsItsButtonsClicks() throws Exception {
        // Set before the run, since the window the script builds is shown through the app.
        app.taskService = context;
        script = new JSONObject().put("id", "av").put("name", "av").put("pure_code", true).put("variables", new JSONArray())
                .put("code", "var w = new AutoView(), bar = w.getTitleBar(), line = w.addLine(), n = 0;\n"
                        + "bar.setTitle('remote'); bar.setTextColor('#ff0000'); bar.setBackgroundColor('#0000ff');\n"
                        + "bar.getCloseButton().setVisibility(false);\n"
                        + "var btn = line.addImageView('" + AutoViewTest.IMG + "', 40, 30);\n"
                        + "line.addRectView(50, 10).setStroke('#00ff00', 3);\n"
                        + "btn.setOnClickListener(function () { n++; bar.setTitle('clicks ' + n); if (n == 2) bar.setVisibility(false); });\n"
                        + "w.show(); while (true) {}").toString();
        app.server.invoke("requestKey", new Object[0]);
        assertEquals(0, new JSONObject((String) results.poll(10, TimeUnit.SECONDS)).getInt("code"));
        // ShellRunnerRpcService.views is static; this waits until its first window exists and has
        // a floating view.
        AutoViewTest.pump(() -> !ShellRunnerRpcService.views.isEmpty() && ShellRunnerRpcService.views.get(0).floating.view != null);
        ViewComponents window = ShellRunnerRpcService.views.get(0);
        ViewComponents.TitleBar bar = window.titleBar;
        assertEquals("remote", bar.textView.getText().toString());
        // The script's colours '#ff0000', '#0000ff' and '#00ff00' are checked as Color.RED,
        // Color.BLUE and Color.GREEN.
        assertEquals(Color.RED, bar.textView.getCurrentTextColor());
        assertEquals(Color.BLUE, ((ColorDrawable) bar.contentView.getBackground()).getColor());
        assertEquals(View.GONE, bar.closeButton.view.getVisibility());
        ViewComponents.ButtonComponent button = (ViewComponents.ButtonComponent) window.getLine(0).getChild(0);
        assertEquals(List.of(40, 30), List.of(button.view.getLayoutParams().width, button.view.getLayoutParams().height));
        assertEquals(Color.GREEN, ((ViewComponents.RectItem) window.getLine(0).getChild(1)).view.paint.getColor());

        button.view.performClick();
        AutoViewTest.pump(() -> bar.textView.getText().toString().equals("clicks 1"));
        button.view.performClick();
        // The second click makes n equal 2, so the listener hides the title bar after setting
        // "clicks 2".
        AutoViewTest.pump(() -> bar.contentView.getVisibility() == View.GONE);
        assertEquals("clicks 2", bar.textView.getText().toString());
        app.server.invoke("stop", new Object[0]);
        // An exit code of 1 is expected for a run ended by stop.
        assertEquals("finished 1", finished());
        // Empties the static view list so a later test's pump does not find this window.
        ShellRunnerRpcService.clearAll();
    }
}
