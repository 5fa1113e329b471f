package cn.alrolin.framework;

import org.opencv.core.Mat;

/**
 * Follows a task run scene by scene, for recording and progress reports.
 */
public interface SceneListener {
    void onTaskStarted(AETask task);

    void onTaskStopped();

    /**
     * The current frame, before the scene's triggers are checked.
     */
    void onFrame(Mat frame, SceneRunner scene);

    void onSceneConditionChecked(SceneRunner scene, ActionSequence condition, boolean passed);

    /**
     * The scene was entered and its entry actions ran.
     */
    void onSceneActions(SceneRunner scene, ActionSequence condition);

    void onConditionChecked(SceneRunner scene, ActionSequence trigger, boolean passed);

    void onConditionTriggered(SceneRunner scene, ActionSequence trigger);

    void onConditionActionsDone(SceneRunner scene, ActionSequence trigger);

    void onSceneFinished(SceneRunner scene);
}
