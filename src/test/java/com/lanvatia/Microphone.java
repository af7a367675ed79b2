/*
 * Feeds a fixed PCM sentence to Robolectric's AudioRecord shadow so the engine tests hear the same
 * audio on every run, and opens a latch once every sample has been read.
 */
package com.lanvatia;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.concurrent.CountDownLatch;

/** Robolectric's microphone saying "I like red apples": 200 ms silence, 100 ms of tone per letter, "red" left silent, then silence; 10x real time. */
public class Microphone {

    public static final String SENTENCE = "I like red apples";
    public final CountDownLatch drained = new CountDownLatch(1);

    public static short[] sentence() {
        int[] letters = {1, 4, 3, 6};
        boolean[] spoken = {true, true, false, true};
        // At 16 kHz this is 32000 samples, two seconds. Words start at sample 3200 (200 ms), and
        // each letter takes 1600 samples. The 14 letters end at 3200 + 22400 = 25600, which leaves
        // 6400 samples (400 ms) of trailing silence.
        short[] pcm = new short[16000 * 2];
        int pos = 3200;
        for (int w = 0; w < letters.length; w++) {
            for (int i = 0; i < letters[w] * 1600; i++, pos++) {
                // The sine is taken from the absolute position, so the tone runs on across word
                // borders; a word not spoken stays at 0.
                pcm[pos] = spoken[w] ? (short) (8000 * Math.sin(2 * Math.PI * 200 * pos / 16000.0)) : 0;
            }
        }
        return pcm;
    }

    public Microphone() {
        final short[] pcm = sentence();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Read position kept across reads; a new Microphone sets a new source that starts
            // again at sample 0.
            int pos;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // Past the end it pads with zeros and still returns the full size, so the reader
                // never sees an end of stream.
                for (int i = 0; i < size; i++, pos++) {
                    buffer[offset + i] = pos < pcm.length ? pcm[pos] : 0;
                }
                // Counts down on every read from the end onward; countDown on a latch already at
                // zero does nothing.
                if (pos >= pcm.length) {
                    drained.countDown();
                }
                try {
                    // At 16 samples per millisecond, size/160 sleeps a tenth of the audio's
                    // length: a 1600-sample read (100 ms) sleeps 10 ms.
                    Thread.sleep(size / 160);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }
}
