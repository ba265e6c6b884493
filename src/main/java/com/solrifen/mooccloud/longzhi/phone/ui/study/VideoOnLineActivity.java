package com.solrifen.mooccloud.longzhi.phone.ui.study;

/**
 * 在线视频小节
 */
public class VideoOnLineActivity extends LectureActivity {
}
