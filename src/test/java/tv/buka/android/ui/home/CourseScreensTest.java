/*
 * Drives the course screens as a user would, on a tall screen: creating, editing and pricing
 * courses, search with its history, chapter lists, sign-up and orders, sharing, and teacher home
 * pages. Each test logs in as a fresh account or as the seeded teacher. Results are checked on
 * screen and also by calling ABukaApiClient directly with the token the app saved in SPUtil. open
 * takes the intent a screen started and builds the target from it. The click helpers idle the main
 * looper afterwards, so posted work runs before the next step.
 */
package tv.buka.android.ui.home;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandIns;
import tv.buka.android.AppUsers;
import tv.buka.android.R;
import tv.buka.android.Screen;
import tv.buka.android.entity.HomePageDetailsResp;
import tv.buka.android.entity.SearchRoomAndHomeResp;
import tv.buka.android.entity.StudyCenterListItem;
import tv.buka.android.view.FlowLayouts;
import tv.buka.roomSdk.entity.BaseResult;
import tv.buka.roomSdk.entity.CourseEntity;
import tv.buka.roomSdk.entity.RoomListResp;
import tv.buka.roomSdk.net.ABukaApiClient;
import tv.buka.roomSdk.util.ConstantUtil;
import tv.buka.roomSdk.util.SPUtil;
import tv.buka.roomSdk.view.loadingview.LoadingDialog;

