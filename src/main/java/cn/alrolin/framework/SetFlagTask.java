/*
 * Runnable that ORs flags into the owner dialog's window params and keeps the other bits.
 */
package cn.alrolin.framework;

public final class SetFlagTask implements Runnable {

@Override
public void run() {
	
	owner.dialog.floating.layoutParams.flags |= flags;
}
public SetFlagTask (JSAutoView owner, int flags) {
	this.owner = owner;
	this.flags = flags;
}

private final JSAutoView owner;
private final int flags;
}
