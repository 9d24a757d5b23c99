/*
 * Holds fixed string constants: two document links and a support mail address at the top level,
 * and, in a nested class, a flat set of event and parameter name strings. Nothing here is computed
 * or changes at run time. Each field is a static final String set from a literal, so it is a
 * compile-time constant that gets copied into the code that uses it. Callers therefore need
 * recompiling to pick up a changed value.
 */
package you.rec.screen.recorder.video.capture.gameplayer.util;

public class AppLinks
{
    /**
     * The two document constants differ only in their last path segment; readers get each string
     * exactly as written, with nothing appended here.
     */
    public static final String privacyPolicyUrl = "https://docs.example/document/first";
    public static final String docUrlTwo = "https://docs.example/document/second";
    /**
     * A bare address with no mailto: scheme prefix.
     */
    public static final String supportEmail = "support@mail.example";
    
    /**
     * Field names are camelCase, while the values are mostly lower snake_case grouped by prefixes
     * such as float_, notification_, portrait_, record_complete_pop_, settings_ and videos_.
     * Whatever reads these sees only the value, so renaming a field changes nothing at run time,
     * but editing a value changes the string other code receives.
     */
    public static class AnalyticsEvents
    {
        /**
         * audio, countdown, HD, language, mobile, num and time are short single words without a
         * _click or _show suffix, unlike the rest of the class.
         */
        public static final String audio = "audio";
        public static final String countdown = "countdown";
        public static final String floatCameraClick = "float_camera_click";
        public static final String floatClick = "float_click";
        public static final String floatDeleteTimes = "float_delete_times";
        public static final String floatEndRecordClick = "float_end_record_click";
        public static final String floatHomeClick = "float_home_click";
        public static final String floatRecordClick = "float_record_click";
        public static final String floatSettingsClick = "float_settings_click";
        public static final String floatShow = "float_show";
        public static final String floatingWindowSettingClick = "floating_window_setting_click";
        /**
         * The only value here in upper case, so a case-sensitive comparison must use HD, not hd.
         */
        public static final String hd = "HD";
        public static final String language = "language";
        public static final String mobile = "mobile";
        public static final String notificationCameraClick = "notification_camera_click";
        public static final String notificationClose = "notification_close";
        public static final String notificationHomeClick = "notification_home_click";
        public static final String notificationRecordClick = "notification_record_click";
        public static final String notificationSettingsClick = "notification_settings_click";
        public static final String notificationShow = "notification_show";
        public static final String notificationStopClick = "notification_stop_click";
        public static final String notificationSwitchClick = "notification_switch_click";
        public static final String notificationSwitchShow = "notification_switch_show";
        public static final String num = "num";
        public static final String portraitCloseClick = "portrait_close_click";
        public static final String portraitShow = "portrait_show";
        public static final String portraitSizeClick = "portrait_size_click";
        public static final String portraitSwitchClick = "portrait_switch_click";
        public static final String recordCompletePopDelete = "record_complete_pop_delete";
        public static final String recordCompletePopOff = "record_complete_pop_off";
        public static final String recordCompletePopPlay = "record_complete_pop_play";
        public static final String recordCompletePopShare = "record_complete_pop_share";
        public static final String recordCompletePopShow = "record_complete_pop_show";
        /**
         * Most setting fields carry a settings_ prefix in their values, even though the field
         * names say setting.
         */
        public static final String settingAudioPermissionClick = "settings_audio_permission_click";
        public static final String settingAudioPermissionShow = "settings_audio_permission_show";
        public static final String settingAudioRecordClick = "settings_audio_record_click";
        public static final String settingCountdownClick = "settings_countdown_click";
        public static final String settingHdClick = "settings_hd_click";
        /**
         * This value starts with setting_ rather than settings_, so it does not share a prefix
         * with the other settings values.
         */
        public static final String settingLanguageClick = "setting_language_click";
        public static final String settingPolicyClick = "settings_policy_click";
        public static final String settingShow = "settings_show";
        public static final String settingUpdateClick = "settings_update_click";
        public static final String subfloatShow = "subfloat_show";
        public static final String time = "time";
        public static final String useGuideClick = "use_guide_click";
        public static final String userGuideEnableClick = "user_guide_enable_click";
        public static final String userGuideLaterClick = "user_guide_later_click";
        public static final String userGuideShow = "user_guide_show";
        public static final String videosEndRecordClick = "videos_end_record_click";
        public static final String videosHelpClick = "videos_help_click";
        public static final String videosListLongclick = "videos_list_longclick";
        public static final String videosListLongclickDelete = "videos_list_longclick_delete";
        public static final String videosListPlay = "videos_list_play";
        public static final String videosListSettingsClick = "videos_list_settings_click";
        public static final String videosListShare = "videos_list_share";
        public static final String videosListShow = "videos_list_show";
        public static final String videosRecordClick = "videos_record_click";
    }
}
