package cn.alrolin.framework;

import java.util.HashMap;

import rpc.EventChannel;

/**
 * Shared singleton. Each withProvider call replaces the provider for every user of the instance.
 */
public final class ProviderHolder {
    public static ProviderHolder instance;
    public static final HashMap stateMap = new HashMap<>();
    public static final HashMap listenerMap = new HashMap<>();

    public EventChannel provider;

    public static ProviderHolder withProvider(EventChannel provider) {
        if (instance == null) instance = new ProviderHolder();
        instance.provider = provider;
        return instance;
    }
}