/** The course screens, driven as a user would against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CourseScreensTest {
    /** The stand-in's seeded teacher: may create paid rooms, has the home page "Li Maths Studio". */
    private static final String TEACHER = "13800000001";
    /**
     * Alias of a seeded series course; chapterManagementListsAndEnters expects its chapter list to
     * hold exactly two entries.
     */
    private static final String SERIES_ALIAS = "10000031";
    /**
     * Alias of a seeded paid room; entering it leads to course details and an order to buy.
     */
    private static final String PAID_ALIAS = "10000021";
    /**
     * Taken once per test instance; used to build intents, to reach popups and to read the saved
     * token.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.ensureStarted();
    }

    @Test
    public void createCourseFromLiveList() throws Exception {
        // A second log-in: the account keeps what it may do.
        String phone = AppUsers.newPhone();
        AppUsers.register(phone);
        MainActivity main = AppUsers.logIn(phone, AppUsers.PWD);
        Screen.tap(main, main.getString(R.string.live_create_room));
        CreateRoomActivity create = open(main, CreateRoomActivity.class);
        // One screen serves both create and edit, and the bar title tells which mode it opened in.
        Screen.waitFor(() -> text(create, R.id.tv_bar_title).equals(create.getString(R.string.Create_KeTang)));
        // A plain new account gets no pay switch, unlike the seeded teacher in
        // paidCoursePriceMustBeInRange.
        assertEquals(View.GONE, create.findViewById(R.id.rl_pay_switch).getVisibility());

        // Done with an empty name must be refused with a message, which OK then dismisses.
        Screen.tap(create, "Done");
        assertTrue(Screen.describe(create).contains("Please enter a classroom name"));
        Screen.tap(create, "OK");
        // nanoTime keeps the title unique, so waitForRow matches exactly this course.
        String title = "Created " + System.nanoTime();
        Screen.type(create, R.id.et_name, title);
        click(create.findViewById(R.id.tv_opening_time));
        // Accepting the time picker's default must fill the opening time.
        Screen.tap(create, "OK");
        assertFalse(text(create, R.id.tv_opening_time).isEmpty());
        click(create.findViewById(R.id.tv_length_of_class));
        // Position 3 in the first column and position 6 in the second give "2 h 30 min", as the
        // assertion below checks.
        choose(0, 3);
        choose(1, 6);
        Screen.tap(create, "OK");
        assertEquals("2 h 30 min", text(create, R.id.tv_length_of_class));
        Screen.tap(create, "Done");
        Screen.waitFor(create::isFinishing);

        CourseEntity row = waitForRow(main, title);
        // 2 h 30 min is 150 × 60 = 9000, so the chapter's start and end times differ by the length
        // in seconds.
        assertEquals(9000, row.getCourse_chapter_end_time() - row.getCourse_chapter_start_time());
        // The encryption value for this free course made without a password; the paid course in
        // the next test expects 4.
        assertEquals(0, row.getCourse_chapter_encryption());
    }

    /** Only an account allowed to charge gets a price; 0 and over 50000 are refused, 19.99 goes as 1999 cents. */
    @Test
    public void paidCoursePriceMustBeInRange() throws Exception {
        MainActivity main = AppUsers.logIn(TEACHER, "123456");
        Screen.tap(main, main.getString(R.string.live_create_room));
        CreateRoomActivity create = open(main, CreateRoomActivity.class);
        // Polled until the pay switch is visible, since the seeded teacher may charge and this
        // plain account may not.
        Screen.waitFor(() -> create.findViewById(R.id.rl_pay_switch).getVisibility() == View.VISIBLE);
        String title = "Paid " + System.nanoTime();
        Screen.type(create, R.id.et_name, title);
        click(create.findViewById(R.id.tv_opening_time));
        Screen.tap(create, "OK");
        click(create.findViewById(R.id.tv_length_of_class));
        Screen.tap(create, "OK");
        // Turning the switch on must show the price row.
        click(create.findViewById(R.id.switch_pay));
        assertEquals(View.VISIBLE, create.findViewById(R.id.rl_pay).getVisibility());

        Screen.type(create, R.id.et_pay, "0");
        Screen.tap(create, "Done");
        // Each refused price shows a toast and leaves the screen open; startsWith allows text
        // after the message.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(create.getString(R.string.ShouFeiKeTangBuKeSeZi)));
        Screen.type(create, R.id.et_pay, "50000.01");
        Screen.tap(create, "Done");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(create.getString(R.string.ShouFeiKeTangZuiGaoSeZi)));
        assertFalse(create.isFinishing());
        // 19.99 lies inside the range, so Done succeeds and the screen finishes.
        Screen.type(create, R.id.et_pay, "19.99");
        Screen.tap(create, "Done");
        Screen.waitFor(create::isFinishing);

        // Reads up to 1000 chapters with the token the app saved and keeps the last one whose
        // title matches; with no match created stays null and the next line fails.
        String body = ABukaApiClient.newchapterlist(token(), "test", 1, 1000).blockingFirst();
        CourseEntity created = null;
        for (CourseEntity e : JSON.parseObject(body, RoomListResp.class).getData()) {
            created = title.equals(e.getCourse_title()) ? e : created;
        }
        // The price is stored in cents: 19.99 × 100 = 1999.
        assertEquals(1999, created.getCourse_now_price());
        assertEquals(4, created.getCourse_chapter_encryption());
    }

    @Test
    public void editCourseFromRowMenu() throws Exception {
        String phone = AppUsers.newPhone();
        String title = "Before edit " + System.nanoTime();
        // The course is made through the API before log-in, so the list shows it on its first
        // load.
        AppUsers.createCourse(AppUsers.register(phone).getString("token"), title, 0, "", 0);
        MainActivity main = AppUsers.logIn(phone, AppUsers.PWD);
        waitForRow(main, title);
        // The row's icon opens its menu popup, and the edit entry is then tapped inside it.
        click(Screen.row(main, title).findViewById(R.id.iv_pop));
        popupTap(R.id.tv_pop_edit);
        CreateRoomActivity edit = open(main, CreateRoomActivity.class);
        Screen.waitFor(() -> text(edit, R.id.tv_bar_title).equals(edit.getString(R.string.BianJi_KeCheng)));
        // The edit screen must open with the row's name already filled in.
        assertEquals(title, text(edit, R.id.et_name));

        String changed = "After edit " + System.nanoTime();
        Screen.type(edit, R.id.et_name, changed);
        Screen.tap(edit, "Done");
        Screen.waitFor(edit::isFinishing);
        // The renamed course must appear in main's list.
        waitForRow(main, changed);
    }

    @Test
    public void searchJoinsFindsHomePagesKeepsHistory() throws Exception {
        // The seeded teacher makes the course, and a fresh user searches for it by alias.
        String alias = teacherCourse("Searched " + System.nanoTime()).getString("course_chapter_alias");
        MainActivity main = newUser();
        click(main.findViewById(R.id.tv_search_room));
        SearchRoomActivity search = open(main, SearchRoomActivity.class);

        // A search by alias shows the single class panel. Its title is then expected among main's
        // rows, so the search also adds the course to the user's list.
        search(search, alias);
        Screen.waitFor(() -> search.findViewById(R.id.ll_class).isShown());
        String title = text(search, R.id.tv_class_name);
        assertTrue(title.startsWith("Searched "));
        waitForRow(main, title);
        // A keyword search must hide the class panel and show the list of home pages instead.
        search(search, "Li Maths");
        Screen.waitFor(() -> !search.findViewById(R.id.ll_class).isShown() && search.findViewById(R.id.recycler).isShown());
        assertTrue(Screen.describe(search).contains("Li Maths Studio"));
        click(search.findViewById(R.id.rl_result));

        // Clearing the field shows the history tags, which must hold both keywords used.
        click(search.findViewById(R.id.iv_clear_search));
        FlowLayouts tags = search.findViewById(R.id.flowLayout);
        List<String> history = texts(tags);
        assertTrue(history.toString(), history.contains("Li Maths") && history.contains(alias));
        // Tapping a history tag runs that search again, which brings back the same class.
        click(Screen.find(tags, alias));
        Screen.waitFor(() -> search.findViewById(R.id.ll_class).isShown());
        assertEquals(title, text(search, R.id.tv_class_name));

        click(search.findViewById(R.id.iv_clear_search));
        // Clearing history asks for confirmation; after OK the empty message shows and the tags
        // are hidden.
        click(search.findViewById(R.id.iv_clear_history));
        Screen.tap(search, "OK");
        assertTrue(Screen.describe(search).contains("No search history"));
        assertFalse(tags.isShown());
    }

    /** Leaving, from the search result, a course the server no longer has: the error shows and the screen is not left blocked. */
    @Test
    public void searchLeaveErrorClosesTheLoadingDialog() throws Exception {
        // The token comes from a direct log-in, so the course belongs to the seeded teacher and
        // not to the searching user.
        String teacher = JSON.parseObject(ABukaApiClient.userLogin(TEACHER, "", "123456", "test").blockingFirst()).getString("token");
        JSONObject course = AppUsers.createCourse(teacher, "Gone " + System.nanoTime(), 0, "", 0);
        newUser();
        SearchRoomActivity search = Robolectric.buildActivity(SearchRoomActivity.class).setup().get();
        search(search, course.getString("course_chapter_alias"));
        Screen.waitFor(() -> search.findViewById(R.id.ll_class).isShown());
        // The course is deleted on the server after the result is shown, so the later removal from
        // the result menu meets an error.
        ABukaApiClient.courseDelete(course.getLongValue("course_id"), teacher, "test").blockingFirst();

        click(search.findViewById(R.id.iv_pop));
        popupTap(R.id.tv_pop_delete);
        Screen.tap(search, "OK");
        Screen.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Every shown dialog is checked, so a LoadingDialog still showing after the error toast
        // fails the test.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof LoadingDialog && dialog.isShowing());
        }
    }

    @Test
    public void chapterManagementListsAndEnters() throws Exception {
        newUser();
        // byAlias looks the series up with search type 2 and empty tokens.
        CourseEntity series = byAlias(SERIES_ALIAS);
        // The screen reads the course id under CHAPTER_ID and its bar title from "title".
        Intent intent = new Intent(app, ChapterManagmentActivity.class)
                .putExtra(ChapterManagmentActivity.CHAPTER_ID, series.getCourse_id())
                .putExtra("title", series.getCourse_title());
        ChapterManagmentActivity chapters = Robolectric.buildActivity(ChapterManagmentActivity.class, intent).setup().get();
        RecyclerView list = chapters.findViewById(R.id.list);
        // Polled until an adapter is set and holds the series' two chapters.
        Screen.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(series.getCourse_title(), text(chapters, R.id.tv_bar_title));

        // Chapter rows are titled with the series title and a number. Tapping the second must
        // start the room screen, matched by the end of its class name.
        click(Screen.row(chapters, series.getCourse_title() + " 2"));
        Screen.waitFor(() -> shadowOf(chapters).peekNextStartedActivity() != null);
        assertTrue(shadowOf(chapters).getNextStartedActivity().getComponent().getClassName().endsWith(".InteractionActivity"));
    }

    @Test
    public void freeCourseSignsUpPaidCourseStaysUnpaid() throws Exception {
        // A free course by the seeded teacher is looked up by id among the home page courses the
        // new user sees; with no match row stays null.
        long freeId = teacherCourse("Free " + System.nanoTime()).getLongValue("course_id");
        newUser();
        CourseEntity row = null;
        for (CourseEntity e : homeCourses().getPageCourse()) {
            row = e.getCourse_id() == freeId ? e : row;
        }
        // The details screen receives the row under "CourseEntity" and the join type 2; the paid
        // row in the live list opens it with 1 instead.
        Intent intent = new Intent(app, CourseDetailsActivity.class).putExtra("CourseEntity", row).putExtra("type_join_course", 2);
        CourseDetailsActivity details = Robolectric.buildActivity(CourseDetailsActivity.class, intent).setup().get();
        // The details page is a web view, whose URL must carry the course alias and os=android as
        // query parameters.
        assertEquals(ConstantUtil.PAY_COURSEDETAILS_URL + "?course_chapter_alias=" + row.getCourse_chapter_alias() + "&os=android",
                shadowOf((android.webkit.WebView) details.findViewById(R.id.webView)).getLastLoadedUrl());
        Screen.tap(details, "Sign up free");
        // Signing up finishes the details screen and must start the chapter list with the free
        // course's id.
        Screen.waitFor(details::isFinishing);
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(ChapterManagmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(freeId, next.getLongExtra(ChapterManagmentActivity.CHAPTER_ID, 0));

        // A paid room: entering it leads to its details, which make an order; the order stays unpaid.
        SearchRoomActivity search = Robolectric.buildActivity(SearchRoomActivity.class).setup().get();
        search(search, PAID_ALIAS);
        Screen.waitFor(() -> search.findViewById(R.id.ll_class).isShown());
        click(search.findViewById(R.id.rl_result));
        Screen.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        // Opening the paid result must start the course details screen.
        CourseDetailsActivity paid = open(search, CourseDetailsActivity.class);
        Screen.tap(paid, "Buy and sign up");
        Screen.waitFor(paid::isFinishing);
        PayRoomDetailsActivity order = open(paid, PayRoomDetailsActivity.class);
        Screen.waitFor(() -> Screen.describe(order).contains("Unpaid"));
        Screen.tap(order, "Pay");
        // Pay leaves the order unpaid, and the status popup must read "Not paid".
        Screen.waitFor(() -> Screen.describe(order).contains("Unpaid") && popup() != null && popup().isShowing());
        assertEquals("Not paid", ((TextView) popup().getContentView().findViewById(R.id.tv_pay_status)).getText().toString());
        CourseEntity room = byAlias(PAID_ALIAS);
        // With the user's saved token, validating entry to the paid room must still return error
        // code -100 after the unpaid order.
        String body = ABukaApiClient.chapterValidate(4, room.getCourse_chapter_id(), "", token(), "test").blockingFirst();
        assertEquals(-100, JSON.parseObject(body, BaseResult.class).getErrorcode());
    }

    @Test
    public void shareFromRowMenuMakesPoster() throws Exception {
        String phone = AppUsers.newPhone();
        String title = "Shared " + System.nanoTime();
        AppUsers.createCourse(AppUsers.register(phone).getString("token"), title, 0, "", 0);
        MainActivity main = AppUsers.logIn(phone, AppUsers.PWD);
        waitForRow(main, title);
        click(Screen.row(main, title).findViewById(R.id.iv_pop));
        popupTap(R.id.tv_pop_share);
        ShareClassroomActivity share = open(main, ShareClassroomActivity.class);
        // The poster is drawn some time after setup, so the test waits until the image view has a
        // drawable.
        Screen.waitFor(() -> ((ImageView) share.findViewById(R.id.iv_photo)).getDrawable() != null);
        click(share.findViewById(R.id.rl_wx));
        shadowOf(getMainLooper()).idle();
        String toast = ShadowToast.getTextOfLatestToast();
        // No app for this share target is present in the test, so the share must fail with a toast
        // that starts with the failure prefix and names the missing client.
        assertTrue(toast, toast.startsWith("Share failed: ") && toast.contains("no WEIXIN client"));
    }

    @Test
    public void teacherHomePageAndAllClasses() throws Exception {
        teacherCourse("Home page " + System.nanoTime());
        String phone = AppUsers.newPhone();
        // A second, fresh user also makes a course and then logs in, so the token used below is
        // this user's.
        AppUsers.createCourse(AppUsers.register(phone).getString("token"), "Recommended " + System.nanoTime(), 0, "", 0);
        AppUsers.logIn(phone, AppUsers.PWD);
        String body = ABukaApiClient.searchRoomOrHome("Li Maths Studio", token(), "test").blockingFirst();
        // The first home page found by name is passed as the card extra that the page reads.
        StudyCenterListItem card = new Gson().fromJson(body, SearchRoomAndHomeResp.class).getHome_pages().get(0);
        Intent intent = new Intent(app, TeacherHomePageActivity.class).putExtra("zhuYeListItem", card);
        TeacherHomePageActivity home = Robolectric.buildActivity(TeacherHomePageActivity.class, intent).setup().get();
        assertEquals("Li Maths Studio", text(home, R.id.tv_jigou_name));
        RecyclerView courses = home.findViewById(R.id.recycler);
        Screen.waitFor(() -> courses.getAdapter() != null && home.findViewById(R.id.recycler_recommend).isShown());
        int total = homeCourses().getPageCourse().size();
        // The page shows at most 8 of the teacher's courses: with 12 in total the adapter holds 8,
        // and with 5 it holds 5.
        assertEquals(Math.min(8, total), courses.getAdapter().getItemCount());

        click(Screen.row(home, "Algebra basics"));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CourseDetailsActivity.class.getName(), next.getComponent().getClassName());
        // A tap on a home page course opens details with join type 2.
        assertEquals(2, next.getIntExtra("type_join_course", 0));

        click(home.findViewById(R.id.tv_look_all));
        TeacherHomePageAllClassActivity all = open(home, TeacherHomePageAllClassActivity.class);
        RecyclerView allList = all.findViewById(R.id.recycler);
        // The full list must hold every course of the home page, the same total that homeCourses
        // returned.
        Screen.waitFor(() -> allList.getAdapter() != null && allList.getAdapter().getItemCount() == total);
    }

    /** Back on a home page whose own courses are gone since: their section goes too. */
    @Test
    public void homePageHidesASectionThatEmptiedOnReturn() throws Exception {
        JSONObject owner = AppUsers.register(AppUsers.newPhone());
        JSONObject course = AppUsers.createCourse(owner.getString("token"), "Soon gone", 0, "", 0);
        newUser();
        // The card is built from the owner's user_id alone, which is the only field the page needs
        // here.
        StudyCenterListItem card = JSON.parseObject("{\"user_id\":\"" + owner.getString("user_id") + "\"}", StudyCenterListItem.class);
        ActivityController<TeacherHomePageActivity> page = Robolectric.buildActivity(TeacherHomePageActivity.class,
                new Intent(app, TeacherHomePageActivity.class).putExtra("zhuYeListItem", card)).setup();
        View own = page.get().findViewById(R.id.recycler);
        Screen.waitFor(own::isShown);
        ABukaApiClient.courseDelete(course.getLongValue("course_id"), owner.getString("token"), "test").blockingFirst();
        // The lifecycle steps replay a return to the page. With the owner's only course gone, its
        // own list must hide while the recommended list stays shown.
        page.pause().stop().restart().start().resume();
        Screen.waitFor(() -> !own.isShown() && page.get().findViewById(R.id.recycler_recommend).isShown());
    }

    // ---- helpers ----

    private static MainActivity newUser() throws Exception {
        // A fresh phone is registered, then logged in through the UI, so the app saves its token.
        String phone = AppUsers.newPhone();
        AppUsers.register(phone);
        return AppUsers.logIn(phone, AppUsers.PWD);
    }

    private static JSONObject teacherCourse(String title) {
        // The token is taken from this direct log-in reply, and the course is created under the
        // seeded teacher.
        String token = JSON.parseObject(ABukaApiClient.userLogin(TEACHER, "", "123456", "test").blockingFirst()).getString("token");
        return AppUsers.createCourse(token, title, 0, "", 0);
    }

    private String token() {
        // The token the app saved at its last log-in, or an empty string when none is saved.
        return (String) SPUtil.get(app, "token", "");
    }

    private static CourseEntity byAlias(String alias) {
        return JSON.parseObject(ABukaApiClient.searchAlias(2, alias, "", "").blockingFirst(), CourseEntity.class);
    }

    /** The seeded teacher's home page courses as the signed-in user sees them. */
    private HomePageDetailsResp homeCourses() {
        String body = ABukaApiClient.searchRoomOrHome("Li Maths Studio", token(), "test").blockingFirst();
        // Takes the user id of the first matching home page, then fetches that user's courses with
        // the saved token.
        String id = new Gson().fromJson(body, SearchRoomAndHomeResp.class).getHome_pages().get(0).getUser_id();
        return JSON.parseObject(ABukaApiClient.homeCourselist(id, token(), "test").blockingFirst(), HomePageDetailsResp.class);
    }

    /** The screen the given one started, created from its intent. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // Takes the started intent, so the next call sees the one after it; the class name is
        // checked before building.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static CourseEntity waitForRow(MainActivity main, String title) throws Exception {
        RecyclerView list = main.findViewById(R.id.recycler);
        // A one-element array lets the lambda store its result, since captured locals must be
        // effectively final; the last matching row wins.
        CourseEntity[] found = new CourseEntity[1];
        Screen.waitFor(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                CourseEntity e = ((ClassRoomListAdapter) list.getAdapter()).getData().get(i);
                found[0] = title.equals(e.getCourse_title()) ? e : found[0];
            }
            return found[0] != null;
        });
        // Idles once more so that work still pending settles before the caller acts on the row.
        shadowOf(getMainLooper()).idle();
        return found[0];
    }

    /** A tap; the looper then runs, as ButterKnife takes one tap per frame. */
    private static void click(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private PopupWindow popup() {
        // The application's latest popup window, or null before any has shown, which the waits in
        // freeCourseSignsUpPaidCourseStaysUnpaid check for.
        return shadowOf(app).getLatestPopupWindow();
    }

    private void popupTap(int id) {
        click(popup().getContentView().findViewById(id));
    }

    private static void search(SearchRoomActivity search, String keyword) {
        EditText field = search.findViewById(R.id.et_search);
        field.requestFocus();
        // Robolectric's activity answers getCurrentFocus from its own field.
        shadowOf(search).setCurrentFocus(field);
        field.setText(keyword);
        // Sends the search action as the keyboard would, which starts the search.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static List<String> texts(View view) {
        // Gathers the text of every TextView below the view, in depth-first child order; other
        // leaf views add nothing.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Picks a choice in a column of the picker shown. */
    private static void choose(int column, int position) {
        // Spinners are collected in view order, so the column index follows the picker's layout
        // from the left.
        List<Spinner> columns = new ArrayList<>();
        spinners(ShadowDialog.getLatestDialog().getWindow().getDecorView(), columns);
        columns.get(column).setSelection(position);
        shadowOf(getMainLooper()).idle();
    }

    private static void spinners(View view, List<Spinner> into) {
        if (view instanceof Spinner) {
            into.add((Spinner) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                spinners(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
