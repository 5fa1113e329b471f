/*
 * Builds the settings screen for one script: a form of widgets for its config variables and an
 * editable list of its local variables, with a tab bar switching between them. The constructor
 * sorts the script's variables, loads the saved values map, resolves the config pages and renders
 * the first one into the scroll container; a later page change re-renders that same container.
 * Widgets read their starting values from the map and are handed it with their listeners, and most
 * write a value back while rendering. The add button stores the map as JSON, saves the local
 * store, then tells the optional save listener.
 */
package cn.alrolin.automationlib;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.alrolin.editor.ChoiceListUtils;
import cn.alrolin.editor.ConfigLayout;
import cn.alrolin.editor.DropDownFocusListener;
import cn.alrolin.editor.EditorAlarm;
import cn.alrolin.editor.EditorScript;
import cn.alrolin.editor.EditorTimer;
import cn.alrolin.editor.EditorVariable;
import cn.alrolin.editor.ListSelectionCallback;
import cn.alrolin.editor.LoggingMapTextWatcher;
import cn.alrolin.editor.MapTextWatcher;
import cn.alrolin.editor.RadioCheckedListener;
import cn.alrolin.editor.SpinnerSelectListener;
import cn.alrolin.editor.SwitchCheckedListener;
import cn.alrolin.editor.TimePickerDialogListener;
import cn.alrolin.editor.TimerTextWatcher;
import cn.alrolin.editor.VariableClickListener;
import cn.alrolin.framework.LocalVariableStore;
import cn.alrolin.ltlibrary.AppUtils;
import cn.alrolin.ltlibrary.CheckLabelView;
import cn.alrolin.ltlibrary.IoUtils;
import cn.alrolin.ltlibrary.SpinnerView;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import www.baidu.com.R;

public final class ConfigView {
    public static HashMap<String, EditorScript> cache;
    /**
     * Config pages as (title, layouts) pairs. It stays null when the script has no config
     * variables, and the pager's count reads 0 while it is null.
     */
    public List<Pair<String, List<ConfigLayout>>> pages;
    public final View rootView;
    public final Context context;
    public final EditorScript script;
    /**
     * Local variable values for this script, kept under local_data in the package's external
     * directory and keyed by the script id. The list adapter writes into its values map; the save
     * button and each row's reset call save().
     */
    public final LocalVariableStore localData;
    /**
     * Variable id to string value, loaded with AppStorage.readConfig for this script name. Every
     * render pass and the widget listeners work on this same map, and the save button serializes
     * all of it, so entries written by pages shown earlier are saved too.
     */
    public final Map<String, String> values;
    /**
     * The single form container inside scrollView; renderLayouts clears and refills it for
     * whichever page is selected.
     */
    public final LinearLayout container;
    public final ScrollView scrollView;
    public final ListView persistentListView;
    /**
     * False puts the mask view over the screen and disables the save button.
     */
    public final boolean editable;
    public final String scriptName;
    /**
     * Named variables whose isLocal is true, in script order; they back the persistent list
     * adapter.
     */
    public ArrayList<EditorVariable> persistentVariables;
    /**
     * Named variables that are config but not local, in script order. When this is empty no pages
     * are read and nothing is rendered into the form.
     */
    public ArrayList<EditorVariable> configVariables;
    /**
     * Layouts of the page rendered last, set right before each renderLayouts call.
     */
    public List<ConfigLayout> currentLayouts;
    /**
     * Optional callback run after a save with the script name; null means no one is told.
     */
    public OnSaveListener saveListener;

    /**
     * The order of steps matters: the pager adapter is installed while pages is still null, the
     * variable lists must be filled before the list adapter and the tab choice read them, and
     * values must be loaded before the first render writes into it.
     */
    public ConfigView(Context context, EditorScript script, boolean editable) {
        this.context = context;
        this.editable = editable;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_config, null);
        this.script = script;
        scriptName = script.getName();
        localData = new LocalVariableStore(new File(AppStorage.packageExternalDir(context), "local_data"), script.getId());
        persistentListView = rootView.findViewById(R.id.persistent_listview);
        container = rootView.findViewById(R.id.container);
        scrollView = rootView.findViewById(R.id.scrollView);

