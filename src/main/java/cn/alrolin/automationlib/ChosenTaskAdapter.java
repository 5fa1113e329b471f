/*
 * Binds rows of TaskPickerDialog's task list. Each row's action buttons are chosen from whether
 * its task is in selectedNames and whether its script has variables, and a drag handle listener is
 * attached.
 */
package cn.alrolin.automationlib;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.alrolin.ltlibrary.RecyclerListHelper;

import java.util.ArrayList;

import www.baidu.com.R;

public final class ChosenTaskAdapter extends RecyclerListHelper<String> {
    public final TaskPickerDialog taskPicker;

    public ChosenTaskAdapter(TaskPickerDialog taskPicker, Context context, RecyclerView view){
        super(context, view, R.layout.list_item);
        this.taskPicker = taskPicker;
    }

    @Override
    public final void onBindViewHolder(ItemViewHolder holder, int position, String name) {
        super.onBindViewHolder(holder, position, name);
        TaskPickerDialog picker = taskPicker;
        String taskName = picker.taskNames.get(position);
        View alarmBtn = holder.findView(R.id.imageView_alarm);
        View addBtn = holder.findView(R.id.imageView_add);
        View delBtn = holder.findView(R.id.imageView_del);
        View drag = holder.findView(R.id.imageView_drag);
        View config = holder.findView(R.id.imageView_config);

        // Every button is reset first because a recycled row keeps the visibility set for its
        // previous task.
        alarmBtn.setVisibility(View.VISIBLE);
        delBtn.setVisibility(View.VISIBLE);
        addBtn.setVisibility(View.VISIBLE);
        drag.setVisibility(View.VISIBLE);
        config.setVisibility(View.GONE);

        ArrayList<String> selectedList = picker.selectedNames;
        // Chosen rows hide add and show config only when the task has variables. Unchosen rows
        // hide drag and delete, and also hide alarm when the task has variables.
        if(selectedList != null && selectedList.contains(taskName)){
            addBtn.setVisibility(View.GONE);
            if(picker.hasVariables(taskName)){
                config.setVisibility(View.VISIBLE);
            }
        }else{
            drag.setVisibility(View.GONE);
            delBtn.setVisibility(View.GONE);
            if(picker.hasVariables(taskName)){
                alarmBtn.setVisibility(View.GONE);
            }
        }
        drag.setOnTouchListener(new DragTouchListener(this, holder));
    }
}
