package app.drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.Preconditions;

public abstract class DrawableResource<T extends Drawable> implements Resource<T>, Initializable {
    public final T drawable;

    @Override
    public void initialize() {
        Bitmap firstFrame;
        if (drawable instanceof BitmapDrawable) {
            firstFrame = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof GifDrawable) {
            firstFrame = ((GifDrawable) drawable).getFirstFrame();
        } else {
            return;
        }
        firstFrame.prepareToDraw();
    }

    public DrawableResource(T drawable) {
        Preconditions.checkNotNull(drawable);
        this.drawable = drawable;
    }

    @NonNull
    @Override
    public final T get() {
        Drawable.ConstantState constantState = drawable.getConstantState();
        return constantState == null ? drawable : (T) constantState.newDrawable();
    }
}
