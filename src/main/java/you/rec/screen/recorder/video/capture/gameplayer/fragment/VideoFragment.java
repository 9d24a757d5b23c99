/*
 * Lists the .mp4 recordings in the configured video directory, reads media info for each file, and
 * plays or shares an item from the list. onViewCreated binds the views and loads at once when
 * READ_EXTERNAL_STORAGE is granted; otherwise it asks for the permission and loads only after a
 * true grant. An ImageFile event, which RecordResultHelper posts for a finished recording, starts
 * a reload. Results replace the contents of the shared videos list on the main thread and toggle
 * an empty-state view, and each subscription is kept in the inherited disposables.
 */
package you.rec.screen.recorder.video.capture.gameplayer.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import you.rec.screen.recorder.video.capture.gameplayer.PermissionDelegate;
import you.rec.screen.recorder.video.capture.gameplayer.adapter.VideoAdapter;
import you.rec.screen.recorder.video.capture.gameplayer.model.MediaInfo;
import you.rec.screen.recorder.video.capture.gameplayer.event.ImageFile;
import you.rec.screen.recorder.video.capture.gameplayer.util.MediaUtils;
import you.rec.screen.recorder.video.capture.gameplayer.util.Optional;
import you.rec.screen.recorder.video.capture.gameplayer.util.RecordConfig;

public class VideoFragment extends AbsFragment {
    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    /**
     * Handed to VideoAdapter once, then cleared and refilled in place by loadVideos.
     */
    private List<MediaInfo> videos = new ArrayList<>();
    /**
     * Shown after a successful load that left the list empty; hidden after a non-empty result or
     * an error.
     */
    private View emptyView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateVideo(ImageFile model) {
        loadVideos();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.shot_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            loadVideos();
        } else {
            requestStoragePermission();
        }
    }

    private void requestStoragePermission() {
        PermissionDelegate.requestPermission(getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionDelegate.PermissionCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        // The callback reports an Object. Only a Boolean true starts the load; any
                        // other value, or an onError, leaves the list unloaded.
                        if (obj instanceof Boolean && (boolean) obj) loadVideos();
                    }

                    @Override
                    public void onError(Throwable t) {

                    }
                });
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.rv_shot_images);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new VideoAdapter(videos);
        recyclerView.setAdapter(adapter);
        // Tapping a row plays its file through MediaUtils.playVideo, and tapping a child view
        // inside a row shares the file. Both read the item from the adapter at the tapped
        // position.
        adapter.setOnItemClickListener((a, v, position) -> MediaUtils.playVideo(getContext(), adapter.getItem(position).getFile()));
        adapter.setOnItemChildClickListener((a, v, position) -> MediaUtils.shareVideoFile(getContext(), adapter.getItem(position).getFile()));
        emptyView = view.findViewById(R.id.tv_empty);
    }

    private void loadVideos() {
        // Same pipeline as the screenshot grid, with MediaUtils.readVideoInfo run once per file.
        // A missing or unset directory ends the stream without touching the list.
        Disposable disposable = Observable.just(new Optional<>(RecordConfig.getInstance().getVideoDir()))
                .filter(Optional::hasValue)
                .map(Optional::get)
                .filter(File::exists)
                .filter(File::isDirectory)
                .map(dir -> dir.listFiles(file -> file.getName().endsWith(".mp4")))
                .flatMap(files -> Observable.fromArray(files)
                        .map(file -> MediaUtils.readVideoInfo(file.getAbsolutePath()))
                        .toList()
                        .toObservable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mediaInfos -> {
                    if (mediaInfos != null) {
                        videos.clear();
                        videos.addAll(mediaInfos);
                    }
                    adapter.notifyDataSetChanged();
                    // This runs after the list has been replaced, so a directory with zero .mp4
                    // files shows the empty view and one or more files hide it.
                    emptyView.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
                }, throwable -> {
                    throwable.printStackTrace();
                    // On any failure, for example readVideoInfo throwing for a single file, toList
                    // emits nothing. The existing list is kept and the empty view is hidden.
                    emptyView.setVisibility(View.GONE);
                });
        disposables.add(disposable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
