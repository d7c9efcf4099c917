package com.melneza.magnezio;

/**
 * Runs on the UI thread to push bit-rate and CPU text to the stats listener (the player logs it).
 */
final class BitRateLogRunnable implements Runnable {
    final StatsAndSnapshotTask task;
    private final String cpuLine;

    BitRateLogRunnable(StatsAndSnapshotTask aTask, String aCpuLine) {
        task = aTask;
        cpuLine = aCpuLine;
    }

    @Override
    public final void run() {
        String bitRateLog = "";

        String source = task.activity.tunerInfo != null? task.activity.tunerInfo : "";
        // Converts to megabits, for example 2500000 shown as 2.5.
        bitRateLog += "Bit rate: " + (MelnezaNativePlayer.NDKgetBitRate() / 1000.0 / 1000.0) + " ("
                + (MelnezaNativePlayer.NDKgetAverageBitRate() / 1000.0 / 1000.0) + ")";

        task.activity.statsListener.updateStats(source, bitRateLog, cpuLine);
    }
}
