/*
 * Timer task that runs off the UI thread for periodic diagnostics. When CPU stats are enabled it
 * runs top once and posts each CPU summary line to the UI thread in a BitRateLogRunnable; while
 * the activity is paused it grabs a native frame snapshot into the shared frameBuffer and writes
 * it to external storage; every run ends with checkAdbEnabled.
 */
package com.melneza.magnezio;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.TimerTask;

final class StatsAndSnapshotTask extends TimerTask {
    final MagnezioActivity activity;

    Activity context;

    StatsAndSnapshotTask(MagnezioActivity aActivity, Activity aContext) {
        activity = aActivity;
        context = aContext;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public final void run() {
        /* Track bit rate and CPU usage */
        if (MagnezioConfig.cpuStatsEnabled) {
            try {
                // top lists at most 3 processes (-m 3) for a single iteration (-n 1) with a
                // 1-second delay (-d 1).
                Process proc = Runtime.getRuntime().exec("top -m 3 -d 1 -n 1");
                final BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                String read;
                while ((read = reader.readLine()) != null) {

                    final String user = "User";
                    final String percent = "%";
                    boolean userFound = read.startsWith(user);
                    boolean percentFound = read.endsWith(percent);

                    // Only lines starting "User" and ending "%" are forwarded, and only when
                    // a stats listener is set.
                    if (userFound && percentFound) {
                        if (activity.statsListener != null) {

                            activity.runOnUiThread(new BitRateLogRunnable(StatsAndSnapshotTask.this, read));
                        }
                    }
                    else if (read.contains("com.melneza.magnezio")) {
                    }
                }
                // Output is drained to its end before waitFor, so the child never stalls on a full
                // output pipe.
                proc.waitFor();
                reader.close();
                proc.destroy();

            }
            catch (Exception e) {
                // A failure here is printed and does not stop the snapshot step below.
                e.printStackTrace();
            }
        }

        /* Check if we need to write a snapshot for debugging */
        if (activity.paused) {
            int snapBytes = activity.player.NDKTakeSnapshot(activity.frameWidth, activity.frameHeight, activity.frameBuffer);
            if (snapBytes > 0) {
                // Post-increment names the first file snapshot_0.png, then snapshot_1.png, and so
                // on.
                String snapName = "snapshot_" + activity.snapshotCount++ + ".png";

                String snapPath = MagnezioConfig.getExternalStoragePath(context, snapName);

                // Only the returned byte count is written; the stream is closed even when a write
                // fails.
                try (FileOutputStream snapStream = new FileOutputStream(new File(snapPath))) {
                    snapStream.write(activity.frameBuffer, 0, snapBytes);
                    snapStream.flush();
                }
                catch (Exception ignored) { }
            }
        }

        // Runs on every tick, whatever the stats and pause state.
        activity.checkAdbEnabled();
    }
}
