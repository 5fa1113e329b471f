/*
 * Holds the state behind the task picker dialog: all task names, the chosen subset, scheduled
 * alarm tasks, and the adapters, pager and dialog that show them. taskNames is kept ordered so the
 * chosen tasks fill its first positions in selectedNames order, and the click listeners, row
 * adapter and drag callback rely on that order when moving rows. Static helpers remove an alarm
 * and open an overlay time picker. The confirm button hands selectedNames and alarmTasks to the
 * save callback.
 */
package cn.alrolin.automationlib;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.alrolin.editor.EditorScript;
import cn.alrolin.ltlibrary.RecyclerListHelper;

import util.ImageUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import www.baidu.com.R;

public final class TaskPickerDialog implements ConfigView.OnSaveListener {
    public WebView webView;
    public final Context context;
    public AlertDialog dialog;
    /**
     * The caller's list is used directly, so the constructor's reordering changes it in place.
     */
    public final ArrayList<String> taskNames;
    public ArrayList<String> selectedNames;
    public final ArrayList<AlarmTaskInfo> alarmTasks;
    public ChosenTaskAdapter chosenAdapter;
    public RecyclerListHelper<AlarmTaskInfo> alarmAdapter;
    public final String cachedProjectInfo;
    public final ProjectInfo config;
    public int mode;
    public ItemTouchHelper touchHelper;
    public TaskSaveListener saveListener;
    public ViewPager2 pager;
    public AutomationPagerAdapter pagerAdapter;
    public String selectedTask;

    public TaskPickerDialog(Context context, ArrayList<String> taskNames, ArrayList<String> selectedNames, ArrayList<AlarmTaskInfo> alarmTasks, String encryptKey, String cachedProjectInfo, int mode) {
        this.context = context;
        this.taskNames = taskNames;
        this.selectedNames = selectedNames;
        this.alarmTasks = alarmTasks;
        this.cachedProjectInfo = cachedProjectInfo;
        this.config = ProjectInfo.fromJson(cachedProjectInfo);
        this.mode = mode;

        // Walks selectedNames once, dropping names missing from taskNames and moving each found
        // name into the next chosen slot. Example: taskNames [A,B,C,D] with selectedNames [C,X,A]
        // ends as [C,A,B,D] and [C,A].
        int position = 0;
        Iterator<String> iterator = this.selectedNames.iterator();
        while (iterator.hasNext()){
            String selected = iterator.next();
            int index = taskNames.indexOf(selected);
            if(index == -1){
                iterator.remove();
            }else{
                if(index != position){
                    taskNames.remove(index);
                    taskNames.add(position, selected);
                }
                position++;
            }
        }
    }

    /**
     * Removes only the first alarm whose taskName equals name, appends that name to taskNames so
     * it can be picked again, and returns the removed index, or -1 if none matched.
     */
    public static int removeAlarmTask(TaskPickerDialog controller, String name){
        int index = -1;
        for(int i=0;i<controller.alarmTasks.size();i++){
            AlarmTaskInfo taskInfo = controller.alarmTasks.get(i);
            if(taskInfo.taskName.equals(name)) {
                index = i;
                controller.alarmTasks.remove(i);
                controller.taskNames.add(name);
                break;
            }
        }
        return index;
    }

