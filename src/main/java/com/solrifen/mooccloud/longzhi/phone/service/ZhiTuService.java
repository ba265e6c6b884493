/*
 * Turns intents carrying a "ServiceFlag" string into POST requests to the course server and
 * reports the replies back as broadcasts. onHandleIntent reads the flag and the extras it needs,
 * fills in defaults, and calls one request builder. Every builder except the category one packs
 * name/value pairs, an action string and an optional Bundle, then hands them to commExecute, which
 * sends the request with the stored cookie and on success broadcasts the raw reply body under
 * "backFromServer". The category request signs its own parameters and parses the reply into the
 * application's shared category list. A cookie read from and written back to the application
 * object ties successive requests together.
 */
package com.solrifen.mooccloud.longzhi.phone.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solrifen.mooccloud.longzhi.phone.Constants;
import com.solrifen.mooccloud.longzhi.phone.ZhituApplication;
import com.solrifen.mooccloud.longzhi.phone.entity.Category;
import com.solrifen.mooccloud.longzhi.phone.util.CookUtil;
import com.solrifen.mooccloud.longzhi.phone.util.LogUtil;
import com.solrifen.mooccloud.longzhi.phone.util.SecurityUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A queued background service. Each intent is handled in onHandleIntent, but the HTTP call is
 * handed to HttpUtils with a callback, so the reply is processed after onHandleIntent has
 * returned.
 */
public class ZhiTuService extends IntentService {

    public static final String TAG = "ZhiTuService";

