package cn.alrolin.framework;

import java.util.ArrayList;

/**
 * Plain holder; entries, start and end are not checked against each other.
 */
public final class FingerPath {
    public final ArrayList entries = new ArrayList();
	public int start;
	public int end;
}
