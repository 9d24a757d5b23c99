package you.rec.screen.recorder.video.capture.gameplayer.util;

/**
 * Device quirks of the recorder. No device list ships with the code, so no device is special and
 * none needs the camera permission to record.
 */
public class DeviceUtils {

    public static boolean isSpecialDevice() {
        return false;
    }

    public static boolean needsCameraPermission() {
        return false;
    }
}
