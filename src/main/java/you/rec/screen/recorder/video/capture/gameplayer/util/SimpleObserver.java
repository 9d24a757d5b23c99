/*
 * No-op Observer base, so subclasses override only the callbacks they need; errors are printed
 * rather than left without an onError handler.
 */
package you.rec.screen.recorder.video.capture.gameplayer.util;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class SimpleObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(T t) {

    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onComplete() {

    }

}
