/*
 * Runs on the timer's thread when an alarm comes due: it stops the owning scheduler's current
 * task, then posts a SwitchedRunnable carrying selector 1, this task and its AlarmTaskInfo to the
 * main thread.
 */
package cn.alrolin.automationlib;

import java.util.TimerTask;

import cn.alrolin.ltlibrary.AppUtils;

public final class AlarmTimerTask extends TimerTask {

    public final AlarmTaskInfo info;
    public final TaskService.AlarmScheduler owner;

    public AlarmTimerTask(TaskService.AlarmScheduler scheduler, AlarmTaskInfo alarmInfo) {
        this.owner = scheduler;
        this.info = alarmInfo;
    }

    @Override
    public final void run() {
        owner.taskService.stopTask();
        AppUtils.runOnMain(new SwitchedRunnable(1, this, info), false);
    }
}
