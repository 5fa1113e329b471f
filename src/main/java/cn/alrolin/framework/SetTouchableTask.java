package cn.alrolin.framework;

/**
 * setTouchable: the owner's window takes touches, or lets them through to what lies under it.
 */
public final class SetTouchableTask implements Runnable {

public SetTouchableTask(JSAutoView owner, boolean visible) {
	this.owner = owner;
	this.visible = visible;
}
@Override
public void run() {
	owner.dialog.setTouchable(visible);
}
private final JSAutoView owner;
private final boolean visible;
}
