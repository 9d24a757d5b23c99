/*
 * String keys, each prefixed with key:, that name individual stored settings. Each key's value
 * type is fixed only by how callers read and write it.
 */
package you.rec.screen.recorder.video.capture.gameplayer.util;

/**
 * Keys for SharedPreferencesHelper.
 */
public class PreferenceKeys
{
    public static final String alertDialogNew = "key:alert_dialog_new";
    /**
     * RecordConfig reads countDown as an int with default 3 and withAudio as a boolean with
     * default true; selectedLang holds a Locale stored as JSON.
     */
    public static final String countDown = "key:count_down";
    public static final String deleteGuide1 = "key:delete_guide1";
    public static final String deleteGuide2 = "key:delete_guide2";
    public static final String firstShow = "key:first_show";
    public static final String firstShowRate = "key:first_show_rate";
    public static final String hasShowDeleteFloat = "key:has_show_delete_float";
    public static final String liveFloatPosition = "key:live_float_position";
    public static final String selectedLang = "key:selected_lang";
    public static final String solutionSelection = "key:solution_selection";
    public static final String withAudio = "key:with_audio";
}
