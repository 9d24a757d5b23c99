/*
 * Shows the dialog that follows a recording, for one saved video file: a preview image, play,
 * share, delete and close actions, and an embedded ad. The file arrives as a serializable extra
 * from start. Each action records a usage event and then finishes the activity, except delete,
 * which first asks for confirmation. On creation a show event carrying the video's duration is
 * recorded, but only when the file exists. The ad loaded for the first configured material is
 * destroyed in onDestroy, and hades().finish is called for that same material id.
 */
package you.rec.screen.recorder.video.capture.gameplayer.activity.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.daltedex.business.base.AccountConfig;
import com.daltedex.business.bbase;
import com.daltedex.business.func.hades.BBaseMaterialViewCompat;
import com.daltedex.business.func.hades.HadesManager;
import com.daltedex.matrix.tracer.annotation.PageName;
import com.eldedor.android.mediation.api.ICustomMaterialView;
import com.eldedor.android.mediation.api.IEmbeddedMaterial;
import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import io.reactivex.Observable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import you.rec.screen.recorder.video.capture.gameplayer.activity.BaseActivity;
import you.rec.screen.recorder.video.capture.gameplayer.activity.video.VideoActivity;
import you.rec.screen.recorder.video.capture.gameplayer.event.VideoFile;
import you.rec.screen.recorder.video.capture.gameplayer.util.MediaUtils;
import you.rec.screen.recorder.video.capture.gameplayer.util.Optional;
import you.rec.screen.recorder.video.capture.gameplayer.util.SharedPreferencesHelper;
import you.rec.screen.recorder.video.capture.gameplayer.util.SimpleObserver;
import you.rec.screen.recorder.video.capture.gameplayer.widget.DeleteConfirmDialog;

