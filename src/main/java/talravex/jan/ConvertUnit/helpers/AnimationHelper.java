/*
 * Shows and hides views with alpha animations that default to 300 ms, and sets visibility to
 * VISIBLE or GONE, so a hidden view takes no layout space. fadeIn cancels any animation already
 * running on the view before it starts, while fadeOut does not.
 */
package talravex.jan.ConvertUnit.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class AnimationHelper {

    public static void fadeIn(final View view) {
        fadeIn(view, 300);
    }

    public static void fadeIn(final View view, long duration) {
        // stop a fade-out that is still running, without letting it hide the view
        view.animate().setListener(null).cancel();
        // Returns without changes when the view is already visible and fully opaque, so repeated
        // calls do not restart the fade.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() < 1f) {
            if (duration == 0) {
                view.setVisibility(View.VISIBLE);
            } else {
                // Alpha is set to 0 before the view becomes visible, so the view never shows at
                // full opacity before the animation begins.
                view.setAlpha(0.0f);
                view.setVisibility(View.VISIBLE);
                view.animate().alpha(1f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.VISIBLE);
                    }
                }).start();
            }
        }
    }

    public static void fadeOut(final View view) {
        fadeOut(view, 300);
    }

    public static void fadeOut(final View view, long duration) {
        // Views that are already INVISIBLE or GONE are left alone.
        if (view.getVisibility() == View.VISIBLE) {
            if (duration == 0) {
                view.setVisibility(View.GONE);
            } else {
                // The fade always starts from full opacity, even if a fade-in had only reached
                // partway.
                view.setAlpha(1.0f);
                view.setVisibility(View.VISIBLE);
                view.animate().alpha(0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // GONE is applied only when the fade finishes, so the view keeps its place
                        // in the layout while it fades.
                        view.setVisibility(View.GONE);
                    }
                }).start();
            }
        }

    }
}
