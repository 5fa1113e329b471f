package app.drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import animated.AnimatedDrawable;

import checks.Checks;

import resource.Initializable;
import resource.TaskHost;

public abstract class DrawableResource<T extends Drawable> implements TaskHost, Initializable {
    public final T drawable;

    @Override
    public void initialize() {
        Bitmap firstFrame;
        if (drawable instanceof BitmapDrawable) {
            firstFrame = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof AnimatedDrawable) {
            firstFrame = ((AnimatedDrawable) drawable).state.loader.firstFrame;
        } else {
            return;
        }
        firstFrame.prepareToDraw();
    }

    public DrawableResource(T drawable) {
        Checks.requireNonNull(drawable);
        this.drawable = drawable;
    }

    @NonNull
    @Override
    public final Object get() {
        Drawable.ConstantState constantState = drawable.getConstantState();
        return constantState == null ? drawable : constantState.newDrawable();
    }
}
