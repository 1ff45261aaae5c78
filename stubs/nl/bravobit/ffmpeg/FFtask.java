/*
 * Stand-in for the FFmpeg Android library's FFtask (nl.bravobit.ffmpeg): one queued run of the
 * machine's ffmpeg program, which reports to its ExecuteBinaryResponseHandler on the main thread.
 */
package nl.bravobit.ffmpeg;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFtask implements Runnable {
    private final String[] cmd;
    private final ExecuteBinaryResponseHandler handler;
    private final Handler mainHandler;
    private Process process;
    private boolean killed;
    private boolean done;

    FFtask(String[] cmd, ExecuteBinaryResponseHandler handler, Handler mainHandler) {
        this.cmd = cmd;
        this.handler = handler;
        this.mainHandler = mainHandler;
    }

    @Override
    public void run() {
        StringBuilder output = new StringBuilder();
        int exit = -1;
        try {
            synchronized (this) {
                if (killed) {
                    return;
                }
                List<String> args = new ArrayList<>();
                args.add(FFmpeg.program());
                args.addAll(Arrays.asList(cmd));
                process = new ProcessBuilder(args).redirectErrorStream(true).start();
            }
            post(handler::onStart);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // ffmpeg ends its progress lines with a carriage return: each counts as a line.
            StringBuilder line = new StringBuilder();
            for (int c; (c = reader.read()) != -1; ) {
                if (c == '\n' || c == '\r') {
                    if (line.length() > 0) {
                        String text = line.toString();
                        output.append(text).append('\n');
                        post(() -> handler.onProgress(text));
                        line.setLength(0);
                    }
                } else {
                    line.append((char) c);
                }
            }
            if (line.length() > 0) {
                output.append(line);
            }
            exit = process.waitFor();
        } catch (Exception e) {
            output.append(e);
        } finally {
            synchronized (this) {
                done = true;
            }
        }
        String result = output.toString();
        int code = exit;
        post(() -> {
            if (code == 0) {
                handler.onSuccess(result);
            } else {
                handler.onFailure(result);
            }
            handler.onFinish();
        });
    }

    private void post(Runnable r) {
        if (handler != null) {
            mainHandler.post(r);
        }
    }

    synchronized boolean isRunning() {
        return !done && !killed;
    }

    synchronized boolean kill() {
        killed = true;
        if (process != null && process.isAlive()) {
            process.destroy();
        }
        return true;
    }
}
