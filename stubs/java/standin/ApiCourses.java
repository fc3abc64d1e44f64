/*
 * Stand-in for the REST API server (not the real service): courses and their chapters (rooms), joins, search,
 * room validation, orders (never paid), comments, recordings, categories and room properties.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import standin.ApiServer.ApiError;
import standin.ApiServer.Endpoint;
import standin.ApiServer.Req;
import standin.ApiUsers.User;

final class ApiCourses {
    static final class Course {
        final long id;
        final User owner;
        String title, content, thumb = "", extend = "", speaker, assistant;
        final String code;
        long nowPrice, primePrice, joinEndTime;
        int sharePrimePrice, typeId = 1, categoryId, isShared, isSeries, autoUpstage = 1;
        /** The students who joined; a paid course gets none, since no order is ever paid. */
        final Set<String> joined = new HashSet<>();
        final List<Chapter> chapters = new ArrayList<>();

        Course(long id, User owner) {
            this.id = id;
            this.owner = owner;
            this.code = "C" + id;
        }
    }

    static final class Chapter {
        final long id;
        final Course course;
        String alias, title, pwd = "", callbackUrl = "";
        /** 0 open, 1 password, 3 closed, 4 paid. */
        int encryption;
        long start, end;
        /** Room properties (room_speak, room_mute), recordings and comments. */
        final Map<String, Integer> properties = new LinkedHashMap<>();
        final List<JSONObject> recordings = new ArrayList<>();
        final List<JSONObject> comments = new ArrayList<>();

        Chapter(long id, Course course) {
            this.id = id;
            this.course = course;
            properties.put("room_speak", 0);
            properties.put("room_mute", 0);
        }
    }

    private static final Map<Long, Course> COURSES = new LinkedHashMap<>();
    private static final Map<Long, Chapter> CHAPTERS = new LinkedHashMap<>();
    private static final Map<String, JSONObject> ORDERS = new HashMap<>();
    private static final String[] CATEGORIES = {"Maths", "Languages", "Science", "Arts"};
    private static final int PAGE_SIZE = 30;
    private static long nextId = 501;

    private ApiCourses() {
    }

    static List<Course> coursesOf(User u) {
        List<Course> list = new ArrayList<>();
        for (Course c : COURSES.values()) {
            if (c.owner == u) {
                list.add(c);
            }
        }
        return list;
    }

    static int studentsOf(User u) {
        int n = 0;
        for (Course c : coursesOf(u)) {
            n += c.joined.size();
        }
        return n;
    }

    /** 1 speaker (or the owner), 3 assistant, 2 anyone else. */
    private static int role(User u, Course c) {
        if (u == null) {
            return 2;
        }
        if (u.phone.equals(c.speaker) || c.owner == u && !u.phone.equals(c.assistant)) {
            return 1;
        }
        return u.phone.equals(c.assistant) ? 3 : 2;
    }

    /** The chapter as CourseEntity reads it, with the viewer's role and whether they joined. */
    private static JSONObject entity(Chapter ch, User viewer) {
        Course c = ch.course;
        User speaker = ApiUsers.byPhone(c.speaker);
        int role = role(viewer, c);
        JSONObject o = new JSONObject();
        o.put("course_id", c.id);
        o.put("course_title", c.title);
        o.put("course_content", c.content);
        o.put("course_thumb_url", c.thumb);
        o.put("course_code", c.code);
        o.put("course_now_price", c.nowPrice);
        o.put("course_share_prime_price", c.sharePrimePrice);
        o.put("course_extend", c.extend);
        o.put("course_type_id", c.typeId);
        o.put("category_id", c.categoryId);
        o.put("course_is_shared", c.isShared);
        o.put("course_is_series", c.isSeries);
        o.put("course_join_end_time", c.joinEndTime);
        o.put("auto_upstage", c.autoUpstage);
        o.put("speaker_user_num", c.speaker);
        o.put("speaker_user_name", speaker == null ? c.speaker : speaker.nickname);
        o.put("speaker_user_avatar", speaker == null ? "" : speaker.avatar);
        o.put("assistant_user_num", c.assistant);
        o.put("course_chapter_id", ch.id);
        o.put("course_chapter_alias", ch.alias);
        o.put("course_chapter_title", ch.title);
        o.put("course_chapter_encryption", ch.encryption);
        o.put("course_chapter_pwd", role == 2 ? "" : ch.pwd);
        o.put("course_chapter_start_time", ch.start);
        o.put("course_chapter_end_time", ch.end);
        o.put("course_chapter_index", c.chapters.indexOf(ch) + 1);
        o.put("course_chapter_num", c.chapters.size());
        o.put("course_chapter_callback_url", ch.callbackUrl);
        o.put("role", role);
        o.put("ordered", role != 2 || viewer != null && c.joined.contains(viewer.id) ? 1 : 0);
        return o;
    }

    /** One row per course: its first chapter. */
    private static JSONArray rows(List<Course> courses, User viewer) {
        JSONArray a = new JSONArray();
        for (Course c : courses) {
            a.add(entity(c.chapters.get(0), viewer));
        }
        return a;
    }

    private static Course course(Req req) throws ApiError {
        Course c = COURSES.get(req.num("course_id"));
        if (c == null) {
            throw new ApiError(ApiServer.NO_COURSE, "no such course");
        }
        return c;
    }

    private static Chapter chapter(long id) throws ApiError {
        Chapter ch = CHAPTERS.get(id);
        if (ch == null) {
            throw new ApiError(ApiServer.NO_COURSE, "no such room");
        }
        return ch;
    }

    private static Course owned(Course c, User u) throws ApiError {
        if (role(u, c) != 1) {
            throw new ApiError(ApiServer.NOT_ALLOWED, "not the owner");
        }
        return c;
    }

    /** Whether a student may enter: open, right password, never paid; else the error. */
    private static void admit(Chapter ch, String pwd, boolean byLink) throws ApiError {
        switch (ch.encryption) {
            case 4:
                throw new ApiError(ApiServer.UNPAID, "paid course not paid");
            case 3:
                throw new ApiError(ApiServer.CLOSED, "room closed");
            case 1:
                if (!byLink && !ch.pwd.equals(pwd)) {
                    throw new ApiError(ApiServer.WRONG_ROOM_PWD, "wrong room password");
                }
                break;
            default:
                break;
        }
    }

    private static JSONObject role(int role) {
        JSONObject o = new JSONObject();
        o.put("role", role);
        return o;
    }

    /** A page of the courses the user joined that are still to come, or (done) whose chapters have all ended. */
    private static Object studyCenter(Req req, boolean done) throws ApiError {
        User u = req.user();
        long now = System.currentTimeMillis() / 1000;
        List<Course> joined = new ArrayList<>();
        for (Course c : COURSES.values()) {
            boolean ended = !c.chapters.isEmpty();
            for (Chapter ch : c.chapters) {
                ended &= ch.end != 0 && ch.end < now;
            }
            if (c.joined.contains(u.id) && ended == done) {
                joined.add(c);
            }
        }
        int from = Math.min(joined.size(), (Math.max(1, req.integer("page")) - 1) * PAGE_SIZE);
        return rows(joined.subList(from, Math.min(joined.size(), from + PAGE_SIZE)), u);
    }

    /** Creates or updates a course and its (first) chapter from the form of courseCreate/courseUpdate. */
    private static Chapter write(Req req, User u, Chapter ch) throws ApiError {
        String title = req.str("course_title");
        int encryption = req.integer("course_chapter_encryption");
        long price = req.num("course_now_price");
        if (title.isEmpty() || req.num("course_chapter_start_time") <= 0) {
            throw new ApiError(ApiServer.BAD_PARAMS, "title and start time needed");
        }
        if (encryption == 1 && req.str("course_chapter_pwd").isEmpty()) {
            throw new ApiError(ApiServer.BAD_PARAMS, "password needed");
        }
        if (encryption == 4 || price > 0) {
            if (!u.functions.contains(1)) {
                throw new ApiError(ApiServer.NOT_ALLOWED, "may not create paid rooms");
            }
            if (encryption != 4 || price < 1 || price > 5000000) {
                throw new ApiError(ApiServer.BAD_PRICE, "price out of range");
            }
        }
        String speaker = req.str("speaker_user_num").isEmpty() ? u.phone : req.str("speaker_user_num");
        String assistant = req.str("assistant_user_num");
        if (ApiUsers.byPhone(speaker) == null || !assistant.isEmpty() && ApiUsers.byPhone(assistant) == null) {
            throw new ApiError(ApiServer.NO_USER, "speaker or assistant not registered");
        }
        if (ch == null) {
            Course c = new Course(nextId++, u);
            COURSES.put(c.id, c);
            c.autoUpstage = req.integer("auto_upstage");
            c.isSeries = req.integer("course_is_series");
            ch = addChapter(c, uniqueAlias());
        }
        Course c = ch.course;
        c.title = title;
        c.content = req.str("course_content");
        c.thumb = req.str("course_thumb_url");
        c.nowPrice = price;
        c.primePrice = req.num("course_prime_price");
        c.sharePrimePrice = req.integer("course_share_prime_price");
        c.extend = req.str("course_extend");
        c.typeId = req.integer("course_type_id");
        c.categoryId = req.integer("category_id");
        c.isShared = req.integer("course_is_shared");
        c.joinEndTime = req.num("course_join_end_time");
        c.speaker = speaker;
        c.assistant = assistant;
        ch.title = title;
        ch.encryption = encryption;
        ch.pwd = encryption == 1 ? req.str("course_chapter_pwd") : "";
        ch.callbackUrl = req.str("course_chapter_callback_url");
        ch.start = req.num("course_chapter_start_time");
        ch.end = req.num("course_chapter_end_time");
        return ch;
    }

    private static Chapter addChapter(Course c, String alias) {
        Chapter ch = new Chapter(nextId++, c);
        ch.alias = alias;
        c.chapters.add(ch);
        CHAPTERS.put(ch.id, ch);
        return ch;
    }

    private static String uniqueAlias() {
        while (true) {
            String alias = String.valueOf(10000000 + (long) (Math.random() * 89999999));
            if (byAlias(alias) == null) {
                return alias;
            }
        }
    }

    private static Chapter byAlias(String alias) {
        for (Chapter ch : CHAPTERS.values()) {
            if (ch.alias.equals(alias)) {
                return ch;
            }
        }
        return null;
    }

    private static void remove(Chapter ch) {
        CHAPTERS.remove(ch.id);
        ch.course.chapters.remove(ch);
        if (ch.course.chapters.isEmpty()) {
            COURSES.remove(ch.course.id);
        }
    }

    static void register() {
        seed();
        ApiServer.endpoint("course/create", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                User u = req.user();
                return entity(write(req, u, null), u);
            }
        });
        ApiServer.endpoint("course/update", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                User u = req.user();
                Chapter ch = chapter(req.num("course_chapter_id"));
                owned(ch.course, u);
                return entity(write(req, u, ch), u);
            }
        });
        ApiServer.endpoint("chapter/newlist", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                User u = req.user();
                List<Course> mine = new ArrayList<>();
                for (Course c : COURSES.values()) {
                    if (role(u, c) != 2 || c.joined.contains(u.id)) {
                        mine.add(c);
                    }
                }
                int size = Math.max(1, req.integer("page_size"));
                int from = Math.min(mine.size(), (Math.max(1, req.integer("page")) - 1) * size);
                JSONObject o = new JSONObject();
                o.put("count", mine.size());
                o.put("data", rows(mine.subList(from, Math.min(mine.size(), from + size)), u));
                return o;
            }
        });
        ApiServer.endpoint("home/studycenter", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                return studyCenter(req, false);
            }
        });
        ApiServer.endpoint("home/studycenter/done", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                return studyCenter(req, true);
            }
        });
        ApiServer.endpoint("course/chapterlist", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                User u = req.user();
                JSONArray a = new JSONArray();
                for (Chapter ch : course(req).chapters) {
                    a.add(entity(ch, u));
                }
                return a;
            }
        });
        ApiServer.endpoint("course/delete", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                Course c = owned(course(req), req.user());
                for (Chapter ch : new ArrayList<>(c.chapters)) {
                    remove(ch);
                }
                return ApiServer.ok();
            }
        });
        ApiServer.endpoint("chapter/delete", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                Chapter ch = chapter(req.num("course_chapter_id"));
                owned(ch.course, req.user());
                remove(ch);
                return ApiServer.ok();
            }
        });
        ApiServer.endpoint("join/delete", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                if (!course(req).joined.remove(req.user().id)) {
                    throw new ApiError(ApiServer.NO_COURSE, "not joined");
                }
                return ApiServer.ok();
            }
        });
        ApiServer.endpoint("chapter/search/alias", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                String key = req.str("id_or_alias");
                Chapter ch = req.integer("type") == 1 ? CHAPTERS.get(req.num("id_or_alias")) : byAlias(key);
                if (ch == null) {
                    throw new ApiError(ApiServer.NO_COURSE, "no such room");
                }
                return entity(ch, ApiUsers.byToken(req.str("user_token")));
            }
        });
        // A room found by its alias is joined (unless paid), home pages found are followed.
        ApiServer.endpoint("search/room-or-home", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                User u = req.user();
                String keyword = req.str("keyword").trim();
                Chapter ch = byAlias(keyword);
                List<User> pages = ApiUsers.homePages(keyword);
                if (ch == null && pages.isEmpty()) {
                    throw new ApiError(ApiServer.NO_COURSE, "nothing found");
                }
                JSONObject o = new JSONObject();
                if (ch != null) {
                    if (role(u, ch.course) == 2 && ch.encryption != 4 && ch.course.nowPrice == 0) {
                        ch.course.joined.add(u.id);
                    }
                    o.put("course", entity(ch, u));
                }
                JSONArray cards = new JSONArray();
                for (User page : pages) {
                    u.follows.add(page.id);
                    cards.add(ApiUsers.card(page));
                }
                o.put("home_pages", cards);
                return o;
            }
        });
        ApiServer.endpoint("chapter/validate", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                User u = req.user();
                Chapter ch = chapter(req.num("course_chapter_id"));
                int role = role(u, ch.course);
                if (role == 2) {
                    admit(ch, req.str("course_chapter_pwd"), false);
                }
                return role(role);
            }
        });
        // A link names its user by login_id and token; the role it carries is echoed.
        ApiServer.endpoint("chapter/validate/uri", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                User u = ApiUsers.byToken(req.str("token"));
                if (u == null || !u.id.equals(req.str("login_id"))) {
                    throw new ApiError(ApiServer.BAD_TOKEN, "token invalid");
                }
                Chapter ch = chapter(req.num("course_chapter_id"));
                int role = req.integer("role");
                if (role == 2 && role(u, ch.course) == 2) {
                    admit(ch, "", true);
                }
                return role(role);
            }
        });
        ApiServer.endpoint("video/list", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                JSONArray a = new JSONArray();
                for (JSONObject r : chapter(req.num("course_chapter_id")).recordings) {
                    JSONObject o = new JSONObject(new LinkedHashMap<>(r));
                    o.put("recording_url", req.base + r.getString("recording_url"));
                    a.add(o);
                }
                return a;
            }
        });
        ApiServer.endpoint("home/courselist", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                User viewer = req.user();
                User teacher = ApiUsers.byId(req.str("user_id"));
                if (teacher == null) {
                    throw new ApiError(ApiServer.NO_USER, "no such user");
                }
                List<Course> others = new ArrayList<>();
                for (Course c : COURSES.values()) {
                    if (c.owner != teacher && others.size() < 5) {
                        others.add(c);
                    }
                }
                JSONObject o = new JSONObject();
                o.put("pageCourse", rows(coursesOf(teacher), viewer));
                o.put("recommendCourse", rows(others, viewer));
                return o;
            }
        });
        // The order stays unpaid: no call of this server ever pays it.
        ApiServer.endpoint("order/create", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                User u = req.user();
                Course c = course(req);
                JSONObject order = new JSONObject();
                order.put("order_no", "O" + System.currentTimeMillis() + ORDERS.size());
                order.put("course_id", c.id);
                order.put("user_id", u.id);
                order.put("order_amount", req.str("order_amount"));
                order.put("order_state", "unpaid");
                ORDERS.put(order.getString("order_no"), order);
                return order;
            }
        });
        ApiServer.endpoint("order/details", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                JSONObject order = ORDERS.get(req.str("order_no"));
                if (order == null || !order.getString("user_id").equals(req.user().id)) {
                    throw new ApiError(ApiServer.BAD_PARAMS, "no such order");
                }
                return order;
            }
        });
        ApiServer.endpoint("home/study/signup", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                User u = req.user();
                Course c = course(req);
                for (Chapter ch : c.chapters) {
                    if (ch.encryption == 3) {
                        throw new ApiError(ApiServer.CLOSED, "course closed");
                    }
                    if (ch.encryption == 4 || c.nowPrice > 0) {
                        throw new ApiError(ApiServer.UNPAID, "paid course not paid");
                    }
                }
                if (role(u, c) == 2) {
                    c.joined.add(u.id);
                }
                return ApiServer.ok();
            }
        });
        ApiServer.endpoint("course/comment", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                User u = req.user();
                Chapter ch = chapter(req.num("room_id"));
                int score = req.integer("score");
                if (score < 1 || score > 5) {
                    throw new ApiError(ApiServer.BAD_PARAMS, "score must be 1 to 5");
                }
                JSONObject comment = new JSONObject();
                comment.put("user_id", u.id);
                comment.put("content", req.str("content"));
                comment.put("score", score);
                ch.comments.add(comment);
                return ApiServer.ok();
            }
        });
        ApiServer.endpoint("room/authority/manage", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                Chapter ch = chapter(req.num("room_id"));
                String key = req.str("key");
                if (!ch.properties.containsKey(key)) {
                    throw new ApiError(ApiServer.BAD_PARAMS, "no such room property: " + key);
                }
                ch.properties.put(key, req.integer("value"));
                return ApiServer.ok();
            }
        });
        ApiServer.endpoint("room/authority/query", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                JSONArray list = new JSONArray();
                for (Map.Entry<String, Integer> e : chapter(req.num("room_id")).properties.entrySet()) {
                    JSONObject one = new JSONObject();
                    one.put(e.getKey(), e.getKey().equals("room_speak") ? String.valueOf(e.getValue()) : e.getValue());
                    list.add(one.toJSONString());
                }
                JSONObject o = new JSONObject();
                o.put("courseproperty", list);
                return o;
            }
        });
        // The poster is drawn anew: an image in one of seven colours (photo_id), stored and served like an upload.
        ApiServer.endpoint("share/poster", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                req.user();
                int photo = req.integer("photo_id");
                if (photo < 1 || photo > 7) {
                    throw new ApiError(ApiServer.BAD_PARAMS, "photo_id must be 1 to 7");
                }
                BufferedImage image = new BufferedImage(60, 100, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(Color.getHSBColor(photo / 7f, 0.5f, 0.9f));
                g.fillRect(0, 0, 60, 100);
                g.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                try {
                    ImageIO.write(image, "png", png);
                } catch (IOException e) {
                    throw new ApiError(ApiServer.UPLOAD_FAILED, e.toString());
                }
                JSONObject o = new JSONObject();
                o.put("Android", req.base + ApiServer.store("poster_" + req.str("course_chapter_alias") + ".png", png.toByteArray()));
                return o;
            }
        });
        ApiServer.endpoint("category/all", new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                req.user();
                JSONArray a = new JSONArray();
                for (int i = 0; i < CATEGORIES.length; i++) {
                    JSONObject o = new JSONObject();
                    o.put("category_id", i + 1);
                    o.put("category_name", CATEGORIES[i]);
                    a.add(o);
                }
                return a;
            }
        });
    }

    private static void seed() {
        User teacher = ApiUsers.byPhone("13800000001");
        long now = System.currentTimeMillis() / 1000;
        String[] titles = {"Algebra basics", "Geometry (password 8888)", "Exam training (paid)", "Calculus series",
                "Finished lesson"};
        int[] encryptions = {0, 1, 4, 0, 0};
        for (int i = 0; i < titles.length; i++) {
            Course c = new Course(nextId++, teacher);
            COURSES.put(c.id, c);
            c.title = titles[i];
            c.content = "A seed course of the stand-in server";
            c.speaker = teacher.phone;
            c.assistant = "";
            c.nowPrice = encryptions[i] == 4 ? 1999 : 0;
            c.primePrice = c.nowPrice;
            c.isSeries = i == 3 ? 1 : 0;
            for (int n = 0; n < (i == 3 ? 2 : 1); n++) {
                Chapter ch = addChapter(c, String.valueOf(10000001 + i * 10 + n));
                ch.title = c.title + (i == 3 ? " " + (n + 1) : "");
                ch.encryption = encryptions[i];
                ch.pwd = encryptions[i] == 1 ? "8888" : "";
                ch.start = i == 4 ? now - 86400 : now + 3600 + n * 86400;
                ch.end = ch.start + 5400;
            }
        }
        // The finished lesson's two recordings, whose files are served under /files/.
        Chapter finished = byAlias("10000041");
        for (int n = 1; n <= 2; n++) {
            JSONObject r = new JSONObject();
            r.put("recording_id", n);
            r.put("recording_name", "Finished lesson part " + n);
            r.put("recording_url", ApiServer.store("finished_lesson_" + n + ".mp4", ("recording " + n).getBytes()));
            finished.recordings.add(r);
        }
    }
}
