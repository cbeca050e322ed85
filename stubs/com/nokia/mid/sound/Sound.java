/*
 * Stand-in for the Nokia UI API class com.nokia.mid.sound.Sound, which no registry serves.
 * Sound is a device: this keeps the clip and its state and plays nothing.
 */
package com.nokia.mid.sound;

public class Sound {
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;
    public static final int SOUND_UNINITIALIZED = 3;

    private byte[] data;
    private int type;
    private int state = SOUND_UNINITIALIZED;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
        this.type = type;
        state = SOUND_STOPPED;
    }

    /**
     * Ignores loop, the Nokia repeat count.
     */
    public void play(int loop) {
        state = SOUND_PLAYING;
    }

    public void stop() {
        state = SOUND_STOPPED;
    }

    public int getState() {
        return state;
    }
}
