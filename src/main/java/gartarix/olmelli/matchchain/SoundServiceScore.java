/*
 * Plays the "point" raw resource once at 0.09 volume: onCreate prepares the player by looking up
 * the resource name, and onStartCommand starts it. onDestroy stops and releases it.
 * START_NOT_STICKY means it is not restarted after being killed, and onBind returns null.
 */
package gartarix.olmelli.matchchain;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundServiceScore extends Service {
    MediaPlayer player;
    String audio = "point";
    int maxVolume = 100;
    @Override
    public void onCreate() {
        player = MediaPlayer.create(this, getResources().getIdentifier(audio, "raw", getPackageName()));
        player.setLooping(false);
        player.setVolume(0.09f, 0.09f);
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
