/*
 * Robolectric tests of binding a filing number and of the record lists that follow from it.
 * Records are bound either through RecordbindActivity, whose province wheel and input checks are
 * driven by hand, or directly by bind, which posts to the server for the logged-in user. The lists
 * load pages from the server, add the next page on a pull-up and reload from the first page on a
 * pull-down. SERVER's data is shared, so the test that removes the records restores them in a
 * finally block.
 */
package com.galvedor.icp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvedor.icp.activity.CompletedRecordActivity;
import com.galvedor.icp.activity.RecordProcessActivity;
import com.galvedor.icp.activity.RecordProcessDetailActivity;
import com.galvedor.icp.activity.RecordQueryActivity;
import com.galvedor.icp.activity.RecordbindActivity;
import com.galvedor.icp.application.MyApplication;
import com.galvedor.icp.bean.ResponseResult;
import com.galvedor.icp.tools.UIUtils;
import com.galvedor.icp.tools.URITool;
import com.galvedor.icp.view.WheelView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import gov.seldevel.beian.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class RecordTest extends AppTestBase {

    private static void bind(String code, String password) {
        // Posts the bind request straight to the server, skipping the screen, for
        // MyApplication.currentUser, so it only works after logIn; state 1 means the record was
        // bound.
        ResponseResult.VcodeResult result = post(URITool.RECORDE_BIND,
                new ResponseResult.RecordBind(code, password, MyApplication.currentUser.userId), ResponseResult.VcodeResult.class);
        assertEquals(Integer.valueOf(1), result.state);
    }

    /**
     * Opens the province dialog, scrolls its wheel if asked and confirms; a negative index
     * confirms whatever the wheel already shows.
     */
    private static AlertDialog pickProvince(Activity screen, int index) {
        click(screen, R.id.privince);
        // Idling after the click lets the dialog show, and idling after the positive click lets
        // the pick reach the screen.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (index >= 0) {
            WheelView wheel = dialog.findViewById(R.id.wheel_view_wv);
            // The offset assumes rows 40 dp tall: index 18 scrolls to 18 * dip2px(40) pixels,
            // which selects 粤.
            wheel.scrollTo(0, index * UIUtils.dip2px(40));
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * The checks come in order: no province, an empty number, an empty password, a wrong password
     * for an existing number, then an unknown number, each reported by a toast; only the right
     * pair starts CompletedRecordActivity and toasts "绑定成功" (bound).
     */
    @Test
    public void bindingAFiledRecordOpensTheCompletedRecords() {
        logIn(registerUser("abc123"), "abc123");
        Activity screen = open(RecordbindActivity.class, null);
        click(screen, R.id.ack_btn);
        waitForToast("请选择省");
        pickProvince(screen, 1);
        assertEquals("津", text(screen, R.id.privince));
        click(screen, R.id.ack_btn);
        waitForToast("备案号码不能为空");
        setText(screen, R.id.record_number, "16000003");
        click(screen, R.id.ack_btn);
        waitForToast("备案密码不能为空");
        setText(screen, R.id.record_password, "wrong");
        click(screen, R.id.ack_btn);
        waitForToast("备案密码错误");
        // The wrong password is still entered, so the unknown number is reported ahead of the
        // password.
        setText(screen, R.id.record_number, "16999999");
        click(screen, R.id.ack_btn);
        waitForToast("备案号不存在");
        setText(screen, R.id.record_number, "16000003");
        setText(screen, R.id.record_password, "hh2016");
        click(screen, R.id.ack_btn);
        // The bind answer arrives later, so the test waits for the start before checking its
        // class.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(CompletedRecordActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        waitForToast("绑定成功");
    }

    @Test
    public void theProvinceWheelDefaultsToBeijingAndKeepsTheLastPick() {
        logIn(registerUser("abc123"), "abc123");
        Activity screen = open(RecordbindActivity.class, null);
        pickProvince(screen, -1);
        assertEquals("京", text(screen, R.id.privince));
        pickProvince(screen, 18);
        assertEquals("粤", text(screen, R.id.privince));
        // Reopening the dialog keeps the last pick: the wheel is already at 18 * dip2px(40), and
        // confirming without scrolling leaves 粤.
        AlertDialog again = pickProvince(screen, -1);
        assertEquals(18 * UIUtils.dip2px(40), ((WheelView) again.findViewById(R.id.wheel_view_wv)).getScrollY());
        assertEquals("粤", text(screen, R.id.privince));
    }

    @Test
    public void progressAndHistoryListPageAndOpenAnEntry() {
        logIn(registerUser("abc123"), "abc123");
        bind("京ICP备16000001号", "xh2016");
        Activity progress = open(RecordQueryActivity.class, new Intent().putExtra("type", 1));
        assertEquals("备案进度查询", text(progress, R.id.nav_title));
        PullToRefreshListView list = progress.findViewById(R.id.news_list);
        ListView rows = list.getRefreshableView();
        // Three progress rows are all there is, so the pull-up only toasts that there is no more
        // data.
        waitFor(() -> rows(rows) == 3);
        pull(list, false);
        waitForToast("没有更多数据了");
        // Header rows count in item positions, so this opens the third entry; its intent carries
        // the list title.
        rows.performItemClick(null, rows.getHeaderViewsCount() + 2, 0);
        Intent entry = shadowOf(progress).getNextStartedActivity();
        assertEquals("备案进度查询", entry.getStringExtra("title"));
        Activity detail = open(RecordProcessActivity.class, entry);
        assertEquals("北京星河科技有限公司", text(detail, R.id.tv_zt));
        assertEquals("通信管理局审核通过", text(detail, R.id.tv_process));
        assertEquals("审核中", text(detail, R.id.tv_yj));

        ShadowToast.reset();
        Activity history = open(RecordQueryActivity.class, new Intent().putExtra("type", 2));
        assertEquals("备案提交历史", text(history, R.id.nav_title));
        PullToRefreshListView historyList = history.findViewById(R.id.news_list);
        ListView historyRows = historyList.getRefreshableView();
        // History loads 10 rows, a pull-up adds the remaining 2, a further pull-up finds none, and
        // a pull-down reloads just the first 10.
        waitFor(() -> rows(historyRows) == 10);
        pull(historyList, false);
        waitFor(() -> rows(historyRows) == 12);
        pull(historyList, false);
        waitForToast("没有更多数据了");
        pull(historyList, true);
        waitFor(() -> rows(historyRows) == 10);
    }

    /**
     * Both screens fail their first load with a network toast; once the records are back, a
     * pull-up fills the first page rather than asking for a second one.
     */
    @Test
    public void aPullUpAfterAFailedFirstLoadLoadsTheFirstPage() {
        logIn(registerUser("abc123"), "abc123");
        bind("京ICP备16000001号", "xh2016");
        // without its records the server answers 500
        com.google.gson.JsonElement records = SERVER.getData().remove("records");
        Activity progress;
        Activity completed;
        try {
            progress = open(RecordQueryActivity.class, new Intent().putExtra("type", 1));
            waitForToast("网络请求失败,请检查手机网络");
            ShadowToast.reset();
            completed = open(CompletedRecordActivity.class, null);
            waitForToast("网络请求失败,请检查手机网络");
        } finally {
            // Restoring the records before any pull is what lets the pull-ups below succeed.
            SERVER.getData().add("records", records);
        }
        PullToRefreshListView progressList = progress.findViewById(R.id.news_list);
        pull(progressList, false);
        waitFor(() -> rows(progressList.getRefreshableView()) == 3);
        PullToRefreshListView completedList = completed.findViewById(R.id.news_list);
        pull(completedList, false);
        waitFor(() -> rows(completedList.getRefreshableView()) == 1);
    }

    @Test
    public void completedRecordsListTheBoundOnesAndShowTheirSites() {
        logIn(registerUser("abc123"), "abc123");
        bind("京ICP备16000001号", "xh2016");
        bind("京ICP备16000002号", "cg2016");
        Activity completed = open(CompletedRecordActivity.class, null);
        PullToRefreshListView list = completed.findViewById(R.id.news_list);
        ListView rows = list.getRefreshableView();
        waitFor(() -> rows(rows) == 2);
        pull(list, false);
        waitForToast("没有更多数据了");
        pull(list, true);
        waitFor(() -> rows(rows) == 2);
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        Intent toDetail = shadowOf(completed).getNextStartedActivity();
        assertEquals(RecordProcessDetailActivity.class.getName(), toDetail.getComponent().getClassName());

        Activity detail = open(RecordProcessDetailActivity.class, toDetail);
        // count shows the number of sites once the detail loads; the site pager has the same two
        // pages, and tv_07 joins the access providers with a comma.
        waitFor(() -> text(detail, R.id.count).equals("2"));
        assertEquals("北京星河科技有限公司", text(detail, R.id.tv_01));
        ViewPager sites = detail.findViewById(R.id.vp);
        assertEquals(2, sites.getAdapter().getCount());
        waitFor(() -> sites.getChildCount() > 0);
        assertEquals("北京蓝海接入服务有限公司,上海云端网络科技有限公司", text(detail, R.id.tv_07));
        // Idling lets layout run, so the pager and its pages have sizes before they are measured.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sites.getWidth() > 0 && sites.getHeight() > 0);
        View shown = null;
        // The page on screen is the child whose left edge equals the pager's scrollX; it must be
        // exactly as wide as the pager.
        for (int i = 0; i < sites.getChildCount() && shown == null; i++) {
            if (sites.getChildAt(i).getLeft() == sites.getScrollX()) {
                shown = sites.getChildAt(i);
            }
        }
        assertEquals(sites.getWidth(), shown.getWidth());
        assertEquals("星河官网", ((TextView) shown.findViewById(R.id.tv_01)).getText().toString());

        HorizontalScrollView row = detail.findViewById(R.id.hsv_01);
        ImageView arrow = detail.findViewById(R.id.arrow_01);
        click(detail, R.id.arrow_01);
        // Advancing the clock one second lets any timed change started by the click finish before
        // the row's height is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Collapsed, the row's height is 0 and the arrow shows arrow_down; a second click expands
        // it again with arrow_up.
        assertEquals(0, row.getLayoutParams().height);
        assertEquals(R.drawable.arrow_down, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        click(detail, R.id.arrow_01);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(row.getLayoutParams().height > 0);
        assertEquals(R.drawable.arrow_up, shadowOf(arrow.getDrawable()).getCreatedFromResId());
    }
}
