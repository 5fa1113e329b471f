/*
 * Opens TaskConfigActivity for a script placed in ConfigView.cache, and checks what its save
 * button writes to the task's config file and to the local-variable store. Each test builds an
 * EditorScript from inline JSON, caches it under the name the intent carries as task_name, and
 * finds widgets by walking the view tree with find. Indexes such as get(1) therefore rely on
 * layout order, which follows the order of the variables in the JSON. The first test covers styles
 * 0 to 4, a timer, an alarm and resetting a stored local value. The second covers a default part
 * that is not among the choices, an unknown style, and a local edit that survives rebinding.
 */
package cn.alrolin.automationlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import cn.alrolin.editor.EditorScript;
import cn.alrolin.framework.LocalVariableStore;
import cn.alrolin.ltlibrary.CheckLabelView;
import cn.alrolin.ltlibrary.SpinnerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import cn.alrolin.ltlibrary.IoUtils;

import www.baidu.com.R;

/** A task's configuration screen, each variable style saved to files/<task>.config, local reset. */
@RunWith(RobolectricTestRunner.class)
public class TaskConfigTest {

    /**
     * Eight variables: five config strings with styles 0 to 4, a timer (type 3) whose delay and
     * period are both configurable, an alarm (type 4), and one is_local variable, which appears on
     * the local tab instead of the config page. The id cfg-1 keys the local store below.
     */
    private static final String SCRIPT = "{\"id\":\"cfg-1\",\"name\":\"cfg\",\"variables\":["
            + "{\"id\":\"sp\",\"name\":\"spinner\",\"type\":1,\"value\":\"a\",\"is_config\":true,\"style\":0,\"condition_values\":[\"a\",\"b\"]},"
            + "{\"id\":\"ed\",\"name\":\"edit\",\"type\":1,\"value\":\"x\",\"is_config\":true,\"style\":1,\"condition_values\":[\"x\",\"y\"]},"
            + "{\"id\":\"ra\",\"name\":\"radio\",\"type\":1,\"value\":\"r1\",\"is_config\":true,\"style\":2,\"condition_values\":[\"r1\",\"r2\"]},"
            + "{\"id\":\"sw\",\"name\":\"switch\",\"type\":1,\"value\":\"on\",\"is_config\":true,\"style\":3,\"condition_values\":[\"on\",\"off\"]},"
            + "{\"id\":\"mc\",\"name\":\"multi\",\"type\":1,\"value\":\"m1\",\"is_config\":true,\"style\":4,\"condition_values\":[\"m1\",\"m2\",\"m3\"]},"
            + "{\"id\":\"ti\",\"name\":\"timer\",\"type\":3,\"delay\":10,\"period\":20,\"config_delay\":true,\"config_period\":true,\"is_config\":true},"
            + "{\"id\":\"al\",\"name\":\"alarm\",\"type\":4,\"time_of_day\":\"08:00:00\",\"is_config\":true},"
            + "{\"id\":\"lv\",\"name\":\"kept\",\"type\":1,\"value\":\"0\",\"is_local\":true}]}";

