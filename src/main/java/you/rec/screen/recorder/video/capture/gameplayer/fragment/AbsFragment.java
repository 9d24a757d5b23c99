/*
 * Holds one CompositeDisposable per fragment for its Rx subscriptions and disposes it in
 * onDestroy, which ends any load still running.
 */
package you.rec.screen.recorder.video.capture.gameplayer.fragment;

import android.support.v4.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;

public abstract class AbsFragment extends Fragment {
    protected CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }
}
