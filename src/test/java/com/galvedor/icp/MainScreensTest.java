/*
 * Robolectric tests for the screens reached from MainActivity: the home grid and greeting, the
 * notice list with paging and its detail page, the service tabs and their matching menu screens,
 * the record panel and entries of the mine pager, back-key closing, and two small views. Pagers
 * are reached through BasePagerFactory.createPager, and after a login the tests call initData
 * again so the home pager shows the new user. Logged-out, registered and ICP accounts are compared
 * by their menu counts, notice rows and entries.
 */
package com.galvedor.icp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvedor.icp.activity.CheckMaterial;
import com.galvedor.icp.activity.CompletedRecordActivity;
import com.galvedor.icp.activity.JRActivity;
import com.galvedor.icp.activity.LoginActivity;
import com.galvedor.icp.activity.MainActivity;
import com.galvedor.icp.activity.MaterialApply;
import com.galvedor.icp.activity.NoticeDetailActivity;
import com.galvedor.icp.activity.RecordQueryActivity;
import com.galvedor.icp.activity.RecordbindActivity;
import com.galvedor.icp.activity.RegisterActivity;
import com.galvedor.icp.activity.SetingActivity;
import com.galvedor.icp.activity.WebsiteQuery;
import com.galvedor.icp.application.MyApplication;
import com.galvedor.icp.tools.BasePagerFactory;
import com.galvedor.icp.tools.URITool;
import com.galvedor.icp.tools.ViewPagerIndicator;
import com.galvedor.icp.ui.BaseUI;
import com.galvedor.icp.ui.MoreUI;
import com.galvedor.icp.view.ListViewDeleteDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zbar.lib.CaptureActivity;

import gov.seldevel.beian.R;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

