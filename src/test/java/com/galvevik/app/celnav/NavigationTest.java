/*
 * Tests the navigation shell: the title bar's breadcrumb and help button, a tab's screen stack
 * rebuilt from saved state, and touches on lists and edit fields. Some taps go through Screen.tap
 * at window coordinates measured with getLocationInWindow, so they land where a finger would.
 */
package com.galvevik.app.celnav;

import android.app.ActivityGroup;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import com.galvevik.app.celnav.host.App;
import com.galvevik.app.celnav.host.AppTestRunner;
import com.galvevik.app.celnav.host.Screen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class NavigationTest
{
    /** Title bar: breadcrumb, the help button where a help page exists, Back. */
    @Test
    public void titleBarShowsBreadcrumbAndHelp()
    {
        App app = new App();
        // The help button sits in the main activity's custom title, which every screen shares.
        View help = app.main.findViewById(R.id.custom_title_help_btn);
        assertEquals("Sight", app.title());
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent is only recorded, so the help activity is built from it by hand to
        // check its page.
        BaseNavigationGroup.HelpActivity page =
            Robolectric.buildActivity(BaseNavigationGroup.HelpActivity.class, intent).setup().get();
        assertTrue(shadowOf(page.getWebView()).getLastLoadedUrl().endsWith("/SightMainHelp.html"));

        for (int i = 0; 3 > i; i++)     // a list shown again after Back takes taps again
        {
            int[] xy = new int[2];
            ((ListActivity)app.top()).getListView().getChildAt(1).getLocationInWindow(xy);
            Screen.tap(app.main, xy[0] + 20, xy[1] + 10);
            assertEquals("Sight ▶ Date/Time", app.title());
            // The Date/Time screen has no help page, so the button is invisible there and visible
            // again after Back.
            assertEquals(View.INVISIBLE, help.getVisibility());
            app.back();
            assertEquals("Sight", app.title());
        }
        assertTrue(app.top() instanceof SightNavigationGroup.MainActivity);
        assertEquals(View.VISIBLE, help.getVisibility());
    }

    /** A tab's screen stack comes back when the activity is recreated from its saved state. */
    @Test
    public void screenStackSurvivesRecreation()
    {
        App app = new App();
        // Row 2 of Sight opens Position, and row 2 there opens DR position, giving a three-screen
        // stack.
        app.click(2).click(2);
        Bundle state = new Bundle();
        // The lifecycle runs all the way to destroy, so the new activity has only the Bundle to
        // rebuild from.
        app.controller.pause().stop().saveInstanceState(state).destroy();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        TextView title = main.findViewById(R.id.custom_title_view);
        // The tab's ActivityGroup is nested in the main one, so the top screen is two
        // getCurrentActivity calls deep.
        assertTrue(((ActivityGroup)main.getCurrentActivity()).getCurrentActivity() instanceof SightNavigationGroup.DRPosActivity);
        assertEquals("Sight ▶ Position ▶ DR position", title.getText().toString());
        // Back pops one screen, leaving Position.
        Screen.back(main);
        assertEquals("Sight ▶ Position", title.getText().toString());
    }

    /**
     * A tap released on the clear button (the right padding strip) empties the field, elsewhere
     * not; the row "Now" fills in today's UTC date.
     */
    @Test
    public void clearButtonEmptiesTheField()
    {
        App app = new App();
        app.click(1).type(R.id.sight_datetime_date_view, "20240621");
        TextView date = app.view(R.id.sight_datetime_date_view);
        int[] at = new int[2];
        date.getLocationInWindow(at);
        // A tap 5 pixels from the left edge is on the text and leaves it; 5 pixels from the right
        // edge falls in the padding strip.
        Screen.tap(app.main, at[0] + 5, at[1] + date.getHeight() / 2);
        assertEquals("20240621", date.getText().toString());
        Screen.tap(app.main, at[0] + date.getWidth() - 5, at[1] + date.getHeight() / 2);
        assertEquals("", date.getText().toString());
        // Row 2 of the date/time screen is Now; the expected date is formatted yyyyMMdd in UTC to
        // match the edit field.
        app.click(2);
        assertEquals(java.time.LocalDate.now(java.time.ZoneOffset.UTC).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE),
            date.getText().toString());
    }
}
