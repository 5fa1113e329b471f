/*
 * Handles taps on rows of the scheduled-task list in TaskPickerDialog. Tapping the row body, name
 * or time reopens the time picker prefilled with the stored time. Tapping delete removes the
 * alarm, returns its name to the chosen-task list and shows the empty-state view once no alarms
 * remain.
 */
package cn.alrolin.automationlib;

import android.view.View;

import cn.alrolin.ltlibrary.RecyclerListHelper;

import www.baidu.com.R;

public final class AlarmItemClickListener implements RecyclerListHelper.OnListEventListener {
    public final TaskPickerDialog controller;
    public final TaskPickerDialog.MainViewHolder holder;

    public AlarmItemClickListener(TaskPickerDialog.MainViewHolder holder, TaskPickerDialog controller){
        this.controller = controller;
        this.holder = holder;
    }

    @Override
    public final void onItemViewClick(int viewId, int position, View view) {
        // position indexes controller.alarmTasks, so the entry is read before any removal shifts
        // the list.
        AlarmTaskInfo taskInfo = controller.alarmTasks.get(position);
        if(viewId == R.id.layout_task_info || viewId == R.id.taskName || viewId == R.id.time){
            //修改时间
            TaskPickerDialog.showTimePicker(controller, holder, taskInfo.taskName, taskInfo.time);
        }else if(viewId == R.id.imageView_delete){
            //删除任务
            int index = TaskPickerDialog.removeAlarmTask(controller, taskInfo.taskName);
            // removeAlarmTask returns -1 when no alarm matches, and it also appends the name to
            // taskNames, which is why the chosen adapter is refreshed from taskNames next.
            controller.alarmAdapter.notifyItemRemoved(index);
            controller.chosenAdapter.update(controller.taskNames);
            if(controller.alarmTasks.size()==0){
                holder.emptyView.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public final boolean onItemViewLongClick(int viewId, int position, View view) {
        return false;
    }

    @Override
    public final boolean onLoadMore() {
        return false;
    }

    @Override
    public final void onReachEnd() {

    }
}
