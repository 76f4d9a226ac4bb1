/*
 * Plays the "time_over" raw resource once at 0.35 volume, louder than the other sound services.
 * The player is prepared in onCreate, started in onStartCommand, and stopped and released in
 * onDestroy. START_NOT_STICKY prevents automatic restart, and onBind returns null.
 */
package gartarix.olmelli.matchchain;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundServiceTimeOver extends Service {
    MediaPlayer player;
    String audio = "time_over";
    @Override
    public void onCreate() {
        player = MediaPlayer.create(this, getResources().getIdentifier(audio, "raw", getPackageName()));
        player.setLooping(false);
        player.setVolume(0.35f, 0.35f);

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
