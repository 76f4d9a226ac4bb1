/*
 * Registers one broadcast receiver for ACTION_CLOSE_SYSTEM_DIALOGS with the given context and
 * turns the broadcast's "reason" extra into calls on a single listener. The listener may be set
 * before or after startWatch, because it is read anew on each broadcast.
 */
package gartarix.olmelli.matchchain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the Home key is pressed ("homekey") or the recent apps are opened
 * ("recentapps"), from the system's close-system-dialogs broadcast.
 */
public class HomeWatcher {

    private Context mContext;
    private IntentFilter mFilter;
    private OnHomePressedListener mListener;
    private BroadcastReceiver mReceiver;

    public HomeWatcher(Context context) {
        mContext = context;
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String reason = intent.getStringExtra("reason");
                // Broadcasts without a reason, or ones that arrive before a listener is set, are
                // dropped.
                if (reason == null || mListener == null) {
                    return;
                }
                if (reason.equals("homekey")) {
                    mListener.onHomePressed();
                } else if (reason.equals("recentapps")) {
                    mListener.onHomeLongPressed();
                }
            }
        };
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    public void startWatch() {
        // Nothing reaches the listener before this call.
        mContext.registerReceiver(mReceiver, mFilter);
    }
}
