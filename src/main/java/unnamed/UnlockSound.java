package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * The short tone played when a lock screen is unlocked, if the user turned it on ("unlock_sound",
 * off by default). It follows the system volume and stays silent in silent and vibrate mode.
 */
public final class UnlockSound {
    private static final String KEY_UNLOCK_SOUND = "unlock_sound";
    private static final int TONE_MS = 120;

    private UnlockSound() {
    }

    public static void play(@NonNull Context context) {
        if (!AppPrefs.getBoolean(KEY_UNLOCK_SOUND, false)) {
            return;
        }
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null && audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            return;
        }
        try {
            ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_SYSTEM, 60);
            tone.startTone(ToneGenerator.TONE_PROP_ACK, TONE_MS);
            new Handler(Looper.getMainLooper()).postDelayed(tone::release, TONE_MS + 100L);
        } catch (RuntimeException e) {
            // No audio route for system sounds on this device.
            AppLogger.warn("UnlockSound", "tone not played", e);
        }
    }
}
