/*
 * Stand-in course server (the real one can't be had here): a small working HTTP server on this
 * machine that answers every request the app sends, from the seed data in stubs/coursestub/seed.json.
 * It listens where the zhitu.server setting points (the same setting Constants reads).
 * Paths: /api/ (cmd requests), /api/pad.*.do (ZhiTuService), /school/{orgId} (a school's unified
 * login), /sign/{code} (a class's sign-in). Sign fields are not checked.
 */
package coursestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseServer {
	private static final long WEEK = 7L * 24 * 3600 * 1000;
	private static CourseServer running;

	private final String base;
	private HttpServer http;
	private JSONObject seed;
	private final Map<String, JSONObject> sessions = new HashMap<>(); // cookie value -> user
	private final Map<String, JSONObject> authTokens = new HashMap<>(); // auth.login data -> user
	private final Map<String, int[]> tries = new HashMap<>(); // userId:chapterId -> {times, best}
	private final Map<String, List<JSONObject>> comments = new HashMap<>(); // courseId -> comments
	private final Map<String, Integer> progress = new HashMap<>(); // userId:lectureId -> progress
	private final Set<String> signed = new HashSet<>(); // userId:code
	private final Map<String, Map<String, String>> received = new HashMap<>(); // cmd -> its last form

	private CourseServer(String base) {
		this.base = base;
	}

	/** Starts the server where zhitu.server points, or resets the running one to its seed data. */
	public static synchronized CourseServer start() throws Exception {
		if (running == null) {
			CourseServer server = new CourseServer(System.getProperty("zhitu.server", "http://127.0.0.1:18765/"));
			URI uri = URI.create(server.base);
			server.http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
			server.http.createContext("/", server::handle);
			server.http.start();
			running = server;
		}
		running.load();
		return running;
	}

	/** Stops the server, as when it can't be reached; start() brings it back. */
	public static synchronized void stop() {
		running.http.stop(0);
		running = null;
	}

	/** The form of the last request with this cmd. */
	public synchronized Map<String, String> received(String cmd) {
		return received.get(cmd);
	}

	private synchronized void load() throws Exception {
		seed = new JSONObject(new String(Files.readAllBytes(new File("stubs/coursestub/seed.json").toPath()), "UTF-8"));
		sessions.clear();
		authTokens.clear();
		tries.clear();
		comments.clear();
		progress.clear();
		signed.clear();
		received.clear();
		JSONArray seeded = seed.getJSONArray("tries");
		for (int i = 0; i < seeded.length(); i++) {
			JSONObject t = seeded.getJSONObject(i);
			tries.put(t.getLong("userId") + ":" + t.getString("chapterId"), new int[] { t.getInt("times"), t.getInt("best") });
		}
	}

	private synchronized void handle(HttpExchange ex) {
		try {
			Map<String, String> p = form(ex);
			received.put(p.getOrDefault("cmd", ""), p);
			String path = ex.getRequestURI().getPath();
			JSONObject user = sessions.get(cookie(ex));
			JSONObject reply;
			if (path.equals("/api/")) {
				reply = cmd(p, user, ex);
			} else if (path.startsWith("/api/pad.") && path.endsWith(".do")) {
				reply = pad(path.substring("/api/".length()), p, user);
			} else if (path.startsWith("/school/")) {
				reply = schoolAuth(path.substring("/school/".length()), p);
			} else if (path.startsWith("/sign/")) {
				reply = sign(path.substring("/sign/".length()), user);
			} else {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = reply.toString().getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	// ---------- cmd requests: {code, message, result} ----------

	private JSONObject cmd(Map<String, String> p, JSONObject user, HttpExchange ex) throws Exception {
		String cmd = p.getOrDefault("cmd", "");
		switch (cmd) {
		case "sys.login":
			return login(find("users", "email", p.get("user")), p.get("password"), ex);
		case "sys.login.no": {
			JSONObject u = find("users", "studentNo", p.get("user"));
			return login(u != null && u.optString("orgId").equals(p.get("orgid")) ? u : null, p.get("password"), ex);
		}
		case "sys.auth": {
			JSONObject u = authTokens.get(p.get("data"));
			if (u == null || !u.optString("orgId").equals(p.get("from")) || !md5(p.get("data") + p.get("from")).equals(p.get("key"))) {
				return code("000002", "认证信息无效");
			}
			authTokens.remove(p.get("data"));
			return startSession(u, ex);
		}
		case "sys.org": {
			JSONArray orgs = new JSONArray();
			JSONArray all = seed.getJSONArray("orgs");
			for (int i = 0; i < all.length(); i++) {
				JSONObject o = all.getJSONObject(i);
				if (String.valueOf(o.getInt("type")).equals(p.get("type"))) {
					orgs.put(new JSONObject(o.toString()).put("apiUrl", base + "school/" + o.getString("orgId")));
				}
			}
			return ok(new JSONObject().put("count", orgs.length()).put("orgs", page(orgs, p.get("index"), p.get("size"))));
		}
		case "course.subject":
			return ok(new JSONObject().put("subjects", seed.getJSONArray("subjects")));
		case "course.list": {
			boolean spoc = "1".equals(p.get("spoc"));
			if (spoc && user == null) {
				return code("000003", "登录已过期，请重新登录");
			}
			String subject = p.get("subject");
			if (subject != null && !subject.isEmpty() && find("subjects", "code", subject) == null && parentOf(subject).isEmpty()) {
				return code("000004", "分类不存在");
			}
			JSONArray found = courses(subject, p.get("keyword"), spoc, false);
			return ok(new JSONObject().put("count", found.length()).put("courses", page(found, p.get("index"), p.get("size"))));
		}
		default:
			return code("000009", "未知的请求：" + cmd);
		}
	}

	private JSONObject login(JSONObject u, String password, HttpExchange ex) throws Exception {
		if (u == null || !md5(u.getString("password")).equals(password)) {
			return code("000001", "用户名或密码错误");
		}
		return startSession(u, ex);
	}

	private JSONObject startSession(JSONObject u, HttpExchange ex) throws Exception {
		String token = UUID.randomUUID().toString();
		sessions.put(token, u);
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + token + "; Path=/; HttpOnly");
		JSONObject out = new JSONObject();
		for (String k : new String[] { "userId", "aliasName", "avatarUrl", "inSchool", "spoc" }) {
			out.put(k, u.get(k));
		}
		return ok(new JSONObject().put("user", out));
	}

	/** A school's own login (auth.login at its apiUrl): hands back a one-time token for sys.auth. */
	private JSONObject schoolAuth(String orgId, Map<String, String> p) throws Exception {
		JSONObject u = find("users", "account", p.get("user"));
		if (!"auth.login".equals(p.get("cmd")) || u == null || !u.optString("orgId").equals(orgId)
				|| !md5(u.getString("password")).equals(p.get("password"))) {
			return code("000001", "帐号或密码错误");
		}
		String data = UUID.randomUUID().toString();
		authTokens.put(data, u);
		return ok(new JSONObject().put("data", data).put("from", orgId).put("key", md5(data + orgId)));
	}

	private JSONObject sign(String code, JSONObject user) throws Exception {
		JSONObject cls = find("signs", "code", code);
		if (user == null) {
			return code("000003", "请先登录").put("title", "签到失败").put("detail", "").put("result", "");
		}
		if (cls == null) {
			return code("000004", "签到码无效").put("title", "签到失败").put("detail", "").put("result", "");
		}
		JSONObject reply = signed.add(user.getLong("userId") + ":" + code) ? code("000000", "签到成功") : code("000005", "已经签到过了");
		return reply.put("title", cls.getString("title")).put("detail", cls.getString("detail"))
				.put("result", user.getString("aliasName") + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	// ---------- pad.*.do requests of ZhiTuService: {returnCode, msg, data} ----------

	private JSONObject pad(String name, Map<String, String> p, JSONObject user) throws Exception {
		if (user == null && !name.equals("pad.moreCourse.do") && !name.equals("pad.courseDetail.do")
				&& !name.equals("pad.courseCommentList.do")) {
			return pad(401, "请先登录", null);
		}
		String chapterId = p.get("chapterId");
		String key = user == null ? "" : user.getLong("userId") + ":" + chapterId;
		int[] t = tries.getOrDefault(key, new int[] { 0, 0 });
		switch (name) {
		case "pad.test.do": {
			JSONObject test = seed.getJSONObject("tests").optJSONObject(chapterId);
			if (test == null) {
				return pad(404, "该章节下没有测试题", null);
			}
			JSONArray topics = test.getJSONArray("topics");
			return pad(200, "成功", new JSONObject().put("testNumFlag", test.getString("testNumFlag"))
					.put("testNum", test.getInt("testNum")).put("times", t[0]).put("topicCount", topics.length())
					.put("canSeeAnswer", test.getString("canSeeAnswer")).put("topics", page(topics, "1", p.get("itemsCount"))));
		}
		case "pad.submitScore.do":
			t[0]++;
			t[1] = Math.max(t[1], Integer.parseInt(p.get("score")));
			tries.put(key, t);
			return pad(200, "成功", new JSONObject().put("times", t[0]).put("bestScore", t[1]));
		case "pad.next.do": {
			JSONObject test = seed.getJSONObject("tests").optJSONObject(chapterId);
			boolean can = test == null || t[1] >= test.getInt("passScore");
			return pad(200, "成功", new JSONObject().put("canLearning", can));
		}
		case "pad.myCourse.do": {
			JSONArray mine = new JSONArray();
			JSONArray ids = user.getJSONArray("courses");
			for (int i = 0; i < ids.length(); i++) {
				mine.put(listed(find("courses", "courseId", ids.getString(i))));
			}
			return pad(200, "成功", new JSONObject().put("count", mine.length()).put("courses", page(mine, p.get("curPage"), p.get("pageCount"))));
		}
		case "pad.moreCourse.do": {
			JSONArray found = courses(p.get("categoryId"), p.get("keyWord"), false, true);
			return pad(200, "成功", new JSONObject().put("count", found.length()).put("courses", page(found, p.get("curPage"), p.get("pageCount"))));
		}
		case "pad.courseDetail.do": {
			JSONObject c = course(p.get("courseId"));
			return c == null ? pad(404, "课程不存在", null) : pad(200, "成功", new JSONObject().put("course", moreForm(c))
					.put("intro", c.getString("intro")).put("comments", commentPage(p)));
		}
		case "pad.selectedCourse.do": {
			JSONObject c = course(p.get("courseId"));
			if (c == null) {
				return pad(404, "课程不存在", null);
			}
			JSONArray chapters = new JSONArray(c.optJSONArray("chapters") == null ? "[]" : c.getJSONArray("chapters").toString());
			String last = "";
			for (int i = 0; i < chapters.length(); i++) {
				JSONObject ch = chapters.getJSONObject(i);
				ch.put("bestScore", tries.getOrDefault(user.getLong("userId") + ":" + ch.getString("chapterId"), new int[] { 0, -1 })[1]);
				JSONArray sections = ch.getJSONArray("sections");
				for (int j = 0; j < sections.length(); j++) {
					JSONArray lectures = sections.getJSONObject(j).getJSONArray("lectures");
					for (int k = 0; k < lectures.length(); k++) {
						JSONObject lec = lectures.getJSONObject(k);
						Integer pos = progress.get(user.getLong("userId") + ":" + lec.getString("itemId"));
						lec.put("lastPos", pos == null ? 0 : pos).put("status", pos == null ? 0 : 1);
						last = pos == null ? last : lec.getString("itemId");
					}
				}
			}
			return pad(200, "成功", new JSONObject().put("courseId", c.getString("courseId")).put("lastLectureId", last).put("chapters", chapters));
		}
		case "pad.selectedCourseDetail.do": {
			JSONObject c = course(p.get("courseId"));
			return c == null ? pad(404, "课程不存在", null) : pad(200, "成功", new JSONObject().put("description", c.getString("intro"))
					.put("teachers", teachers(c)).put("standard", "测试成绩达到及格线即可进入下一章"));
		}
		case "pad.courseComment.do": {
			if (course(p.get("courseId")) == null) {
				return pad(404, "课程不存在", null);
			}
			JSONObject comm = new JSONObject().put("userId", user.getLong("userId")).put("userName", user.getString("aliasName"))
					.put("headUrl", user.getString("avatarUrl")).put("commStar", Integer.parseInt(p.getOrDefault("star", "4")))
					.put("content", p.get("content")).put("timeStr", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			comments.computeIfAbsent(p.get("courseId"), k -> new ArrayList<>()).add(0, comm);
			return pad(200, "评价成功", commentPage(p));
		}
		case "pad.courseCommentList.do":
			return pad(200, "成功", commentPage(p));
		case "pad.updateMyDuration.do":
			progress.put(user.getLong("userId") + ":" + p.get("lectureId"), Integer.parseInt(p.get("progress")));
			return pad(200, "成功", new JSONObject().put("lectureId", p.get("lectureId")).put("progress", Integer.parseInt(p.get("progress"))));
		case "pad.updateDurationOffline.do": {
			JSONArray list = new JSONArray(p.get("progresses"));
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				progress.put(user.getLong("userId") + ":" + item.getString("lectureId"), item.getInt("progress"));
			}
			return pad(200, "成功", new JSONObject().put("count", list.length()));
		}
		default:
			return pad(404, "未知的请求：" + name, null);
		}
	}

	private JSONObject commentPage(Map<String, String> p) throws JSONException {
		JSONArray all = new JSONArray(comments.getOrDefault(p.get("courseId"), new ArrayList<>()));
		return new JSONObject().put("count", all.length()).put("comments", page(all, p.getOrDefault("curPage", "1"), p.get("pageCount")));
	}

	// ---------- courses ----------

	/** Courses of a subject (a parent subject takes its children's) and/or with the keyword in their names. */
	private JSONArray courses(String subject, String keyword, boolean spoc, boolean moreForm) throws Exception {
		boolean bySubject = subject != null && !subject.isEmpty() && !subject.equals("-1");
		JSONArray all = seed.getJSONArray("courses");
		JSONArray found = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			String s = c.getString("subject");
			if (bySubject && !s.equals(subject) && !parentOf(s).equals(subject)) {
				continue;
			}
			if (keyword != null && !keyword.isEmpty() && !(c.getString("courseName") + c.getString("sessionName")).toLowerCase().contains(keyword.toLowerCase())) {
				continue;
			}
			if (c.optBoolean("spoc") && !spoc) {
				continue;
			}
			found.put(moreForm ? moreForm(c) : listed(c));
		}
		return found;
	}

	private String parentOf(String subject) throws JSONException {
		JSONArray tops = seed.getJSONArray("subjects");
		for (int i = 0; i < tops.length(); i++) {
			JSONArray subs = tops.getJSONObject(i).getJSONArray("subjects");
			for (int j = 0; j < subs.length(); j++) {
				if (subs.getJSONObject(j).getString("code").equals(subject)) {
					return tops.getJSONObject(i).getString("code");
				}
			}
		}
		return "";
	}

	private JSONObject course(String courseId) throws JSONException {
		return find("courses", "courseId", courseId);
	}

	/** The common fields, with status and times worked out from the session's dates and today. */
	private JSONObject common(JSONObject c) throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		long start = day.parse(c.getString("start")).getTime(), end = day.parse(c.getString("end")).getTime();
		long now = System.currentTimeMillis();
		int status = !c.optBoolean("released", true) ? 30 : now < start ? 20 : now < end ? 10 : 40;
		JSONObject out = new JSONObject();
		for (String k : new String[] { "courseId", "courseName", "sessionId", "sessionName" }) {
			out.put(k, c.getString(k));
		}
		return out.put("status", status).put("startDate", String.valueOf(start)).put("endDate", String.valueOf(end))
				.put("leftTime", String.valueOf(Math.max(0, start - now)))
				.put("elapsedWeek", status == 10 ? (now - start) / WEEK + 1 : 0).put("totalWeek", (end - start + WEEK - 1) / WEEK);
	}

	/** The form ParseHelper.parseCourses reads: coverUrl and videoUrl lists, a teachers list. */
	private JSONObject listed(JSONObject c) throws Exception {
		String id = c.getString("courseId");
		return common(c).put("coverUrl", new JSONArray().put("img/" + id + ".png"))
				.put("videoUrl", new JSONArray().put("video/" + id + ".mp4")).put("teachers", teachers(c));
	}

	/** The form ParseHelper.parseMoreCourses reads: one coverUrl, one teacher. */
	private JSONObject moreForm(JSONObject c) throws Exception {
		JSONArray teachers = teachers(c);
		return common(c).put("coverUrl", "img/" + c.getString("courseId") + ".png")
				.put("teacher", teachers.length() > 0 ? teachers.get(0) : new JSONObject().put("name", "暂无").put("avatarUrl", "").put("schoolName", ""));
	}

	private JSONArray teachers(JSONObject c) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray ids = c.getJSONArray("teachers");
		for (int i = 0; i < ids.length(); i++) {
			out.put(seed.getJSONObject("teachers").getJSONObject(ids.getString(i)));
		}
		return out;
	}

	// ---------- helpers ----------

	private JSONObject find(String list, String field, String value) throws JSONException {
		JSONArray all = seed.getJSONArray(list);
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optString(field).equals(value)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	/** Page index (from 1) of the given size; all of it when size is missing. */
	private static JSONArray page(JSONArray all, String index, String size) throws JSONException {
		int n = size == null || size.isEmpty() ? all.length() : Integer.parseInt(size);
		int from = (index == null || index.isEmpty() ? 0 : Integer.parseInt(index) - 1) * n;
		JSONArray out = new JSONArray();
		for (int i = Math.max(0, from); i < Math.min(all.length(), from + n); i++) {
			out.put(all.get(i));
		}
		return out;
	}

	private static JSONObject code(String code, String message) throws JSONException {
		return new JSONObject().put("code", code).put("message", message);
	}

	private static JSONObject ok(JSONObject result) throws JSONException {
		return code("000000", "成功").put("result", result);
	}

	private static JSONObject pad(int returnCode, String msg, JSONObject data) throws JSONException {
		return new JSONObject().put("returnCode", returnCode).put("msg", msg).put("data", data == null ? JSONObject.NULL : data);
	}

	private static String cookie(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
			for (String pair : header.split(";")) {
				if (pair.trim().startsWith("JSESSIONID=")) {
					return pair.trim().substring("JSESSIONID=".length());
				}
			}
		}
		return "";
	}

	private static Map<String, String> form(HttpExchange ex) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
		}
		Map<String, String> p = new HashMap<>();
		for (String pair : buf.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}

	/** The app's password form: MD5 of the UTF-8 text, lowercase hex. */
	private static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
