/*
 * Tests of the HTML main screen through its "auto" JavaScript bridge, calling the bridge methods
 * directly as the page would. A TaskService is created first, and its binder is registered so that
 * the screen's bindService reaches that same instance. The test reads the task list, type and
 * configs, finishes a config to write the config file and start a run, and reads the config back
 * to echo it. It then sends the environment choice and stop, checking their effect on the screen
 * and on the bound service.
 */
package cn.alrolin.automationlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import cn.alrolin.ltlibrary.IoUtils;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import www.baidu.com.R;

/** The HTML main screen's bridge "auto", called as the page calls it. */
@RunWith(RobolectricTestRunner.class)
public class HtmlScreenTest {

    @Test
    public void pageListsTasksWritesConfigsAndStartsTheRun() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The local permissions are granted up front so that the screen's start does not stop to
        // ask for them.
        MainScreenTest.grantLocalPermissions(app);
        TaskService service = Robolectric.buildService(TaskService.class).create().get();
        // Any bind to TaskService now returns this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TaskService.class), service.binder);
        ActivityController<AutomationUIActivity> controller = Robolectric.buildActivity(AutomationUIActivity.class).setup();
        AutomationUIActivity screen = controller.get();
        // Services started during setup are cleared, so the next started service is the one the
        // run starts.
        shadowOf(app).clearStartedServices();
        WebView web = screen.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.auto_ui).getVisibility());
        // The page loads from the packed assets under ui/index.html.
        assertEquals("file:///android_asset/ui/index.html", shadowOf(web).getLastLoadedUrl());
        AutomationHtmlUI.JsBridge auto = (AutomationHtmlUI.JsBridge) shadowOf(web).getJavascriptInterface("auto");

        assertEquals("[\"demo\"]", auto.get_task_list());
        assertEquals(1, auto.get_task_type());
        // Values are keyed by variable name here: count = "1".
        assertEquals("{\"count\":\"1\"}", auto.get_user_config("demo"));

        // The start button: configs by variable name, written by id; loop on.
        auto.config_finish("{\"loop_mode\":1,\"task_config\":[{\"task_name\":\"demo\",\"configs\":{\"count\":\"3\"}}]}");
        assertEquals("{\"v1\":\"3\"}", IoUtils.readText(AppStorage.configFile(app, "demo")));
        assertEquals("[\"demo\"]", auto.get_added_list());
        assertTrue(auto.loop());
        // Idling lets the posted start go on to its startActivityForResult. That request is then
        // answered with RESULT_OK.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, new Intent("consent"));
        // The run's service start carries the chosen tasks and the loop flag.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(Arrays.asList("demo"), start.getStringArrayListExtra("added_list"));
        assertTrue(start.getBooleanExtra("loop", false));

        // What the page reads back, echoed to config_finish, keeps loop and the values.
        JSONObject config = new JSONObject(auto.get_user_config());
        assertEquals(1, config.getInt("loop_mode"));
        assertEquals("3", config.getJSONArray("task_config").getJSONObject(0).getJSONObject("configs").getString("count"));
        auto.config_finish(config.toString());
        assertTrue(auto.loop());
        assertEquals("{\"count\":\"3\"}", auto.get_user_config("demo"));

        // The page's environment choice and stop button reach the screen and the bound service.
        auto.set_environment(2);
        // set_environment is handled on the main thread, so the looper is idled before
        // permissionMode is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, screen.permissionMode);
        // runState 1 marks a running task. stop() reaches the bound service and sets runState back
        // to 0.
        service.runState = 1;
        auto.stop();
        assertEquals(0, service.runState);
        // Destroying the activity ends the screen and its bind to the service.
        controller.destroy();
    }
}