@PageName(name = "录屏结束弹框")
public class RecordResultDialogActivity extends BaseActivity {
    private File videoFile;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an activity.
     */
    public static void start(Context context,File file) {
        Intent intent = new Intent(context, RecordResultDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("file",file);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoFile = (File) getIntent().getSerializableExtra("file");
        setContentView(R.layout.float_dialog_shot);
        // Outside touches do not close the dialog, so it ends only through its buttons, Back, or
        // the finish callback handed to the ad.
        setFinishOnTouchOutside(false);
        findViewById(R.id.iv_delete).setOnClickListener((v) -> RecordResultDialogActivity.this.delete(this,videoFile));
        ImageView imageView = findViewById(R.id.iv);
        // Tapping the preview plays the video, iv_video_checked shares it, and iv_close runs
        // closeDialog.
        imageView.setOnClickListener((v) -> RecordResultDialogActivity.this.play(this, videoFile));
        ((ImageView)findViewById(R.id.iv_video_checked)).setOnClickListener((v) -> RecordResultDialogActivity.this.share(this, videoFile));
        ((ImageView)findViewById(R.id.iv_close)).setOnClickListener((v) -> RecordResultDialogActivity.this.closeDialog(this));

        // The preview is loaded only for an existing file; otherwise the image view keeps whatever
        // its layout gives it.
        if (videoFile != null && videoFile.exists()) {
            Glide.with(this)
                    .load(Uri.fromFile(videoFile))
                    .centerCrop()
                    .crossFade()
                    .into(imageView);
        }

        loadEmbeddedAd();
        // The "time" sent with the show event is getDurationSeconds() divided by 60, as a decimal
        // string; for example, 120000 gives "2000".
        Observable.just(new Optional<>(videoFile))
                .filter(Optional::hasValue)
                .map(Optional::get)
                .filter(File::exists)
                .map(file -> MediaUtils.readVideoInfo(file.getAbsolutePath()))
                .map(mediaInfo -> String.valueOf(mediaInfo.getDurationSeconds() / 60L))
                .subscribe(new SimpleObserver() {
                    // The pipeline wraps the file in Optional because RxJava 2 rejects null items.
                    // A null or missing file is filtered out, so neither onNext nor the show event
                    // fires for it.
                    @Override
                    public void onNext(Object o) {
                        recordShow((String) o);
                    }

                    public void recordShow(String time) {
                        super.onNext(time);

                        Map<String, String> map = new HashMap<>();
                        map.put("time", time);
                        bbase.usage().record("record_complete_pop_show", map);
                    }
                });
    }

    /**
     * Share and play both record their event after handing the file to MediaUtils, and then close
     * the dialog.
     */
    private void share(Context context, File file) {
        MediaUtils.shareVideoFile(context,file);
        bbase.usage().record("record_complete_pop_share");
        finish();
    }

    private void play(Context context, File file) {
        MediaUtils.playVideo(context, file);
        bbase.usage().record("record_complete_pop_play");
        finish();
    }

    /**
     * The delete event is recorded when the confirmation opens, not when the user confirms. Cancel
     * has no listener. Only the confirm path deletes the file, posts a VideoFile event on the
     * default EventBus and closes this dialog.
     */
    private void delete(Context context, File file) {
        DeleteConfirmDialog dialog = new DeleteConfirmDialog(context);
        dialog.setDesc(R.string.str_delete_desc)
              .setCancel(R.string.str_cancel, null)
              .setConfirm(R.string.str_confirm, (view) -> {
                  MediaUtils.deleteFile(file);
                  EventBus.getDefault().post(new VideoFile(file));
                  RecordResultDialogActivity.this.finish();
              }).show();
        bbase.usage().record("record_complete_pop_delete");
    }

    /**
     * Only the first close opens VideoActivity through startWithRate: key:first_show_rate defaults
     * to true and is stored as false right after, so later closes skip it.
     */
    private void closeDialog(Context context) {
        if (SharedPreferencesHelper.getPreference(context, "key:first_show_rate", true)) {
            VideoActivity.startWithRate(context);
            SharedPreferencesHelper.putPreference(context, "key:first_show_rate", false);
        }
        bbase.usage().record("record_complete_pop_off");
        finish();
    }

    /**
     * The ad material returned on success is kept so that onDestroy can destroy it.
     */
    private IEmbeddedMaterial embeddedMaterial;

    /**
     * 加载自渲染广告
     */
    private void loadEmbeddedAd() {
        // Requires the account's material config to hold at least one entry in getOthers, because
        // get(0) throws on an empty list. Only the davinci id of that first entry is used.
        BBaseMaterialViewCompat customLayoutWrapper = findViewById(com.facebook.ads.R.id.ad_container);

        AccountConfig.MaterialBean materialBean = bbase.account().getMaterial()
                .getOthers().get(0);

        int davinciId = materialBean.getDavinciId();
        // The ad layout is inflated against the wrapper for its layout parameters but is not
        // attached. The ICustomMaterialView below hands its root and child views to
        // showEmbeddedUseBBase.
        final View adView = LayoutInflater.from(this).inflate(R.layout.record_result_ad, customLayoutWrapper,false);

        bbase.hades().showEmbeddedUseBBase(davinciId, customLayoutWrapper, new ICustomMaterialView() {
            @Override
            public View getRootView() {
                return adView;
            }

            @Override
            public View getTitleView() {
                return adView.findViewById(R.id.tv_ad_title);
            }

            @Override
            public View getIconView() {
                return adView.findViewById(R.id.iv_ad_icon);
            }

            @Override
            public View getBannerView() {
                return adView.findViewById(R.id.iv_ad);
            }

            @Override
            public View getDescriptionView() {
                return adView.findViewById(R.id.tv_ad_desc);
            }

            @Override
            public View getCTAView() {
                return adView.findViewById(R.id.tv_ad_download);
            }

            @Override
            public View getAdChoiceView() {
                return adView.findViewById(R.id.iv_choice);
            }

            // The ad tag slot gets a fresh view that belongs to no layout.
            @Override
            public View getAdTagView() {
                return new View(RecordResultDialogActivity.this.getApplicationContext());
            }

            @Override
            public ImageView getOptOutView() {
                return adView.findViewById(R.id.iv_output);
            }

            @Override
            public ImageView getFlurryBrandLogo(){
                return adView.findViewById(R.id.iv_flurry_brand_logo);
            }

        },()->{ finish(); }, new HadesManager.OnEmbeddedMaterialFetchCallback() {
            @Override
            public void onSuccess(IEmbeddedMaterial ad) {
                embeddedMaterial = ad;
            }

            // On failure embeddedMaterial stays null, so onDestroy skips destroy but still calls
            // hades().finish.
            @Override
            public void onFailed() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Destroys and drops the fetched material, then repeats the first-entry lookup to end the
        // same davinci id. That lookup needs the same non-empty list as loadEmbeddedAd.
        if (embeddedMaterial != null) {
            embeddedMaterial.destroy();
            embeddedMaterial = null;
        }

        AccountConfig.MaterialBean materialBean = bbase.account().getMaterial()
                .getOthers().get(0);
        int davinciId = materialBean.getDavinciId();
        bbase.hades().finish(davinciId);
    }
}
