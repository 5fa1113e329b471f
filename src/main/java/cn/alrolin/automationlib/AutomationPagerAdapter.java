/*
 * Supplies the two pages of the task picker dialog's pager: page 0 holds the chosen task list and
 * the alarm list, and page 1 holds the configuration view of the selected task. View type equals
 * position, so each page inflates its own layout and a holder created as an inner class of the
 * dialog. Binding page 0 installs a fresh touch helper, adapters and click listeners on the
 * dialog's fields, where other classes reach them. Binding page 1 swaps in a ConfigView whose save
 * callback goes to the dialog.
 */
package cn.alrolin.automationlib;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.alrolin.editor.EditorScript;
import cn.alrolin.ltlibrary.RecyclerListHelper;

import www.baidu.com.R;

public final class AutomationPagerAdapter extends RecyclerView.Adapter {
	public final TaskPickerDialog taskPickerDialog;

	public AutomationPagerAdapter(TaskPickerDialog taskPickerDialog) {
		this.taskPickerDialog = taskPickerDialog;
	}

	@Override
	public int getItemCount() {
		// The fixed count keeps positions to 0 and 1, the only cases the create and bind switches
		// handle.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = null;
		RecyclerView.ViewHolder result = null;
		switch (viewType) {
			case 0:
				// The layout is inflated without a parent, so it has no layout params; they are
				// set below so the view fills the pager page.
				view = LayoutInflater.from(taskPickerDialog.context).inflate(R.layout.view_task_list, null);
				result = taskPickerDialog.new MainViewHolder(view);
				break;
			case 1:
				view = LayoutInflater.from(taskPickerDialog.context).inflate(R.layout.ac_config, null);
				result = taskPickerDialog.new TaskItemViewHolder(view);
				break;
		}
		// The view stays null only for a view type other than 0 or 1, in which case the result is
		// null too.
		if (view != null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return result;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		switch (position) {
			case 0:
				TaskPickerDialog.MainViewHolder viewHolder = (TaskPickerDialog.MainViewHolder) holder;
				// Each bind of page 0 rebuilds the touch helper and both adapters on the dialog,
				// replacing earlier ones; the earlier helper is detached first.
				if (taskPickerDialog.touchHelper != null) {
					taskPickerDialog.touchHelper.attachToRecyclerView(null);
				}
				taskPickerDialog.touchHelper = new ItemTouchHelper(taskPickerDialog.new ItemMoveCallback());
				taskPickerDialog.touchHelper.attachToRecyclerView(viewHolder.recycler);
				taskPickerDialog.chosenAdapter = new ChosenTaskAdapter(taskPickerDialog,
						taskPickerDialog.context, viewHolder.recycler);
				taskPickerDialog.chosenAdapter.setOnListEvent(
						new ChosenItemClickListener(viewHolder, taskPickerDialog));
				// Must follow the creation above, because the listener and touch helper work on
				// this adapter through the dialog's fields.
				taskPickerDialog.chosenAdapter.update(taskPickerDialog.taskNames);
				taskPickerDialog.alarmAdapter = new RecyclerListHelper<>(taskPickerDialog.context,
						viewHolder.alarmRecycler, R.layout.item_alarm, RecyclerView.VERTICAL, 0);
				taskPickerDialog.alarmAdapter.update(taskPickerDialog.alarmTasks);
				// The empty view shows only while there are no alarm tasks.
				viewHolder.emptyView.setVisibility(taskPickerDialog.alarmTasks.size() != 0 ? View.GONE : View.VISIBLE);
				taskPickerDialog.alarmAdapter.setOnListEvent(
						new AlarmItemClickListener(viewHolder, taskPickerDialog));
				break;
			case 1:
				TaskPickerDialog.TaskItemViewHolder taskItemViewHolder = (TaskPickerDialog.TaskItemViewHolder) holder;
				// With no task selected, the page is left as it was.
				if (taskPickerDialog.selectedTask == null) {
					break;
				}
				EditorScript script;
				// A script cached by ConfigView under this task name is preferred over loading it
				// again through ImageUtils.
				if (ConfigView.cache != null && ConfigView.cache.containsKey(taskPickerDialog.selectedTask)) {
					script = ConfigView.cache.get(taskPickerDialog.selectedTask);
				} else {
					script = util.ImageUtils.loadScript(taskPickerDialog.context, taskPickerDialog.selectedTask);
				}
				ConfigView configView = new ConfigView(taskPickerDialog.context, script, true);
				// Saves in the config view are reported to the dialog rather than to an activity.
				configView.saveListener = taskPickerDialog;
				ViewGroup rootLayout = taskItemViewHolder.rootLayout;
				// Clearing first keeps a rebind from stacking a second config view on top of the
				// old one.
				rootLayout.removeAllViews();
				taskPickerDialog.dialog.setTitle(taskPickerDialog.selectedTask);
				rootLayout.addView(configView.rootView);
				break;
		}
	}
}
