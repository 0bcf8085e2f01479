/*
 * Records microphone audio to a new AAC file in the app's files/audio folder, plays it back
 * through AudioPlayManager and lists saved recordings on the view. While recording, two
 * main-thread Handler runnables run: tick counts down to maxVoiceTime once a second, and volume
 * reports loudness every 100 ms. A non-null recorder means a recording is in progress. saveFile
 * keeps the last file for playback, for getSaveFilePath, or for deletion by destroyRecord.
 */
package com.af.mvp;

import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.af.audio.AudioPlayManager;
import com.af.audio.IAudioPlayListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 录音（MediaRecorder，存到应用 files/audio 下）、回放和录音列表
 */
public class MainPresenter {

    private static final int VOLUME_INTERVAL = 100;

    private final MainContract.View view;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private int maxVoiceTime = 60;
    private MediaRecorder recorder;
    private File saveFile;
    /** 录音文件已交给调用方，销毁时不再删除 */
    private boolean delivered = false;
    private int recordSeconds = 0;

    public MainPresenter(MainContract.View view, Context context) {
        this.view = view;
        this.context = context;
    }

    /**
     * @param seconds 最长录音秒数
     */
    public void setMaxVoiceTime(int seconds) {
        maxVoiceTime = seconds;
    }

    public void init() {
        getAudioDir().mkdirs();
        view.showList(listRecords());
    }

    public void startRecord() {
        // A second call while recording is ignored, so only one MediaRecorder exists at a time.
        if (recorder != null) {
            return;
        }
        saveFile = new File(getAudioDir(), System.currentTimeMillis() + ".aac");
        delivered = false;
        recordSeconds = 0;
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(saveFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // On any setup failure the recorder is released and no tip or timer starts, but
            // saveFile still holds the new path.
            releaseRecorder();
            return;
        }
        view.showRecordingTipView();
        handler.postDelayed(tick, 1000);
        handler.postDelayed(volume, VOLUME_INTERVAL);
    }

    public void stopRecord() {
        if (recorder == null) {
            return;
        }
        try {
            // stop throws a RuntimeException when no valid audio was captured, for example when it
            // is called right after start. The exception is ignored so the recorder is still
            // released and the list refreshed.
            recorder.stop();
        } catch (RuntimeException ignored) {
        }
        releaseRecorder();
        view.hideTipView();
        view.showList(listRecords());
    }

    /**
     * 停止录音和播放；未交给调用方的录音文件被删除
     */
    public void destroyRecord() {
        AudioPlayManager.getInstance().stopPlay();
        stopRecord();
        if (saveFile != null && !delivered) {
            saveFile.delete();
        }
        saveFile = null;
    }

    /**
     * 播放录音；暂停过的从暂停处继续
     */
    public void startPlayRecord() {
        // If a paused playback exists, reStart resumes it and nothing else runs. While audio is
        // still playing, reStart returns false, so playback starts over from the beginning.
        if (saveFile == null || !saveFile.exists() || AudioPlayManager.getInstance().reStart()) {
            return;
        }
        AudioPlayManager.getInstance().startPlay(context, Uri.fromFile(saveFile), new IAudioPlayListener() {
            @Override
            public void onStart(Uri uri, int totalTime) {
                view.startPlayAnim();
            }

            @Override
            public void onStop(Uri uri) {
                view.stopPlayAnim();
            }

            @Override
            public void onComplete(Uri uri) {
                view.stopPlayAnim();
            }
        });
    }

    /**
     * 暂停播放
     */
    public void stopPlayRecord() {
        AudioPlayManager.getInstance().onPause();
    }

    public String getSaveFilePath() {
        // Marks the file as handed over so destroyRecord keeps it. With no recording it still
        // returns an empty string.
        delivered = true;
        return saveFile == null ? "" : saveFile.getAbsolutePath();
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) {
                return;
            }
            recordSeconds++;
            // With maxVoiceTime 60, the first tick leaves 59 and the sixtieth leaves 0, which
            // stops the recording and shows the timeout tip with 0.
            int left = maxVoiceTime - recordSeconds;
            if (left <= 0) {
                stopRecord();
                view.showTimeOutTipView(0);
            } else {
                view.showTimeOutTipView(left);
                handler.postDelayed(this, 1000);
            }
        }
    };

    private final Runnable volume = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) {
                return;
            }
            int amplitude = 0;
            try {
                amplitude = recorder.getMaxAmplitude();
            } catch (RuntimeException ignored) {
            }
            // getMaxAmplitude peaks at 32767, so this scales it to 0..100; for example, 16384
            // gives 50.
            view.updateCurrentVolume(amplitude * 100 / 32767);
            handler.postDelayed(this, VOLUME_INTERVAL);
        }
    };

    private void releaseRecorder() {
        // Both runnables are removed before the recorder is released, so no pending tick or volume
        // update is left queued.
        handler.removeCallbacks(tick);
        handler.removeCallbacks(volume);
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    private File getAudioDir() {
        return new File(context.getFilesDir(), "audio");
    }

    private List<File> listRecords() {
        File[] files = getAudioDir().listFiles();
        // listFiles returns null when the folder is missing or unreadable, and the view then gets
        // an empty list.
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }
}
