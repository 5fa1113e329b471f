/*
 * Covers the app's input method from two sides. The first test creates the EditorIME service and
 * starts input on an EditText, using the InputMethodService's non-public doStartInput. It then
 * runs a TestDevice task whose input action writes a text variable into that field. The second
 * test drives the IMEChecking activity through its steps: Robolectric shadows supply the enabled
 * input method list, and secure settings supply the default method; each pause and resume makes
 * the activity check again.
 */
package cn.alrolin.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.alrolin.remoteinput.EditorIME;
import cn.alrolin.remoteinput.IMEChecking;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The app's input method types the input action's text; IMEChecking leads to enabling and choosing it. */
@RunWith(RobolectricTestRunner.class)
public class InputMethodTest {

    @Test
    public void theInputActionsTextIsCommittedThroughTheAppsInputMethod() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EditorIME ime = Robolectric.setupService(EditorIME.class);
        // Creating the service must publish it as EditorIME.instanceContext, which the input
        // action later types through.
        assertEquals(ime, EditorIME.instanceContext);
        // The system starts input on a focused field with the app's input method.
        EditText field = new EditText(app);
        field.setText("old");
        InputConnection connection = field.onCreateInputConnection(new EditorInfo());
        // Binds the field's InputConnection to the service as the system would when a field gains
        // focus; the boolean is the restarting flag of doStartInput.
        ReflectionHelpers.callInstanceMethod(android.inputmethodservice.InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, connection), ClassParameter.from(EditorInfo.class, new EditorInfo()),
                ClassParameter.from(boolean.class, false));

        TestDevice device = new TestDevice();
        device.show(TestDevice.screen(), null);
        device.start("{\"id\": \"typer\", \"name\": \"typer\", \"input_type\": 2, \"frame_delay\": 10,"
                + " \"variables\": [{\"type\": 1, \"id\": \"t\", \"name\": \"\", \"value\": \"你好 ime\"}],"
                + " \"scenes\": [{\"id\": \"s\", \"name\": \"all\", \"triggers\": [{\"id\": \"g\", \"name\": \"type\","
                + " \"actions\": [{\"type\": 6, \"id\": \"a\", \"postpone\": 0, \"var_id\": \"t\", \"clear\": true},"
                + " {\"type\": 10, \"id\": \"e\", \"postpone\": 0}]}]}]}", "typer", Collections.emptyMap(), -1);
        // True only if the task finished before awaitFinish stopped waiting.
        assertTrue(device.awaitFinish());
        assertEquals("你好 ime", field.getText().toString());
        ime.onDestroy();
    }

    @Test
    public void imeCheckingSendsToTheSettingsThenToThePickerUntilItIsTheDefault() {
        Application app = RuntimeEnvironment.getApplication();
        // setup() creates and resumes the activity; with no input method enabled it moves to step
        // 1 and starts the input method settings screen.
        ActivityController<IMEChecking> controller = Robolectric.buildActivity(IMEChecking.class).setup();
        IMEChecking checking = controller.get();
        // Not enabled: the input method settings.
        assertEquals(1, checking.step);
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // Back with it enabled: the picker.
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Reports EditorIME, by package and class, as enabled, so the next resume moves on to step
        // 2.
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo(app.getPackageName(), EditorIME.class.getName(), "ime", null)));
        controller.pause().resume();
        assertEquals(2, checking.step);
        // Chosen as the default: the screen closes.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/" + EditorIME.class.getName());
        controller.pause().resume();
        assertTrue(checking.isFinishing());
    }
}
