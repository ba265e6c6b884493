package com.solrifen.mooccloud.longzhi.phone.ui.study;

/**
 * 音频小节
 */
public class AudioActivity extends LectureActivity {
}
