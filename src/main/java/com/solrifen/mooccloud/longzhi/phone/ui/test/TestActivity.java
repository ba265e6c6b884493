/*
 * Runs a chapter test. onCreate reads the current chapter, registers StudyReceiver for three
 * actions and, if the network is up, asks a service for the questions. testDataOk parses the
 * Get_Test_Action reply into quizs and places a fragment for the question at order in the content
 * area. Question fragments report through OnTestOperateListener; its callbacks adjust correct and
 * post Handler messages that move order and swap fragments, until order reaches size and a
 * ResultFragment is shown. A submitScore broadcast advances app.sd.point and asks the service
 * whether the next part may be learned; flushNext then opens the next lecture or offers to return
 * to the catalogue.
 */
package com.solrifen.mooccloud.longzhi.phone.ui.test;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrifen.mooccloud.longzhi.phone.MyPreference;
import com.solrifen.mooccloud.longzhi.phone.R;
import com.solrifen.mooccloud.longzhi.phone.ZhituApplication;
import com.solrifen.mooccloud.longzhi.phone.db.DbManager;
import com.solrifen.mooccloud.longzhi.phone.entity.course.Chapter;
import com.solrifen.mooccloud.longzhi.phone.entity.course.Lecture;
import com.solrifen.mooccloud.longzhi.phone.entity.test.TestQuiz;
import com.solrifen.mooccloud.longzhi.phone.logic.ParseHelper;
import com.solrifen.mooccloud.longzhi.phone.ui.study.AudioActivity;
import com.solrifen.mooccloud.longzhi.phone.ui.study.PDFActivity;
import com.solrifen.mooccloud.longzhi.phone.ui.study.VideoOffLineActivity;
import com.solrifen.mooccloud.longzhi.phone.ui.study.VideoOnLineActivity;
import com.solrifen.mooccloud.longzhi.phone.util.CommonUtil;
import com.solrifen.mooccloud.longzhi.phone.util.LogUtil;
import com.solrifen.mooccloud.longzhi.phone.util.ScreenUtil;
import com.solrifen.mooccloud.longzhi.phone.widget.HtmlTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测试界面。
 */
@SuppressLint("HandlerLeak")
public class TestActivity extends FragmentActivity {

    private final String TAG = "TestActivity";

    /**
     * Message codes for mHandler: each moves order one step forward or back and swaps in the
     * matching fragment, DELAYED_TIME milliseconds after it is posted.
     */
    private static final int SHOW_NEXT = 1;
    private static final int SHOW_LAST = 3;
    private static final int DELAYED_TIME = 100;

    // 应用
    public ZhituApplication app;
    private SharedPreferences prefs;
    public DbManager dbManager;
    public long userId;
    public Chapter chapter;
    public String chapterNo;
    public String chapterId;
    public View studyTopLayout;

    private ImageView typeImg;
    private TextView typeTxt;
    private HtmlTextView quizContent;
    private TextView chapter_no_txtView; // 第几章的显示View
    private TextView best_score_txtView; // 最高分显示
    private TextView curTxt;// 当前是第几题
    private TextView totalTxt;// 总题数

    // 测试题数据。
    List<TestQuiz> quizs;
    /**
     * Shared by every question fragment; its callbacks are how fragments change order and correct.
     */
    private OnTestOperateListener onTestOperateListener;
    // 当前题号
    int order;
    /**
     * Count of questions answered correctly so far. nextOrder raises it, lastOrder lowers it, and
     * it is passed to ResultFragment.
     */
    int correct;
    /**
     * Number of parsed questions; when order equals size, the result page is shown.
     */
    int size;
    int topicCount;
    protected int testNum; // 允许测试的次数
    protected int times; // 已经测试的次数
    protected String testNumFlag; // 0 有次数控制，1，无限制
    /**
     * Set in testDataOk from the server's canSeeAnswer and passed to each question fragment, which
     * uses it to decide whether to toast the right answer.
     */
    boolean showAnswer; // true 答案可见，false 不可见

    private StudyReceiver studyReceiver;
    Handler mHandler;

    public TestActivity() {
        super();
        order = 0;
        correct = 0;
        size = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        app = (ZhituApplication) getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        initGeneral();
        initTestData();

        studyReceiver = new StudyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrifen.mooccloud.longzhi.phone.Can_Next_Action");
        filter.addAction("com.solrifen.mooccloud.longzhi.phone.Get_Test_Action");
        filter.addAction("submitScore");
        registerReceiver(studyReceiver, filter);

        app.addActivity(this);
    }

