package cn.alrolin.framework.base;

import java.util.Objects;

/**
 * A named action a JS plugin offers; plugins hold each name once.
 */
public class PluginAction {
    private String mName;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PluginAction && Objects.equals(mName, ((PluginAction) o).mName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mName);
    }
}
