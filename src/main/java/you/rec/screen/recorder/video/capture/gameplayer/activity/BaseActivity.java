package you.rec.screen.recorder.video.capture.gameplayer.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.af;

import com.daltedex.business.R;
import com.daltedex.business.base.BBaseActivity;
import com.gyf.immersionbar.i;

import you.rec.screen.recorder.video.capture.gameplayer.util.LocaleManager;

/**
 * Base activity: wraps the context with the locale manager and sets up the system bar colours.
 */
public abstract class BaseActivity extends BBaseActivity implements ActivityMarker {
	
	@Override
	protected void attachBaseContext(Context newBase) {
		// The locale wrapper has to go in here, before any resources are read, so every subclass
		// resolves strings and layouts through the wrapped context.
		super.attachBaseContext(LocaleManager.getInstance().wrapContext(newBase));
	}

	@Override
	protected void onCreate(@af Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		i.a(this)
				.a(R.color.colorPrimaryDark)
				.c(R.color.colorPrimaryDark)
				.e(true)
				.f(true).f();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
