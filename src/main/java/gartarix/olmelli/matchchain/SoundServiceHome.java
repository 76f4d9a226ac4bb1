/*
 * Plays the "home_sound" raw resource on a loop at 0.19 volume, prepared in onCreate and started
 * by each start command. onDestroy stops and releases the player. It returns START_NOT_STICKY, so
 * it is not restarted after being killed, and it does not support binding.
 */
package gartarix.olmelli.matchchain;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundServiceHome extends Service {
    MediaPlayer player;
    String audio = "home_sound";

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
