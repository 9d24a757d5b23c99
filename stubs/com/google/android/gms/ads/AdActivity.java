// Stand-in for Google Mobile Ads (not served here): the screen of a full-screen ad or of an ad's landing page,
// showing a plain placeholder. Opening it, a tap on it and closing it reach the listener of the ad shown.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdActivity extends Activity {
    /** What the ad on this screen tells its listener. */
    public interface Session {
        void opened();

        void clicked();

        void closed();
    }

    /** Gives the listener that an ad holds when each event comes, or null. */
    public interface ListenerHolder {
        AdListener listener();
    }

    private static Session pending;
    private Session session;

    public static void show(Context context, Session session) {
        pending = session;
        context.startActivity(new Intent(context, AdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Shows the screen for an ad whose opening, tap and closing reach the listener it holds at that moment. */
    public static void show(Context context, final ListenerHolder holder) {
        show(context, new Session() {
            @Override
            public void opened() {
                AdListener listener = holder.listener();
                if (listener != null) {
                    listener.onAdOpened();
                }
            }

            @Override
            public void clicked() {
                AdListener listener = holder.listener();
                if (listener != null) {
                    listener.onAdLeftApplication();
                }
            }

            @Override
            public void closed() {
                AdListener listener = holder.listener();
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = pending;
        pending = null;
        if (session == null) {
            finish();
            return;
        }
        TextView placeholder = new TextView(this);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.BLACK);
        placeholder.setBackgroundColor(Color.LTGRAY);
        placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                session.clicked();
            }
        });
        setContentView(placeholder);
        session.opened();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (session != null) {
            session.closed();
        }
    }
}