        SlidingTabLayout slidingTabLayout = rootView.findViewById(R.id.config_tab);
        TabLayout tabLayout = rootView.findViewById(R.id.tabLayout);
        // Tab position 0 shows the config form in scrollView and every other position the
        // persistent list, so this listener never leaves both visible. Reselecting or leaving a
        // tab changes nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    persistentListView.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                } else {
                    persistentListView.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        ViewPager viewPager = rootView.findViewById(R.id.viewPager);
        // Each page of the pager is an empty placeholder view tagged with its position. The pager
        // only drives the sliding tab strip and the page-change events; the visible form lives in
        // container and is rebuilt on each change.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                // pages is null until the constructor has read the layouts (it then notifies the
                // pager), and stays null when there are no config variables.
                return pages == null ? 0 : pages.size();
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            @NonNull
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // A child already tagged with this position is returned instead of adding another,
                // so a page the pager asks for again without destroying it is not duplicated.
                for (int i = 0; i < container.getChildCount(); i++) {
                    View view = container.getChildAt(i);
                    Integer page = (Integer) view.getTag();
                    if (page == position) {
                        return view;
                    }
                }

                View root = new View(ConfigView.this.context);
                root.setTag(position);
                container.addView(root);
                return root;
            }

        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The selected page's layouts replace the previous page's widgets in the same
                // container. Entries the earlier page wrote into values stay in the map and are
                // saved with it.
                currentLayouts = pages.get(position).second;
                renderLayouts(currentLayouts, values);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // variable parse
        persistentVariables = new ArrayList<>();
        configVariables = new ArrayList<>();
        final Iterator<EditorVariable> variables = script.getVariables().iterator();
        EditorVariable var; // current variable
        while (variables.hasNext()) {
            var = variables.next();
            // Variables with an empty or null name are left out of both lists.
            if (TextUtils.isEmpty(var.getName())) {
                continue;
            }
            // isLocal is tested first, so a variable that is both local and config is listed only
            // in persistentVariables.
            if (var.isLocal()) {
                persistentVariables.add(var);
            } else if (var.isConfig()) {
                configVariables.add(var);
            }
        }

        // The adapter reads persistentVariables on every getCount and getView, so both lists are
        // complete before it is attached.
        persistentListView.setAdapter(new VariableAdapter(context));

        // read ui state
        values = AppStorage.readConfig(context, scriptName);
        // view adapt
        tabLayout.setVisibility(View.GONE);
        // The tab bar starts hidden and is shown only when both lists are non-empty. With no
        // config variables tab 1 is selected, so the listener shows the persistent list under a
        // hidden bar; with config variables but no local ones tab 0, the form, is selected. With
        // both, the current tab is kept.
        if (configVariables.size() == 0) {
            TabLayout.Tab tab = tabLayout.getTabAt(1);
            tabLayout.selectTab(tab);
        } else if (persistentVariables.size() != 0) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            tabLayout.selectTab(tab);
        }

        if (configVariables.size() != 0) {
            // config layout parse
            pages = script.getConfigLayouts();
            // A missing page list, or a first page with no layouts, is replaced by one untitled
            // page holding a type 1 layout per config variable, in script order. This pass checks
            // isConfig alone, so unlike the sort above it does not skip empty names or local
            // variables. Example: config variables a and b give one page with two one-variable
            // layouts.
            if (pages == null || pages.size() == 0 || pages.get(0).second == null || pages.get(0).second.size() == 0) {
                List<ConfigLayout> normalConfig = new ArrayList<>();
                for (Iterator<EditorVariable> iterator = script.getVariables().iterator(); iterator.hasNext(); ) {
                    var = iterator.next();
                    if (!var.isConfig()) {
                        continue;
                    }
                    ConfigLayout layout = new ConfigLayout(1);
                    layout.addVariable(var);
                    normalConfig.add(layout);
                }
                ArrayList<Pair<String, List<ConfigLayout>>> item = new ArrayList<>();
                item.add(new Pair<>("", normalConfig));
                pages = item;
            }

            // titles[i] follows the iteration order, so tab titles line up with the page positions
            // used by onPageSelected.
            final int size = pages.size();
            final String[] titles = new String[size];
            boolean haveTags = false;
            int i = 0;
            for (Iterator<Pair<String, List<ConfigLayout>>> iterator = pages.iterator(); iterator.hasNext(); i++) {
                Pair<String, List<ConfigLayout>> next = iterator.next();
                // The sliding tab strip appears only if some page has a non-empty title. The
                // fallback page's title is empty, so for it the strip stays hidden.
                haveTags = haveTags | !TextUtils.isEmpty(next.first);
                titles[i] = next.first;
            }
            currentLayouts = pages.get(0).second;
            // The adapter was set while pages was still null: the pager learns the new count here.
            viewPager.getAdapter().notifyDataSetChanged();
            slidingTabLayout.setViewPager(viewPager, titles);
            slidingTabLayout.setVisibility(haveTags ? View.VISIBLE : View.GONE);

            if (pages.size() == 0) {
                currentLayouts = new ArrayList<>();
                pages.add(new Pair<>("", currentLayouts));
            } else {
                currentLayouts = pages.get(0).second;
            }
            // Only the first page is rendered now; other pages are drawn when the pager selects
            // them.
            renderLayouts(currentLayouts, values);
        }

        View imageViewAdd = rootView.findViewById(R.id.imageView_add);
        // When not editable the save button is disabled and the mask view is shown, with taps on
        // it going to MaskClickListener.
        if (!editable) {
            imageViewAdd.setEnabled(false);
            View maskView = rootView.findViewById(R.id.mask_view);
            maskView.setVisibility(View.VISIBLE);
            maskView.setOnClickListener(new MaskClickListener(context));
        }
        // The listener is attached in both cases; on a disabled view taps do not run it, so a
        // read-only screen does not save this way.
        imageViewAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the whole values map as JSON. That includes the entries every widget wrote
                // during rendering, not only fields the user touched. The local values typed in
                // the persistent list are stored with it. The listener is told afterwards.
                IoUtils.writeFile(AppStorage.configFile(context, scriptName), new Gson().toJson(values).getBytes(), false);
                localData.save();
                if (null != saveListener) {
                    saveListener.onSaved(scriptName);
                }
            }
        });
    }

    /* render config view */
    public final void renderLayouts(final List<ConfigLayout> pending, final Map<String, String> config) {

        // Rebuilds the whole form for pending: the container is emptied, then each layout adds one
        // group, type 1 a row of variable widgets, type 2 a divider line and type 3 a text
        // heading. Starting values come from config, falling back to each variable's own value,
        // and most widget branches write their resulting value back into config.
        container.removeAllViews();

        // A hidden EditText is put first on every pass, since the clear above drops the one from
        // the previous render.
        final EditText spacing = new EditText(context);
        spacing.setVisibility(View.GONE);
        container.addView(spacing);

        for (Iterator<ConfigLayout> iterator = pending.iterator(); iterator.hasNext(); ) {
            final ConfigLayout configLayout = iterator.next();

            LinearLayout viewGroup = null;
            switch (configLayout.getType()) {
                // 1: variable list
                case 1:
                    // Type 1: every non-null variable of the layout becomes a labelled item inside
                    // the child container of one designer row.
                    viewGroup = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_config_designer, null);
                    ViewGroup child = viewGroup.findViewById(R.id.child_container);
                    if (configLayout.getVariables() != null) {
                        for (Iterator<EditorVariable> iterator1 = configLayout.getVariables().iterator(); iterator1.hasNext(); ) {
                            EditorVariable var = iterator1.next();
                            if (var == null) {
                                continue;
                            }
                            View cfg;

                            switch (var.getType()) {
                                case 3: // 部分变量的类型是timer
                                    // The cast relies on type 3 variables being EditorTimer
                                    // instances.
                                    EditorTimer timer = (EditorTimer) var;
                                    cfg = LayoutInflater.from(context).inflate(R.layout.timer_config, null);
                                    final String key = timer.getId();
                                    // The saved entry has the form delay:period, the same form the
                                    // put below writes. An entry without a colon, or no entry,
                                    // keeps the timer's own formatted delay and period.
                                    String savedValue = config.get(key);
                                    String delayStr = IoUtils.formatNumber(timer.getDelay());
                                    String periodStr = IoUtils.formatNumber(timer.getPeriod());
                                    if (!(savedValue == null || !savedValue.contains(":"))) {
                                        String[] times = savedValue.split(":");
                                        // Split drops trailing empty parts, and case 2 falls
                                        // through into case 1. "5:20" gives delay 5 and period 20;
                                        // "5:" gives one part, so only the delay is taken; ":"
                                        // gives no parts and "1:2:3" gives three, and both keep
                                        // the defaults.
                                        switch (times.length) {
                                            case 2:
                                                periodStr = times[1];
                                            case 1:
                                                delayStr = times[0];
                                                break;
                                        }
                                    }

                                    EditText delay = cfg.findViewById(R.id.editText_delay);
                                    EditText period = cfg.findViewById(R.id.editText_period);
                                    delay.setText(delayStr);
                                    period.setText(periodStr);
                                    // A delay that cannot be configured is hidden and reset to the
                                    // timer's delay, so the saved delay never reaches config; the
                                    // period does the same but hides its whole edit layout. The
                                    // hidden field still shows the saved text. Example: delay not
                                    // configurable and saved "5:20" ends as the formatted timer
                                    // delay followed by :20.
                                    if (!timer.isConfigDelay()) {
                                        delay.setVisibility(View.GONE);
                                        delayStr = IoUtils.formatNumber(timer.getDelay());
                                    }
                                    if (!timer.isConfigPeriod()) {
                                        cfg.findViewById(R.id.period_edit_layout).setVisibility(View.GONE);
                                        periodStr = IoUtils.formatNumber(timer.getPeriod());
                                    }
                                    config.put(key, delayStr + ":" + periodStr);
                                    // The watcher is attached after setText so filling the fields
                                    // does not trigger it; the put above already records the
                                    // starting value. One watcher serves both fields and is given
                                    // the key and the map.
                                    TimerTextWatcher watcher = new TimerTextWatcher(timer, delay, period, config, key);
                                    delay.addTextChangedListener(watcher);
                                    period.addTextChangedListener(watcher);
                                    break;
                                case 4: // alarm
                                    final EditorAlarm alarm = (EditorAlarm) var;
                                    final TextView alarmTv = new TextView(context);
                                    // The saved time wins over the alarm's own time. Unlike the
                                    // timer, edit and switch branches, this branch puts no
                                    // starting entry into config.
                                    String timeOfDay = config.get(alarm.getId());
                                    if (timeOfDay == null) {
                                        timeOfDay = alarm.getTimeOfDay();
                                    }
                                    alarmTv.setText(timeOfDay);
                                    alarmTv.setTextColor(context.getColor(R.color.ae_front));
                                    alarmTv.setBackgroundResource(R.drawable.bg_edittext);
                                    alarmTv.setSingleLine();
                                    alarmTv.setPadding(AppUtils.dpToPx(context, 5), 2, AppUtils.dpToPx(context, 5), 2);
                                    alarmTv.setOnClickListener(new TimePickerDialogListener(context, alarmTv));
                                    // Attached after setText, so showing the starting time does
                                    // not reach the watcher.
                                    alarmTv.addTextChangedListener(new LoggingMapTextWatcher(alarm.getId(), config));
                                    LinearLayout alarmView = new LinearLayout(context);
                                    alarmView.addView(alarmTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 25)));
                                    cfg = alarmView;
                                    break;
                                // other types: view chosen by config style
                                default:
                                    if (var.getStyle() == EditorVariable.STYLE_SPINNER) {
                                        // style for spinner
                                        List<String> conditionValueList = var.getConditionValueList();
                                        final String defaultValue = var.getValue();
                                        final String variableId = var.getId();
                                        SpinnerView spinnerView = new SpinnerView(context);
                                        spinnerView.setTextList(Arrays.asList(ChoiceListUtils.toArrayAppending(conditionValueList, defaultValue)));
                                        // 先尝试从值列表中选择选项
                                        if (!TextUtils.isEmpty(defaultValue) && conditionValueList.contains(defaultValue)) {
                                            spinnerView.setSelection(defaultValue);
                                        }
                                        // 原始值更优先，覆盖
                                        if (config != null && config.containsKey(variableId)) {
                                            spinnerView.setSelection(config.get(variableId));
                                        } else if (!TextUtils.isEmpty(defaultValue) && conditionValueList.contains(defaultValue)) {
                                            spinnerView.setSelection(defaultValue);
                                        }
                                        spinnerView.setOnItemSelectedListener(new SpinnerSelectListener(config, variableId, spinnerView));
                                        // Whatever the spinner shows after both selection steps is
                                        // recorded; if getSelectedItem returns null the map is
                                        // left unchanged for this id.
                                        Object selectedItem = spinnerView.getSelectedItem();
                                        if (selectedItem != null) {
                                            config.put(variableId, selectedItem.toString());
                                        }
                                        cfg = spinnerView;

                                    } else if (var.getStyle() == EditorVariable.STYLE_EDITTEXT) {
                                        // style for input
                                        final Collection<String> valueList = var.getConditionValueList();
                                        final String defaultValue = var.getValue();
                                        final String variableId = var.getId();
                                        final AutoCompleteTextView view = new AutoCompleteTextView(context);
                                        // A saved entry wins over the variable's own value even if
                                        // it is not among the condition values; the list only
                                        // feeds the drop-down suggestions.
                                        final String value = (config != null && config.containsKey(variableId)) ? config.get(variableId) : defaultValue;
                                        view.setText(value);
                                        view.setSingleLine();
                                        view.setPadding(AppUtils.dpToPx(context, 5), 2, AppUtils.dpToPx(context, 5), 2);
                                        view.setBackgroundResource(R.drawable.bg_edittext);
                                        view.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, valueList.toArray(new String[valueList.size()])));
                                        view.setOnFocusChangeListener(new DropDownFocusListener(view, 0));
                                        // The text watcher comes after setText, and the starting
                                        // text is recorded explicitly on the next line.
                                        view.addTextChangedListener(new MapTextWatcher(variableId, config));
                                        config.put(variableId, view.getText().toString());
                                        // This local container shadows the form container field
                                        // inside this block, and the following branches reuse the
                                        // name the same way; the field is the one each layout
                                        // group is added to.
                                        LinearLayout container = new LinearLayout(context);
                                        container.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 25)));
                                        cfg = container;
                                    } else if (EditorVariable.STYLE_CHECKBOX == var.getStyle()) {
                                        List<String> conditionValueList = var.getConditionValueList();
                                        final String variableId = var.getId();
                                        final String defaultValue = var.getValue();
                                        final LinearLayout container = new LinearLayout(context);
                                        cfg = container;
                                        container.setOrientation(LinearLayout.VERTICAL);

                                        if (conditionValueList != null && !conditionValueList.isEmpty()) {
                                            String selectedItem = null;
                                            if (config != null && config.containsKey(variableId)) {
                                                selectedItem = config.get(variableId);
                                            } else {
                                                selectedItem = defaultValue;
                                            }

                                            // The choices are the condition values plus each
                                            // |-separated part of the default not already among
                                            // them; the checked set is the saved value, or else
                                            // the default, split on | with unknown parts dropped.
                                            // Example: conditions a, b, c, default "b|d" and saved
                                            // "a|x" give choices a, b, c, d with only a checked.
                                            ArrayList<String> newValues = new ArrayList<>(conditionValueList);
                                            List<String> defaultParts = new ArrayList<>();
                                            if (!TextUtils.isEmpty(defaultValue)) {
                                                defaultParts = new ArrayList<>(Arrays.asList(defaultValue.split("\\|")));
                                            }

                                            for (String def : defaultParts) {
                                                if (!newValues.contains(def)) {
                                                    newValues.add(def);
                                                }
                                            }

                                            List<String> selectedItemList = new ArrayList<>();
                                            if (!TextUtils.isEmpty(selectedItem)) {
                                                selectedItemList = new ArrayList<>(Arrays.asList(selectedItem.split("\\|")));
                                            }
                                            // Removing through the iterator keeps the scan valid
                                            // while entries leave the list.
                                            Iterator<String> pickedIterator = selectedItemList.iterator();
                                            while (pickedIterator.hasNext()) {
                                                if (!newValues.contains(pickedIterator.next())) {
                                                    pickedIterator.remove();
                                                }
                                            }

                                            // A line count of zero or less means three boxes per
                                            // row, and the row count is rounded up. Example: 7
                                            // choices at 3 per row give 7 / 3 = 2 plus 1 for the
                                            // remainder, 3 rows.
                                            final int lineCount = var.getLineCount();
                                            int perRow = 3;
                                            if (lineCount > 0) {
                                                perRow = lineCount;
                                            }

                                            int rows = newValues.size() / perRow;
                                            if (newValues.size() % perRow != 0) {
                                                rows++;
                                            }

                                            for (int x = 0; x < rows; x++) {
                                                LinearLayout line = new LinearLayout(context);
                                                line.setOrientation(LinearLayout.HORIZONTAL);
                                                int width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                                // STRATEGY_AVERAGE gives each cell width 0 and
                                                // weight 1 against a weight sum of the per-row
                                                // count. Every cell gets an equal share, and a short
                                                // last row does not stretch. With 3 per row, a lone
                                                // last cell takes one third.
                                                if (var.getWidthStrategy() == EditorVariable.STRATEGY_AVERAGE) {
                                                    width = 0;
                                                    line.setWeightSum(perRow);
                                                }
                                                for (int y = 0; y < perRow; y++) {
                                                    int pos = x * perRow + y;
                                                    if (pos >= newValues.size()) {
                                                        break;
                                                    }
                                                    final String valueTemp = newValues.get(pos);
                                                    // A choice that is the whole default and contains |
                                                    // gets no box, and its cell is left empty rather
                                                    // than filled by the next choice. This applies when
                                                    // a condition value itself equals a multi-part
                                                    // default.
                                                    if (valueTemp.equals(defaultValue) && valueTemp.contains("|")) {
                                                        //ignore default value
                                                        continue;
                                                    }
                                                    CheckLabelView view = new CheckLabelView(context);
                                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                    params.weight = 1;
                                                    view.setLabelText(valueTemp);
                                                    if (selectedItemList.contains(valueTemp)) {
                                                        view.setChecked(true);
                                                    }
                                                    // All boxes of this variable share selectedItemList.
                                                    // Checking a box updates that list and config[variableId].
                                                    view.setOnCheckedListener(new ListSelectionCallback(selectedItemList, config, variableId));
                                                    line.addView(view, params);
                                                }

                                                container.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                                            }

                                            //set default value
                                            config.put(variableId, ChoiceListUtils.join(selectedItemList));

                                        }

                                    } else if (EditorVariable.STYLE_SWITCH == var.getStyle()) {
                                        // style for switch
                                        final Collection<String> valueList = var.getConditionValueList();
                                        final String variableId = var.getId();
                                        // strArr keeps the condition values in list order; its
                                        // first entry is treated as the checked value.
                                        final String[] strArr = valueList.toArray(new String[valueList.size()]);
                                        String value = (config != null && config.containsKey(variableId)) ? config.get(variableId) : var.getValue();
                                        final LinearLayout container = new LinearLayout(context);
                                        cfg = container;
                                        Switch mSwitch = new Switch(context);
                                        container.addView(mSwitch, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                                        // A value not among the condition values, including any
                                        // saved one, falls back to the variable's own value, and
                                        // that is what the switch shows as its text.
                                        value = valueList.contains(value) ? value : var.getValue();
                                        mSwitch.setText(value);
                                        // With no condition values the switch is checked when the
                                        // value is empty; otherwise it is checked only when the
                                        // value equals the first condition value. Example: values
                                        // on, off with saved off shows off, unchecked.
                                        if (valueList.size() == 0) {
                                            mSwitch.setChecked(TextUtils.isEmpty(value));
                                        } else if (valueList.size() == 1) {
                                            mSwitch.setChecked(value.equals(strArr[0]));
                                        } else {
                                            if (value.equals(strArr[0])) {
                                                mSwitch.setChecked(true);
                                            } else {
                                                mSwitch.setChecked(false);
                                            }
                                        }
                                        // The listener is set after setChecked, so the starting
                                        // state is not reported to it; the text, which holds the
                                        // chosen value, is recorded directly.
                                        mSwitch.setOnCheckedChangeListener(new SwitchCheckedListener(strArr, mSwitch, config, variableId));
                                        config.put(variableId, mSwitch.getText().toString());

                                    } else if (EditorVariable.STYLE_SIGLE_CHOICE == var.getStyle()) {

                                        // The variable's own value, when non-empty and missing
                                        // from it, is inserted at the front of the list returned
                                        // by getConditionValueList, so it becomes the first
                                        // button.
                                        List<String> conditionValueList = var.getConditionValueList();

                                        if (!TextUtils.isEmpty(var.getValue())) {
                                            if (!conditionValueList.contains(var.getValue())) {
                                                conditionValueList.add(0, var.getValue());
                                            }
                                        }
                                        int lineCount = var.getLineCount();
                                        if (lineCount <= 0) {
                                            lineCount = 3;
                                        }
                                        //style for radio default
                                        final String variableId = var.getId();
                                        final String defaultValue = var.getValue();
                                        final LinearLayout container = new LinearLayout(context);
                                        cfg = container;
                                        container.setOrientation(LinearLayout.VERTICAL);

                                        if (conditionValueList != null && !conditionValueList.isEmpty()) {
                                            String tmpValue;
                                            String selectedItem = null;
                                            // A saved entry equal to the default or among the
                                            // condition values is kept; any other saved entry is
                                            // removed from config and the default used instead;
                                            // with no entry the default is used. Example: values
                                            // x, y, default y, saved z: the entry is dropped and y
                                            // is checked.
                                            if (config != null && config.containsKey(variableId)) {
                                                tmpValue = config.get(variableId);
                                                selectedItem = tmpValue;
                                                boolean delete = true;
                                                if (tmpValue.equals(defaultValue)) {
                                                    delete = false;
                                                }
                                                if (delete) {
                                                    if (!conditionValueList.contains(tmpValue)) {
                                                        config.remove(variableId);
                                                        selectedItem = defaultValue;
                                                    } else {
                                                        selectedItem = tmpValue;
                                                    }
                                                }
                                            } else {
                                                selectedItem = defaultValue;
                                            }

                                            // This local array shadows the values map field inside
                                            // this block. Buttons are read from it only at
                                            // positions below conditionValueList.size(), so any
                                            // entries past that size are not drawn.
                                            final String[] values = ChoiceListUtils.toArrayAppending(new ArrayList<>(conditionValueList), defaultValue);
                                            // Rows are rounded up: 5 choices at 3 per row give 2
                                            // rows, the second holding 2 buttons.
                                            int rows = conditionValueList.size() / lineCount;
                                            if (conditionValueList.size() % lineCount != 0) {
                                                rows++;
                                            }

                                            List<RadioButton> radioButtons = new ArrayList<>();
                                            for (int x = 0; x < rows; x++) {
                                                LinearLayout line = new LinearLayout(context);
                                                line.setOrientation(LinearLayout.HORIZONTAL);
                                                int width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                                if (var.getWidthStrategy() == EditorVariable.STRATEGY_AVERAGE) {
                                                    line.setWeightSum(lineCount);
                                                    width = 0;
                                                }
                                                for (int y = 0; y < lineCount; y++) {
                                                    int pos = x * lineCount + y;
                                                    if (pos >= conditionValueList.size()) {
                                                        break;
                                                    }
                                                    String valueTemp = values[pos];

                                                    // A matching button records its value here; after
                                                    // the loop config is set to selectedItem in any
                                                    // case, even when no button shows it.
                                                    if (valueTemp.equals(selectedItem)) {
                                                        config.put(variableId, valueTemp);
                                                    }

                                                    final RadioButton radioButton = new RadioButton(context);
                                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                    params.setMargins(0, 0, 0, AppUtils.dpToPx(context, 6));
                                                    params.weight = 1;
                                                    radioButton.setSingleLine();
                                                    // A TextView marquee only scrolls while the view is
                                                    // selected or focused, so each button is marked
                                                    // selected to let a long single-line label scroll.
                                                    radioButton.setSelected(true);
                                                    radioButton.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                                    radioButton.setText(valueTemp);
                                                    if (selectedItem != null && selectedItem.equals(valueTemp)) {
                                                        radioButton.setChecked(true);
                                                    }
                                                    // The buttons sit in plain LinearLayouts, not a
                                                    // RadioGroup, so they do not exclude each other by
                                                    // themselves. Any exclusion comes from the listener,
                                                    // which receives the shared list radioButtons.
                                                    radioButton.setOnCheckedChangeListener(new RadioCheckedListener(radioButtons, radioButton, config, variableId));
                                                    radioButtons.add(radioButton);
                                                    line.addView(radioButton, params);
                                                }
                                                final LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                container.addView(line, lineParams);
                                            }

                                            //set default value
                                            config.put(variableId, selectedItem);
                                        }
                                    } else {
                                        cfg = null;
                                    }
                                    break;
                            }

                            // A style this screen does not know has no widget: the variable is left out.
                            if (cfg == null) {
                                continue;
                            }
                            // Landscape uses item_config_list_land unless the first inflated item
                            // already contains test_land, in which case that one is kept.
                            View itemView = LayoutInflater.from(context).inflate(R.layout.item_config_list, null);
                            if (AppUtils.isLandscape(context) && itemView.findViewById(R.id.test_land) == null) {
                                itemView = LayoutInflater.from(context).inflate(R.layout.item_config_list_land, null);
                            }
                            TextView nameTV = itemView.findViewById(R.id.name);
                            LinearLayout itemContainer = itemView.findViewById(R.id.container);
                            nameTV.setText(var.getName());
                            nameTV.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                            nameTV.setSingleLine(true);
                            // Selected and focusable so the marquee on a long name can run; a
                            // click on the name goes to VariableClickListener with the variable.
                            nameTV.setSelected(true);
                            nameTV.setFocusable(true);
                            nameTV.setFocusableInTouchMode(true);
                            // The item's container is emptied first so only the widget built above
                            // sits in it, at full width.
                            itemContainer.removeAllViews();
                            itemContainer.addView(cfg, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            nameTV.setOnClickListener(new VariableClickListener(var));
                            // add to container
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // Width 0 with weight 1 gives every item of one type 1 layout an equal
                            // share of the row when the child container is horizontal, each with
                            // an 8 dp right margin. Example: two variables each take half, less
                            // margins.
                            params.weight = 1;
                            params.rightMargin = AppUtils.dpToPx(context, 8);
                            params.gravity = Gravity.CENTER;
                            child.addView(itemView, params);
                        }
                    }
                    break;
                // Type 2: a black line one pixel high across the row; height 1 is in pixels, not
                // dp.
                case 2:
                    viewGroup = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_config_designer, null);
                    ViewGroup dividerContainer = viewGroup.findViewById(R.id.child_container);
                    View divider = new View(context);
                    divider.setBackgroundColor(Color.BLACK);
                    LinearLayout.LayoutParams divParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    divParams.height = 1;
                    divParams.gravity = Gravity.CENTER;
                    dividerContainer.addView(divider, divParams);
                    break;
                // Type 3: the layout's text as a centred heading, with the row's separator hidden.
                case 3:
                    viewGroup = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_config_designer, null);
                    viewGroup.findViewById(R.id.separator).setVisibility(View.GONE);
                    ViewGroup titleContainer = viewGroup.findViewById(R.id.child_container);
                    final String content = configLayout.getText();
                    TextView titleTV = new TextView(context);
                    titleTV.setText(content);
                    LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    tvLp.gravity = Gravity.CENTER;
                    titleContainer.addView(titleTV, tvLp);
                    break;
            }
            // Each layout group is appended to the form container in the order of pending.
            container.addView(viewGroup);
        }
    }

    /**
     * Receives the script name after the add button has written the values and saved the local
     * store.
     */
    public interface OnSaveListener {
        public abstract void onSaved(String name);
    }

    /**
     * Backs the persistent list with persistentVariables; rows are recycled through ViewHolder,
     * and typed values go both to valueCache and the local store's values map.
     */
    public final class VariableAdapter extends BaseAdapter {

        public final Context context;
        /**
         * Typed text per variable while this adapter lives, so a recycled row shows what the user
         * entered rather than the stored value.
         */
        public final HashMap<EditorVariable, String> valueCache;

        public VariableAdapter(Context context) {
            this.context = context;
            valueCache = new HashMap<>();
        }

        @Override
        public int getCount() {
            return persistentVariables.size();
        }

        @Override
        public Object getItem(int position) {
            return persistentVariables.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // A new row gets one text watcher for its whole life; the watcher finds its variable
            // through the position tag, because the row is rebound to other positions.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_persistent_variable, null);
                holder.nameView = view.findViewById(R.id.textView_name);
                holder.valueView = view.findViewById(R.id.editText_value);
                holder.resetView = view.findViewById(R.id.textView_reset);
                final EditText valueView = holder.valueView;
                // A typed value is kept for the variable bound to this row (the position in the
                // field's tag), shown again when the row is bound and stored by the save button.
                valueView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        EditorVariable edited = persistentVariables.get((Integer) valueView.getTag());
                        String value = s.toString();
                        // Only text differing from the current stored value, or from the
                        // variable's own value when nothing is stored, is cached and put into the
                        // store. Example: own value 10, nothing stored: binding shows 10 and
                        // writes nothing; typing 12 stores 12 in both; changing it back to 10 then
                        // differs from the stored 12 and is stored too.
                        if (!value.equals(localData.getValueOr(edited.getId(), edited.getValue()))) {
                            valueCache.put(edited, value);
                            localData.values.put(edited.getId(), value);
                        }
                    }
                });
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            final EditorVariable variable = persistentVariables.get(position);
            // The value field is tagged with the position currently bound to this recycled row,
            // before its text is set.
            holder.valueView.setTag(position);
            // The tag must be set first because the setText below fires this row's watcher, which
            // has to compare against the variable now bound. Cached text wins over the stored
            // value, which in turn wins over the variable's own value.
            if (valueCache.containsKey(variable)) {
                holder.valueView.setText(valueCache.get(variable));
            } else {
                String id = variable.getId();
                String value = variable.getValue();
                holder.valueView.setText(localData.getValueOr(id, value));
            }
            holder.nameView.setText(variable.getName());

            // Reset shows the variable's own value, which fires the watcher and may store it
            // again, then removes the stored entry and saves at once. Example: own value 10,
            // stored 12: the watcher puts 10, the remove drops it, so the store falls back to 10
            // while the cache keeps 10.
            holder.resetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.valueView.setText(variable.getValue());
                    localData.values.remove(variable.getId());
                    localData.save();
                }
            });
            return view;
        }
    }

    /**
     * Per-row views found once at inflation and kept in the row's tag for reuse.
     */
    public final class ViewHolder {

        public TextView nameView;
        public EditText valueView;
        public View resetView;
    }
}
