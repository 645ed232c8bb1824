/*
 * Static helpers that read colors from theme attributes and mix colors. Lookups go through
 * MaterialAttributes and then through resolveColor or resolveColorStateList, which prefer a
 * referenced color resource over the raw data word. The OrNull and OrDefault variants return null
 * or the fallback when resolve yields no value. getThemeColorByName, getViewThemeColor and
 * blendViewColors use the throwing resolver instead.
 */
package util.color;

import com.google.android.material.resources.MaterialAttributes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

public class ThemeColors {
  /**
   * Scales the color's existing alpha rather than replacing it, using integer division. For
   * example, with an original alpha of 128 and an alpha argument of 128, the result is 128*128/255
   * = 64.
   */
  public static int withAlpha(int color, int alpha) {
    int originalAlpha = android.graphics.Color.alpha(color);
    alpha = (alpha * originalAlpha / 255);
    return ColorUtils.setAlphaComponent(color, alpha);
  }

  public static int getThemeColorOrDefault(@NonNull Context context, @AttrRes int attrId, @ColorInt int fallback) {
    Integer color = getThemeColorOrNull(context, attrId);
    return color != null ? color : fallback;
  }

  public static int getThemeColorByName(@NonNull Context context, @AttrRes int type, String name) {
    TypedValue resolved = MaterialAttributes.resolveTypedValueOrThrow(context, type, name);
    return resolveColor(context, resolved);
  }

  public static int getViewThemeColor(@NonNull View view, @AttrRes int attrId) {
    return resolveColor(view.getContext(), MaterialAttributes.resolveTypedValueOrThrow(view, attrId));
  }

  /**
   * Resolves against the view's context through the non-throwing path, unlike getViewThemeColor,
   * which resolves on the view and throws when the attribute is missing.
   */
  public static int getViewThemeColorOrDefault(@NonNull View view, @AttrRes int attrId, @ColorInt int fallback) {
    return getThemeColorOrDefault(view.getContext(), attrId, fallback);
  }

  @Nullable
  public static Integer getThemeColorOrNull(@NonNull Context context, @AttrRes int attrId) {
    TypedValue resolved = MaterialAttributes.resolve(context, attrId);
    return resolved != null ? Integer.valueOf(resolveColor(context, resolved)) : null;
  }

  @Nullable
  public static ColorStateList getThemeColorStateListOrDefault(@NonNull Context context, @AttrRes int attrId, @Nullable ColorStateList fallback) {
    TypedValue resolved = MaterialAttributes.resolve(context, attrId);
    ColorStateList list = resolved != null ? resolveColorStateList(context, resolved) : null;
    return list != null ? list : fallback;
  }

  @Nullable
  public static ColorStateList getThemeColorStateList(@NonNull Context context, @AttrRes int attrId) {
    TypedValue resolved = MaterialAttributes.resolve(context, attrId);
    if (resolved == null) {
      return null;
    }
    // A resource reference may be a color selector, so it is loaded as a full state list.
    if (resolved.resourceId != 0) {
      return ContextCompat.getColorStateList(context, resolved.resourceId);
    }
    // An inline data word of 0 (fully transparent) counts as no color here and yields null,
    // whereas resolveColorStateList would wrap it.
    if (resolved.data != 0) {
      return ColorStateList.valueOf(resolved.data);
    }
    return null;
  }

  public static boolean isLightColor(@ColorInt int color) {
    // Transparent is excluded explicitly. Otherwise a color is light when its luminance is above
    // 0.5; white at 1.0 is light and black at 0.0 is not.
    return color != Color.TRANSPARENT && ColorUtils.calculateLuminance(color) > 0.5;
  }

  @ColorInt
  public static int compositeColors(@ColorInt int backgroundColor, @ColorInt int foregroundColor) {
    // The argument order is swapped: ColorUtils.compositeColors takes the foreground first.
    return ColorUtils.compositeColors(foregroundColor, backgroundColor);
  }

  @ColorInt
  public static int blendColors(@ColorInt int backgroundColor, @ColorInt int foregroundColor, float overlayFactor) {
    // The factor scales the foreground's own alpha. For example, an opaque foreground with factor
    // 0.3 gets alpha round(76.5) = 77. The result must stay within 0..255, or setAlphaComponent
    // throws.
    int adjustedForegroundColor = ColorUtils.setAlphaComponent(foregroundColor, Math.round(Color.alpha(foregroundColor) * overlayFactor));
    return compositeColors(backgroundColor, adjustedForegroundColor);
  }

  @ColorInt
  public static int blendViewColors(@NonNull View view, @AttrRes int backgroundAttrId, @AttrRes int foregroundAttrId, float overlayFactor) {
    int backgroundColor = getViewThemeColor(view, backgroundAttrId);
    int foregroundColor = getViewThemeColor(view, foregroundAttrId);
    return blendColors(backgroundColor, foregroundColor, overlayFactor);
  }

  @ColorInt
  private static int resolveColor(@NonNull Context context, @NonNull TypedValue resolved) {
    // A non-zero resourceId means the attribute points to a color resource, and getColor returns
    // that resource's default color.
    if (resolved.resourceId != 0) {
      return ContextCompat.getColor(context, resolved.resourceId);
    }
    return resolved.data;
  }

  @NonNull
  private static ColorStateList resolveColorStateList(@NonNull Context context, @NonNull TypedValue resolved) {
    if (resolved.resourceId != 0) {
      return ContextCompat.getColorStateList(context, resolved.resourceId);
    }
    // Inline colors are wrapped as a single-state list so callers always get a non-null list.
    return ColorStateList.valueOf(resolved.data);
  }
}
