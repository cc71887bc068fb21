/*
 * Inflates every listed layout under the app theme and checks that the layouts shared by several
 * screens hold each screen's views, with the expected types and hidden at first. Layouts are found
 * by name through getIdentifier, so a name with no layout fails before inflation. An inflation
 * RuntimeException is rewrapped as an AssertionError that names the layout, so the failing entry
 * is clear in the report. expect fails with the id's resource name when a view is missing or has
 * the wrong class.
 */
package com.trithuc.supermangapro;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /** The layouts the code inflates. */
    private static final String[] LAYOUTS = {
            "action_mode_dowload_toolbar", "activity_app_info", "activity_chapter",
            "activity_list_manga", "activity_sign_in_fake", "activity_splash", "child_view",
            "dialog_add_chapter", "dialog_adult_code", "dialog_page_setting_bottom_sheet",
            "dialog_rate_us", "fb_chapter_item", "fragment_add_image", "fragment_add_manga",
            "fragment_fake_home", "fragment_fb_chapter", "fragment_file_explorer",
            "fragment_gallery", "fragment_home", "fragment_library_file", "fragment_list_file",
            "fragment_list_manga", "fragment_list_manga_fb", "fragment_profile",
            "fragment_recycler", "fragment_search", "item_chapter", "item_directory", "item_file",
            "item_gallery", "item_genre", "item_image", "item_latest_manga", "item_library_manga",
            "item_loading", "item_manga_grid", "item_manga_linear", "item_page_mopub_native_ads",
            "item_rv_page_fb_native_ads", "item_rv_page_mopub_native_ads",
            "manga_properties_view", "native_ads_container", "native_ads_facebook_layout_cell",
            "native_ads_layout_full", "native_ads_layout_pager", "spinner_drop_list",
            "spinner_drop_title", "video_ad_list_item", "activity_main", "banner_ads_layout",
            "fragment_chapter", "fragment_page_image", "reader_pager_item", "reader_pager_rv_item",
            "custom_tab_icon_and_notification_mark", "item_search_filter",
    };

    /**
     * Wrapping the application in AppTheme makes theme attributes used by the layouts and Material
     * views resolve against that theme.
     */
    private final Context context =
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    private View inflate(int layout) {
        // a RelativeLayout parent also takes the merge layout (manga_properties_view)
        RelativeLayout parent = new RelativeLayout(context);
        // attachToRoot true is what lets a merge root inflate. The call then returns the parent,
        // not the layout's own root, which findViewById still searches through.
        return LayoutInflater.from(context).inflate(layout, parent, true);
    }

    @Test
    public void everyLayoutInflatesUnderTheAppTheme() {
        for (String name : LAYOUTS) {
            // getIdentifier returns 0 for a name with no layout, which assertNotEquals turns into
            // a failure naming the layout.
            int id = context.getResources().getIdentifier(name, "layout", context.getPackageName());
            assertNotEquals(name, 0, id);
            try {
                assertNotNull(name, inflate(id));
            } catch (RuntimeException e) {
                // The original exception is kept as the cause, so its stack trace still shows
                // where inflation broke.
                throw new AssertionError("layout " + name + " does not inflate", e);
            }
        }
    }

    /** The layouts that several screens read under different ids hold each screen's views. */
    @Test
    public void sharedLayoutsHoldEveryCallersViews() {
        // fragment_recycler serves several list screens, each reading its own ids. The groups
        // below follow those screens.
        View recycler = inflate(R.layout.fragment_recycler);
        // genres
        expect(recycler, R.id.appbar, AppBarLayout.class);
        expect(recycler, R.id.recyclerviewRecycler, RecyclerView.class);
        expect(recycler, R.id.container_view_no_internet, ConstraintLayout.class);
        // text_retry must sit inside container_view_no_internet, not just anywhere in the layout.
        expect(recycler.findViewById(R.id.container_view_no_internet), R.id.text_retry, TextView.class);
        expect(recycler, R.id.containerRetry, LinearLayout.class);
        expect(recycler, R.id.container_no_data, ConstraintLayout.class);
        // latest grid
        expect(recycler, R.id.appBarLayout, AppBarLayout.class);
        expect(recycler, R.id.spinner, AppCompatSpinner.class);
        expect(recycler, R.id.moreText, TextView.class);
        expect(recycler, R.id.recyclerView, RecyclerView.class);
        // errorText is looked up inside errorLayout.
        expect(recycler.findViewById(R.id.errorLayout), R.id.errorText, TextView.class);
        expect(recycler, R.id.retryLayout, LinearLayout.class);
        expect(recycler, R.id.statusLayout, ConstraintLayout.class);
        // popular
        expect(recycler, R.id.toolbar, Toolbar.class);
        expect(recycler, R.id.rv, RecyclerView.class);
        expect(recycler.findViewById(R.id.exception_layout), R.id.error_msg_txt, TextView.class);
        // Only View is required, so retry_btn may be any view type.
        expect(recycler, R.id.retry_btn, View.class);
        expect(recycler, R.id.loading_layout, ConstraintLayout.class);
        // library lists
        expect(recycler, R.id.constraintEmpty, ConstraintLayout.class);
        expect(recycler, R.id.progressBar, ProgressBar.class);
        // nothing shows before its screen shows it
        for (int id : new int[] {R.id.appbar, R.id.appBarLayout, R.id.recyclerviewRecycler,
                R.id.recyclerView, R.id.rv, R.id.container_view_no_internet, R.id.errorLayout,
                R.id.exception_layout, R.id.container_no_data, R.id.statusLayout,
                R.id.constraintEmpty, R.id.loading_layout, R.id.progressBar}) {
            // Every screen's containers start GONE, so only the screen that uses them makes them
            // visible.
            assertTrue(recycler.findViewById(id).getVisibility() == View.GONE);
        }

        View home = inflate(R.layout.fragment_home);
        // fragment_home carries two ViewPager and TabLayout pairs under different ids.
        expect(home, R.id.viewpagerTabs, ViewPager.class);
        expect(home, R.id.tabsMenu, TabLayout.class);
        expect(home, R.id.view_pager, ViewPager.class);
        expect(home, R.id.tabs, TabLayout.class);

        View chapterHost = inflate(R.layout.activity_chapter);
        expect(chapterHost, R.id.content_view, FrameLayout.class);
        expect(chapterHost, R.id.flChapterContainer, FrameLayout.class);
        expect(chapterHost, R.id.fragmentContainer, FrameLayout.class);

        View directory = inflate(R.layout.item_directory);
        expect(directory, R.id.dir_name, TextView.class);
        expect(directory, R.id.tv_directory_path, TextView.class);

        // dialog_adult_code must hold both edt_code and edit_code as EditText.
        View code = inflate(R.layout.dialog_adult_code);
        expect(code, R.id.txt_title, TextView.class);
        expect(code, R.id.edt_code, EditText.class);
        expect(code, R.id.tv_adult_message, TextView.class);
        expect(code, R.id.edit_code, EditText.class);
    }

    private static void expect(View root, int id, Class<?> type) {
        View view = root.findViewById(id);
        if (view == null) {
            // fail throws, so a null view never reaches the class check below.
            fail(root.getResources().getResourceEntryName(id) + " is missing");
        }
        // isInstance also accepts subclasses of the expected type. On failure, the message names
        // the actual class.
        assertTrue(root.getResources().getResourceEntryName(id) + " is a " + view.getClass().getName(),
                type.isInstance(view));
    }
}
