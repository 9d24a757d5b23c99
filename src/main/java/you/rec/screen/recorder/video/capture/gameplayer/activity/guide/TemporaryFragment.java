/*
 * Shows a single layout chosen at creation and lets its owner customise that layout from outside
 * through a listener and small view helpers. newInstance stores the layout id in the arguments
 * bundle. onCreate reads it back, onCreateView inflates it, and onViewCreated keeps the root view
 * before calling onViewReady. The helpers look views up under that root and do nothing when the
 * root is not yet set or the id is absent, so owners call them from onViewReady or later.
 */
package you.rec.screen.recorder.video.capture.gameplayer.activity.guide;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class TemporaryFragment extends Fragment {


    /**
     * UI界面回调
     */
    public interface LifecycleListener {
        void onCreated();

        void onViewReady();

        void onViewDestroyed();

        void onFragmentDestroyed();

    }

    /**
     * 设置生命周期管理
     */
    public void setListener(LifecycleListener listener) {
        // The listener is a plain field, so it is lost if the system recreates the fragment, while
        // the layout id in the arguments survives.
        this.listener = listener;
    }

    /**
     * 创建碎片
     */
    public static TemporaryFragment newInstance(@LayoutRes int layout) {

        TemporaryFragment fragment = new TemporaryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT, layout);
        fragment.setArguments(args);
        return fragment;
    }

    @LayoutRes
    private int layoutRes;

    private View rootView;

    LifecycleListener listener;

    static final String ARG_LAYOUT = "layout";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments, layoutRes stays 0; with arguments that lack the key, it becomes -1.
        if (args != null)
            layoutRes = args.getInt(ARG_LAYOUT, -1);

        if (listener != null) {
            listener.onCreated();
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(layoutRes, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is set before onViewReady so the helpers can find views inside that callback.
        this.rootView = view;

        if (listener != null)
            listener.onViewReady();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listener != null) {
            listener.onViewDestroyed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listener != null) {
            listener.onFragmentDestroyed();
        }
    }


    /**
     * 获取控件
     */
    public <T extends View> T findView(@IdRes int id) {
        // T is not checked here: asking for the wrong view type fails with a ClassCastException
        // where the caller stores the result.
        T view = null;
        if (rootView != null)
            view = rootView.findViewById(id);
        return view;
    }


    /**
     * 图标更换
     */
    public void setImage(@IdRes int id, @DrawableRes int res) {
        // Like the other helpers, this silently skips an id that is not in the layout.
        ImageView view = findView(id);
        if (view != null) {
            view.setImageResource(res);
        }
    }

    /**
     * 设置文本
     */
    public void setText(@IdRes int id, @StringRes int text) {
        TextView textView = findView(id);
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * 设置控件的点击事件
     */
    public void setOnClick(@IdRes int id, View.OnClickListener clickListener) {
        View view = findView(id);
        if (view != null) {
            view.setOnClickListener(clickListener);
        }
    }

    /**
     * 设置控件是否可见
     */
    public void setVisibility(@IdRes int id, int visibility) {
        View view = findView(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

}