public class MainScreensTest extends AppTestBase {

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the class name of the next started activity, or null if none; the entry is taken off
     * the queue.
     */
    private static String startedClass(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void homeMenusDependOnTheUserOpenTheirScreensAndShowTheServersIcons() {
        MainActivity main = main();
        GridView grid = main.findViewById(R.id.gride);
        // Logged out the grid has two menus; after login and initData it has four, and the first
        // icon is replaced from the server instead of the bg_nothing placeholder.
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 2);
        assertEquals("网站查询", ((TextView) grid.getChildAt(0).findViewById(R.id.item_desc)).getText().toString());
        assertEquals("接入商查询", ((TextView) grid.getChildAt(1).findViewById(R.id.item_desc)).getText().toString());
        logIn(registerUser("abc123"), "abc123");
        BasePagerFactory.createPager(0).initData();
        waitFor(() -> grid.getChildCount() == 4);
        ImageView icon = grid.getChildAt(0).findViewById(R.id.item_iv);
        waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.bg_nothing);
        // Grid positions map to screens in this order; the fourth, the scanner, also gets type "2"
        // as a string extra.
        Class<?>[] screens = { WebsiteQuery.class, JRActivity.class, MaterialApply.class, CaptureActivity.class };
        for (int i = 0; i < 4; i++) {
            grid.performItemClick(grid.getChildAt(i), i, grid.getAdapter().getItemId(i));
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            if (i == 3) {
                assertEquals("2", intent.getStringExtra("type"));
            }
        }
    }

    @Test
    public void homeHeadLogsInWhenLoggedOutAndGreetsTheUserWhenLoggedIn() {
        MainActivity main = main();
        assertEquals("立即登录", text(main, R.id.tv_lab));
        // Logged out, register is shown and opens RegisterActivity, and the head opens
        // LoginActivity with type "2".
        assertEquals(View.VISIBLE, main.findViewById(R.id.register).getVisibility());
        click(main, R.id.register);
        assertEquals(RegisterActivity.class.getName(), startedClass(main));
        click(main, R.id.login_head);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("2", login.getStringExtra("type"));

        String phone = registerUser("abc123");
        logIn(phone, "abc123");
        BasePagerFactory.createPager(0).initData();
        assertEquals("欢迎您, " + phone, text(main, R.id.tv_lab));
        // After login the register link is gone; setting userName and running initData again shows
        // the greeting uses the name when one is set, the phone otherwise.
        assertEquals(View.GONE, main.findViewById(R.id.register).getVisibility());
        MyApplication.currentUser.userName = "小红";
        BasePagerFactory.createPager(0).initData();
        assertEquals("欢迎您, 小红", text(main, R.id.tv_lab));
    }

    @Test
    public void noticesPageRefreshAndOpenTheirDetail() {
        MainActivity main = main();
        // without its notices the server answers 500: a pull-up then loads the first page
        com.google.gson.JsonElement notices = SERVER.getData().remove("notices");
        // The finally puts the notices back so the pulls below, and later tests, see them again.
        try {
            click(main, R.id.rb_notice);
            waitForToast("网络请求失败,请检查手机网络");
        } finally {
            SERVER.getData().add("notices", notices);
        }
        PullToRefreshListView list = main.findViewById(R.id.news_list);
        ListView news = list.getRefreshableView();
        // The header count offsets the list positions used for item clicks.
        int headers = news.getHeaderViewsCount();
        // Pull-ups load pages: the first gives 10 rows and the second 12, and a third finds none,
        // toasts and leaves 12; a pull-down then reloads just the first 10.
        pull(list, false);
        waitFor(() -> rows(news) == 10);
        pull(list, false);
        waitFor(() -> rows(news) == 12);
        pull(list, false);
        waitForToast("没有更多数据了");
        assertEquals(12, rows(news));
        pull(list, true);
        waitFor(() -> rows(news) == 10);

        // Position headers + 1 is the second notice. Its URL is NEWS_DETAIL, then 2, a time and a
        // sid equal to md5Hex(time + md5Hex(time)); for time "100" that is md5Hex("100" +
        // md5Hex("100")).
        news.performItemClick(null, headers + 1, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        String url = detail.getStringExtra("url");
        assertTrue(url, url.startsWith(URITool.NEWS_DETAIL + "2&time="));
        String time = url.substring(url.indexOf("time=") + 5, url.indexOf("&sid="));
        assertTrue(url.endsWith("&sid=" + DigestUtils.md5Hex(time + DigestUtils.md5Hex(time))));
        // The detail screen loads exactly that URL; back steps back in the web history while it
        // can and finishes the screen once it cannot.
        NoticeDetailActivity screen = Robolectric.buildActivity(NoticeDetailActivity.class, detail).setup().get();
        WebView web = screen.findViewById(R.id.wv_web);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).setCanGoBack(true);
        click(screen, R.id.nav_back);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        click(screen, R.id.nav_back);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anIcpUserAlsoSeesTheNoticesForIcpUsers() {
        logIn("13800000001", "abc123");
        MainActivity main = main();
        click(main, R.id.rb_notice);
        PullToRefreshListView list = main.findViewById(R.id.news_list);
        ListView news = list.getRefreshableView();
        waitFor(() -> news.getAdapter() != null);
        pull(list, false);
        // The first pull-up gives this ICP account 13 rows, against 10 for the logged-out visitor
        // above.
        waitFor(() -> rows(news) == 13);
    }

    @Test
    public void servicesShowOneTabAndPagePerServiceAndTheMenusShowTheSamePages() {
        MainActivity main = main();
        click(main, R.id.rb_service);
        ViewPagerIndicator tabs = main.findViewById(R.id.id_indicator);
        // One tab per service; pages is read by reflection to reach each page's WebView.
        assertEquals(2, tabs.getChildCount());
        List<BaseUI> pages = ReflectionHelpers.getField(BasePagerFactory.createPager(2), "pages");
        String[] prefixes = { URITool.QUERYUI + "time=", URITool.JRUI + "time=" };
        // After the second tab is clicked, both pages have loaded their service URL with a time
        // and a sid.
        tabs.getChildAt(1).performClick();
        for (int i = 0; i < 2; i++) {
            String url = shadowOf((WebView) pages.get(i).mRootView).getLastLoadedUrl();
            assertTrue(url, url.startsWith(prefixes[i]) && url.contains("&sid="));
        }
        Class<?>[] menus = { WebsiteQuery.class, JRActivity.class };
        for (int i = 0; i < 2; i++) {
            // Each menu screen loads a URL with the same prefix as its tab and takes its title
            // from sp_service at the same index.
            Activity screen = Robolectric.buildActivity(menus[i].asSubclass(Activity.class)).setup().get();
            WebView web = find(screen.getWindow().getDecorView(), WebView.class);
            assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(prefixes[i]));
            assertEquals(main.getResources().getStringArray(R.array.sp_service)[i], text(screen, R.id.nav_title));
        }
    }

    @Test
    public void mineLoggedOutOffersLogin() {
        MainActivity main = main();
        click(main, R.id.rb_mine);
        click(main, R.id.login_head);
        assertEquals(LoginActivity.class.getName(), startedClass(main));
    }

    @Test
    public void mineOfAnIcpUserExpandsItsRecordsAndOpensEachEntry() {
        logIn("13800000001", "abc123");
        MainActivity main = main();
        click(main, R.id.rb_mine);
        LinearLayout records = main.findViewById(R.id.my_record_content);
        // The record panel starts collapsed at height 0; each press animates it, so the looper is
        // run one second ahead before checking the new height, the line and the arrow.
        assertEquals(0, records.getLayoutParams().height);
        click(main, R.id.my_record);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(records.getLayoutParams().height > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.line).getVisibility());
        assertEquals(R.drawable.arrow_up, shadowOf(((ImageView) main.findViewById(R.id.my_record_arrow)).getDrawable()).getCreatedFromResId());
        click(main, R.id.my_record);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, records.getLayoutParams().height);
        assertEquals(View.GONE, main.findViewById(R.id.line).getVisibility());
        assertEquals(R.drawable.arrow_down, shadowOf(((ImageView) main.findViewById(R.id.my_record_arrow)).getDrawable()).getCreatedFromResId());

        // Parallel arrays: entry, expected screen and type extra. im_histroy and record_query both
        // open RecordQueryActivity and differ only by type 2 and 1; since getIntExtra defaults to
        // 0, a 0 here also passes when no type is sent.
        int[] entries = { R.id.check_material, R.id.im_ywc, R.id.im_histroy, R.id.record_binding, R.id.record_query, R.id.set };
        Class<?>[] screens = { CheckMaterial.class, CompletedRecordActivity.class, RecordQueryActivity.class, RecordbindActivity.class,
                RecordQueryActivity.class, SetingActivity.class };
        int[] types = { 0, 0, 2, 0, 1, 0 };
        for (int i = 0; i < entries.length; i++) {
            click(main, entries[i]);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(types[i], intent.getIntExtra("type", 0));
        }
    }

    @Test
    public void backOnMainClosesEveryScreen() {
        logIn("13800000001", "abc123");
        MainActivity main = main();
        Activity settings = Robolectric.buildActivity(SetingActivity.class).setup().get();
        // Back on the main screen must finish not only main but also the separately opened
        // settings screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void moreRowAndDeleteDialogShowTheirLayouts() {
        MainActivity main = main();
        MoreUI more = new MoreUI(main);
        View error = more.mRootView.findViewById(R.id.rl_more_error);
        View loading = more.mRootView.findViewById(R.id.rl_more_loading);
        // Each state's visibility: HAS_MORE shows loading only, HAS_NO_MORE shows error only, and
        // UN_KNOW hides both.
        more.refreshView(MoreUI.HAS_MORE);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.INVISIBLE, error.getVisibility());
        more.refreshView(MoreUI.HAS_NO_MORE);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.INVISIBLE, loading.getVisibility());
        more.refreshView(MoreUI.UN_KNOW);
        assertEquals(View.INVISIBLE, error.getVisibility());
        assertEquals(View.INVISIBLE, loading.getVisibility());
        // The dialog built with load_more shows that layout, so its error row is found in the
        // dialog.
        ListViewDeleteDialog dialog = new ListViewDeleteDialog(main, R.layout.load_more);
        dialog.show();
        assertNotSame(null, dialog.findViewById(R.id.rl_more_error));
    }
}