    /**
     * IntentService needs a no-argument constructor, and the name passed to super labels its
     * worker thread.
     */
    public ZhiTuService() {
        super("ZhiTuService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing or unknown flag matches no branch, because each test calls equals on the
        // constant. Such an intent is dropped and no request is made.
        String flag = intent.getStringExtra("ServiceFlag");
        if ("My_Course_Service_Flag".equals(flag)) {// 我的课程
            LogUtil.w(TAG, "----- onHandleIntent ----- 我的课程   过时了废弃 ---------");
            // This branch is marked obsolete in its log line. The page size is fixed at five
            // courses and cannot be set by the caller.
            int curPage = intent.getIntExtra("curPage", 1);
            int pageCount = 5;// 5门课
            startMyCourse(curPage, pageCount);
        } else if ("Course_Resources_Service_Flag".equals(flag)) {// 资源列表
            LogUtil.w(TAG, "----- onHandleIntent ----- 资源列表 ---------");
            String courseId = intent.getStringExtra("courseId");
            getResources(courseId);
        } else if ("Get_Course_Comm_Service_Flag".equals(flag)) {
            // 获取课程评价
            LogUtil.w(TAG, "----- onHandleIntent ----- 获取课程评价 ---------");
            // Absent extras fall back to -1 for userId, and to page 1 with ten items per page
            // here.
            long userId = intent.getLongExtra("userId", -1);
            String courseId = intent.getStringExtra("courseId");
            int curPage = intent.getIntExtra("curPage", 1);
            int pageCount = intent.getIntExtra("pageCount", 10);
            getComments(userId, courseId, curPage, pageCount);
        } else if ("Course_Info_Service_Flag".equals(flag)) {// 课程信息
            // 已选课程，包括课程描述、讲师介绍、考核标准
            LogUtil.w(TAG, "----- onHandleIntent ----- 课程信息 (已选课程，包括课程描述、讲师介绍、考核标准) ---------");
            long userId = intent.getLongExtra("userId", -1);
            String courseId = intent.getStringExtra("courseId");
            getCourseInfos(userId, courseId);
        } else if ("More_Course_category_Service_Flag".equals(flag)) {// 获取课程分类
            LogUtil.w(TAG, "----- onHandleIntent ----- 课程类别 ---------");
            startCourseCategory();
        } else if ("More_Course_Service_Flag".equals(flag)) {// 更多课程
            LogUtil.w(TAG, "----- onHandleIntent ----- 更多课程  ---------");
            long categoryId = intent.getLongExtra("categoryId", -1);
            int curPage = intent.getIntExtra("curPage", 1);
            long userId = intent.getLongExtra("userId", -1);
            int pageCount = intent.getIntExtra("pageCount", 5);
            // A categoryId of -1, whether sent explicitly or defaulted, selects the overload that
            // omits categoryId. Any other value, for example 7, is posted as categoryId=7.
            if (categoryId == -1) {// 所有课程
                startMoreCourse(userId, curPage, pageCount);
            } else {// 根据分类搜索课程
                startMoreCourse(userId, curPage, pageCount, categoryId);
            }
        } else if ("Search_Course_Service_Flag".equals(flag)) {// 搜索课程
            LogUtil.w(TAG, "----- onHandleIntent ----- 搜索课程  ---------");
            int curPage = intent.getIntExtra("curPage", 1);
            long userid = intent.getLongExtra("userId", -1);
            int pageCount = intent.getIntExtra("pageCount", 5);
            String keyWord = intent.getStringExtra("keyWord");
            // Search uses the same paging defaults as the course list: page 1 with five items.
            startSearch(userid, curPage, pageCount, keyWord);
        } else if ("Course_Details_Service_Flag".equals(flag)) {// 课程详情
            // 更多课程，包括目录、评论、简介
            LogUtil.w(TAG, "----- onHandleIntent ----- 课程详情 (更多课程，包括目录、评论、简介) ---------");
            String courseId = intent.getStringExtra("courseId");
            int curPage = intent.getIntExtra("curPage", 1);
            int pageCount = intent.getIntExtra("pageCount", 10);
            // tag is not sent to the server. It is only copied into the broadcast Bundle, so
            // receivers get back the same value the caller put in.
            String tag = intent.getStringExtra("tag");
            getCourseDetail(courseId, curPage, pageCount, tag);
        } else if ("Course_Grade_Service_Flag".equals(flag)) {// 课程评分评价
            LogUtil.d(TAG, "----- onHandleIntent ----- 课程评分评价 ---------");
            long userId = intent.getLongExtra("userId", -1);
            String courseId = intent.getStringExtra("courseId");
            // Without extras the rating defaults to four stars and content is null.
            int star = intent.getIntExtra("star", 4);
            String content = intent.getStringExtra("content");
            int pageCount = intent.getIntExtra("pageCount", 10);
            courseGrade(userId, courseId, star, content, pageCount);
        } else if ("Real_Time_Update_Service_Flag".equals(flag)) {// 进度更新（实时）
            LogUtil.w(TAG, "----- onHandleIntent ----- 进度更新（实时） ---------");
            String courseId = intent.getStringExtra("courseId");
            long lectureId = intent.getLongExtra("lectureId", -1);
            int progress = intent.getIntExtra("progress", 0);
            // isOver defaults to 1 when absent and is posted under the name videoOver.
            int isOver = intent.getIntExtra("isOver", 1);
            updateProgerss(courseId, lectureId, progress, isOver);
        } else if ("Progress_Update_List_Service_Flag".equals(flag)) {// 进度更新（离线学习，后上线）
            LogUtil.w(TAG, "----- onHandleIntent ----- 进度更新（离线学习，后上线） ---------");
            long userId = intent.getLongExtra("userId", -1);
            // progresses is forwarded as one string without parsing, in whatever format the caller
            // built it.
            String progresses = intent.getStringExtra("progresses");
            updateProgerss(userId, progresses);
        } else if ("Submit_Score_Service_Flag".equals(flag)) {// 提交测试结果
            LogUtil.w(TAG, "----- onHandleIntent ----- 提交测试结果  ---------");
            long userId = intent.getLongExtra("userId", -1);
            long chapterId = intent.getLongExtra("chapterId", -1);
            int score = intent.getIntExtra("score", 0);
            submitScore(userId, chapterId, score);
        } else if ("Can_Next_Service_Flag".equals(flag)) {// 判断能否进入下一讲学习
            LogUtil.w(TAG, "----- onHandleIntent ----- 判断能否进入下一讲学习  ---------");
            long userId = intent.getLongExtra("userId", -1);
            long chapterId = intent.getLongExtra("chapterId", -1);
            canNext(userId, chapterId);
        } else if ("Get_Test_Service_Flag".equals(flag)) {// 测试
            LogUtil.w(TAG, "----- onHandleIntent ----- 请求测试数据  ---------");
            long userId = intent.getLongExtra("userId", -1);
            long chapterId = intent.getLongExtra("chapterId", -1);
            // itemsCount defaults to five when the extra is absent.
            int itemsCount = intent.getIntExtra("itemsCount", 5);
            getTestData(userId, chapterId, itemsCount);
        }
    }

    /**
     * Requests test data for a chapter. Only chapterId and itemsCount are posted; userId appears
     * only in the log lines.
     */
    private void getTestData(long userId, long chapterId, int itemsCount) {
        String tailUrl = "pad.test.do";
        LogUtil.i(TAG, "222" + "请求测试数据 url: " + Constants.Http_ZhiTu_Prefix + tailUrl);
        LogUtil.i(TAG, "222" + "请求测试数据 : userId=" + userId + "&chapterId=" + chapterId + "&itemsCount=" + itemsCount);
        List<NameValuePair> nameValuePairs;
        nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("chapterId", String.valueOf(chapterId)));
        nameValuePairs.add(new BasicNameValuePair("itemsCount", String.valueOf(itemsCount)));
        // Passing a null Bundle means the broadcast carries only the reply body.
        commExecute(tailUrl, nameValuePairs, "com.solrifen.mooccloud.longzhi.phone.Get_Test_Action", null);
    }

