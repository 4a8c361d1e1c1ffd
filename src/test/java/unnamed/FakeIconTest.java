package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.fakeicon.FakeIconAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The fake icon: choosing an icon switches the launcher alias; the chooser's list and selection. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, sdk = 35)
public class FakeIconTest {
    private static final String PKG = "com.eldedex.applock";
    private Application app;
    private PackageManager pm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppPrefs.initialize(app);
        pm = app.getPackageManager();
    }

    private boolean enabled(String alias, boolean manifestDefault) {
        int state = pm.getComponentEnabledSetting(new ComponentName(PKG, PKG + "." + alias));
        return state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT ? manifestDefault
                : state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    private List<String> launcherEntries() {
        List<String> names = new ArrayList<>();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PKG);
        for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
            names.add(info.activityInfo.name);
        }
        return names;
    }

    @Test
    public void ownIconByDefault() {
        AppIconManager.applyIconState(pm);
        assertTrue(enabled("DefaultLauncher", true));
        assertFalse(enabled("WeatherLauncher", false));
        assertEquals("", AppIconManager.getActiveIconName(app));
        assertEquals(List.of(PKG + ".DefaultLauncher"), launcherEntries());
    }

    @Test
    public void choosingAFakeIconSwitchesTheAlias() {
        AppIconManager.applyIcon(app, 2);
        assertEquals(2, AppSettings.getFakeIconType());
        assertTrue(AppSettings.isFakeIconEnabled());
        assertTrue(enabled("WeatherLauncher", false));
        assertFalse(enabled("DefaultLauncher", true));
        assertFalse(enabled("CalculatorLauncher", false));
        assertEquals("Weather", AppIconManager.getActiveIconName(app));
        assertEquals(List.of(PKG + ".WeatherLauncher"), launcherEntries());

        // the magic tab's switch turns the feature off: the own icon comes back, the choice stays
        AppSettings.setFakeIconEnabled(false);
        AppIconManager.applyIconState(pm);
        assertTrue(enabled("DefaultLauncher", true));
        assertFalse(enabled("WeatherLauncher", false));
        assertEquals(2, AppSettings.getFakeIconType());
        assertEquals("", AppIconManager.getActiveIconName(app));

        // and on again
        AppSettings.setFakeIconEnabled(true);
        AppIconManager.applyIconState(pm);
        assertEquals(List.of(PKG + ".WeatherLauncher"), launcherEntries());

        // choosing the own icon turns the feature off
        AppIconManager.applyIcon(app, 0);
        assertFalse(AppSettings.isFakeIconEnabled());
        assertEquals(List.of(PKG + ".DefaultLauncher"), launcherEntries());
    }

    @Test
    public void outOfRangeChoiceIsTheOwnIcon() {
        AppIconManager.applyIcon(app, 99);
        assertEquals(0, AppSettings.getFakeIconType());
        assertTrue(enabled("DefaultLauncher", true));
    }

    @Test
    public void chooserListsOwnIconFirstAndSelectsTheStoredChoice() {
        List<FakeIconItem> items = FakeIconItem.loadAll(app);
        assertEquals(6, items.size());
        assertEquals(app.getString(R.string.app_name), items.get(0).getTitle());
        assertEquals("Calculator", items.get(1).getTitle());
        assertEquals(R.drawable.ic_fake_icon_compass, items.get(5).getIconResId());

        AppSettings.setFakeIconType(3);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        RecyclerView recyclerView = new RecyclerView(activity);
        FakeIconAdapter adapter = FakeIconAdapter.create(recyclerView);
        assertEquals(7, adapter.getItemCount());
        assertEquals(3, adapter.getSelectedPosition());
        assertEquals("Notes", adapter.getItem(4).getTitle());
        adapter.setSelectedPosition(1);
        assertEquals(1, adapter.getSelectedPosition());
    }

    @Test
    public void tappingARowSelectsItsIcon() {
        AppSettings.setFakeIconType(0);
        androidx.appcompat.app.AppCompatActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        activity.setContentView(recyclerView, new android.view.ViewGroup.LayoutParams(1080, 1920));
        FakeIconAdapter adapter = FakeIconAdapter.create(recyclerView);
        recyclerView.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder own = recyclerView.findViewHolderForAdapterPosition(1);
        RecyclerView.ViewHolder clock = recyclerView.findViewHolderForAdapterPosition(5);
        assertTrue(((android.widget.Checkable) own.itemView.findViewById(R.id.rowSelectedImageView)).isChecked());
        assertFalse(((android.widget.Checkable) clock.itemView.findViewById(R.id.rowSelectedImageView)).isChecked());
        assertEquals("Clock", ((android.widget.TextView) clock.itemView.findViewById(R.id.rowTextView)).getText().toString());
        clock.itemView.performClick();
        assertEquals(4, adapter.getSelectedPosition());
        recyclerView.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
        clock = recyclerView.findViewHolderForAdapterPosition(5);
        assertTrue(((android.widget.Checkable) clock.itemView.findViewById(R.id.rowSelectedImageView)).isChecked());
    }

    public static class TestActivity extends androidx.appcompat.app.AppCompatActivity {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }
}
