/*
 * Stand-in for support-dynamic-animation's SpringForce (that library is not served here): the
 * spring a SpringAnimation follows, with only the members this project calls.
 */
package android.support.animation;

public final class SpringForce {

    float finalPosition;
    float dampingRatio = 0.5f;
    float stiffness = 1500f;

    public SpringForce(float finalPosition) {
        this.finalPosition = finalPosition;
    }

    public SpringForce setDampingRatio(float dampingRatio) {
        this.dampingRatio = dampingRatio;
        return this;
    }

    public SpringForce setStiffness(float stiffness) {
        this.stiffness = stiffness;
        return this;
    }
}
