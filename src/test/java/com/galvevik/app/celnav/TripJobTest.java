/*
 * Drives the Trips tab from start to finish. A trip holds named sight groups, a group lists its
 * sights by time, and a plot screen solves a fix from the group's sights. The helpers read list
 * rows by building adapter views directly. Deleting goes through a row's icon and a confirmation
 * dialog, and the main looper is idled after each click so posted work runs before the next step.
 * A final restart checks that the trip, group and sight are read back as kept.
 */
package com.galvevik.app.celnav;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.galvevik.app.celnav.host.App;
import com.galvevik.app.celnav.host.AppTestRunner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.galvevik.celnav.CelestialObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class TripJobTest
{
    /** The library's time offsets outlive a test in this JVM; a new process has these. */
    @Before
    public void newProcessTimeOffsets()
    {
        // The library keeps these offsets in static state across tests (StartJobTest sets 36 and
        // -0.25), so fixing them here keeps the sight reductions independent of test order.
        CelestialObject.set_tai_minus_utc(37);
        CelestialObject.set_ut1_minus_utc(0);
    }

    private static View row(App app, int position)
    {
        ListView list = ((ListActivity)app.top()).getListView();
        // Each row view is built fresh from the adapter with no convertView, so its text reflects
        // the adapter's current data and not a view the ListView laid out earlier.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(App app, int position)
    {
        return ((TextView)row(app, position).findViewById(R.id.trip_list_item_text)).getText().toString();
    }

    private static String detail(App app, int position)
    {
        return ((TextView)row(app, position).findViewById(R.id.trip_list_item_detail)).getText().toString();
    }

    /** Taps the row's delete icon and confirms the dialog. */
    private static void delete(App app, int position)
    {
        row(app, position).findViewById(R.id.trip_list_item_icon).performClick();
        // The first idle lets the icon's click show the dialog before it is fetched as the latest
        // one; the second lets the confirmed deletion finish before the caller reads rows again.
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Draws the plot into a bitmap and counts the pixels it inked. */
    private static int ink(App app)
    {
        View plot = app.top().findViewById(R.id.trip_sightgroup_plot_view);
        Bitmap bitmap = Bitmap.createBitmap(plot.getWidth(), plot.getHeight(), Bitmap.Config.ARGB_8888);
        plot.draw(new Canvas(bitmap));
        int inked = 0;
        // A new ARGB_8888 bitmap is all zero, so every non-zero pixel is something the plot drew.
        for (int y = 0; bitmap.getHeight() > y; y++)
            for (int x = 0; bitmap.getWidth() > x; x++)
                if (0 != bitmap.getPixel(x, y))
                    inked++;
        return inked;
    }

    /**
     * The quick sight (Sun LL 15:12:24, see SightJobTest) goes into a group once; a second, blank
     * sight gets Sun LL 2024-06-21 11:00:00 Hs 15 06.0 from the same AP (Hc 15 11.55, Zn 71.9,
     * Ho 15 13.17: 1.6' towards). The two circles of equal altitude, solved by hand (Newton, Sun
     * from ERFA's eraEpv00), cross at N39 55.28 W73 55.77.
     */
    @Test
    public void tripsGroupsSightsAndPlot()
    {
        App app = new App();
        // The quick sight is entered on the Sight tab before any trip exists; the group adopts it
        // later.
        SightJobTest.enterSight(app, "20240621", "151224", "62 12.0");
        app.tab(1);
        assertEquals("Add trip", text(app, 1));
        app.click(1);                                   // adds TRP01 and opens it
        assertEquals("TRP01", text(app, 1));
        // Row 1 of the trip screen is its name field; typing and then pressing Back stores the
        // name, which the trip list then shows in place of TRP01.
        app.click(1).type(R.id.trip_name_view, "Zulu").back();
        assertEquals("Zulu", text(app, 1));
        app.click(2);                                   // adds GRP01 and opens it
        assertEquals("Trips ▶ Trip ▶ Sight group", app.title());
        assertEquals("GRP01", text(app, 1));
        app.click(1).type(R.id.trip_sightgroup_name_view, "Noon").back();
        assertEquals("Noon", text(app, 1));

        app.click(2);                                   // reuses the quick sight
        assertEquals("2024 Jun 21 15:12:24", app.text(R.id.sight_datetime_view));
        app.back().click(2);                            // blank, the quick sight is used once
        assertEquals("Date and time", app.text(R.id.sight_datetime_view));
        SightJobTest.enterSight(app, "20240621", "110000", "15 06.0");
        app.back();
        // The 11:00 sight, entered second, sits at row 4, before the 15:12 sight at row 5, so rows
        // follow time rather than order of entry.
        assertEquals("2024 Jun 21 11:00:00", detail(app, 4));    // sorted by date
        assertEquals("Sun", text(app, 5));
        assertEquals("2024 Jun 21 15:12:24", detail(app, 5));

        // With two sights the plot row is 7; once a sight is deleted it moves up to 6.
        app.click(7);
        assertEquals("Trips ▶ Trip ▶ Sight group ▶ Plot", app.title());
        Matcher fix = Pattern.compile("N(\\d+)° ([\\d.]+)´ W(\\d+)° ([\\d.]+)´").matcher(app.text(R.id.trip_sightgroup_fix_view));
        assertTrue(fix.matches());
        // The fix is compared in arc minutes: N39 55.28 is 39 × 60 + 55.28 = 2395.28', and it must
        // lie within 0.2' of the hand solution.
        assertEquals(39 * 60 + 55.28, Integer.parseInt(fix.group(1)) * 60 + Double.parseDouble(fix.group(2)), 0.2);
        assertEquals(73 * 60 + 55.77, Integer.parseInt(fix.group(3)) * 60 + Double.parseDouble(fix.group(4)), 0.2);
        // The ink count with two lines of position and a fix is kept so it can be compared after
        // one sight is removed.
        int inked = ink(app);

        app.back();
        delete(app, 4);
        assertEquals("2024 Jun 21 15:12:24", detail(app, 4));
        app.click(6);                                   // one line of position: no fix
        assertEquals("No fix", app.text(R.id.trip_sightgroup_fix_view));
        assertTrue(inked > ink(app) + 500);             // a line of position and the fix fewer

        app.back().back().click(2).back();              // a second group GRP02
        assertEquals("GRP02", text(app, 4));
        assertEquals("Noon", text(app, 5));
        delete(app, 4);
        assertEquals("Noon", text(app, 4));
        // A count of 5 shows that the deleted group left the adapter and not only the screen.
        assertEquals(5, ((ListActivity)app.top()).getListAdapter().getCount());

        app.back().click(1).back();                     // a second trip TRP02
        assertEquals("TRP02", text(app, 3));
        assertEquals("Zulu", text(app, 4));
        delete(app, 3);
        // The new start reopens the Trips tab, the last chosen one, so rows can be read without
        // selecting it again. Zulu at row 3 and a count of 4 show that deleting TRP02 was stored.
        app = app.restart();
        assertEquals("Zulu", text(app, 3));
        assertEquals(4, ((ListActivity)app.top()).getListAdapter().getCount());
        app.click(3).click(4);                          // trip Zulu, group Noon, as kept
        assertEquals("Noon", text(app, 1));
        assertEquals("Sun", text(app, 4));
        assertEquals("2024 Jun 21 15:12:24", detail(app, 4));
    }
}
