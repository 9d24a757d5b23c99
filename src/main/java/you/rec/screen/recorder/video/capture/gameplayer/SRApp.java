/*
 * Sets up process-wide state once per process: first the static instance, then bbase, the saved
 * locale and the screen state receiver. getInstance returns null until onCreate has run.
 */
package you.rec.screen.recorder.video.capture.gameplayer;

import android.app.Application;

import com.daltedex.business.bbase;

import you.rec.screen.recorder.video.capture.gameplayer.util.LocaleManager;
import you.rec.screen.recorder.video.capture.gameplayer.util.ScreenStateMonitor;

/**
 * The application: the process-wide context, the saved language and the screen on/off receiver.
 */
public class SRApp extends Application {

    private static SRApp instance;

    public static SRApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        bbase.init(this);
        LocaleManager.getInstance().updateLocale(this);
        ScreenStateMonitor.getInstance().register(this);
    }
}
