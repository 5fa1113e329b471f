package cn.alrolin.framework;

/**
 * Shows or hides the owner's dialog according to visible when run.
 */
public final class SetBoolTask implements Runnable {

public SetBoolTask(JSAutoView owner, boolean visible) {
	this.owner = owner;
	this.visible = visible;
}
@Override
public void run() {
	owner.dialog.setVisible(visible);
}
private final JSAutoView owner;
private final boolean visible;
}
