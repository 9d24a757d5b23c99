/*
 * onCreate sets up an empty list and records the show event, and onResume calls refresh, which
 * rebuilds every row from RecordConfig, the stored resolution, the current locale and the
 * microphone permission. Clicks are matched to rows by identity through the item fields. Each
 * picker row opens pick, whose callback stores the choice, records an analytics event and
 * refreshes the list. Countdown and the audio switch also update RecordConfig in memory;
 * resolution is only stored, and language goes through LocaleManager.
 */
package you.rec.screen.recorder.video.capture.gameplayer.activity.settings;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.daltedex.business.bbase;
import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import you.rec.screen.recorder.video.capture.gameplayer.PermissionDelegate;
import you.rec.screen.recorder.video.capture.gameplayer.activity.BaseActivity;
import you.rec.screen.recorder.video.capture.gameplayer.adapter.SettingsAdapter;
import you.rec.screen.recorder.video.capture.gameplayer.model.ConvertibleItem;
import you.rec.screen.recorder.video.capture.gameplayer.model.item.LabelItem;
import you.rec.screen.recorder.video.capture.gameplayer.model.item.OtherSettingsItem;
import you.rec.screen.recorder.video.capture.gameplayer.model.item.PermissionItem;
import you.rec.screen.recorder.video.capture.gameplayer.model.item.SwitchItem;
import you.rec.screen.recorder.video.capture.gameplayer.model.item.VideoSettingsItem;
import you.rec.screen.recorder.video.capture.gameplayer.record.RecordIntents;
import you.rec.screen.recorder.video.capture.gameplayer.util.AppLinks;
import you.rec.screen.recorder.video.capture.gameplayer.util.AppLinks.AnalyticsEvents;
import you.rec.screen.recorder.video.capture.gameplayer.util.IntCallback;
import you.rec.screen.recorder.video.capture.gameplayer.util.LocaleManager;
import you.rec.screen.recorder.video.capture.gameplayer.util.PreferenceKeys;
import you.rec.screen.recorder.video.capture.gameplayer.util.RecordConfig;
import you.rec.screen.recorder.video.capture.gameplayer.util.SharedPreferencesHelper;
import you.rec.screen.recorder.video.capture.gameplayer.widget.SettingsDialog;

/**
 * The settings screen: countdown, resolution, record audio, language, the microphone permission
 * while it is not granted, and the privacy policy. The pickers store the choice where the recorder
 * reads it; a picker closed without a choice changes nothing.
 */
public class SettingsActivity extends BaseActivity {

    /** Countdown choices in seconds; 0 turns the countdown off. */
    private static final int[] COUNTDOWN_SECONDS = {0, 3, 5, 10};

    private SettingsAdapter adapter;
    /**
     * refresh sets these row fields anew each time, and onRowClick compares the clicked item
     * against them by identity. micItem is null while the microphone permission is granted.
     */
    private ConvertibleItem micItem;
    private ConvertibleItem countdownItem;
    private ConvertibleItem resolutionItem;
    private ConvertibleItem languageItem;
    private ConvertibleItem policyItem;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        RecyclerView list = findViewById(R.id.rv_settings);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The list starts empty; onResume's refresh fills it, including on the first show.
        adapter = new SettingsAdapter(new ArrayList<>());
        // The item is looked up by its position in the adapter's current data.
        adapter.setOnItemClickListener((a, view, position) -> onRowClick(adapter.getItem(position)));
        list.setAdapter(adapter);
        bbase.usage().record(AnalyticsEvents.settingShow);
        // KEY_CHANNEL defaults to 0; only CHANNEL_RECORD also records the notification settings
        // click event.
        if (getIntent().getIntExtra(RecordIntents.KEY_CHANNEL, 0) == RecordIntents.CHANNEL_RECORD) {
            bbase.usage().record(AnalyticsEvents.notificationSettingsClick);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The permission may have been granted or taken back while the screen was away.
        refresh();
        // micItem is set only while the permission is missing, so this event is recorded on every
        // resume until it is granted.
        if (micItem != null) {
            bbase.usage().record(AnalyticsEvents.settingAudioPermissionShow);
        }
    }

