/*
 * Stand-in for support-dynamic-animation's SpringAnimation (that library is not served here): moves
 * a view property from its current value to the spring's final position as a damped spring
 * (unit mass), stepped each frame by a TimeAnimator. Only the members this project calls.
 */
package android.support.animation;

import android.animation.TimeAnimator;
import android.util.Property;
import android.view.View;

public final class SpringAnimation {

    public static final Property<View, Float> TRANSLATION_X = View.TRANSLATION_X;
    public static final Property<View, Float> TRANSLATION_Y = View.TRANSLATION_Y;

    private static final float STEP_SECONDS = 0.001f;
    private static final float REST_THRESHOLD = 0.5f;

    private final View view;
    private final Property<View, Float> property;
    private SpringForce spring;
    private float velocity;
    private TimeAnimator animator;

    public SpringAnimation(View view, Property<View, Float> property) {
        this.view = view;
        this.property = property;
    }

    public SpringAnimation setSpring(SpringForce spring) {
        this.spring = spring;
        return this;
    }

    /**
     * Pixels per second.
     */
    public SpringAnimation setStartVelocity(float velocity) {
        this.velocity = velocity;
        return this;
    }

    public void start() {
        cancel();
        animator = new TimeAnimator();
        animator.setTimeListener((animation, totalTime, deltaTime) -> step(deltaTime / 1000f));
        animator.start();
    }

    public void cancel() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void step(float seconds) {
        float value = property.get(view);
        float damping = 2f * spring.dampingRatio * (float) Math.sqrt(spring.stiffness);
        for (float t = 0; t < seconds; t += STEP_SECONDS) {
            float offset = value - spring.finalPosition;
            velocity += (-spring.stiffness * offset - damping * velocity) * STEP_SECONDS;
            value += velocity * STEP_SECONDS;
        }
        if (Math.abs(value - spring.finalPosition) < REST_THRESHOLD && Math.abs(velocity) < REST_THRESHOLD) {
            property.set(view, spring.finalPosition);
            cancel();
        } else {
            property.set(view, value);
        }
    }
}