    /**
     * Opens a 12-hour time picker, prefilled when time is nonempty HH:mm:ss text; a parse failure
     * leaves the picker at its default. Confirm hands the picker, the original time and the task
     * name to AlarmSaveListener.
     */
    public static void showTimePicker(TaskPickerDialog controller, TaskPickerDialog.MainViewHolder holder, String selected, String time){
        Context context = controller.context;
        TimePicker timePicker = (TimePicker) LayoutInflater.from(context).inflate(R.layout.spinner_timepicker, null);
        timePicker.setIs24HourView(false);
        // HH is the 24-hour field, so "14:30:00" sets hour 14 and minute 30 even though the picker
        // displays 12-hour time.
        DateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        if(!TextUtils.isEmpty(time)){
            try {
                Date date = simpleDateFormat.parse(time);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
                timePicker.setMinute(calendar.get(Calendar.MINUTE));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        AlertDialog timeDialog = new AlertDialog.Builder(context)
                .setTitle("定时执行").setView(timePicker)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new AlarmSaveListener(controller, time, selected, holder, timePicker))
                .create();
        // Android O and later reject TYPE_SYSTEM_ALERT for app windows, so
        // TYPE_APPLICATION_OVERLAY is used there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            timeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }else{
            timeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        timeDialog.show();
    }

    @Override
    public final void onSaved(String taskName) {
        // The count covers both pickable and scheduled tasks; alarmTasks may be null and then adds
        // nothing.
        int count = taskNames.size();
        if(alarmTasks != null) {
            count += alarmTasks.size();
        }
        if(count == 1) {
            //只有1个任务，直接保存，不需要选择
            dialog.dismiss();
            // A new list replaces selectedNames instead of clearing it, so the list passed to the
            // constructor keeps its old contents.
            selectedNames = new ArrayList<>();
            selectedNames.add(taskNames.get(0));
            ((TaskSaveCallback) saveListener).saveTasks(selectedNames, alarmTasks);
        }else {
            // Same move as the add button. Example: with one chosen task and this task at position
            // 3, slots 1 and 3 swap and rows 1 to 3 rebind. The pager then returns to the list
            // page.
            if (!selectedNames.contains(taskName)) {
                selectedNames.add(taskName);
                int index = selectedNames.size() - 1;
                int position = taskNames.indexOf(taskName);
                if (index != position) {
                    Collections.swap(taskNames, index, position);
                    chosenAdapter.notifyItemMoved(position, index);
                    chosenAdapter.notifyItemRangeChanged(index, position - index + 1);
                }else {
                    chosenAdapter.notifyItemChanged(position);
                }
            }
            pager.setCurrentItem(0);
        }
    }

    /**
     * Its confirm text closes the dialog and passes the current selectedNames and alarmTasks to
     * saveListener, which must be a TaskSaveCallback or the cast throws.
     */
    public final class MainViewHolder extends RecyclerView.ViewHolder {
        public final RecyclerView recycler;
        public final View emptyView;
        public final RecyclerView alarmRecycler;

        public MainViewHolder(@NonNull View itemView) {
            super(itemView);
            recycler = itemView.findViewById(R.id.recyclerView);
            alarmRecycler = itemView.findViewById(R.id.recyclerView_alarm);
            emptyView = itemView.findViewById(R.id.textView_no_alarm_task);

            TextView textView = itemView.findViewById(R.id.textView_confirm);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    ((TaskSaveCallback) saveListener).saveTasks(selectedNames, alarmTasks);
                }
            });
        }
    }

    /**
     * Holds a row's root layout and hides the row's task-name label when it is built.
     */
    public final class TaskItemViewHolder extends RecyclerView.ViewHolder{
        public final LinearLayout rootLayout;
        public TaskItemViewHolder(@NonNull View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.root_layout);
            TextView textView = itemView.findViewById(R.id.textView_taskname);
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Marker type for saveListener; code here casts it to TaskSaveCallback to reach saveTasks.
     */
    public interface TaskSaveListener {

    }


    public final class ItemMoveCallback extends ItemTouchHelper.Callback{

        @Override
        public final int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Only vertical drags are allowed, and swiping is disabled.
            return makeMovementFlags(ItemTouchHelper.UP|ItemTouchHelper.DOWN, 0);
        }

        @Override
        public final boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            int position = target.getAdapterPosition();
            // Only chosen tasks are reordered, among themselves.
            if(position >= selectedNames.size() || viewHolder.getAdapterPosition() >= selectedNames.size()){
                return false;
            }
            // Both lists swap at the same indices, which stays valid because the chosen block
            // fills the first selectedNames.size() slots of taskNames in the same order; for
            // example, dragging row 0 onto row 2 swaps items 0 and 2 in each list.
            int fromPosition = viewHolder.getAdapterPosition();
            Collections.swap(taskNames, fromPosition, position);
            Collections.swap(selectedNames, viewHolder.getAdapterPosition(), position);
            chosenAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), position);
            return true;
        }

        @Override
        public final void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

        }
    }

    /**
     * Reports whether the task's script declares at least one variable. On a cache miss the script
     * is loaded through ImageUtils.loadScript and stored in the shared ConfigView.cache. A script
     * that fails to load returns false and is not cached, so it is tried again on the next call.
     */
    public final boolean hasVariables(String taskName) {
        if(ConfigView.cache==null){
            ConfigView.cache = new HashMap<>();
        }
        EditorScript script = ConfigView.cache.get(taskName);
        if(script == null){
            script = ImageUtils.loadScript(context, taskName);
            if(script == null){
                //脚本文件可能已删除
                return false;
            }
            ConfigView.cache.put(taskName, script);
        }
        return script.getVariables()!=null && script.getVariables().size()>0;
    }
}