    private void refresh() {
        RecordConfig config = RecordConfig.getInstance();
        List<ConvertibleItem> items = new ArrayList<>();
        // Cleared first so that, once the permission is granted, no row is kept and a click cannot
        // match an old item.
        micItem = null;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            micItem = new PermissionItem(getString(R.string.str_settings_mic), getString(R.string.str_settings_mic_desc));
            items.add(micItem);
        }
        items.add(new LabelItem(getString(R.string.str_settings_video)));
        // A stored countdown that is not in COUNTDOWN_SECONDS, such as 7, falls back to index 0
        // and shows the off label.
        countdownItem = new VideoSettingsItem(getString(R.string.str_settings_countdown),
                countdownLabels().get(indexOf(COUNTDOWN_SECONDS, config.getCountDownSeconds())));
        items.add(countdownItem);
        // The stored index is read as it is and picks the label from the resolutions array.
        resolutionItem = new VideoSettingsItem(getString(R.string.str_settings_resolution),
                resolutionLabels().get(resolutionIndex()));
        items.add(resolutionItem);
        // The switch writes the preference and RecordConfig together, so the stored and current
        // values agree. It does not refresh the list.
        items.add(new SwitchItem(getString(R.string.str_settings_audio), config.isWithAudio(), (button, checked) -> {
            SharedPreferencesHelper.putPreference(this, PreferenceKeys.withAudio, checked);
            RecordConfig.getInstance().setWithAudio(checked);
            bbase.usage().record(AnalyticsEvents.settingAudioRecordClick,
                    Collections.singletonMap(AnalyticsEvents.audio, String.valueOf(checked)));
        }));
        items.add(new LabelItem(getString(R.string.str_settings_other)));
        List<Locale> locales = LocaleManager.getInstance().getSupportedLocales();
        int language = languageIndex(locales);
        // When the screen's language is not supported, languageIndex gives -1 and the locale of
        // the current configuration is shown.
        Locale locale = language >= 0 ? locales.get(language) : getResources().getConfiguration().locale;
        // Each name is shown in its own language; for example, German shows Deutsch.
        languageItem = new OtherSettingsItem(getString(R.string.str_settings_language), locale.getDisplayName(locale));
        items.add(languageItem);
        policyItem = new OtherSettingsItem(getString(R.string.str_privacy_title), "");
        items.add(policyItem);
        // Replaces the whole list, so positions follow this new order.
        adapter.setNewData(items);
    }

    private void onRowClick(ConvertibleItem item) {
        if (item == micItem) {
            bbase.usage().record(AnalyticsEvents.settingAudioPermissionClick);
            // An already granted permission answers at once; otherwise the answer comes back after
            // the system dialog. Any answer, granted or not, rebuilds the list, and an error is
            // ignored.
            PermissionDelegate.requestPermission(this, Manifest.permission.RECORD_AUDIO, new PermissionDelegate.PermissionCallback() {
                @Override
                public void onSuccess(Object result) {
                    refresh();
                }

                @Override
                public void onError(Throwable t) {
                }
            });
        } else if (item == countdownItem) {
            // The picked position indexes COUNTDOWN_SECONDS: position 2 stores 5 seconds in both
            // the preference and RecordConfig.
            pick(R.string.str_settings_countdown, countdownLabels(),
                    indexOf(COUNTDOWN_SECONDS, RecordConfig.getInstance().getCountDownSeconds()), position -> {
                        int seconds = COUNTDOWN_SECONDS[position];
                        SharedPreferencesHelper.putPreference(this, PreferenceKeys.countDown, seconds);
                        RecordConfig.getInstance().setCountDownSeconds(seconds);
                        bbase.usage().record(AnalyticsEvents.settingCountdownClick,
                                Collections.singletonMap(AnalyticsEvents.countdown, String.valueOf(seconds)));
                    });
        } else if (item == resolutionItem) {
            // Kept so that the analytics value is the label of the picked row.
            List<String> labels = resolutionLabels();
            // Unlike the countdown, only the preference is written here; RecordConfig is not
            // touched.
            pick(R.string.str_settings_resolution, labels, resolutionIndex(), position -> {
                // The index is the choice RecordSession.selectProfile reads: 0 is 1080p, 1 is 720p.
                SharedPreferencesHelper.putPreference(this, PreferenceKeys.solutionSelection, position);
                bbase.usage().record(AnalyticsEvents.settingHdClick,
                        Collections.singletonMap(AnalyticsEvents.hd, labels.get(position)));
            });
        } else if (item == languageItem) {
            List<Locale> locales = LocaleManager.getInstance().getSupportedLocales();
            // The labels follow the order of locales, so a picked position indexes both lists.
            List<String> labels = new ArrayList<>();
            for (Locale locale : locales) {
                labels.add(locale.getDisplayName(locale));
            }
            // The current row is the first locale that shares the screen's language, or -1 when
            // none does.
            pick(R.string.str_settings_language, labels, languageIndex(locales), position -> {
                bbase.usage().record(AnalyticsEvents.settingLanguageClick,
                        Collections.singletonMap(AnalyticsEvents.language, locales.get(position).toString()));
                // Stores the choice and recreates the open screens, this one too, in that locale.
                LocaleManager.getInstance().setLocale(this, locales.get(position));
            });
        } else if (item == policyItem) {
            bbase.usage().record(AnalyticsEvents.settingPolicyClick);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppLinks.privacyPolicyUrl)));
        }
    }

    /**
     * Shows a picker; only a picked row calls onPick, after which the list shows the new values.
     */
    private void pick(int title, List<String> labels, int selected, IntCallback onPick) {
        // The dialog is given the activity's content view as its parent.
        SettingsDialog dialog = new SettingsDialog(this, (ViewGroup) findViewById(android.R.id.content));
        dialog.showTitle(getString(title));
        dialog.setItems(labels);
        dialog.select(selected);
        dialog.setItemClickListener((a, view, position) -> {
            onPick.onResult(position);
            // The list is not rebuilt for a screen that is already finishing.
            if (!isFinishing()) {
                refresh();
            }
        });
        dialog.show();
    }

    private List<String> countdownLabels() {
        List<String> labels = new ArrayList<>();
        for (int seconds : COUNTDOWN_SECONDS) {
            // For example, 0 gives the off label and 10 gives the seconds string formatted with
            // 10.
            labels.add(seconds == 0 ? getString(R.string.str_settings_off) : getString(R.string.str_settings_seconds, seconds));
        }
        return labels;
    }

    private List<String> resolutionLabels() {
        return Arrays.asList(getResources().getStringArray(R.array.settings_resolutions));
    }

    private int resolutionIndex() {
        // Defaults to 0 when nothing is stored.
        return SharedPreferencesHelper.getPreference(this, PreferenceKeys.solutionSelection, 0);
    }

    /** The supported locale of the language this screen shows, or -1. */
    private int languageIndex(List<Locale> locales) {
        // Only the language code is compared, not the country, so a screen in en_GB matches a
        // supported en_US. The first such locale in list order wins.
        String current = getResources().getConfiguration().locale.getLanguage();
        for (int i = 0; i < locales.size(); i++) {
            if (locales.get(i).getLanguage().equals(current)) {
                return i;
            }
        }
        return -1;
    }

    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        // Falls back to 0, not -1, so the countdown row gets a valid label index even for an
        // unknown value.
        return 0;
    }
}
