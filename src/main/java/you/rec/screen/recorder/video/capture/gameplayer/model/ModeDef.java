/*
 * Source-retained annotation holding the integer mode constants 1 through 5; it is discarded at
 * compile time and is not visible at run time.
 */
package you.rec.screen.recorder.video.capture.gameplayer.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ModeDef {
    int MODE_1 = 1;
    int MODE_2 = 2;
    int MODE_3 = 3;
    int MODE_4 = 4;
    int MODE_5 = 5;
}
