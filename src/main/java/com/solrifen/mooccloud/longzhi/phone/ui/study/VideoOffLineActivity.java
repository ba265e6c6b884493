package com.solrifen.mooccloud.longzhi.phone.ui.study;

/**
 * 离线视频小节
 */
public class VideoOffLineActivity extends LectureActivity {
}
