package cn.alrolin.ltlibrary;

/**
 * A named string value, such as a JS plugin's variable (read from JSON by Gson under the field
 * names key and value).
 */
public final class Pair {
    private final String key;
    private final String value;

    public Pair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