    private void initGeneral() {
        dbManager = new DbManager(getApplicationContext());
        userId = MyPreference.getLoginUserId(prefs);
        chapter = app.sd.getCurChapter();
        chapterId = chapter.chapterId;

        // The guide panel's width scales with screen height against a 480 baseline: a screen 960
        // pixels high gives 150*960/480 = 300.
        int width = (int) (150.0 * app.screenHeight / 480.0);
        View v = findViewById(R.id.test_guide_layout);
        ScreenUtil.setViewParamsWidth(v, width);

        typeImg = (ImageView) findViewById(R.id.quiz_type_img);
        typeTxt = (TextView) findViewById(R.id.quiz_type_txt);
        quizContent = (HtmlTextView) findViewById(R.id.quiz_content);
        chapter_no_txtView = (TextView) findViewById(R.id.chapter_no_txt);
        chapter_no_txtView.setText("第" + chapter.chapterNo + "章");
        best_score_txtView = (TextView) findViewById(R.id.lecture_name_txt);
        // A bestScore of -1 is shown as 0.
        if(chapter.bestScore==-1){
            chapter.bestScore=0;
        }
        best_score_txtView.setText(chapter.bestScore + "");

        curTxt = (TextView) findViewById(R.id.current_num_txt);
        totalTxt = (TextView) findViewById(R.id.total_num_txt);
    }

