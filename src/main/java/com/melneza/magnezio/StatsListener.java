package com.melneza.magnezio;

/**
 * Receives the playback statistics: the source, the bit rate and the CPU line.
 */
public interface StatsListener {
    /**
     * All three values arrive as strings, not numbers.
     */
    void updateStats(String source, String bitRate, String cpu);
}
