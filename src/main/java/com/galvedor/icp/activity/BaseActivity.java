/*
 * Base for the app's screens: it locks them to portrait, tracks live instances and builds an
 * optional navigation bar that setContentView stacks above the screen's own layout. Each instance
 * joins the shared mActivities list in onCreate and leaves it in onDestroy. The static activity
 * field points at the resumed instance and is cleared on pause. setNavigator must run before any
 * setContentView overload, because those overloads wrap the bar and the content together in a
 * vertical LinearLayout, and a later call throws. killAll finishes every tracked instance and then
 * ends the process.
 */
package com.galvedor.icp.activity;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvedor.icp.tools.UIUtils;

import gov.seldevel.beian.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Activity的父类，对继承此类的Activity进行统一的管理
 *
 */
public class BaseActivity extends FragmentActivity {
    /**
     * The field is static, so all subclasses share it; it is null between one screen's pause and
     * the next screen's resume.
     */
    public static BaseActivity activity;

    @Override
    protected void onResume() {
        super.onResume();
        activity = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The leaving screen pauses before the next one resumes, so the new screen's onResume sets
        // the field after this line clears it.
        activity = null;
    }

    protected View btn_back;
    private View nav;
    private View contentView;

    ProgressDialog progresDlg = null;

    protected String TAG = this.getClass().getSimpleName();

    // 存放当前运行的Activity，便于退出程序时关闭所有Activity
    public static final List<BaseActivity> mActivities = new LinkedList<BaseActivity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The list is static and shared, so adds and removes lock on it, and killAll copies it
        // under the same lock.
        synchronized (mActivities) {
            mActivities.add(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (mActivities) {
            mActivities.remove(this);
        }
    }

    /**
     * <br>
     * 功能简述: 退出应用程序 <br>
     * 功能详细描述: 关闭所有Activity后杀死应用进程<br>
     */
    public void killAll() {
        // 复制了一份mActivities 集合
        List<BaseActivity> copy;
        synchronized (mActivities) {
            // The loop runs over a copy, so removals made later by each onDestroy never change the
            // list being iterated.
            copy = new LinkedList<BaseActivity>(mActivities);
        }
        for (BaseActivity activity : copy) {
            activity.finish();
        }
        // 杀死该应用进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 功能简述: 设置导航栏<br>
     * 功能详细描述: 设置标题和右侧按钮，右侧按钮的文字和图标都为null时隐藏按钮，须在setContentView之前调用<br>
     *
     * @param navTitle
     *            导航栏中间的文字
     * @param rightButtonText
     *            右边按钮的文字
     * @param rightBg
     *            右边按钮的图标
     */
    public void setNavigator(String navTitle, String rightButtonText, Drawable rightBg) {
        // Every setContentView overload here sets contentView, so a non-null value means the
        // layout is already placed and the bar could no longer be wrapped in.
        if (contentView != null) {
            throw new IllegalArgumentException("addBanner方法的调用必须在setContentView之前");
        }

        nav = View.inflate(this, R.layout.base_nav, null);
        TextView rightButton = (TextView) nav.findViewById(R.id.nav_button);
        btn_back = nav.findViewById(R.id.nav_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() is called before the onBackButtonClick hook, so a subclass hook runs on
                // a screen that is already finishing.
                finish();
                onBackButtonClick();
            }
        });
        TextView nav_title = (TextView) nav.findViewById(R.id.nav_title);
        nav_title.setText(navTitle);

        // 当右侧按钮上的title和图标都为null时，不显示右侧按钮
        if (rightButtonText == null && rightBg == null) {
            rightButton.setVisibility(View.GONE);
        }
        // Text and background are applied independently, and either one alone keeps the button
        // visible.
        if (rightButtonText != null) {
            rightButton.setText(rightButtonText);
        }
        if (rightBg != null) {
            rightButton.setBackgroundDrawable(rightBg);
        }

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNavRightButtonClick();
            }
        });
    }

    /**
     * <br>
     * 功能简述: 使用setNavigator()方法时由这个方法把导航栏和布局一起设置 <br>
     * 功能详细描述:<br>
     *
     * @param view
     */
    @Override
    public void setContentView(View view) {
        contentView = view;
        // Without a navigator the view is set as it is; with one, the bar is added first and the
        // view below it on the R.color.bg background.
        if (nav != null) {
            LinearLayout layout = new LinearLayout(this);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            layout.setLayoutParams(param);
            layout.setBackgroundColor(UIUtils.getResource().getColor(R.color.bg));
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(nav);
            layout.addView(view);

            super.setContentView(layout);
        } else {
            super.setContentView(contentView);
        }
    }

    /**
     * Does the same wrapping as the public overload but takes the background color resource from
     * the caller; only setContentView(int, int) reaches it.
     */
    private void setContentView(View view, int colrResource) {
        contentView = view;
        if (nav != null) {
            LinearLayout layout = new LinearLayout(this);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            layout.setLayoutParams(param);
            layout.setBackgroundColor(UIUtils.getResource().getColor(colrResource));
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(nav);
            layout.addView(view);

            super.setContentView(layout);
        } else {
            super.setContentView(contentView);
        }
    }

    @Override
    public void setContentView(int resId) {
        // Inflating with no parent and passing the view to the overload above gives layout ids the
        // same navigator wrapping.
        setContentView(getLayoutInflater().inflate(resId, null));
    }

    public void setContentView(int resId, int colrResource) {
        setContentView(getLayoutInflater().inflate(resId, null), colrResource);
    }

    /**
     * Empty hooks for subclasses: one for the back button and one for the right-hand nav button.
     */
    protected void onBackButtonClick() {
    }

    protected void onNavRightButtonClick() {
    }

    public ProgressDialog onLoadProgressDlg(String message){
        // Each call creates and shows a new dialog and keeps only the latest one in progresDlg; it
        // returns the dialog so the caller can dismiss it.
        progresDlg = new ProgressDialog(this);
        progresDlg.setIcon(R.drawable.ic_launcher);
        progresDlg.setTitle("备案助手");
        progresDlg.setMessage(message);
        progresDlg.show();
        return progresDlg;
    }

}
