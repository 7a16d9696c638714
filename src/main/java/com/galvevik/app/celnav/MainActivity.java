/*
 * Tab host for the app: it builds five tabs, each running its own navigation-group activity, and
 * shows child activity titles in a custom title view. Before any tab is added it points
 * CelestialObject at a solar ephemeris packed in the app and applies saved time offsets from
 * preferences. The selected tab index is saved under "Main.selectedIndex" on each pause and
 * restored on create, defaulting to the first tab.
 */
package com.galvevik.app.celnav;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galvevik.base.Defines;
import com.galvevik.celnav.CelestialObject;

public class MainActivity extends TabActivity
{
    @Override
    public void setTitle(CharSequence title)
    {
        // The title goes into the view inside the custom title bar, not the window title; if that
        // view is not a TextView nothing is shown.
        View view = findViewById(R.id.custom_title).findViewById(R.id.custom_title_view);
        if (view instanceof TextView)
            ((TextView)view).setText(title);
    }
    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        // Runs before the tabs are added, so the tab activities start with the ephemeris already
        // configured; its result is not checked here.
        setupEphemeris();

        setContentView(R.layout.main);
        Resources res = getResources();
        addTab("Sight", Application.getString("MainWindow", "Sight"),
            res.getDrawable(R.drawable.tab_sextant), SightNavigationGroup.class);
        addTab("Trips", Application.getString("MainWindow", "Trips"),
            res.getDrawable(R.drawable.tab_dividers), TripNavigationGroup.class);
        addTab("Sky", Application.getString("MainWindow", "Sky"),
            res.getDrawable(R.drawable.tab_bigdipper), SkyNavigationGroup.class);
        addTab("Almanac", Application.getString("MainWindow", "Almanac"),
            res.getDrawable(R.drawable.tab_aries), AlmanacNavigationGroup.class);
        addTab("More", Application.getString("MainWindow", "More"),
            res.getDrawable(R.drawable.tab_dots), MoreNavigationGroup.class);
        // An index from an earlier session; 0 when none was saved.
        int index = Application.getPreferences().getInt("Main.selectedIndex", 0);
        getTabHost().setCurrentTab(index);
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        SharedPreferences prefs = Application.getPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        int index = getTabHost().getCurrentTab();
        edit.putInt("Main.selectedIndex", index);
        edit.commit();
    }
    @Override
    protected void onChildTitleChanged(Activity childActivity, CharSequence title)
    {
        // Titles set by tab activities are routed to the custom title bar.
        setTitle(title);
    }
    private void addTab(String name, String title, Drawable icon, Class cls)
    {
        TabHost host = getTabHost();
        // Inflating against the tab widget without attaching gives the indicator the widget's
        // layout params.
        View view = getLayoutInflater().inflate(R.layout.tab_indicator, host.getTabWidget(), false);
        ((TextView)view.findViewById(R.id.tab_indicator_title)).setText(title);
        ((ImageView)view.findViewById(R.id.tab_indicator_icon)).setImageDrawable(icon);
        // The name is the tab's tag; the content is an Intent, so the tab runs the given activity
        // class.
        host.addTab(host.newTabSpec(name).setIndicator(view)
            .setContent(new Intent(this, cls)));
    }
    private boolean setupEphemeris()
    {
        // A non-null path means an ephemeris is already set, as when the activity is recreated in
        // the same process, and it is kept.
        String ephemeris = CelestialObject.solarEphemeris();
        if (null == ephemeris)
        {
            // The path names an entry inside the app's own package archive, with "!/" separating
            // the archive path from the entry.
            ephemeris = getPackageCodePath() + "!/assets/JPLEPH.jet";
            CelestialObject.setSolarEphemeris(ephemeris);
            // Read back to learn whether the setter accepted the file; null means it did not load.
            ephemeris = CelestialObject.solarEphemeris();
        }
        if (null == ephemeris)
        {
            Log.e(Application.TAG, "cannot load ephemeris!");
            return false;
        }
        SharedPreferences prefs = Application.getPreferences();
        // The offsets are stored as strings; a missing key yields NaN, and only values
        // Defines.isNone does not flag replace the CelestialObject setting.
        double tai_minus_utc = Double.valueOf(prefs.getString("Application.tai_minus_utc",
            Double.toString(Double.NaN)));
        if (!Defines.isNone(tai_minus_utc))
            CelestialObject.set_tai_minus_utc(tai_minus_utc);
        double ut1_minus_utc = Double.valueOf(prefs.getString("Application.ut1_minus_utc",
            Double.toString(Double.NaN)));
        if (!Defines.isNone(ut1_minus_utc))
            CelestialObject.set_ut1_minus_utc(ut1_minus_utc);
        return true;
    }
}
