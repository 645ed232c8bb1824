package hu.hd.jalterix.view.fab;

import app.crash.CrashReporter;

import app.device.AndroidVersion;

import app.device2.ScreenSize;

import util.ContextUtils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import hu.hd.jalterix.R;

import java.lang.reflect.Field;

import app.ui.base3.HostActivity;

/**
 * This class extends com.google.android.material.floatingactionbutton.FloatingActionButton to have the capability
 * for changing its icon size when multi window or picture in picture mode is enabled.
 */
@Keep
public class AutoIconSizeFloatingActionButton extends FloatingActionButton {

    /**
     * Delegates with a null attribute set, so only the theme's fabStyle supplies attributes.
     */
    public AutoIconSizeFloatingActionButton(final Context context) {
        this(context, null);
    }

    public AutoIconSizeFloatingActionButton(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.fabStyle);
    }

    /**
     * Every constructor path ends here, so init runs exactly once per instance.
     */
    public AutoIconSizeFloatingActionButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Checks the floating action button size, and sets SIZE_MINI if the screen is in multi window or
     * picture in picture mode.
     *
     * @param fab floating action button object
     * @param <F> floating action button class extends this
     * @param isInWindowMode is in multiwindow or picture in picture mode or not
     */
    public static <F extends AutoIconSizeFloatingActionButton> void checkSizeForMultiWindowOrPicutreInPictureMode(final F fab,
                                                                                                                  final boolean isInWindowMode) {
        // A null button is ignored, so callers may pass a view that is not inflated yet.
        if (fab != null) {
            // Multi window and picture in picture exist only from Nougat, so older devices always
            // keep SIZE_AUTO.
            if (AndroidVersion.INSTANCE.isAtLeastNougat()) {
                fab.setSize(isInWindowMode ? SIZE_MINI : SIZE_AUTO);
            } else {
                fab.setSize(SIZE_AUTO);
            }
        }
    }

    /**
     * Checks the floating action button size, and sets different value by calling {@link #checkSizeForMultiWindowOrPicutreInPictureMode}.
     *
     * @param fab floating action button object
     * @param hostActivity that has the floating action button
     * @param <F> floating action button class extends this
     * @param <A> host activity class extends this
     */
    public static <A extends HostActivity<?>, F extends AutoIconSizeFloatingActionButton> void checkSizeForMultiWindowOrPicutreInPictureMode(final F fab,
                                                                                                                                            final A hostActivity) {
        // If there is a host activity.
        if (hostActivity != null) {
            // If Android Runtime Level is appropriate.
            if (AndroidVersion.INSTANCE.isAtLeastNougat()) {
                // The mode checks run only on Nougat or later; on older levels, or without a host
                // activity, false is passed and the size stays auto.
                checkSizeForMultiWindowOrPicutreInPictureMode(
                        fab,
                        // If the activity is in multi window or picture in picture mode.
                        hostActivity.isInMultiWindowMode() || hostActivity.isInPictureInPictureMode());
            } else {
                // Otherwise the size is auto.
                checkSizeForMultiWindowOrPicutreInPictureMode(fab, false);

            }
        } else {
            // Otherwise the size is auto.
            checkSizeForMultiWindowOrPicutreInPictureMode(fab, false);
        }
    }

    /**
     * Initializes the view.
     */
    private void init() {
        // CENTER_CROP lets the icon fill the area set by the reflected maximum image size in
        // onMeasure.
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    public void hide(FloatingActionButton.OnVisibilityChangedListener listener) {
        // Clicks are turned off before hiding starts, so the button cannot fire during the hide
        // animation.
        setClickable(false);
        super.hide(listener);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The layout editor preview skips the screen and reflection logic and measures normally.
        if (!isInEditMode()) {
            // Scale the maximum image size by the ratio and the default image size
            float size = ScreenSize.INSTANCE.getHeightRatio();
            int defaultImageSize = (int) (getResources().getDimension(R.dimen.fab_default_image_size));
            // Only checked when the Android Runtime Level is appropriate.
            if (AndroidVersion.INSTANCE.isAtLeastNougat()) {
                // The 0.6 reduction applies only when the context resolves to a HostActivity;
                // other activities keep the plain height ratio.
                final Activity activity = ContextUtils.INSTANCE.getActivity(this);
                if (activity != null && activity instanceof HostActivity) {
                    // Only a full ratio of exactly 1 is reduced, so a ratio already lowered by the
                    // screen is not reduced again.
                    if ((size == 1f && (activity.isInPictureInPictureMode() || activity.isInMultiWindowMode()))) {
                        size = 0.6f;
                    }
                }
            }
            // Ratios outside 0 to 1 leave maxImageSize untouched. Inside the range the ratio is
            // clamped to at least 0.5, e.g. a 24 px default with ratio 0.3 gives round(24 * 0.5) =
            // 12 px.
            if (size >= 0 && size <= 1) {
                if (size < 0.5) {
                    size = 0.5f;
                }
                float maxSizeValue = defaultImageSize * size;
                try {
                    // getSuperclass() assumes the direct parent is FloatingActionButton; in a
                    // subclass of this view the lookup throws NoSuchFieldException, which is only
                    // reported.
                    final Field maxImageSizeField = getClass().getSuperclass().getDeclaredField("maxImageSize");
                    maxImageSizeField.setAccessible(true);
                    maxImageSizeField.set(this, Math.round(maxSizeValue));
                } catch (NoSuchFieldException e) {
                    CrashReporter.printIfDebug(e);
                } catch (IllegalAccessException e) {
                    CrashReporter.printIfDebug(e);
                }
            }
        }
        // The field is set before the superclass measures, so the new icon size applies in this
        // pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void show(FloatingActionButton.OnVisibilityChangedListener listener) {
        // Clickability comes back as soon as showing starts, matching the change in hide.
        setClickable(true);
        super.show(listener);
    }

}
