/*
 * Builds dialogs whose title, content and buttons come from the app's own layouts, all placed
 * inside one root view that is passed to the platform AlertDialog.Builder as its view. The
 * Builder's constructor inflates a title panel, a button row and a root layout that holds a
 * content panel and a bottom panel. Setters then fill or hide these pieces, and every setView call
 * passes the whole root view to super again. The buttons are plain Buttons: a click calls the
 * caller's listener with the dialog stored by create(), then dismisses that dialog.
 */
package com.daltedex.business.func.noah.presentation.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daltedex.business.R;

/**
 * 自定义对话框，完整UI如下
 * <pre><code>
 *      ---------------------
 *     | Icon  Title         |
 *     |           Subtitle  |
 *     |---------------------|
 *     |Content              |
 *     |---------------------|
 *     |    OK        Cancel |
 *      ---------------------
 *
 * </code></pre>
 * 其中 Icon, Title, Subtitle 为可定制的部分，对应如下方法 <pre><code>
 *
 *      ---------------------------------------------------------------
 *      |builder.setIcon(int/Drawable)                                |
 *      |                                                             |
 *      |builder.setTitle(titleRes)                                   |
 *      |builder.setCustomTitle(title, subtitle)                      |
 *      |---------------------                                        |
 *      |       |                                                     |
 *      |       |                                                     |
 *      |       v                                                     |
 *      |  ---------------------                                      |
 *      | | Icon  Title         |                                     |
 *      | |           Subtitle  |---->builder.setCustomTitle(View)    |
 *      | |---------------------|                                     |
 *      | |Content              |                                     |
 *      | |---------------------|                                     |
 *      | |    OK        Cancel |---->builder.setCustomBottomView(View) |
 *      |  ---------------------                                      |
 *      |                                                             |
 *      ---------------------------------------------------------------
 *
 * </code></pre>
 *
 * Content方法为 <pre><code>
 *
 *     builder.setView(int/View);
 *     builder.setSingleChoiceItems(Adapter, int, OnClickListener);
 *     builder.setCustomListView(Adapter, OnItemClickListener);
 *
 * </code></pre>
 */
public class CustomAlertDialog extends AlertDialog {

    /**
     * Both the dialog and the builder wrap their context in Theme_Material_Dialog, so the inflated
     * layouts and string lookups use that theme.
     */
    private static Context getWrapperThemeContext(Context context) {
        return new ContextThemeWrapper(context, R.style.Theme_Material_Dialog);
    }

    protected CustomAlertDialog(Context context) {
        super(getWrapperThemeContext(context));
    }

    public static class Builder extends AlertDialog.Builder {

        /**
         * Row holding the default positive and negative buttons; it is added back to the bottom
         * panel whenever that panel has been left empty.
         */
        private View defaultButtons;

        public Builder(Context context) {
            super(CustomAlertDialog.getWrapperThemeContext(context), R.style.Theme_Material_Dialog);
            init();
        }

        /**
         * Set only in create(); the button and list listeners pass it on, and dismiss() acts on
         * it. It is null before create() runs.
         */
        private AlertDialog dialog;

        private void init() {
            layoutInflater = LayoutInflater.from(getContext());
            // setupPanel must come first, because setView reads contentPanel and rootView.
            // setView(null) then hides the empty content area and installs the root view as the
            // dialog's view.
            setupPanel();
            setView(null);
        }

        @Override public Builder setTitle(int title) {
            // The resolved string goes through setTitle(CharSequence), which shows the custom
            // title panel with its subtitle hidden.
            setTitle(getResString(title));
            return this;
        }

        @Override public Builder setTitle(CharSequence title) {
            return setCustomTitle(title, null);
        }

        @Override public Builder setCustomTitle(View customTitle) {
            super.setCustomTitle(customTitle);
            return this;
        }

        @Override public Builder setIcon(int iconId) {
            // An id of 0 hides the icon. The icon lives in the title panel, so it only appears
            // once a non-empty title has attached that panel.
            ImageView iconView = titlePanel.findViewById(R.id.icon);
            if (iconId == 0) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(iconId);
            }
            return this;
        }

