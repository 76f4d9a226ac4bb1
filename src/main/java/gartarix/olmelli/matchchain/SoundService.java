/*
 * Plays background music: onCreate looks up the raw resource named "audio" by name and prepares a
 * looping MediaPlayer at 0.19 volume, and onStartCommand starts it. onDestroy stops and releases
 * it, START_NOT_STICKY keeps the system from restarting it after a kill, and binding is refused.
 */
package gartarix.olmelli.matchchain;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundService extends Service {
    MediaPlayer player;
    String audio = "audio";

    @Override
    public void onCreate() {
        player = MediaPlayer.create(this, getResources().getIdentifier(audio, "raw", getPackageName()));
        player.setLooping(true); // Set looping
        player.setVolume(0.19f, 0.19f);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        player.start();

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        player.stop();
        player.release();
        stopSelf();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
