package cn.alrolin.framework;

import java.util.ArrayList;
import java.util.List;

import task.actions.MatchActionBase;

public final class SceneRunner {
    public static boolean running;
    public String sceneId;
    public ActionSequence condition;

    public String name;
    public int index = -1;

    public List<ActionSequence> conditions = new ArrayList<>();

    public long startTime = 0;
    public boolean passed;

    public final void run(AETask aet) throws InterruptedException {
        SceneListener listener = aet.sceneListener;
        if (aet.triggerMode == 2) {
            this.index = -1;
        }
        if (condition != null) {
            boolean passed = true;
            if (condition.options != null) {
                passed = condition.options.check(aet, true);
            }
            this.passed = passed;
            if (listener != null) listener.onSceneConditionChecked(this, condition, passed);

        } else {
            this.passed = false;
            if (!SceneRunner.running) {
                this.index = -1;
                for (ActionSequence ac : conditions) {
                    if (ac.options != null) ac.options.reset();
                }
                SceneRunner.running = true;
            }

        }

        if (this.passed && this.startTime == 0) {
            this.startTime = System.currentTimeMillis();
            this.condition.runActions(aet);
            if (listener != null) listener.onSceneActions(this, this.condition);
            if (SceneRunner.running) SceneRunner.running = false;

        } else if (!this.passed && this.startTime != 0) {
            this.index = -1;
            this.startTime = 0;
            for (ActionSequence c : this.conditions) {
                if (c.options != null) c.options.reset();
            }

        }

        if (this.passed || this.condition == null) {
            try {
                if (listener != null) listener.onFrame(aet.getFrame(), this);

                for (ActionSequence c : this.conditions) {
                    if (c.options != null) {
                        for (MatchActionBase i : (ArrayList<MatchActionBase>) c.options.matchActions) {
                            i.update(aet);
                        }
                    }
                }

                for (int i = 0; i < this.conditions.size(); i++) {
                    if (i > this.index) {
                        ActionSequence v = this.conditions.get(i);
                        boolean b = true;
                        if (v.options != null) {
                            b = v.options.check(aet, false);
                        }
                        if (listener != null) listener.onConditionChecked(this, v, b);
                        if (b) {
                            this.index = i;
                            if (listener != null) listener.onConditionTriggered(this, v);
                            try {
                                v.runActions(aet);
                            } catch (InterruptedException e) {
                                // A stop or pause: the interrupt is kept and no later trigger runs.
                                Thread.currentThread().interrupt();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (listener != null) listener.onConditionActionsDone(this, v);
                            if (v.enabled || aet.frameProcessed || Thread.currentThread().isInterrupted()) {
                                break;
                            }
                        }
                        this.index = -1;
                    }
                }

                if (this.index >= this.conditions.size() - 1) {
                    this.index = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (listener != null) {
                aet.getFrame();
                listener.onSceneFinished(this);
            }


        }
    }

}
