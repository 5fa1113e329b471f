package cn.alrolin.framework.base;

import java.util.Objects;

/**
 * A named condition a JS plugin offers; plugins hold each name once.
 */
public class PluginCondition {
    private String mName;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PluginCondition && Objects.equals(mName, ((PluginCondition) o).mName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mName);
    }
}