    /**
     * Posts a rating and comment. The body holds courseId, star, content and pageCount; userId is
     * only logged, and the reply is broadcast with no extra fields.
     */
    private void courseGrade(long userId, String courseId, int star, String content, int pageCount) {
        String tailUrl = "pad.courseComment.do";
        LogUtil.i(TAG, "课程评分评价 url: " + Constants.Http_ZhiTu_Prefix + tailUrl);
        LogUtil.i(TAG, "课程评分评价 : userId=" + userId + "&courseId=" + courseId + "&star=" + star + "&content=" + content
                + "&pageCount=" + pageCount);
        List<NameValuePair> nameValuePairs;
        nameValuePairs = new ArrayList<NameValuePair>(4);
        nameValuePairs.add(new BasicNameValuePair("courseId", courseId));
        nameValuePairs.add(new BasicNameValuePair("star", String.valueOf(star)));
        nameValuePairs.add(new BasicNameValuePair("content", content));
        nameValuePairs.add(new BasicNameValuePair("pageCount", String.valueOf(pageCount)));
        commExecute(tailUrl, nameValuePairs, "com.solrifen.mooccloud.longzhi.phone.Course_Grade_Action", null);
    }

    /**
     * Real-time progress report for one lecture. courseId is logged, but the body carries only
     * lectureId, progress and videoOver. With every default the body is lectureId=-1, progress=0,
     * videoOver=1.
     */
    private void updateProgerss(String courseId, long lectureId, int progress, int isOver) {
        String tailUrl = "pad.updateMyDuration.do";
        LogUtil.i(TAG, "实时更新进度 url: " + Constants.Http_ZhiTu_Prefix + tailUrl);
        LogUtil.i(TAG, "实时更新进度 : courseId=" + courseId + "&lectureId=" + lectureId + "&progress=" + progress + "&videoOver=" + isOver);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
        nameValuePairs.add(new BasicNameValuePair("lectureId", String.valueOf(lectureId)));
        nameValuePairs.add(new BasicNameValuePair("progress", String.valueOf(progress)));
        nameValuePairs.add(new BasicNameValuePair("videoOver", String.valueOf(isOver)));
        commExecute(tailUrl, nameValuePairs, "com.solrifen.mooccloud.longzhi.phone.Real_Time_Update_Action", null);
    }

