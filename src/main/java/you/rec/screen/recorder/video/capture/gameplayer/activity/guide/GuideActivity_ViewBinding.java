/*
 * Binds GuideActivity's pager and its two indicator views by id, searching the window's decor view
 * when no source view is given. unbind clears them again.
 */
package you.rec.screen.recorder.video.capture.gameplayer.activity.guide;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.you.rec.screen.recorder.video.capture.gameplayer.R;

public class GuideActivity_ViewBinding implements Unbinder {
	private GuideActivity target;
	
	@UiThread
	public GuideActivity_ViewBinding(GuideActivity target) {
		this(target, target.getWindow().getDecorView());
	}
	
	@UiThread
	public GuideActivity_ViewBinding(GuideActivity target, View source) {
		this.target = target;
		
		// Each lookup throws when the id is missing or the view has another type, so the layout
		// must contain all three views.
		target.vpGuide = Utils.findRequiredViewAsType(source, R.id.vp_guide, "field 'vpGuide'", ViewPager.class);
		target.tvIndicatorOne = Utils.findRequiredViewAsType(source, R.id.tv_indicator_one, "field 'tvIndicatorOne'", TextView.class);
		target.tvIndicatorTwo = Utils.findRequiredViewAsType(source, R.id.tv_indicator_two, "field 'tvIndicatorTwo'", TextView.class);
	}
	
	@Override
	@CallSuper
	public void unbind() {
		GuideActivity target = this.target;
		// A second unbind throws, because the first one nulls target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;
		
		target.vpGuide = null;
		target.tvIndicatorOne = null;
		target.tvIndicatorTwo = null;
	}
}
