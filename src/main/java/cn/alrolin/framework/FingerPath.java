package cn.alrolin.framework;

import java.util.ArrayList;

/**
 * One finger of a gesture: its points, its start and its duration (ms); not checked against each
 * other.
 */
public final class FingerPath {
    public final ArrayList points = new ArrayList();
	public int start;
	public int duration;
}
