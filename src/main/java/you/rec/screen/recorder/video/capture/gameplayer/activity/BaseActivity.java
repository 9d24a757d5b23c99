/*
 * Base for the app's screens. It wraps each activity's context with the locale manager before
 * creation and applies the same system bar colours and window fitting on creation. Every live
 * instance stays registered in the shared activity stack from onCreate until onDestroy.
 */
package you.rec.screen.recorder.video.capture.gameplayer.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.daltedex.business.R;
import com.daltedex.business.base.BBaseActivity;
import com.gyf.immersionbar.ImmersionBar;

import you.rec.screen.recorder.video.capture.gameplayer.util.ActivityStack;
import you.rec.screen.recorder.video.capture.gameplayer.util.LocaleManager;

/**
 * Base activity: wraps the context with the locale manager and sets up the system bar colours.
 */
public abstract class BaseActivity extends BBaseActivity implements ActivityMarker {
	
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleManager.getInstance().wrapContext(newBase));
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering after super.onCreate and unregistering in onDestroy keeps the stack in step
		// with the activity's lifetime.
		ActivityStack.getInstance().register(this);

		ImmersionBar.with(this)
				.statusBarColor(R.color.colorPrimaryDark)
				.navigationBarColor(R.color.colorPrimaryDark)
				.fitsSystemWindows(true)
				.keyboardEnable(true).init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.getInstance().unregister(this);
	}
}
