package app.shell;

import java.util.HashMap;

/**
 * map is always the same HashMap. extras can be replaced after construction.
 */
public final class CacheHolder {
    public final Object map = new HashMap();
    public Object extras = new HashMap();

    // The argument is not used
    public CacheHolder(Object obj) {
    }
}
