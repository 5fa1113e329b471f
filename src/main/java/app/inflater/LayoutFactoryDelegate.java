/*
 * Acts as the inflater factory that turns a layout tag into a view by trying several sources in
 * turn. First it asks the AppCompat delegate, when there is one. Next it asks each registered
 * ViewCreator, and finally it builds the view by reflection from the tag name. Every listener then
 * sees any view that one of these steps made. A null return lets the inflater fall back to its own
 * creation.
 */
package app.inflater;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;

import java.util.ArrayList;
import java.util.Objects;

public final class LayoutFactoryDelegate implements LayoutInflater.Factory2 {
    public interface ViewCreator {
        @Nullable TextView onCreateView(@NonNull String name, @NonNull Context context, @NonNull AttributeSet attributeSet);
    }

    public interface ViewCreatedListener {
        void onViewCreated(@NonNull View view, @NonNull String name, @NonNull Context context, @NonNull AttributeSet attributeSet);
    }

    public final AppCompatDelegate appCompatDelegate;
    /**
     * Creators are asked in list order, and the first one that returns a non-null view wins.
     */
    public final ArrayList<ViewCreator> viewCreators = new ArrayList<>();
    public final ArrayList<ViewCreatedListener> viewCreatedListeners = new ArrayList<>();

    public LayoutFactoryDelegate(AppCompatDelegate appCompatDelegate) {
        this.appCompatDelegate = appCompatDelegate;
    }

    @Nullable
    @Override
    public View onCreateView(@Nullable View parent, @NonNull String name, @NonNull Context context, @NonNull AttributeSet attributeSet) {
        View view = appCompatDelegate != null ? appCompatDelegate.createView(parent, name, context, attributeSet) : null;
        // The labelled block lets the first creator that returns a view leave the loop and skip
        // the reset below.
        lookup: {
            if (view == null) {
                for (ViewCreator viewCreator : viewCreators) {
                    view = viewCreator.onCreateView(name, context, attributeSet);
                    if (view != null) break lookup;
                }
                view = null;
            }
        }
        if (view == null) {
            String target;
            // A view tag names its real class in the class attribute with no namespace. When that
            // attribute is absent, target is null, and the exception from indexOf is caught below,
            // so view stays null.
            if (Objects.equals(name, "view")) {
                target = attributeSet.getAttributeValue(null, "class");
            } else {
                target = name;
            }
            try {
                // Unqualified names are tried against the framework packages.
                if (-1 == target.indexOf('.')) {
                    // For example, Button is tried as android.widget.Button first, and the other
                    // prefixes are tried only while the result is null.
                    for (String prefix : ReflectiveViewCreator.widgetPackagePrefixes) {
                        view = ReflectiveViewCreator.createView(context, target, attributeSet, prefix);
                        if (view != null) break;
                    }
                } else {
                    // A dotted name is taken as a full class name and is used with no prefix.
                    view = ReflectiveViewCreator.createView(context, target, attributeSet, null);
                }
            } catch (Exception ignored) {
                // No view is created when the name cannot be resolved.
            }
        }
        if (view != null) {
            // Listeners run in the order they were added, only for a non-null view, whichever of
            // the three steps produced it.
            for (ViewCreatedListener viewCreatedListener : viewCreatedListeners) {
                viewCreatedListener.onViewCreated(view, name, context, attributeSet);
            }
        }
        return view;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull String name, @NonNull Context context, @NonNull AttributeSet attributeSet) {
        // The entry point with no parent routes to the one above with a null parent.
        return onCreateView(null, name, context, attributeSet);
    }
}
