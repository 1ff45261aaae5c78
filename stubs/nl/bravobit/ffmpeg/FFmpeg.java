/*
 * Stand-in for the FFmpeg Android library's FFmpeg class (nl.bravobit.ffmpeg), which no registry
 * here serves. It keeps the calls the app makes and hands each command to the ffmpeg program of
 * the machine: `ffmpeg` on the PATH, or the program that the system property ffmpeg.path names.
 */
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FFmpeg {
    private static FFmpeg instance;

    /** One thread: commands run one at a time, in the order execute was called. */
    private final ExecutorService queue = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    static String program() {
        return System.getProperty("ffmpeg.path", "ffmpeg");
    }

    /** True when the ffmpeg program answers. */
    public boolean isSupported() {
        try {
            Process process = new ProcessBuilder(program(), "-version").redirectErrorStream(true).start();
            process.getInputStream().readAllBytes();
            return process.waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** Queues the command; the handler hears of it on the main thread. */
    public FFtask execute(String[] cmd, ExecuteBinaryResponseHandler handler) {
        FFtask task = new FFtask(cmd, handler, mainHandler);
        queue.execute(task);
        return task;
    }

    public boolean isCommandRunning(FFtask task) {
        return task != null && task.isRunning();
    }

    public boolean killRunningProcesses(FFtask task) {
        return task != null && task.kill();
    }
}
