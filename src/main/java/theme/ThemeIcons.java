/*
 * Returns a tinted drawable for a resource, one call per icon.
 */
package theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.galrino.cimodrama.R;

/** Toolbar icons in the theme's light colour, so they show on the dark toolbar. */
public final class ThemeIcons {

    private ThemeIcons() {
    }

    public static Drawable getIcon(Context context, int drawableRes) {
        // mutate gives this drawable its own state, so the tint does not spread to other uses of
        // the same resource.
        Drawable icon = ContextCompat.getDrawable(context, drawableRes).mutate();
        icon.setTint(ContextCompat.getColor(context, R.color.color_light));
        return icon;
    }
}
