/*
 * Stand-in for the FFmpeg Android library's ExecuteBinaryResponseHandler (nl.bravobit.ffmpeg):
 * the callbacks of one command, each doing nothing until a caller overrides it.
 */
package nl.bravobit.ffmpeg;

public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