    private void initTestData() {

        quizs = new ArrayList<TestQuiz>();

        // Navigation runs through this handler's messages, which nextOrder and lastOrder post with
        // a delay: SHOW_NEXT steps forward and SHOW_LAST steps back.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SHOW_NEXT:
                        showNext(1);
                        break;
                    case SHOW_LAST:
                        showNext(-1);
                        break;
                    default:
                        break;
                }
            }
        };

        onTestOperateListener = new OnTestOperateListener() {
            @Override
            public void onSubmit() {
                // 根据本题结果进入下一题。
                if (quizs.get(order).userCorrect) {
                    // Only the userCorrect flag that the fragment set on the quiz decides whether
                    // correct is raised.
                    nextOrder(order, true);
                } else {
                    nextOrder(order, false);
                }
            }

            @Override
            public void onLast() {
                // 如果上一题的答案是正确的，正确题数减一。
                if (quizs.get(order - 1).userCorrect) {
                    lastOrder(order, true);
                } else {
                    lastOrder(order, false);
                }
            }
        };

        // Without a network the quiz is never requested, and the dialog's button closes the
        // activity.
        boolean isNetWorkConnected = CommonUtil.isNetworkAvilable(getApplicationContext());
        if (isNetWorkConnected) {
            getTestData();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("对不起");
            builder.setMessage("网络不可用，请检查网络连接!");

            builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setCancelable(true);
            builder.show();
        }

    }

    /**
     * 请求测试题。
     */
    private void getTestData() {
        // The progress dialog stays up until testDataOk handles the Get_Test_Action reply.
        app.showProgressDialog(this);
        // 启动 Service
        Intent intentService = new Intent("com.solrifen.mooccloud.longzhi.phone.zhituservice");
        intentService.putExtra("ServiceFlag", "Get_Test_Service_Flag");
        intentService.putExtra("userId", userId);
        intentService.setPackage(getPackageName());
        // Long.parseLong throws NumberFormatException if chapterId is not a decimal number.
        intentService.putExtra("chapterId", Long.parseLong(chapter.chapterId));
        // Asks the service for five questions.
        intentService.putExtra("itemsCount", 5);
        startService(intentService);
    }

    /**
     * 获取到了数据，解析这些数据。
     */
    private void testDataOk(String backFromServer) {
        try {
            JSONObject jsonObject = new JSONObject(backFromServer);
            int returnCode = jsonObject.optInt("returnCode");
            String msg = jsonObject.optString("msg");
            // Any code other than 200 means there is no quiz: show a toast, dismiss the dialog and
            // close before any fragment is created.
            if (returnCode == 200) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                // Missing fields default to testNumFlag "1", testNum 1, times 1, topicCount 0 and
                // canSeeAnswer "0".
                testNumFlag = dataObject.optString("testNumFlag", "1");
                testNum = dataObject.optInt("testNum", 1);
                times = dataObject.optInt("times", 1);
                topicCount = dataObject.optInt("topicCount", 0);
                String canSeeAnswer = dataObject.optString("canSeeAnswer", "0");
                // A canSeeAnswer of "0" turns answers on; any other value hides them.
                if("0".equals(canSeeAnswer)){
                    showAnswer = true;
                }else{
                    showAnswer = false;
                }
                // Clearing first keeps a repeated reply from appending a second copy of the
                // questions.
                quizs.clear();
                ParseHelper.parseTestQuizs(dataObject.optJSONArray("topics"), quizs, app);
            } else {
                Toast.makeText(this, "该章节下没有测试题~", Toast.LENGTH_SHORT).show();
                app.dismissProgressDialog();
                finish();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // size is fixed here from the parsed list, and the header starts at question 1 of size.
        size = quizs.size();
        curTxt.setText("1");
        totalTxt.setText("/" + size);

        initFragment();
        app.dismissProgressDialog();

        // The limit applies only when testNumFlag is "0": with testNum 3, times 3 blocks the test
        // and times 2 lets it run. The first question is already shown beneath this non-cancelable
        // dialog, whose only button closes the activity.
        if("0".equals(testNumFlag)){
            if(times>=testNum){
                // 超出最大测试次数
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("您已经达到最大测试次数，不能再测试了。");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            }
        }
    }

    private void initFragment() {
        Fragment fr = nextFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(R.id.test_content_layout, fr);
        ft.commit();
    }

    /**
     * 下一题
     */
    private void showNext(int next) {
        // next is 1 or -1 from the handler. order moves before the fragment is built, so
        // nextFragment works with the new position.
        order = order + next;
        Fragment fr = nextFragment();
        if (fr != null) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.test_content_layout, fr);
                ft.commit();
                // Past the last question the result page replaces the header; otherwise the
                // counter shows the 1-based number, so order 2 shows 3.
                if (order >= size) {
                    // 隐藏头部信息
                    findViewById(R.id.test_guide_layout).setVisibility(View.GONE);
                } else {
                    curTxt.setText("" + (order + 1));
                }
            }
        } else {
            Toast.makeText(this, "切换异常！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 根据当前题号生成题目页面，题目全部答完后生成结果页面。
     */
    private Fragment nextFragment() {
        Fragment fragment = null;
        // An order at or past size yields the result page, built with the current correct and
        // size.
        if (order >= size) {
            ResultFragment resultFragment = new ResultFragment();
            resultFragment.setData(correct, size, userId, chapterId);
            fragment = resultFragment;
        } else {
            TestQuiz testQuiz = quizs.get(order);
            // Each known type also updates the shared header icon, label and question text before
            // creating its fragment. order and size are passed so the fragment can hide its
            // previous button on the first question and relabel its button on the last one. Any
            // other type returns null, which showNext reports with a toast.
            switch (testQuiz.quizType) {
                case 1:
                    // 单选题
                    typeImg.setBackgroundResource(R.drawable.srudy_question_singlechose);
                    typeTxt.setText("单选题");
                    quizContent.setHtmlText(testQuiz.quizContent);
                    RadioFragment radioFragment = new RadioFragment();
                    radioFragment.setQuiz(testQuiz, order, size);
                    radioFragment.setShowAnswer(showAnswer);
                    radioFragment.setOnTestOperateListener(onTestOperateListener);
                    fragment = radioFragment;
                    break;
                case 2:
                    // 多选题
                    typeImg.setBackgroundResource(R.drawable.srudy_question_multiplechose);
                    typeTxt.setText("多选题");
                    quizContent.setHtmlText(testQuiz.quizContent);
                    MultipleFragment multipleFragment = new MultipleFragment();
                    multipleFragment.setQuiz(testQuiz, order, size);
                    multipleFragment.setShowAnswer(showAnswer);
                    multipleFragment.setOnTestOperateListener(onTestOperateListener);
                    fragment = multipleFragment;
                    break;
                case 4:
                    // 判断题
                    typeImg.setBackgroundResource(R.drawable.srudy_question_judge);
                    typeTxt.setText("判断题");
                    quizContent.setHtmlText(testQuiz.quizContent);
                    JudgeFragment judgeFragment = new JudgeFragment();
                    judgeFragment.setQuiz(testQuiz, order, size);
                    judgeFragment.setShowAnswer(showAnswer);
                    judgeFragment.setOnTestOperateListener(onTestOperateListener);
                    fragment = judgeFragment;
                    break;
                case 5:
                    // 排序题
                    typeImg.setBackgroundResource(R.drawable.srudy_question_sort);
                    typeTxt.setText("排序题");
                    quizContent.setHtmlText(testQuiz.quizContent);
                    SortFragment sortFragment = new SortFragment();
                    sortFragment.setQuiz(testQuiz, order, size);
                    sortFragment.setShowAnswer(showAnswer);
                    sortFragment.setOnTestOperateListener(onTestOperateListener);
                    fragment = sortFragment;
                    break;
                default:
                    fragment = null;
                    break;
            }
        }
        return fragment;
    }

    /**
     * 答对时正确个数加一，然后显示下一题。
     */
    private void nextOrder(int order, boolean isCorrect) {
        // The parameter shadows the field. Both branches post SHOW_NEXT; only a correct answer
        // raises correct first.
        if (order < size) {
            if (isCorrect) {
                correct++;
                mHandler.sendEmptyMessageDelayed(SHOW_NEXT, DELAYED_TIME);
            } else {
                mHandler.sendEmptyMessageDelayed(SHOW_NEXT, DELAYED_TIME);
            }
        }

    }

    private void lastOrder(int order, boolean isCorrect) {
        // correct is lowered before SHOW_LAST is posted, so the count is already adjusted when the
        // earlier question reappears.
        if (order >= 0) {
            if (isCorrect) {
                correct--;
            }
            mHandler.sendEmptyMessageDelayed(SHOW_LAST, DELAYED_TIME);
        }
    }

    /**
     * 显示下一个课程，是音频，视频，还是PDF由lecture确定。
     */
    private void showNextLecture(Lecture lec) {
        Intent intent = null;
        // A lecture with itemType 10 and downStatus 3 opens offline video playback, and any other
        // itemType 10 lecture opens online playback; every other type opens the PDF screen.
        if (lec.itemType == 10) {
            if(lec.downStatus==3){
                // 离线播放
                intent = new Intent(TestActivity.this, VideoOffLineActivity.class);
            }else{
                // 在线播放
                intent = new Intent(TestActivity.this, VideoOnLineActivity.class);
            }
        } else if(lec.itemType==10){
            intent = new Intent(TestActivity.this, AudioActivity.class);
        } else {
            intent = new Intent(TestActivity.this, PDFActivity.class);
        }
        // The test screen is finished with a slide transition before the lecture screen starts.
        this.finish();
        this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        startActivity(intent);
    }

    // 开始下一小节
    private void flushNext(String backFromServer) {
        try {
            JSONObject json = new JSONObject(backFromServer);
            int returnCode = json.optInt("returnCode");
            // Replies whose code is not 200 are ignored, and the progress dialog is not dismissed
            // here.
            if (returnCode == 200) {
                app.dismissProgressDialog();
                JSONObject data = json.optJSONObject("data");
                boolean canLearning = data.optBoolean("canLearning", false);
                if (canLearning) {
                    // 开始下一小节的学习
                    int curPoint = app.sd.point;
                    String tag = app.sd.getTag(curPoint);
                    while (true) {
                        if (tag.contains("chapter")) {
                            // 开始学习下一章,的下一个课程；已是课程的结束时返回目录。
                            app.sd.point = curPoint;
                            Lecture next = app.sd.getCurLecture();
                            if (next == null) {
                                finish();
                            } else {
                                showNextLecture(next);
                            }
                            break;
                        } else if (tag.contains("lecture")) {
                            // 修改当前小节的状态 。
                            Lecture lec = app.sd.getLecture(tag);
                            lec.status = 1;
                            app.sd.addChangeLecture(lec.lectureId);
                            dbManager.updateLectureStatus(userId, lec.lectureId, 1);
                        }
                        curPoint = curPoint + 1;
                        tag = app.sd.getTag(curPoint);
                    }
                } else {
                    nextNot();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void nextNot() {
        // 不能学习下一个内容，询问是否返回目录页面。
        AlertDialog.Builder builder = new AlertDialog.Builder(TestActivity.this);
        builder.setTitle("未满足进入下一章的学习条件,将返回课程目录页面");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Undoes the sd.point++ made when submitScore arrived, so the position stays on
                // this chapter.
                app.sd.point--;
            }
        });
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(studyReceiver);
    }

    /**
     * 广播接受者，接受关于状态改变的广播。
     */
    class StudyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each reply from the service carries its JSON in backFromServer, and the action
            // decides which method parses it.
            String action = intent.getAction();
            LogUtil.d(TAG, "接收到广播 action：" + action);
            String backFromServer = intent.getStringExtra("backFromServer");
            LogUtil.d(TAG, "backFromServer : " + backFromServer);
            if ("com.solrifen.mooccloud.longzhi.phone.Can_Next_Action".equals(action)) {
                // 是否可以学习下一小节
                flushNext(backFromServer);
            } else if ("com.solrifen.mooccloud.longzhi.phone.Get_Test_Action".equals(action)) {
                // 获取测试数据
                testDataOk(backFromServer);
            } else if ("submitScore".equals(action)) {
                // 分数已提交，离开本章（nextNot 取消时退回），询问是否可以学习下一章
                app.sd.point++;
                // sd.point has just moved one past this chapter. The service is now asked whether
                // the next part may be learned, and its reply comes back as Can_Next_Action to
                // flushNext.
                Intent intentService = new Intent("com.solrifen.mooccloud.longzhi.phone.zhituservice");
                intentService.putExtra("ServiceFlag", "Can_Next_Service_Flag");
                intentService.putExtra("userId", userId);
                intentService.setPackage(getPackageName());
                intentService.putExtra("chapterId", Long.parseLong(chapterId));
                startService(intentService);
            }
        }
    }

    /**
     * Callbacks a question fragment uses to tell the activity that the user submitted or asked for
     * the previous question.
     */
    public interface OnTestOperateListener {
        /***
         * 提交操作。
         */
        void onSubmit();

        /***
         * 转到上一题。
         */
        void onLast();
    }
}
