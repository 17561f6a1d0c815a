/*
 * Checks that MainActivity opens on the home pager and that each of the four tabs puts its pager's
 * root view into fl_main. BasePagerFactory.createPager(n) is called many times and compared with
 * the frame's child, so it must return the pager that is on screen for index n. After recreate,
 * pager 3 must belong to the new activity and fill the new frame.
 */
package com.galvedor.icp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.GridView;

import com.galvedor.icp.activity.MainActivity;
import com.galvedor.icp.pager.HomePager;
import com.galvedor.icp.pager.MinePager;
import com.galvedor.icp.pager.NoticePager;
import com.galvedor.icp.pager.ServerPager;
import com.galvedor.icp.tools.BasePagerFactory;

import gov.seldevel.beian.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startsOnHomeAndEachTabShowsItsPager() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        FrameLayout content = main.findViewById(R.id.fl_main);
        assertTrue(BasePagerFactory.createPager(0) instanceof HomePager);
        assertEquals(BasePagerFactory.createPager(0).mRootView, content.getChildAt(0));
        GridView grid = main.findViewById(R.id.gride);
        // Logged out, the home grid shows two menus and the head label invites login.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        assertEquals("立即登录", text(main, R.id.tv_lab));

        click(main, R.id.rb_notice);
        assertTrue(BasePagerFactory.createPager(1) instanceof NoticePager);
        assertEquals(BasePagerFactory.createPager(1).mRootView, content.getChildAt(0));
        assertEquals("公告信息", BasePagerFactory.createPager(1).tvTitle.getText().toString());

        click(main, R.id.rb_service);
        assertTrue(BasePagerFactory.createPager(2) instanceof ServerPager);
        assertEquals(BasePagerFactory.createPager(2).mRootView, content.getChildAt(0));
        assertNotNull(main.findViewById(R.id.vp_menu_detail));

        click(main, R.id.rb_mine);
        assertTrue(BasePagerFactory.createPager(3) instanceof MinePager);
        assertEquals(BasePagerFactory.createPager(3).mRootView, content.getChildAt(0));
        assertEquals("我的地盘", BasePagerFactory.createPager(3).tvTitle.getText().toString());

        // recreated, as on rotation: the new activity's pagers are its own
        MainActivity again = controller.recreate().get();
        assertEquals(again, BasePagerFactory.createPager(3).mActivity);
        assertEquals(BasePagerFactory.createPager(3).mRootView, ((FrameLayout) again.findViewById(R.id.fl_main)).getChildAt(0));
    }
}
