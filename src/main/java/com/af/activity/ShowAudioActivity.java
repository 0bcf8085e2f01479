/*
 * Runs a screen that records one audio clip, lets the user replay or delete it, and returns the
 * saved file path to the caller. Recording and playback go through a MainPresenter, which reports
 * back through an anonymous MainContract.View: its timeout callback drives the mm:ss counter and
 * its volume callback drives the wave view. The integer audioType is shared state that onClick,
 * the presenter callback and the Handler all read or set to decide what each button does. During
 * playback the Handler posts a one-second tick (102) that advances the elapsed label and progress
 * bar up to the recorded length, and message 103 cancels those ticks.
 */
package com.af.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.af.config.ShowAudioTimeUtils;
import com.af.dialog.ShowHintDialog;
import com.af.mvp.MainContract;
import com.af.mvp.MainPresenter;
import com.carlos.voiceline.mylibrary.VoiceLineView;
import com.lqr.audio.R;

import java.io.File;
import java.util.List;

public class ShowAudioActivity extends Activity implements View.OnClickListener {
    private MainPresenter mainPresenter;
    private MainContract.View mainContractView;

    private VoiceLineView voice_Line; //声音波动View
    private View voice_line_default_view;

    /**
     * Number of seconds of playback shown so far, advanced by tick 102 and reset to 0 when
     * playback reaches the recorded length or the screen returns to idle.
     */
    private int showPlayTime = 0;
    /**
     * Number of positive timeout callbacks during recording, shown as mm:ss; after recording it is
     * the progress bar's max and the point where playback ticks stop.
     */
    private int showTime = 0;
    private TextView show_audio_status_tv;


    private TextView show_time_start_tv, show_time_end_tv;
    private View show_time_layout;
    private ProgressBar show_time_start_progress;

    private View start_audio_layout;
    private View audio_status_layout;
    private ImageView restart_icon_iv;
    private View audio_stop_layout;
    private ImageView audio_stop_iv;
    private ImageView finish_icon_iv;


    private View after_audio_finish_layout;
    private View play_audio_layout;
    private TextView play_audio_tv;
    private ImageView play_audio_iv;
    private View delete_audio_layout;
    private ImageView delete_audio_iv;
    private TextView delete_audio_tv;
    private TextView send_audio_ok;

    private int audioType = 0;//-1项目刚启动什么都没做的状态，0录制中,3停止录制,4播放-停止，5播放-暂停

