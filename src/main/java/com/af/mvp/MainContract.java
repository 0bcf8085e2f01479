/*
 * Defines the callbacks a recording screen implements, so the presenter can show the record list,
 * switch tip views, run the play animation and report microphone volume.
 */
package com.af.mvp;

import java.io.File;
import java.util.List;

/**
 * 录音页面与录音逻辑的约定
 */
public interface MainContract {

    interface View {
        void showList(List<File> allCacheFileList);

        void showNormalTipView();

        void showCancelTipView();

        void showRecordingTipView();

        void showRecordTooShortTipView();

        /**
         * 录音中每秒一次，参数为剩余秒数；到达最长时长时参数为 0
         */
        void showTimeOutTipView(int secondsLeft);

        void hideTipView();

        void startPlayAnim();

        void stopPlayAnim();

        void updateCurrentVolume(int volume);
    }
}