    /**
     * Pre-order depth-first walk: a view is added before its children, so list indexes follow
     * layout order. It returns out, so calls can be chained inline.
     */
    static <T extends View> List<T> find(View root, Class<T> type, List<T> out) {
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) find(((ViewGroup) root).getChildAt(i), type, out);
        }
        return out;
    }

    @Test
    public void everyStyleIsSavedToTheTaskConfigAndALocalResetReachesTheDisk() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        EditorScript script = new EditorScript();
        script.setContext(app);
        script.fromJson(SCRIPT);
        script.setName("cfg");
        // A fresh map keeps scripts cached by other tests out; the activity finds the script by
        // the task_name extra, which must equal this key.
        ConfigView.cache = new HashMap<>();
        ConfigView.cache.put("cfg", script);
        // The store is keyed by the script id cfg-1, not its name. Saving 7 for lv, unlike its
        // default "0", gives the local tab a stored value to show and the reset something to
        // remove.
        LocalVariableStore stored = new LocalVariableStore(new File(AppStorage.packageExternalDir(app), "local_data"), "cfg-1");
        stored.values.put("lv", "7");
        stored.save();

        Intent intent = new Intent(app, TaskConfigActivity.class).putExtra("task_name", "cfg");
        TaskConfigActivity screen = Robolectric.buildActivity(TaskConfigActivity.class, intent).setup().get();
        View page = screen.findViewById(R.id.container);

        // The first spinner belongs to sp, and its popup lists the condition values a and b.
        SpinnerView spinner = find(page, SpinnerView.class, new ArrayList<>()).get(0);
        spinner.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu listener is called directly with item 1, "b", since Robolectric does not click
        // popup items itself.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        List<EditText> edits = find(page, EditText.class, new ArrayList<>());
        // edits: the hidden spacer, the auto-complete edit, the timer's delay and period
        edits.get(1).setText("typed");
        // The second radio button is r2.
        find(page, RadioButton.class, new ArrayList<>()).get(1).performClick();
        // The switch starts on because the value is "on", so one click turns it off.
        find(page, Switch.class, new ArrayList<>()).get(0).performClick();
        // The third box is m3. m1 is already checked from the default, so the saved value joins
        // the checked parts in value order as "m1|m3".
        find(page, CheckLabelView.class, new ArrayList<>()).get(2).performClick();
        // The timer's delay and period boxes; the two values are saved together as "delay:period",
        // here "5:6".
        edits.get(2).setText("5");
        edits.get(3).setText("6");
        List<TextView> texts = find(page, TextView.class, new ArrayList<>());
        TextView alarm = null;
        // The alarm's text view is found by its current text, and the last match wins if several
        // show it.
        for (TextView t : texts) if ("08:00:00".contentEquals(t.getText())) alarm = t;
        alarm.setText("09:30:00");

        // The add image acts as the save button.
        screen.findViewById(R.id.imageView_add).performClick();
        // The config file is one JSON object keyed by variable id, holding each value as text.
        JSONObject saved = new JSONObject(IoUtils.readText(AppStorage.configFile(app, "cfg")));
        assertEquals("b", saved.getString("sp"));
        assertEquals("typed", saved.getString("ed"));
        assertEquals("r2", saved.getString("ra"));
        assertEquals("off", saved.getString("sw"));
        assertEquals("m1|m3", saved.getString("mc"));
        assertEquals("5:6", saved.getString("ti"));
        assertEquals("09:30:00", saved.getString("al"));
        // Saving returns the task to the main screen, which chooses it.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("cfg", shadowOf(screen).getResultIntent().getStringExtra("task_name"));

        // The second tab lists the local variables; reset drops the stored value on disk.
        ListView locals = screen.findViewById(R.id.persistent_listview);
        // The adapter is asked for row 0 directly, because the ListView is never laid out in this
        // test.
        View row = locals.getAdapter().getView(0, null, locals);
        assertEquals("7", ((EditText) row.findViewById(R.id.editText_value)).getText().toString());
        // Reset shows the default "0" again and removes the stored entry.
        row.findViewById(R.id.textView_reset).performClick();
        assertEquals("0", ((EditText) row.findViewById(R.id.editText_value)).getText().toString());
        JSONArray onDisk = new JSONArray(IoUtils.readText(stored.file));
        // The store's file is a JSON array of entries; it is empty because lv was its only one.
        assertEquals(0, onDisk.length());
    }

    @Test
    public void aDefaultPartOutsideTheValuesGetsABoxAnUnknownStyleIsLeftOutAndALocalEditIsSaved() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        EditorScript script = new EditorScript();
        script.setContext(app);
        // "m1|extra" carries a part outside the choices m1 and m2, and style 7 is none of the
        // styles the first test uses.
        script.fromJson("{\"id\":\"cfg-2\",\"name\":\"cfg2\",\"variables\":["
                + "{\"id\":\"mc\",\"name\":\"multi\",\"type\":1,\"value\":\"m1|extra\",\"is_config\":true,\"style\":4,\"condition_values\":[\"m1\",\"m2\"]},"
                + "{\"id\":\"od\",\"name\":\"odd\",\"type\":1,\"value\":\"z\",\"is_config\":true,\"style\":7},"
                + "{\"id\":\"lv\",\"name\":\"kept\",\"type\":1,\"value\":\"0\",\"is_local\":true}]}");
        script.setName("cfg2");
        ConfigView.cache = new HashMap<>();
        ConfigView.cache.put("cfg2", script);
        Intent intent = new Intent(app, TaskConfigActivity.class).putExtra("task_name", "cfg2");
        TaskConfigActivity screen = Robolectric.buildActivity(TaskConfigActivity.class, intent).setup().get();

        // "extra" of the default has a box of its own, checked, and can be unchecked.
        List<CheckLabelView> boxes = find(screen.findViewById(R.id.container), CheckLabelView.class, new ArrayList<>());
        // Three boxes: m1, m2 and one made for "extra".
        assertEquals(3, boxes.size());
        // Unchecking "extra" leaves only m1 checked, which is what gets saved.
        boxes.get(2).performClick();
        // A local value typed in is still shown when its row is bound again, and saved.
        ListView locals = screen.findViewById(R.id.persistent_listview);
        View row = locals.getAdapter().getView(0, null, locals);
        ((EditText) row.findViewById(R.id.editText_value)).setText("9");
        // The row is rebound with itself as the convertView, as a ListView does while scrolling;
        // the typed value must survive this.
        locals.getAdapter().getView(0, row, locals);
        assertEquals("9", ((EditText) row.findViewById(R.id.editText_value)).getText().toString());

        screen.findViewById(R.id.imageView_add).performClick();
        JSONObject saved = new JSONObject(IoUtils.readText(AppStorage.configFile(app, "cfg2")));
        assertEquals("m1", saved.getString("mc"));
        // The unknown style gets no widget, so no value is written for it.
        assertFalse(saved.has("od"));
        File localData = new File(AppStorage.packageExternalDir(app), "local_data");
        // Save also writes local edits, to the store keyed by the script id cfg-2.
        assertEquals("9", new LocalVariableStore(localData, "cfg-2").getValueOr("lv", null));
    }
}