    /**
     * The broadcast action here is the bare string "submitScore", unlike the package-prefixed
     * actions of the other requests. A receiver must filter on exactly that string.
     */
    private void submitScore(long userId, long chapterId, int score) {
        String tailUrl = "pad.submitScore.do";
        LogUtil.i(TAG, "222" + "提交测试结果  url: " + Constants.Http_ZhiTu_Prefix + tailUrl);
        LogUtil.i(TAG, "222" + "提交测试结果 : userId=" + userId + "&chapterId=" + chapterId + "&score=" + score);
        List<NameValuePair> nameValuePairs;
        nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("chapterId", String.valueOf(chapterId)));
        nameValuePairs.add(new BasicNameValuePair("score", String.valueOf(score)));
        commExecute(tailUrl, nameValuePairs, "submitScore", null);
    }

    /**
     * Only chapterId is posted. The server's answer arrives as the raw body of a Can_Next_Action
     * broadcast, and the receiver must interpret it.
     */
    private void canNext(long userId, long chapterId) {
        String tailUrl = "pad.next.do";
        LogUtil.e(TAG, "判断能否进入下一讲学习  url: " + Constants.Http_ZhiTu_Prefix + tailUrl);
        LogUtil.e(TAG, "判断能否进入下一讲学习 : userId=" + userId + "&chapterId=" + chapterId);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair("chapterId", String.valueOf(chapterId)));
        commExecute(tailUrl, nameValuePairs, "com.solrifen.mooccloud.longzhi.phone.Can_Next_Action", null);
    }

    /**
     * Overload for progress gathered offline. Unlike the real-time overload, it posts userId
     * together with the progresses string.
     */
    private void updateProgerss(long userId, String progresses) {
        String tailUrl = "pad.updateDurationOffline.do";
        LogUtil.i(TAG, "更新进度（离线学习，后上线） url: " + Constants.Http_ZhiTu_Prefix + tailUrl);
        LogUtil.i(TAG, "更新进度（离线学习，后上线） : userId=" + userId + "&progresses=" + progresses);
        List<NameValuePair> nameValuePairs;
        nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        nameValuePairs.add(new BasicNameValuePair("progresses", progresses));
        commExecute(tailUrl, nameValuePairs, "com.solrifen.mooccloud.longzhi.phone.Progress_Update_List_Action", null);
    }

    /**
     * Posts both courseId and userId. No Bundle is passed, so the broadcast holds only the reply
     * body and does not echo the course id.
     */
    private void getCourseInfos(long userId, String courseId) {

        String tailUrl = "pad.selectedCourseDetail.do";
        List<NameValuePair> nameValuePairs;
        LogUtil.d(TAG, "获取课程详情信息 请求 = url：" + Constants.Http_ZhiTu_Prefix + tailUrl);
        LogUtil.d(TAG, "获取课程详情信息 请求 = userId=" + userId + "&courseId=" + courseId);
        nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("courseId", courseId));
        nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        commExecute(tailUrl, nameValuePairs, "com.solrifen.mooccloud.longzhi.phone.Course_Info_Action", null);

    }

    // 更多课程，包括目录、评论、简介
    private void getCourseDetail(String courseId, int pageNum, int pageSize,
            String tag) {

        // The caller's curPage and pageCount arrive here as pageNum and pageSize and are posted
        // under the original names.
        String tailUrl = "pad.courseDetail.do";
        LogUtil.d(TAG, "222" + "请求 课程信息(更多页面) ------ url:"
                + Constants.Http_ZhiTu_Prefix + tailUrl);
        LogUtil.d(TAG, "222" + "请求 课程信息(更多页面) ------ courseId=" + courseId
                + "&curPage=" + pageNum + "&pageCount=" + pageSize);
        List<NameValuePair> nameValuePairs;
        nameValuePairs = new ArrayList<NameValuePair>(3);
        nameValuePairs.add(new BasicNameValuePair("courseId", courseId));
        nameValuePairs.add(new BasicNameValuePair("curPage", String.valueOf(pageNum)));
        nameValuePairs.add(new BasicNameValuePair("pageCount", String.valueOf(pageSize)));
        // Only tag goes into the Bundle; courseId and the page are not echoed back to the
        // receiver.
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        commExecute(tailUrl, nameValuePairs, "com.solrifen.mooccloud.longzhi.phone.Course_Details_Action",
                bundle);

    }

    // 请求我的课程 (废弃了)
    private void startMyCourse(final int curPage, int pageCount) {
        // Same request shape as the course list: curPage and pageCount. curPage is echoed in the
        // Bundle so the receiver knows which page the body holds.
        String tailUrl = "pad.myCourse.do";
        LogUtil.i(TAG, "222" + "我的课程的请求 url: " + Constants.Http_ZhiTu_Prefix
                + tailUrl);
        LogUtil.i(TAG, "222" + "我的课程的请求 : curPage=" + curPage + "&pageCount="
                + pageCount);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("curPage", String.valueOf(curPage)));
        nameValuePairs.add(new BasicNameValuePair("pageCount",
                String.valueOf(pageCount)));
        final Bundle bundle = new Bundle();
        bundle.putInt("curPage", curPage);
        commExecute(tailUrl, nameValuePairs, "com.solrifen.mooccloud.longzhi.phone.My_Course_Action",
                bundle);
    }

    /**
     * Builds and sends the subject-list request itself rather than through commExecute. It posts
     * to the bare server prefix with no tail path, names the command in a "cmd" body parameter,
     * and adds a sign parameter.
     */
    private void startCourseCategory() {
        final ZhituApplication app = (ZhituApplication) getApplication();
        RequestParams params = new RequestParams();
        // Sends whatever cookie the application holds, so this request shares the session used by
        // the commExecute requests.
        params.setHeader("Cookie", CookUtil.getCook(app));
        params.addBodyParameter("cmd", "course.subject");
        params.addBodyParameter("client", "chinamoocs");
        params.addBodyParameter("level", "1");
        List<String> list = new ArrayList<String>();
        // The sign is hashed from this list, which repeats the body parameters above in order.
        list.add("course.subject");
        list.add("chinamoocs");
        list.add("1");
        // The last element is a fixed string. It takes part in the hash but is never sent as a
        // parameter.
        list.add("YOUR_SIGN_SECRET");
        String ss = "";
        try {
            // If hashing throws, ss stays empty and the request still goes out with an empty sign.
            ss = SecurityUtils.setHashMD5List(list);
        } catch (Exception e) {
        }
        // The hash is sent in its lower-case form, whatever case setHashMD5List returns.
        params.addBodyParameter("sign", ss.toLowerCase());
        HttpUtils http = new HttpUtils();
        // Unlike commExecute, nothing is broadcast here. The result is visible only through
        // app.categoryList after the callback has run.
        http.send(HttpRequest.HttpMethod.POST, Constants.Http_ZhiTu_Prefix,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtil.d(TAG, "我的课程  返回： " + responseInfo.result);
                        // The cookie is stored before parsing, so it is kept even when the body is
                        // not JSON or its code is not a success.
                        CookUtil.setCook(responseInfo, app);
                        String returnMsg = "服务器或网络出现错误，请稍后再试~";
                        try {
                            JSONObject root = new JSONObject(responseInfo.result);
                            String returnCode = root.optString("code");
                            // 错误提示
                            returnMsg = root.optString("message", returnMsg);
                            // Only code "000000" counts as success. Any other code leaves
                            // categoryList unchanged.
                            if ("000000".equals(returnCode)) {
                                // 请求成功了
                                JSONObject result = root.getJSONObject("result");
                                JSONArray categorys = result
                                        .optJSONArray("subjects");
                                // Entries are appended to the shared list without clearing it
                                // first, so each successful call adds every returned subject
                                // again.
                                parseCategory(categorys, app.categoryList);
                                CookUtil.setCook(responseInfo, app);
                            }
                        } catch (JSONException e) {
                            // Reached when the body is not valid JSON, or when a success reply
                            // lacks a "result" object. In both cases nothing has been added to the
                            // list.
                            e.printStackTrace();
                        }
                    }

                    // Network failures produce no log and no change to categoryList.
                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
    }

    /**
     * 解析得到的科目
     *
     * @param array
     */
    private void parseCategory(JSONArray array, List<Category> categoryList) {
        // A reply without "subjects" gives a null array, and the list is left as it was.
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject pJson = array.optJSONObject(i);
            Category cat = new Category();
            // The server's "code" field becomes the category id and "icon" becomes url. Missing
            // fields become empty strings through optString.
            cat.id = pJson.optString("code");
            cat.name = pJson.optString("name");
            cat.url = pJson.optString("icon");
            categoryList.add(cat);
        }
    }

    /**
     * Unfiltered course list. userId is logged but not posted, and curPage goes into the Bundle so
     * the receiver can place the page.
     */
    private void startMoreCourse(long userId, int curPage, int pageCount) {
        String tailUrl = "pad.moreCourse.do";
        LogUtil.d(TAG, "222" + "请求更多课程 url: " + Constants.Http_ZhiTu_Prefix
                + tailUrl);
        LogUtil.d(TAG, "222" + "请求更多课程 : userId=" + userId + "&curPage="
                + curPage + "&pageCount=" + pageCount);

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("curPage", String.valueOf(curPage)));
        nameValuePairs.add(new BasicNameValuePair("pageCount",
                String.valueOf(pageCount)));
        Bundle bundle = new Bundle();
        bundle.putInt("curPage", curPage);
        commExecute(tailUrl, nameValuePairs, "com.solrifen.mooccloud.longzhi.phone.More_Course_Action",
                bundle);
    }

    /**
     * Same endpoint and action as the unfiltered overload, plus categoryId in the body. Receivers
     * of More_Course_Action get both kinds of reply.
     */
    private void startMoreCourse(long userId, int curPage, int pageCount,
            long categoryId) {
        String tailUrl = "pad.moreCourse.do";
        LogUtil.d(TAG, "222" + "请求更多课程 url: " + Constants.Http_ZhiTu_Prefix
                + tailUrl);
        LogUtil.d(TAG, "222" + "请求更多课程 : userId=" + userId + "&curPage="
                + curPage + "&pageCount=" + pageCount + "&categoryId="
                + categoryId);

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
        nameValuePairs.add(new BasicNameValuePair("curPage", String.valueOf(curPage)));
        nameValuePairs.add(new BasicNameValuePair("pageCount",
                String.valueOf(pageCount)));
        nameValuePairs.add(new BasicNameValuePair("categoryId",
                String.valueOf(categoryId)));
        Bundle bundle = new Bundle();
        bundle.putInt("curPage", curPage);
        commExecute(tailUrl, nameValuePairs, "com.solrifen.mooccloud.longzhi.phone.More_Course_Action",
                bundle);
    }

    /**
     * Search shares pad.moreCourse.do with the course list but adds keyWord, and it broadcasts
     * under Search_Action instead.
     */
    private void startSearch(long userId, int curPage, int pageCount,
            String keyWord) {
        String tailUrl = "pad.moreCourse.do";
        LogUtil.w(TAG, "222" + "请求搜索课程 userId: " + userId + ", curPage: "
                + curPage + ", pageCount: " + pageCount + ", keyWord:" + keyWord);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
        nameValuePairs.add(new BasicNameValuePair("curPage", String.valueOf(curPage)));
        nameValuePairs.add(new BasicNameValuePair("pageCount",
                String.valueOf(pageCount)));
        nameValuePairs.add(new BasicNameValuePair("keyWord", keyWord));
        Bundle bundle = new Bundle();
        bundle.putInt("curPage", curPage);
        // keyWord and curPage are echoed back, so a receiver can match the reply against its
        // current query and page.
        bundle.putString("keyWord", keyWord);
        commExecute(tailUrl, nameValuePairs, "com.solrifen.mooccloud.longzhi.phone.Search_Action", bundle);
    }

    /**
     * Fetches the resource list and progress for a course. courseId is both posted and echoed in
     * the Bundle.
     */
    private void getResources(String courseId) {
        String tailUrl = "pad.selectedCourse.do";
        LogUtil.i(TAG, "222" + "资源列表 、进度信息请求 url: "
                + Constants.Http_ZhiTu_Prefix + tailUrl);
        LogUtil.i(TAG, "222" + "资源列表 、进度信息请求 : courseId=" + courseId);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair("courseId", courseId));
        Bundle bundle = new Bundle();
        bundle.putString("courseId", courseId);
        commExecute(tailUrl, nameValuePairs, "com.solrifen.mooccloud.longzhi.phone.Course_Resources_Action",
                bundle);
    }

    /**
     * Paged comment list. courseId and curPage are echoed so a receiver can tell which course and
     * page the body belongs to; userId is only logged.
     */
    private void getComments(long userId, String courseId, int curPage,
            int pageCount) {
        String tailUrl = "pad.courseCommentList.do";
        LogUtil.i(TAG, "222" + "查看课程评价 请求  url: "
                + Constants.Http_ZhiTu_Prefix + tailUrl);

        LogUtil.i(TAG, "222" + "查看课程评价 : userId=" + userId + "&courseId="
                + courseId + "&curPage=" + curPage + "&pageCount=" + pageCount);

        List<NameValuePair> nameValuePairs;
        nameValuePairs = new ArrayList<NameValuePair>(3);
        nameValuePairs.add(new BasicNameValuePair("courseId", courseId));
        nameValuePairs.add(new BasicNameValuePair("curPage", String.valueOf(curPage)));
        nameValuePairs.add(new BasicNameValuePair("pageCount", String.valueOf(pageCount)));
        Bundle bundle = new Bundle();
        bundle.putString("courseId", courseId);
        bundle.putInt("curPage", curPage);
        commExecute(tailUrl, nameValuePairs, "com.solrifen.mooccloud.longzhi.phone.Course_Comment_Action",
                bundle);
    }

    /**
     * Shared sender: it posts each pair as a body parameter to the prefix plus tailUrl, with the
     * stored cookie, and turns a successful reply into a broadcast named actionName.
     */
    private void commExecute(final String tailUrl,
            List<NameValuePair> nameValuePairs, final String actionName,
            final Bundle bundle) {
        final ZhituApplication app = (ZhituApplication) getApplication();
        RequestParams params = new RequestParams();
        // The cookie is read here and written back in onSuccess, which carries one session across
        // calls.
        params.setHeader("Cookie", CookUtil.getCook(app));
        for (NameValuePair pair : nameValuePairs) {
            params.addBodyParameter(pair.getName(), pair.getValue());
        }
        new HttpUtils().send(HttpRequest.HttpMethod.POST, Constants.Http_ZhiTu_Prefix + tailUrl, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        CookUtil.setCook(responseInfo, app);
                        // The Bundle's extras are copied first and "backFromServer" is set
                        // afterwards, so a Bundle key of that name would be replaced by the reply
                        // body.
                        Intent intent = new Intent(actionName);
                        if (bundle != null) {
                            intent.putExtras(bundle);
                        }
                        intent.putExtra("backFromServer", responseInfo.result);
                        sendBroadcast(intent);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A failure is only logged. No broadcast is sent, so a receiver waiting
                        // for actionName gets nothing.
                        LogUtil.e(TAG, tailUrl + " 请求失败：" + msg);
                    }
                });
    }

    /**
     * Adds nothing to the IntentService lifecycle; this override and onDestroy both just call
     * super.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
