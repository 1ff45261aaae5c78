package com.lf.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.lf.filter.helper.LVI_FilterTypeHelper;
import com.lf.filter.helper.LVI_MagicFilterType;
import com.lf.utils.LVI_ConfigUtils;
import com.zenvitor.photovideoeditorwithsong.LVI_Utills;
import com.zenvitor.photovideoeditorwithsong.R;

import java.io.File;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;
import nl.bravobit.ffmpeg.FFtask;

/**
 * Stands in for the filter screen's renderer, a live GL filter preview and encoder, which is not
 * rebuilt. The preview plays the video as it is, looped; the save renders it with the chosen
 * filter's ffmpeg expression (LVI_FilterTypeHelper.FilterType2Ffmpeg) into a new file in the app
 * folder and hands that file back to the hosting activity.
 */
public class LVI_VideoFilterView extends FrameLayout {
    private final VideoView mVideoView;
    private OnSaveProgress mOnSaveProgress;
    /** False while the control button holds the preview paused. */
    private boolean mPlaying = true;
    private String mVideoPath;
    /** The running render and its file; both null when none runs. */
    private FFtask mTask;
    private File mOutput;
    private float mDuration;

    public LVI_VideoFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mVideoView.setOnPreparedListener(mp -> mp.setLooping(true));
    }

    public void setOnSaveProgress(OnSaveProgress onSaveProgress) {
        mOnSaveProgress = onSaveProgress;
    }

    public LVI_VideoFilterView getMovieRender() {
        return this;
    }

    public void setFilter(LVI_MagicFilterType type) {
        LVI_ConfigUtils.getInstance().setMagicFilterType(type);
    }

    public void onResume() {
        // The activity sets the path after the layout made this view, so it is read here.
        if (mVideoPath == null) {
            mVideoPath = LVI_ConfigUtils.getInstance().getVideoPath();
            mVideoView.setVideoPath(mVideoPath);
        }
        if (mPlaying) {
            mVideoView.start();
        }
    }

    public void onPause() {
        mVideoView.pause();
    }

    public void resume() {
        mPlaying = true;
        mVideoView.start();
    }

    public void pause() {
        mPlaying = false;
        mVideoView.pause();
    }

    public void startRecord() {
        File folder = new File(Environment.getExternalStorageDirectory(), getContext().getString(R.string.appfolder));
        folder.mkdirs();
        final File output = new File(folder, "filter_" + System.currentTimeMillis() + ".mp4");
        String[] cmd = {"-y", "-i", mVideoPath, "-vf", LVI_FilterTypeHelper.FilterType2Ffmpeg(LVI_ConfigUtils.getInstance().getMagicFilterType()),
                "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "copy",
                output.getAbsolutePath()};
        mOutput = output;
        mDuration = 0;
        mTask = FFmpeg.getInstance(getContext()).execute(cmd, new ExecuteBinaryResponseHandler() {
            @Override
            public void onProgress(String line) {
                if (mOutput != output) {
                    return;
                }
                // ffmpeg names the input's length first, then the time reached so far.
                if (mDuration == 0) {
                    mDuration = Math.max(0, LVI_Utills.ffmpegSeconds(line, "Duration: "));
                }
                float time = LVI_Utills.ffmpegSeconds(line, "time=");
                if (mDuration > 0 && time >= 0 && mOnSaveProgress != null) {
                    mOnSaveProgress.onProgress((int) Math.min(100, time * 100 / mDuration));
                }
            }

            @Override
            public void onSuccess(String message) {
                // A render stopped too late to fail still leaves no file.
                if (mOutput != output) {
                    output.delete();
                    return;
                }
                mTask = null;
                mOutput = null;
                if (mOnSaveProgress != null) {
                    mOnSaveProgress.onProgress(100);
                }
                LVI_Utills.filterpath = output.getAbsolutePath();
                Activity activity = (Activity) getContext();
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("videopath", output.getAbsolutePath()));
                activity.finish();
            }

            @Override
            public void onFailure(String message) {
                output.delete();
                if (mOutput == output) {
                    mTask = null;
                    mOutput = null;
                    Toast.makeText(getContext(), R.string.filter_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** Ends the running render; its partial file goes now and again once ffmpeg has exited. */
    public void stopRecord() {
        if (mTask != null) {
            FFmpeg.getInstance(getContext()).killRunningProcesses(mTask);
            mOutput.delete();
            mTask = null;
            mOutput = null;
        }
    }

    public interface OnSaveProgress {
        void onProgress(int percentage);
    }
}
