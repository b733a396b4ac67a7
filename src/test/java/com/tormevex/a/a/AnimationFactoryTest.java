/*
 * Checks that AnimationFactory maps each type code to its animation class and that randomType
 * stays within 66 to 70. It also checks that enter and exit animations start and end on a view in
 * a Robolectric activity, and that a slide's enter animation begins shifted along x by a
 * density-scaled distance.
 */
package com.tormevex.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.tormevex.a.e.DensityUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimationFactoryTest {

    @Test
    public void eachTypeMakesItsKind() {
        assertTrue(AnimationFactory.create(65) instanceof SpinAnimation);
        assertTrue(AnimationFactory.create(66) instanceof VerticalSlideAnimation);
        assertTrue(AnimationFactory.create(67) instanceof SlideAnimation);
        assertTrue(AnimationFactory.create(68) instanceof ZoomAnimation);
        assertTrue(AnimationFactory.create(69) instanceof FadeAnimation);
        // Codes 68 and 70 both give ZoomAnimation.
        assertTrue(AnimationFactory.create(70) instanceof ZoomAnimation);
        for (int i = 0; i < 50; i++) {
            // Fifty draws, none of which may be 65, the spin type.
            int type = AnimationFactory.randomType();
            assertTrue(type >= 66 && type <= 70);
        }
    }

    @Test
    public void enterAndExitRunOnAView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        BaseAnimation animation = AnimationFactory.create(AnimationFactory.randomType());
        for (Animation anim : new Animation[]{animation.createEnterAnimation(100), animation.createExitAnimation(100)}) {
            view.startAnimation(anim);
            // Two seconds of looper time is enough to run the animation through its end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(anim.hasStarted());
            assertTrue(anim.hasEnded());
        }
    }

    @Test
    public void slideMovesByTheWidthInPixels() {
        Animation enter = AnimationFactory.create(67).createEnterAnimation(100);
        // The sizes given here do not enter the expected value, which depends on dpToPx(100)
        // alone.
        enter.initialize(10, 10, 10, 10);
        Transformation t = new Transformation();
        // At time 0 the animation is at its start, so the matrix holds the starting offset.
        enter.getTransformation(0, t);
        float[] values = new float[9];
        t.getMatrix().getValues(values);
        // The slide starts -dpToPx(100) pixels along x, within half a pixel.
        assertEquals(-DensityUtils.dpToPx(100), values[Matrix.MTRANS_X], 0.5F);
    }
}
