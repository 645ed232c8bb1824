package compat.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

/**
 * This class contains methods for the compatible resource loading.
 */
public final class ResourceLoader {

    /**
     * Returns a color state list for the specified resource ID.
     * @param context A valid {@link Context} for resource loading.
     * @param resId The desired resource identifier.
     * @return A ColorStateList object containing the parsed color resource.
     */
    public static ColorStateList getColorStateList(final Context context, final int resId) {
        // Loading goes through ContextCompat rather than the Context, so the caller does not need
        // version checks.
        return ContextCompat.getColorStateList(context, resId);
    }

    /**
     * Returns a drawable object associated with a particular resource ID.
     * @param context A valid {@link Context} for resource loading.
     * @param resId The desired resource identifier.
     * @return A drawable object.
     */
    public static Drawable getDrawable(final Context context, final int resId) {
        // Loading goes through AppCompat instead of the Context directly, so vector drawables load on
        // every API level.
        return AppCompatResources.getDrawable(context, resId);
    }

}
