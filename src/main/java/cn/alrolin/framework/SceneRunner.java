/*
 * Runs one scene per frame. A scene condition decides whether the scene is active, and while it
 * is, or when the scene has no condition, its triggers are checked in order and those that hold
 * run their actions. index remembers where a pass that ended early stopped, and startTime marks
 * when the scene became active. The static running flag is shared by all scenes. When the task has
 * a SceneListener, it is told of each check, each trigger and each finish.
 */
package cn.alrolin.framework;

import java.util.ArrayList;
import java.util.List;

import task.actions.MatchActionBase;

public final class SceneRunner {
    /**
     * Shared by every scene: a scene without a condition sets it when it resets, and a conditioned
     * scene clears it when it first runs its actions.
     */
    public static boolean running;
    public String sceneId;
    public ActionSequence condition;

    public String name;
    /**
     * Position of the last trigger that ended a pass early; -1 means the next pass starts from the
     * first trigger.
     */
    public int index = -1;

    public List<ActionSequence> triggers = new ArrayList<>();

    /**
     * Time at which the condition started to hold; it is 0 while the scene is inactive.
     */
    public long startTime = 0;
    public boolean passed;

    public final void run(AETask task) throws InterruptedException {
        SceneListener listener = task.sceneListener;
        // Trigger mode 2 restarts the trigger scan from the first trigger on every frame.
        if (task.triggerMode == 2) {
            this.index = -1;
        }
        if (condition != null) {
            boolean passed = true;
            // A condition without options counts as met.
            if (condition.options != null) {
                passed = condition.options.check(task, true);
            }
            this.passed = passed;
            if (listener != null) listener.onSceneConditionChecked(this, condition, passed);

        } else {
            this.passed = false;
            if (!SceneRunner.running) {
                this.index = -1;
                for (ActionSequence trigger : triggers) {
                    if (trigger.options != null) trigger.options.reset();
                }
                SceneRunner.running = true;
            }

        }

        // The condition's actions run once per activation, only on the frame where passed is true
        // while startTime is still 0.
        if (this.passed && this.startTime == 0) {
            this.startTime = System.currentTimeMillis();
            this.condition.runActions(task);
            if (listener != null) listener.onSceneActions(this, this.condition);
            if (SceneRunner.running) SceneRunner.running = false;

        } else if (!this.passed && this.startTime != 0) {
            // When the condition stops holding, the scene is reset so that its next activation
            // starts fresh.
            this.index = -1;
            this.startTime = 0;
            for (ActionSequence trigger : this.triggers) {
                if (trigger.options != null) trigger.options.reset();
            }

        }

        // Triggers are evaluated only while the scene is active, or when it has no condition at
        // all.
        if (this.passed || this.condition == null) {
            try {
                if (listener != null) listener.onFrame(task.getFrame(), this);

                // Every trigger's match actions are updated before any check, including triggers
                // that this pass will skip.
                for (ActionSequence trigger : this.triggers) {
                    if (trigger.options != null) {
                        for (MatchActionBase item : trigger.options.matchActions) {
                            item.update(task);
                        }
                    }
                }

                for (int i = 0; i < this.triggers.size(); i++) {
                    // Triggers up to index are skipped. index changes inside the loop, so once it
                    // is reset to -1, every later trigger is checked.
                    if (i > this.index) {
                        ActionSequence trigger = this.triggers.get(i);
                        boolean holds = true;
                        if (trigger.options != null) {
                            holds = trigger.options.check(task, false);
                        }
                        if (listener != null) listener.onConditionChecked(this, trigger, holds);
                        if (holds) {
                            this.index = i;
                            if (listener != null) listener.onConditionTriggered(this, trigger);
                            try {
                                trigger.runActions(task);
                            } catch (InterruptedException e) {
                                // A stop or pause: the interrupt is kept and no later trigger runs.
                                Thread.currentThread().interrupt();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (listener != null) listener.onConditionActionsDone(this, trigger);
                            // Leaving the loop here keeps index at i, so the next frame starts
                            // after this trigger. ScriptBridge's breakLoop sets frameProcessed to
                            // end a pass this way.
                            if (trigger.stop || task.frameProcessed || Thread.currentThread().isInterrupted()) {
                                break;
                            }
                        }
                        // A trigger that did not end the pass resets index. For example, with
                        // three triggers where only trigger 1 holds and stops, the next frame
                        // checks only trigger 2.
                        this.index = -1;
                    }
                }

                // If the last trigger ended the pass, the next frame starts again from trigger 0.
                if (this.index >= this.triggers.size() - 1) {
                    this.index = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (listener != null) {
                task.getFrame();
                listener.onSceneFinished(this);
            }


        }
    }

}
