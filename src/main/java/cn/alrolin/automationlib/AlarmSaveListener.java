/*
 * Handles the save button of an alarm time dialog by turning the picked hour and minute into a
 * timestamp on today's date. It then moves the task out of the dialog's plain and selected name
 * lists and inserts it into the alarm list in time order. When an existing alarm is edited, its
 * old entry is removed first. Both the alarm and chosen-task adapters are notified, so the two
 * lists redraw.
 */
package cn.alrolin.automationlib;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class AlarmSaveListener implements DialogInterface.OnClickListener {
	public final TaskPickerDialog owner;
	public final String oldTime;
	public final String taskName;
	public final TaskPickerDialog.MainViewHolder holder;
	public final TimePicker picker;

	public AlarmSaveListener(TaskPickerDialog owner, String oldTime, String taskName,
	                  TaskPickerDialog.MainViewHolder holder, TimePicker picker) {
		this.owner = owner;
		this.oldTime = oldTime;
		this.taskName = taskName;
		this.holder = holder;
		this.picker = picker;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		// A non-null oldTime marks an edit: the entry under taskName is removed first and its
		// row notified.
		if (oldTime != null) {
			int pos = TaskPickerDialog.removeAlarmTask(owner, taskName);
			owner.alarmAdapter.notifyItemRemoved(pos);
		}
		holder.emptyView.setVisibility(View.GONE);
		AlarmTaskInfo info = new AlarmTaskInfo();
		info.taskName = taskName;
		// Seconds are fixed at zero, so hour 7 and minute 5 give "07:05:00".
		info.time = String.format("%02d:%02d:00", picker.getHour(), picker.getMinute());
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		try {
			Date date = format.parse(info.time);
			Calendar instance = Calendar.getInstance();
			int year = instance.get(Calendar.YEAR);
			int month = instance.get(Calendar.MONTH);
			int day = instance.get(Calendar.DAY_OF_MONTH);
			int dayOfYear = instance.get(Calendar.DAY_OF_YEAR);
			// Parsing a time alone gives a date on the epoch day. Today's year, month and day,
			// read before setTime overwrote them, are copied back, so 07:05 becomes 07:05 today in
			// local time.
			instance.setTime(date);
			instance.set(Calendar.YEAR, year);
			instance.set(Calendar.MONTH, month);
			instance.set(Calendar.DAY_OF_MONTH, day);
			instance.set(Calendar.DAY_OF_YEAR, dayOfYear);
			info.timestamp = instance.getTimeInMillis();
		} catch (ParseException e) {
			e.printStackTrace();
			// A time that fails to parse gets timestamp 0, which places it ahead of alarms with
			// positive timestamps.
			info.timestamp = 0;
		}
		if (owner.selectedNames.contains(info.taskName)) {
			owner.selectedNames.remove(info.taskName);
		}
		if (owner.taskNames.contains(info.taskName)) {
			owner.taskNames.remove(info.taskName);
		}
		// keep the alarm list sorted by time
		int position = 0;
		// The new alarm goes before the first entry with a strictly later timestamp, so it lands
		// after any alarms at the same time. Past the end it is appended, and position becomes the
		// last index.
		while (true) {
			if (position >= owner.alarmTasks.size()) {
				owner.alarmTasks.add(info);
				position = owner.alarmTasks.size() - 1;
				break;
			}
			AlarmTaskInfo existing = owner.alarmTasks.get(position);
			if (info.timestamp < existing.timestamp) {
				owner.alarmTasks.add(position, info);
				break;
			}
			position++;
		}
		// Position is the index where the alarm actually landed, so the adapter animates the right
		// row.
		owner.alarmAdapter.notifyItemInserted(position);
		owner.chosenAdapter.update();
	}
}
