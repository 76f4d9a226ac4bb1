/*
 * Plays the "tic_toc" raw resource once, without looping, at 0.15 volume. The player is built in
 * onCreate from the resource name, started by onStartCommand, and stopped and released in
 * onDestroy. START_NOT_STICKY avoids a restart after a kill, and binding returns null.
 */
package gartarix.olmelli.matchchain;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundServiceTicToc extends Service {
    MediaPlayer player;
    String audio = "tic_toc";
    @Override
    public void onCreate() {
        player = MediaPlayer.create(this, getResources().getIdentifier(audio, "raw", getPackageName()));
        player.setLooping(false);
        player.setVolume(0.15f, 0.15f);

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