        @Override public Builder setIcon(Drawable icon) {
            ImageView iconView = titlePanel.findViewById(R.id.icon);
            // A null drawable hides the icon view, just as a resource id of 0 does.
            if (icon == null) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(icon);
            }
            return this;
        }

        @Override public Builder setCancelable(boolean cancelable) {
            super.setCancelable(cancelable);
            return this;
        }

        @Override public Builder setOnCancelListener(OnCancelListener onCancelListener) {
            super.setOnCancelListener(onCancelListener);
            return this;
        }

        @Override public Builder setOnDismissListener(OnDismissListener onDismissListener) {
            super.setOnDismissListener(onDismissListener);
            return this;
        }

        @Override public Builder setOnKeyListener(OnKeyListener onKeyListener) {
            super.setOnKeyListener(onKeyListener);
            return this;
        }

        @Override public Builder setAdapter(ListAdapter adapter, OnClickListener listener) {
            super.setAdapter(adapter, listener);
            return this;
        }

        @Override public Builder setInverseBackgroundForced(boolean useInverseBackground) {
            super.setInverseBackgroundForced(useInverseBackground);
            return this;
        }

        @Override public Builder setRecycleOnMeasureEnabled(boolean enabled) {
            super.setRecycleOnMeasureEnabled(enabled);
            return this;
        }

        @Override public AlertDialog show() {
            try {
                // If showing throws, the caller gets a dialog that was created but not shown,
                // instead of an exception.
                return super.show();
            } catch (Exception e) {
                // 显示失败时仅创建对话框
                return super.create();
            }
        }

        /**
         * An empty subtitle hides the subtitle view. An empty title leaves the panel unattached:
         * for example, ("", "x") sets the subtitle text, but no title appears.
         */
        public Builder setCustomTitle(CharSequence title, CharSequence subtitle) {
            TextView titleView = titlePanel.findViewById(R.id.title);
            TextView subtitleView = titlePanel.findViewById(R.id.sub_title);
            if (TextUtils.isEmpty(subtitle)) {
                subtitleView.setVisibility(View.GONE);
            } else {
                subtitleView.setText(subtitle);
                subtitleView.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
                setCustomTitle(titlePanel);
            }
            return this;
        }

        @Override public Builder setMessage(CharSequence message) {
            // Each call inflates a fresh message layout and replaces whatever content was there
            // before, through setView.
            View v = layoutInflater.inflate(R.layout.dialog_content_with_message, null);
            TextView messageView = v.findViewById(R.id.message);
            messageView.setText(message);
            setView(v);
            return this;
        }

        /**
         * Item clicks go straight to the caller's listener; the dialog is not dismissed.
         */
        public Builder setCustomListView(ListAdapter adapter, AdapterView.OnItemClickListener listener) {
            ListView listView = (ListView) layoutInflater.inflate(R.layout.dialog_content_with_listview, null);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(listener);
            setView(listView);
            return this;
        }

        @Override public Builder setMessage(int message) {
            return setMessage(getResString(message));
        }

        @Override public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem, final OnClickListener listener) {
            ListView listView = (ListView) layoutInflater.inflate(R.layout.dialog_content_with_listview, null);
            listView.setAdapter(adapter);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // The item at checkedItem starts out checked. Clicks forward its position as the which
            // argument with the stored dialog, and the dialog stays open.
            listView.setItemChecked(checkedItem, true);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (null != listener) {
                        listener.onClick(dialog, position);
                    }
                }
            });
            setView(listView);
            return this;
        }

        /**
         * Root layout containing the content and bottom panels; this is the view actually handed
         * to super.
         */
        private View rootView;

        @Override public Builder setView(View view) {
            // A null view only hides the content panel; any earlier child stays inside it, hidden.
            if (view == null) {
                contentPanel.setVisibility(View.GONE);
            } else {
                contentPanel.setVisibility(View.VISIBLE);
            }
            if (null != contentPanel && null != view) {
                // A non-null view replaces the previous content and fills the panel's width, with
                // its height wrapping the content.
                contentPanel.removeAllViews();
                view.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                contentPanel.addView(view);
            }
            if (rootView != null) {
                // Passing the root view rather than the content keeps the custom title and buttons
                // in the platform dialog's single view slot.
                super.setView(rootView);
            }
            return this;
        }

        @Override public Builder setView(int resId) {
            return setView(layoutInflater.inflate(resId, null));
        }

        protected LayoutInflater layoutInflater;
        private Button positiveButton;
        private Button negativeButton;
        private View titlePanel;
        private ViewGroup contentPanel;
        private ViewGroup bottomPanel;

        private void setupPanel() {
            // Views are inflated with no parent here; they are attached later, as the custom title
            // or into the bottom panel.
            titlePanel = layoutInflater.inflate(R.layout.dialog_custom_title_with_subtitle, null);
            defaultButtons = layoutInflater.inflate(R.layout.material_dialog_buttons, null);
            positiveButton = defaultButtons.findViewById(R.id.positive_button);
            negativeButton = defaultButtons.findViewById(R.id.negative_button);
            // Both buttons and the bottom panel start hidden, and stay hidden until a button is
            // given non-empty text.
            positiveButton.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
            rootView = layoutInflater.inflate(R.layout.dialog_content_with_buttons, null);
            bottomPanel = rootView.findViewById(R.id.bottom_panel);
            bottomPanel.removeAllViews();
            bottomPanel.addView(defaultButtons);
            bottomPanel.setVisibility(View.GONE);
            contentPanel = rootView.findViewById(R.id.content_panel);
        }

        private void setBottomPanelVisible() {
            if (null != positiveButton && null != negativeButton) {
                // The panel is shown if at least one default button is visible. Because this looks
                // only at the default buttons, a later button setter can hide a custom bottom
                // view, so call setCustomBottomView after setting the buttons.
                boolean p = positiveButton.getVisibility() == View.VISIBLE;
                boolean n = negativeButton.getVisibility() == View.VISIBLE;
                if (!p && !n) {
                    bottomPanel.setVisibility(View.GONE);
                } else {
                    bottomPanel.setVisibility(View.VISIBLE);
                }
            }
            // After setCustomBottomView(null) has emptied the panel, this adds the default row
            // back.
            if (bottomPanel.getChildCount() == 0) {
                bottomPanel.addView(defaultButtons);
            }
        }

        public Builder setCustomBottomView(View bottomView) {
            if (null != bottomPanel) {
                // A null view empties the panel and leaves its visibility unchanged; the next
                // button setter adds the default row back.
                bottomPanel.removeAllViews();
                if (null != bottomView) {
                    bottomPanel.removeAllViews();
                    bottomPanel.addView(bottomView);
                    bottomPanel.setVisibility(View.VISIBLE);
                }
            }
            return this;
        }

        @Override public Builder setPositiveButton(CharSequence text, final OnClickListener listener) {
            if (null != positiveButton) {
                // Empty text hides the button; the text and the click handler are set either way.
                if (TextUtils.isEmpty(text)) {
                    positiveButton.setVisibility(View.GONE);
                } else {
                    positiveButton.setVisibility(View.VISIBLE);
                }
                positiveButton.setText(text);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // The listener runs before dismissal, with BUTTON_POSITIVE as the which
                        // value.
                        if (null != listener) {
                            listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                        dismiss();
                    }
                });
                // Hook that lets subclasses style or adjust the button after it has been set up.
                onPositiveButton(positiveButton);
            }
            setBottomPanelVisible();
            return this;
        }

        /**
         * Empty by default; subclasses may override it and the negative hook below.
         */
        protected void onPositiveButton(Button positiveButton) {
        }

        protected void onNegativeButton(Button negativeButton) {
        }

        @Override public Builder setNegativeButton(CharSequence text, final OnClickListener listener) {
            if (null != negativeButton) {
                // Same rules as the positive button, but the listener receives BUTTON_NEGATIVE.
                if (TextUtils.isEmpty(text)) {
                    negativeButton.setVisibility(View.GONE);
                } else {
                    negativeButton.setVisibility(View.VISIBLE);
                }
                negativeButton.setText(text);
                negativeButton.setOnClickListener(new View.OnClickListener() {

                    @Override public void onClick(View v) {
                        if (null != listener) {
                            listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                        dismiss();
                    }
                });
                onNegativeButton(negativeButton);
            }
            setBottomPanelVisible();
            return this;
        }

        @Override public Builder setPositiveButton(int textId, OnClickListener listener) {
            return setPositiveButton(getResString(textId), listener);
        }

        @Override public Builder setNegativeButton(int textId, OnClickListener listener) {
            return setNegativeButton(getResString(textId), listener);
        }

        @Override public AlertDialog create() {
            // The dialog is stored so that button and list clicks can pass it on and dismiss() can
            // close it; the window's callback is set to the dialog itself.
            dialog = super.create();
            if (dialog.getWindow() != null) {
                dialog.getWindow().setCallback(dialog);
            }
            return dialog;
        }

        public void dismiss() {
            // Does nothing if no dialog has been created yet, or if it is no longer showing.
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * 获取确定按钮默认的文字描述
         */
        protected String getPositiveButtonText() {
            return getResString(R.string.ok);
        }

        /**
         * 获取取消按钮默认的文字描述
         */
        protected String getNegativeButtonText() {
            return getResString(R.string.cancel);
        }

        protected String getResString(int resId) {
            // Strings are resolved through the builder's themed context.
            return getContext().getString(resId);
        }

        protected String getResString(int resId, Object... formatArgs) {
            return getContext().getString(resId, formatArgs);
        }

        /**
         * @see DialogInterface#BUTTON_POSITIVE
         * @see DialogInterface#BUTTON_NEGATIVE
         */
        public Builder setButtonEnable(int which, boolean enabled) {
            // Values other than BUTTON_NEGATIVE and BUTTON_POSITIVE are ignored. This can be
            // called before create(), because the buttons belong to the builder's own views.
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    if (null != negativeButton) {
                        negativeButton.setEnabled(enabled);
                    }
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    if (null != positiveButton) {
                        positiveButton.setEnabled(enabled);
                    }
                    break;
                default:
                    break;
            }
            return this;
        }

    }
}
