package com.solrifen.mooccloud.longzhi.phone.ui.study;

/**
 * 文档小节
 */
public class PDFActivity extends LectureActivity {
}
