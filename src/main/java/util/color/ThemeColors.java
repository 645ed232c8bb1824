package util.color;

import Z2.ThemeAttributes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import D.ColorResources;
import G.ColorOps;

public class ThemeColors {
  /**
   * alpha scales the color's own alpha instead of replacing it; alpha 128 on alpha 255 gives 128,
   * and on alpha 128 gives 64 after integer division.
   */
  public static int withAlpha(int color, int alpha) {
    int originalAlpha = android.graphics.Color.alpha(color);
    alpha = (alpha * originalAlpha / 255);
    return ColorOps.setAlpha(color, alpha);
  }

  public static int getThemeColorOrDefault(@NonNull Context context, @AttrRes int attrId, @ColorInt int fallback) {
    Integer color = getThemeColorOrNull(context, attrId);
    return color != null ? color : fallback;
  }

  public static int getThemeColorByName(@NonNull Context context, @AttrRes int type, String name) {
    TypedValue resolved = ThemeAttributes.findAttributeByName(context, type, name);
    return resolveColor(context, resolved);
  }

  public static int getViewThemeColor(@NonNull View view, @AttrRes int attrId) {
    return resolveColor(view.getContext(), ThemeAttributes.getViewAttribute(view, attrId));
  }

  /**
   * The view is used only for its context, so a theme overlay set on the view itself is not
   * consulted, unlike getViewThemeColor.
   */
  public static int getViewThemeColorOrDefault(@NonNull View view, @AttrRes int attrId, @ColorInt int fallback) {
    return getThemeColorOrDefault(view.getContext(), attrId, fallback);
  }

  @Nullable
  public static Integer getThemeColorOrNull(@NonNull Context context, @AttrRes int attrId) {
    TypedValue resolved = ThemeAttributes.resolveAttribute(context, attrId);
    return resolved != null ? Integer.valueOf(resolveColor(context, resolved)) : null;
  }

  /**
   * Falls back both when the attribute does not resolve and when no list comes from it.
   */
  @Nullable
  public static ColorStateList getThemeColorStateListOrDefault(@NonNull Context context, @AttrRes int attrId, @Nullable ColorStateList fallback) {
    TypedValue resolved = ThemeAttributes.resolveAttribute(context, attrId);
    ColorStateList list = resolved != null ? resolveColorStateList(context, resolved) : null;
    return list != null ? list : fallback;
  }

  @Nullable
  public static ColorStateList getThemeColorStateList(@NonNull Context context, @AttrRes int attrId) {
    TypedValue resolved = ThemeAttributes.resolveAttribute(context, attrId);
    if (resolved == null) {
      return null;
    }
    // A referenced resource wins over inline data. Inline data of 0 yields null here, so a fully
    // transparent inline color is treated as absent.
    if (resolved.resourceId != 0) {
      return ColorResources.getColorStateList(context, resolved.resourceId);
    }
    if (resolved.data != 0) {
      return ColorStateList.valueOf(resolved.data);
    }
    return null;
  }

  public static boolean isLightColor(@ColorInt int color) {
    // Fully transparent is never light, whatever its RGB channels.
    return color != Color.TRANSPARENT && ColorOps.luminance(color) > 0.5;
  }

  @ColorInt
  public static int compositeColors(@ColorInt int backgroundColor, @ColorInt int foregroundColor) {
    // The argument order is swapped: ColorOps.composite takes the foreground first.
    return ColorOps.composite(foregroundColor, backgroundColor);
  }

  @ColorInt
  public static int blendColors(@ColorInt int backgroundColor, @ColorInt int foregroundColor, float overlayFactor) {
    // overlayFactor scales the foreground's alpha; with 0.5 on alpha 200 the rounded result is
    // 100.
    int adjustedForegroundColor = ColorOps.setAlpha(foregroundColor, Math.round(Color.alpha(foregroundColor) * overlayFactor));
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
    // A resource reference is resolved through the context; otherwise data is taken as the color
    // value itself.
    if (resolved.resourceId != 0) {
      return ColorResources.getColor(context, resolved.resourceId);
    }
    return resolved.data;
  }

  @NonNull
  private static ColorStateList resolveColorStateList(@NonNull Context context, @NonNull TypedValue resolved) {
    if (resolved.resourceId != 0) {
      return ColorResources.getColorStateList(context, resolved.resourceId);
    }
    return ColorStateList.valueOf(resolved.data);
  }
}
