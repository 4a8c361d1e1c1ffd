package viewbinders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.applist.engine2.AppsAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import listitems.AppItem;
import listitems.EmptyItem;
import listitems.NoResultsItem;
import listitems.TitleItem;
import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tracking.ActionTracker;
import unnamed.AppPrefs;

/**
 * The app list's rows as the adapter draws them (needs public.xml to give the row ids their
 * numbers: AppDataViewHolder looks them up by number).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppRowsTest {
    private AppCompatActivity activity;
    private RecyclerView list;
    private Drawable unlocked;
    private Drawable locked;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppPrefs.initialize(app);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        unlocked = AppCompatResources.getDrawable(activity, R.drawable.pirate_logo);
        locked = AppCompatResources.getDrawable(activity, R.drawable.ic_app_list_locked);
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
    }

    private void show(List<DataBean> items) {
        list.setAdapter(new AppsAdapter(items)
                .RegisterItemType(new AfterLockViewType())
                .RegisterItemType(new TitleViewType())
                .RegisterItemType(new HeaderViewType())
                .RegisterItemType(new AppDataViewBinder(unlocked, locked)));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    @Test
    public void eachItemGetsItsRow() {
        List<DataBean> items = new ArrayList<>(Arrays.asList(
                new TitleItem("All apps"),
                new AppItem(null, "package_installer", "Install", R.drawable.ic_install_uninstall, "Asks first"),
                new NoResultsItem(),
                new EmptyItem()));
        show(items);
        assertEquals(4, list.getChildCount());
        assertEquals("All apps", ((TextView) list.getChildAt(0)).getText().toString());
        TextView name = list.getChildAt(1).findViewById(R.id.app_list_app_name);
        TextView explanation = list.getChildAt(1).findViewById(R.id.app_list_app_explanation);
        assertEquals("Install", name.getText().toString());
        assertEquals("Asks first", explanation.getText().toString());
        assertEquals(View.VISIBLE, explanation.getVisibility());
        assertTrue(list.getChildAt(3).findViewById(R.id.progressBar) != null);
    }

    @Test
    public void tapOnAKeyRowTurnsItsLockOverOnceThePermissionsAreThere() {
        show(new ArrayList<>(Arrays.asList(
                new AppItem(null, "package_installer", "Install", R.drawable.ic_install_uninstall, null))));
        View row = list.getChildAt(0);
        ImageView state = row.findViewById(R.id.app_list_lock_state);
        assertSame(unlocked, state.getDrawable());

        row.performClick();
        assertFalse("no permissions: nothing locked", ActionTracker.isAppLocked("package_installer", false));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.PACKAGE_USAGE_STATS);
        ShadowSettings.setCanDrawOverlays(true);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        row.performClick();
        assertTrue(ActionTracker.isAppLocked("package_installer", false));
        assertEquals(View.VISIBLE, row.findViewById(R.id.app_list_lock_animation).getVisibility());
    }

    @Test
    public void theTabLayoutInflatesWithItsFeatureCards() {
        View root = activity.getLayoutInflater().inflate(R.layout.fragment_app_list2, null);
        View suggestions = root.findViewById(R.id.suggestions_view);
        List<com.eldedex.applock.views.AppListMagicCardContainer> cards = new ArrayList<>();
        unnamed.DimensionUtils.forEachView(suggestions, v -> {
            if (v instanceof com.eldedex.applock.views.AppListMagicCardContainer) cards.add((com.eldedex.applock.views.AppListMagicCardContainer) v);
        });
        assertEquals(5, cards.size());
        assertEquals("Intruder\nselfie", cards.get(0).titleView.getText().toString());
        assertEquals(View.GONE, cards.get(0).checkView.getVisibility());
        assertTrue(root.findViewById(R.id.search_view) instanceof com.eldedex.applock.views.FocusAwareEditText);
        assertTrue(root.findViewById(R.id.rv_main_app_list) instanceof com.eldedex.applock.views.ScrollAwareRecyclerView);
    }
}