    /**
     * 点录音开时，弹出对话框并启动该页面 此时为audioType = -1状态 项目刚启动什么都没做的状态
     */
    public static void startShowAudioActivity(Context activity) {
        // The cast requires the context to be an Activity, and the caller receives result code 101
        // for this request code 100.
        Intent intent = new Intent(activity, ShowAudioActivity.class);
        ((Activity) activity).startActivityForResult(intent, 100);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_audio_layout);
        // initPresenter must run before the presenter is used by clicks. initNoStartAudio must come after
        // initView because it touches the views it finds.
        initPresenter();
        initView();
        initNoStartAudio();
    }

    /**
     * Binds every view used later; the seven clickable views all share this activity as listener,
     * and onClick tells them apart by reference comparison.
     */
    private void initView() {
        voice_line_default_view = findViewById(R.id.voice_line_default_view);
        voice_Line = findViewById(R.id.voice_Line);
        send_audio_ok = findViewById(R.id.send_audio_ok);

        //播放时间相关布局
        show_time_layout = findViewById(R.id.show_time_layout);
        show_time_start_tv = findViewById(R.id.show_time_start_tv);
        show_time_end_tv = findViewById(R.id.show_time_end_tv);
        show_time_start_progress = findViewById(R.id.show_time_start_progress);

        //中间录音按钮相关布局
        show_audio_status_tv = findViewById(R.id.show_audio_status_tv);
        start_audio_layout = findViewById(R.id.start_audio_layout);
        audio_status_layout = findViewById(R.id.audio_status_layout);
        restart_icon_iv = findViewById(R.id.restart_icon_iv);
        audio_stop_layout = findViewById(R.id.audio_stop_layout);
        audio_stop_iv = findViewById(R.id.audio_stop_iv);
        finish_icon_iv = findViewById(R.id.finish_icon_iv);

        //播放时间相关的布局
        after_audio_finish_layout = findViewById(R.id.after_audio_finish_layout);
        play_audio_layout = findViewById(R.id.play_audio_layout);
        play_audio_tv = findViewById(R.id.play_audio_tv);
        play_audio_iv = findViewById(R.id.play_audio_iv);
        delete_audio_layout = findViewById(R.id.delete_audio_layout);
        delete_audio_iv = findViewById(R.id.delete_audio_iv);
        delete_audio_tv = findViewById(R.id.delete_audio_tv);

        start_audio_layout.setOnClickListener(this);
        restart_icon_iv.setOnClickListener(this);
        audio_stop_layout.setOnClickListener(this);
        finish_icon_iv.setOnClickListener(this);
        play_audio_layout.setOnClickListener(this);
        delete_audio_layout.setOnClickListener(this);
        send_audio_ok.setOnClickListener(this);
    }


    private void initPresenter() {
        mainContractView = new MainContract.View() {
            @Override
            public void showList(List<File> allCacheFileList) {

            }

            @Override
            public void showNormalTipView() {

            }

            @Override
            public void showCancelTipView() {

            }

            @Override
            public void showRecordingTipView() {

            }

            @Override
            public void showRecordTooShortTipView() {

            }

            // Each call with a positive value adds one to showTime, so showTime counts calls
            // rather than copying secondsLeft. Anything zero or below ends the recording
            // view.
            @Override
            public void showTimeOutTipView(int secondsLeft) {
                if (secondsLeft > 0) {
                    showTime++;
                    // Splits the count into minutes and seconds, e.g. 75 gives showM 1 and showS
                    // 15, shown as "01:15"; 600 gives "10:00".
                    if (showTime >= 60) {
                        int showM = showTime / 60;
                        int showS = showTime % 60;
                        String show_M_Str = "";
                        if (showM > 9) {
                            show_M_Str = "" + showM;
                        } else {
                            show_M_Str = "0" + showM;
                        }

                        String show_S_Str = "";
                        if (showS > 9) {
                            show_S_Str = "" + showS;
                        } else {
                            show_S_Str = "0" + showS;
                        }
                        show_audio_status_tv.setText(show_M_Str + ":" + show_S_Str);
                    } else {
                        // Below one minute only the seconds are padded, e.g. 7 shows "00:07".
                        String showStr = showTime > 9 ? "" + showTime : "0" + showTime;
                        show_audio_status_tv.setText("00:" + showStr);
                    }
                } else {
                    // The presenter has stopped at the time limit: the recording is finished (4)
                    // as after the finish button, so it can be played, deleted or returned.
                    audioType = 4;
                    endAudioFinish();
                }
            }

            @Override
            public void hideTipView() {

            }

            @Override
            public void startPlayAnim() {

            }

            @Override
            public void stopPlayAnim() {

            }

            @Override
            public void updateCurrentVolume(int volume) {
                Log.d("updateCurrentVolume", "声音:" + volume);
                // initPresenter runs before initView, so the presenter may report volume while voice_Line
                // is still null.
                if (voice_Line != null) {
                    voice_Line.setVolume(volume);
                }
            }
        };
        // The presenter keeps a reference to the callback object built above, so the callback must
        // exist before this constructor runs.
        mainPresenter = new MainPresenter(mainContractView, ShowAudioActivity.this);
        mainPresenter.setMaxVoiceTime(10 * 60);
        mainPresenter.init();
    }

    /**
     * Idle state (-1): counters are cleared, the wave is replaced by its placeholder, and the
     * bottom button reads 关闭, so pressing it returns an empty path.
     */
    private void initNoStartAudio() {
        show_time_layout.setVisibility(View.GONE);
        start_audio_layout.setVisibility(View.VISIBLE);
        audio_status_layout.setVisibility(View.GONE);
        show_audio_status_tv.setText("点击录音");
        audioType = -1;
        showTime = 0;
        showPlayTime = 0;
        voice_Line.setVisibility(View.GONE);
        voice_line_default_view.setVisibility(View.VISIBLE);
        after_audio_finish_layout.setVisibility(View.GONE);
        send_audio_ok.setText("关闭");
    }

    /**
     * Recording layout: the wave view is shown and the bottom button is greyed, matching onClick
     * ignoring it while audioType is 0.
     */
    private void initAfterStartAudio() {
        show_time_layout.setVisibility(View.GONE);
        start_audio_layout.setVisibility(View.GONE);
        audio_status_layout.setVisibility(View.VISIBLE);
        show_audio_status_tv.setText("00:00");
        voice_Line.setVisibility(View.VISIBLE);
        voice_line_default_view.setVisibility(View.GONE);
        after_audio_finish_layout.setVisibility(View.GONE);
        send_audio_ok.setText("确定");
        send_audio_ok.setBackgroundResource(R.drawable.default_ok_bg);
        send_audio_ok.setTextColor(Color.parseColor("#999999"));
    }

    /**
     * Switches to the review layout for a finished recording, used both by the finish button and
     * by the presenter's timeout.
     */
    private void endAudioFinish() {
        voice_Line.setVisibility(View.GONE);
        voice_line_default_view.setVisibility(View.GONE);

        start_audio_layout.setVisibility(View.GONE);
        audio_status_layout.setVisibility(View.GONE);

        after_audio_finish_layout.setVisibility(View.VISIBLE);

        show_time_layout.setVisibility(View.VISIBLE);
        show_time_start_tv.setText("00:00");
        String nowTimeStr = show_audio_status_tv.getText().toString();
        show_time_end_tv.setText(nowTimeStr);
        show_time_start_progress.setProgress(0);
        // Using showTime as max makes each playback tick move the bar one step, e.g. a 30-second
        // recording fills in 30 ticks.
        show_time_start_progress.setMax(showTime);
        show_audio_status_tv.setText("录制时长:" + nowTimeStr);

        send_audio_ok.setText("确定");
        send_audio_ok.setBackgroundResource(R.drawable.finish_audio_bg);
        send_audio_ok.setTextColor(Color.parseColor("#ffffff"));
    }

    @Override
    public void onClick(View v) {
        if (v == start_audio_layout) {//点击开始 录制语音
            initAfterStartAudio();
            // The state becomes 0 only after the presenter has been asked to record, so the pause
            // button and the bottom button treat the screen as recording.
            mainPresenter.startRecord();
            audioType = 0;
        } else if (v == restart_icon_iv) { //重新录制语音
            // Destroys and re-inits the presenter to discard the current take; initNoStartAudio
            // then sets audioType to -1, so the net result is the idle screen, not a new
            // recording.
            mainPresenter.destroyRecord();
            mainPresenter.init();
            audioType = 0;
            showTime = 0;
            show_audio_status_tv.setText("00:00");
            initNoStartAudio();
        } else if (v == finish_icon_iv) {//结束录制 播放语音按钮
            // Stops the presenter first so the file is complete before the screen offers playback
            // (state 4).
            mainPresenter.stopRecord();
            audioType = 4;
            endAudioFinish();
            showToast("录制已完成");
        } else if (v == audio_stop_layout) {//是根据audioType标识切换 暂停 和 继续录制 状态的
            // In state 3 the button resumes recording and restores the stop icon; while recording
            // (0) it only shows a wait message.
            if (audioType == 3) {
                audioType = 0;
                mainPresenter.startRecord();
                audio_stop_iv.setImageResource(R.mipmap.stop_icon);
            } else if (audioType == 0) {
                showToast("录制中请稍后");
            }
        } else if (v == play_audio_layout) {//播放历史录音按钮
            // Toggles between playing (5) and paused (4). Pausing sends 103 to cancel pending
            // ticks. Playing resumes the sound and the counter and schedules the next tick one
            // second later.
            if (audioType == 5) {
                audioType = 4;
                play_audio_tv.setText("播放");
                mainPresenter.stopPlayRecord();
                // Message 103 runs removeMessages(102) on the handler thread, so a tick already
                // queued cannot advance the counter after pausing.
                handler.sendEmptyMessage(103);
                play_audio_iv.setImageResource(R.mipmap.black_play_icon);

                delete_audio_iv.setImageResource(R.mipmap.delete_black_icon);
                delete_audio_tv.setTextColor(Color.parseColor("#333333"));
            } else if (audioType == 4) {
                audioType = 5;
                play_audio_tv.setText("暂停");
                mainPresenter.startPlayRecord();
                play_audio_iv.setImageResource(R.mipmap.black_stop_icon);
                // showPlayTime is not reset here, so resuming after a pause continues the counter
                // from where it stopped.
                handler.sendEmptyMessageDelayed(102, 1000);

                delete_audio_iv.setImageResource(R.mipmap.delete_icon);
                delete_audio_tv.setTextColor(Color.parseColor("#999999"));
            }
        } else if (v == delete_audio_layout) {//删除历史录音按钮
            // Deletion is allowed only in state 4, that is, finished and not playing; any other
            // state only shows a message.
            if (audioType == 4) {
                showDeleteHintDialog();
            } else {
                showToast("请先暂停播放再删除该条录音");
            }
        } else if (v == send_audio_ok) {
            // Ignored while recording (0). In any other state, playback is paused and the
            // activity finishes with result code 101. The file path is set only after a finished
            // recording (4 or 5). Otherwise it is an empty string.
            if (audioType != 0) {
                mainPresenter.stopPlayRecord();
                Intent intent = new Intent();
                // From the idle state (-1) there is no recording, so the caller gets an empty
                // path.
                if (audioType == 4 || audioType == 5) {
                    intent.putExtra("filePath", mainPresenter.getSaveFilePath());
                } else {
                    intent.putExtra("filePath", "");
                }
                setResult(101, intent);
                finish();
            }
        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Created with the no-argument constructor during field initialization, so it uses the looper
     * of the thread that builds the activity, and its UI updates run there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 102:
                    // Each tick advances one second and schedules the next. With showTime 3, ticks
                    // at 1, 2 and 3 seconds show 1, 2 and 3; the tick at 4 seconds resets the
                    // counter and returns to state 4.
                    if (showPlayTime < showTime) {
                        showPlayTime++;
                        show_time_start_tv.setText(ShowAudioTimeUtils.backShowAudioTime(showPlayTime));
                        show_time_start_progress.setProgress(showPlayTime);
                        handler.sendEmptyMessageDelayed(102, 1000);
                    } else {
                        // Playback has reached the recorded length, so the buttons return to the
                        // play and enabled-delete look, the same as a manual pause.
                        showPlayTime = 0;
                        audioType = 4;
                        play_audio_tv.setText("播放");
                        play_audio_iv.setImageResource(R.mipmap.black_play_icon);

                        delete_audio_iv.setImageResource(R.mipmap.delete_black_icon);
                        delete_audio_tv.setTextColor(Color.parseColor("#333333"));

                        // Drops any further queued tick so the counter does not restart by itself.
                        handler.removeMessages(102);
                    }
                    break;
                case 103:
                    handler.removeMessages(102);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Releases the presenter's recording resources and drops pending playback ticks before the
        // activity is torn down.
        handler.removeCallbacksAndMessages(null);
        mainPresenter.destroyRecord();//销毁录音的维护对象
        super.onDestroy();
    }

    /**
     * Created on first delete request and reused afterwards, so its confirm listener always acts
     * on this activity's presenter.
     */
    ShowHintDialog showHintDialog;

    private void showDeleteHintDialog() {
        // The dialog is created once and reused. Confirming it destroys the recording, re-inits the
        // presenter as 重新录制 does, and returns to the idle screen.
        if (showHintDialog == null) {
            showHintDialog = new ShowHintDialog(ShowAudioActivity.this, new ShowHintDialog.OnDialogClickListener() {
                @Override
                public void onOkClick() {
                    mainPresenter.destroyRecord();
                    mainPresenter.init();
                    initNoStartAudio();
                }
            });
        }
        showHintDialog.show();
    }
}
