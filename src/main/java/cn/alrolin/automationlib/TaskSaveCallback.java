/*
 * Applies the picker's result to TaskService. It stores the chosen and alarm lists, fills a new
 * pendingList with the chosen names, and cancels any existing scheduler's timer. When alarms
 * exist, it builds a new scheduler for them.
 */
package cn.alrolin.automationlib;

import java.util.ArrayList;

public final class TaskSaveCallback implements TaskPickerDialog.TaskSaveListener {
    public final TaskService service;

    public TaskSaveCallback(TaskService service) {
        this.service = service;
    }

    public final void saveTasks(ArrayList<String> addedList, ArrayList<AlarmTaskInfo> alarmTasks){
        service.addedList = addedList;
        service.alarmTasks = alarmTasks;
        service.pendingList = new ArrayList<>();
        service.pendingList.addAll(service.addedList);
        // The old timer is cancelled and purged first so earlier alarms cannot fire alongside the
        // newly scheduled ones.
        if(service.alarmScheduler != null){
            service.alarmScheduler.timer.cancel();
            service.alarmScheduler.timer.purge();
            service.alarmScheduler.scheduled = false;
        }
        ArrayList<AlarmTaskInfo> alarms = service.alarmTasks;
        if(alarms!=null && alarms.size()>0){
            service.alarmScheduler = service.new AlarmScheduler();
            service.alarmScheduler.scheduleAlarms(service.alarmTasks);
        }
    }

}
