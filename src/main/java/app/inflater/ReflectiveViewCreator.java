/*
 * Builds views by reflection through the constructor that takes a Context and an AttributeSet. It
 * caches that constructor per name, so later inflations of the same tag skip the class lookup.
 */
package app.inflater;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.collection.SimpleArrayMap;

import java.lang.reflect.Constructor;

public final class ReflectiveViewCreator {
    public static final Class<?>[] constructorSignature = {
            Context.class, AttributeSet.class };
    public static final String[] widgetPackagePrefixes = {
            "android.widget.", "android.view.", "android.webkit."
    };
    public static final SimpleArrayMap<String, Constructor<?>> constructorCache =
            new SimpleArrayMap<>();
    public static final ReflectiveViewCreator instance = new ReflectiveViewCreator();

    // Constructors are cached under the name without its prefix.
    public static View createView(Context context, String target, AttributeSet attr, String prefix) {
        Constructor<?> constructor;
        constructor = constructorCache.get(target);
        try {
            if (constructor == null) {
                // The class is loaded without running its static initializer, using the context's
                // class loader.
                Class<?> clazz = Class.forName(prefix != null ? prefix.concat(target) : target, false, context.getClassLoader());
                // A class that is not a View or has no such constructor throws here, and the catch
                // turns that into null.
                constructor = clazz.asSubclass(View.class).getConstructor(constructorSignature);
                constructorCache.put(target, constructor);
            }
            constructor.setAccessible(true);
            return (View) constructor.newInstance(context, attr);
        } catch (Exception e) {
            // A failure is not cached, so the same name is looked up again on each later call.
            return null;
        }
    }
}
