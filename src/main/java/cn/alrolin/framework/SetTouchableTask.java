package cn.alrolin.framework;

/**
 * setTouchable: the owner's window takes touches, or lets them through to what lies under it.
 */
public final class SetTouchableTask implements Runnable {

public SetTouchableTask(JSAutoView owner, boolean touchable) {
	this.owner = owner;
	this.touchable = touchable;
}
@Override
public void run() {
	owner.dialog.setTouchable(touchable);
}
private final JSAutoView owner;
private final boolean touchable;
}
