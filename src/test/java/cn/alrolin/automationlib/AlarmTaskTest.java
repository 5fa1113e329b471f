package cn.alrolin.automationlib;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An alarm fires at its time of day and runs its task. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTaskTest {

    @After
    public void end() throws Exception {
        ServiceRun.end();
    }

    @Test
    public void anAlarmRunsItsTaskAtItsTime() throws Exception {
        ServiceRun run = new ServiceRun().logging("a1");
        // Due a few seconds after the main screen's start: the service's first start here is slow.
        run.alarms.put("a1", 4000L);
        TaskService service = run.start();
        ServiceRun.waitFor(() -> run.logText().equals("a1;") && service.runState == 0);
        assertEquals(0, service.floatingWindow.state);
    }

    @Test
    public void anAlarmInterruptsTheRunningTaskWhichRunsAgainAfterIt() throws Exception {
        ServiceRun run = new ServiceRun("slow").logging("a1");
        run.task("slow", "file.write('" + run.log().getAbsolutePath() + "', 'slow;', true); while (true) {}");
        TaskService service = run.start();
        service.floatingWindow.runView.performClick();
        ServiceRun.waitFor(() -> run.logText().equals("slow;"));
        // The alarm is set as the tray's task dialog saves it.
        new TaskSaveCallback(service).saveTasks(service.addedList, ServiceRun.alarm("a1", 300));
        ServiceRun.waitFor(() -> run.logText().equals("slow;a1;slow;") && service.runState == 1);
        assertEquals("slow", service.pendingList.get(0));
    }
}
