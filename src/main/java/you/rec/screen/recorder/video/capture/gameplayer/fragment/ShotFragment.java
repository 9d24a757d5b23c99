/*
 * Shows the PNG screenshots in the configured shot directory as a three-column grid, and shares a
 * tapped image through the system chooser. onViewCreated builds the RecyclerView and then runs the
 * first load, and each EmptyModel event on the bus runs the load again. A load lists files on the
 * IO scheduler and swaps the contents of the shared images list on the main thread, with its
 * subscription kept in the inherited disposables. The fragment registers on the EventBus in
 * onActivityCreated and unregisters in onDestroy.
 */
package you.rec.screen.recorder.video.capture.gameplayer.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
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

import you.rec.screen.recorder.video.capture.gameplayer.adapter.ShotAdapter;
import you.rec.screen.recorder.video.capture.gameplayer.model.FileHolder;
import you.rec.screen.recorder.video.capture.gameplayer.event.EmptyModel;
import you.rec.screen.recorder.video.capture.gameplayer.util.Optional;
import you.rec.screen.recorder.video.capture.gameplayer.util.RecordConfig;
import you.rec.screen.recorder.video.capture.gameplayer.util.SRFileProvider;

public class ShotFragment extends AbsFragment {
    private RecyclerView recyclerView;
    private ShotAdapter adapter;
    /**
     * The same list instance goes to ShotAdapter once, and loads then clear and refill it in place
     * instead of assigning a new list; the share handler also reads from it by position.
     */
    private List<FileHolder> images = new ArrayList<>();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onViewCreated, so the adapter that loadImages notifies
        // exists before any EmptyModel event can reach this fragment.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateImage(EmptyModel model) {
        loadImages();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.shot_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView(view);
        loadImages();
    }

    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.rv_shot_images);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new ShotAdapter(getContext(), images);
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(position -> {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                // SRFileProvider turns the File into a shareable URI. If that conversion or
                // starting the chooser throws, the catch below only prints the exception and the
                // tap does nothing visible.
                Uri uri = SRFileProvider.toShareUri(getContext(), images.get(position).getFile());
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent, getResources().getText(R.string.str_share_to)));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    private void loadImages() {
        // If the shot directory is unset, missing or not a directory, the filters drop the value
        // and the stream completes without emitting, so neither the list nor the adapter changes.
        // Otherwise every .png entry becomes a FileHolder and all of them are collected into one
        // list; File.listFiles gives no guaranteed order.
        Disposable disposable = Observable.just(new Optional<>(RecordConfig.getInstance().getShotDir()))
                .filter(Optional::hasValue)
                .map(Optional::get)
                .filter(File::exists)
                .filter(File::isDirectory)
                .map(dir -> dir.listFiles(file -> file.getName().endsWith(".png")))
                .flatMap(files -> Observable.fromArray(files)
                        .map(FileHolder::new)
                        .toList()
                        .toObservable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fileHolders -> {
                    if (fileHolders != null) {
                        images.clear();
                        images.addAll(fileHolders);
                    }
                    adapter.notifyDataSetChanged();
                }, Throwable::printStackTrace);
        disposables.add(disposable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
