/*
 * Handles taps on rows of TaskPickerDialog's task list, where taskNames holds the chosen tasks
 * first, in selectedNames order, followed by the unchosen ones. Add moves a task to the end of the
 * chosen block, and delete moves it to the very end of the list. The alarm button opens the time
 * picker. Config, and add on a task with variables, open that task's configuration page.
 */
package cn.alrolin.automationlib;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

import cn.alrolin.ltlibrary.RecyclerListHelper;

import www.baidu.com.R;

public final class ChosenItemClickListener implements RecyclerListHelper.OnListEventListener {
    public final TaskPickerDialog controller;
    public final TaskPickerDialog.MainViewHolder holder;

    public ChosenItemClickListener(TaskPickerDialog.MainViewHolder holder, TaskPickerDialog controller){
        this.controller = controller;
        this.holder = holder;
    }

    @Override
    public final void onItemViewClick(int viewId, int position, View view) {
        String taskName = controller.taskNames.get(position);
        ArrayList<String> taskNames = controller.taskNames;
        if(viewId == R.id.imageView_add){
            if(!controller.hasVariables(taskName)) {
                controller.selectedNames.add(taskName);
                // Example: with two chosen tasks and a tap on position 4, index is 2, so items 2
                // and 4 swap and rows 2 to 4 are redrawn with their new buttons.
                int index = controller.selectedNames.size() - 1;
                if (index != position) {
                    Collections.swap(taskNames, index, position);
                    controller.chosenAdapter.notifyItemMoved(position, index);
                    controller.chosenAdapter.notifyItemRangeChanged(index, position - index + 1);
                }else{
                    controller.chosenAdapter.notifyItemChanged(position);
                }
                return;
            }
        }else if(viewId == R.id.imageView_del){
            controller.selectedNames.remove(taskName);
            // Example: deleting position 1 of 5 moves the task to slot 4 and rebinds rows 1 to 4,
            // shifting the rest of the chosen block up by one.
            int index = taskNames.size() - 1;
            taskNames.remove(position);
            taskNames.add(taskName);
            controller.chosenAdapter.notifyItemMoved(position, index);
            controller.chosenAdapter.notifyItemRangeChanged(position, index - position + 1);
            return;
        }else if(viewId == R.id.imageView_alarm){
            //设置定时开关
            TaskPickerDialog.showTimePicker(controller, holder, taskName, null);
            return;
        } else if(viewId!=R.id.imageView_config){
            return;
        }
        // Reached for config taps and for add taps on tasks with variables; page 1 is rebound so
        // it shows selectedTask.
        controller.selectedTask = taskName;
        controller.pager.setCurrentItem(1);
        controller.pagerAdapter.notifyItemChanged(1);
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
