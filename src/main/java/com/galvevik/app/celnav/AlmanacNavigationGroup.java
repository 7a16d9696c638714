/*
 * Builds the almanac as a navigation group of four screens: a menu, a body picker, a date and time
 * editor and a table of computed positions. The group holds the chosen celestial object and Julian
 * date. Each child reads them from getParent() when it resumes, and the editing screens write them
 * back when they pause, so the next screen sees the latest choice. The group restores both values
 * from shared preferences on creation and saves them on pause. It registers the four children
 * under ids that the menu starts by name.
 */
package com.galvevik.app.celnav;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevik.base.DateTime;
import com.galvevik.base.Defines;
import com.galvevik.celnav.CelestialCatalog;
import com.galvevik.celnav.CelestialObject;

import java.util.List;
import java.util.Locale;

public class AlmanacNavigationGroup extends BaseNavigationGroup
{
    public static class MainActivity extends ListActivity
    {
        protected void onCreate(Bundle savedstate)
        {
            super.onCreate(savedstate);
            setListAdapter(new LayoutListAdapter(this, R.layout.almanac_main_list));
        }
        /**
         * Summary text is refreshed on every resume because the body or date may have changed on
         * another screen.
         */
        protected void onResume()
        {
            super.onResume();
            setTitle(Application.getString("Almanac.MainTitle"));
            LayoutListAdapter adapter = ((LayoutListAdapter)getListAdapter());
            CelestialObject celobj = ((AlmanacNavigationGroup)getParent()).getCelestialObject();
            ((TextView)adapter.findViewById(R.id.almanac_body_view)).
                setText(null != celobj ?
                    Conversions.convertCelestialNameToFullName(celobj.name()) :
                    Application.getString("Almanac.CelestialBody")
                );
            double jd = ((AlmanacNavigationGroup)getParent()).getJulianDate();
            // A missing date part or time part shows the placeholder text instead of the date.
            String ds[] = Conversions.convertJulianDateToPrettyStrings(jd);
            ((TextView)adapter.findViewById(R.id.almanac_datetime_view)).
                setText(
                    null != ds[0] && null != ds[1] ?
                        String.format((Locale)null, "%s %s", ds[0], ds[1]) :
                        Application.getString("Almanac.DateTime")
                );
            // Index 2 is the Calc entry in onListItemClick; the flag is true only when a body and
            // both date parts are present, and clicks on views that are not enabled do nothing.
            adapter.setViewsEnabled(2, null != celobj && null != ds[0] && null != ds[1]);
        }
        protected void onListItemClick(ListView l, View v, int position, long id)
        {
            if (v.isEnabled())
            {
                ActivityNavigationGroup activitygroup =
                    (ActivityNavigationGroup)getParent();
                // Positions follow the rows of the menu layout: body, date and time, then
                // calculation.
                switch (position)
                {
                case 0:
                    activitygroup.startChildActivity("Body");
                    break;
                case 1:
                    activitygroup.startChildActivity("DateTime");
                    break;
                case 2:
                    activitygroup.startChildActivity("Calc");
                    break;
                }
            }
        }
    }

    public static class BodyActivity extends ListActivity
    {
        protected void onCreate(Bundle savedstate)
        {
            super.onCreate(savedstate);
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        protected void onResume()
        {
            super.onResume();
            setTitle(Application.getString("Almanac.BodyTitle"));
            // The adapter is rebuilt on every resume, so the check mark is set again from the
            // group's current object.
            String s[] = Application.getResourceStringArray(R.array.StarsWithAries);
            setListAdapter(
                new ArrayAdapter<String>(
                    this, android.R.layout.simple_list_item_checked, s
                )
            );
            CelestialObject celobj = ((AlmanacNavigationGroup)getParent()).getCelestialObject();
            if (null != celobj)
            {
                String n = celobj.name();
                // Compares by short name: each full display name is converted back before
                // comparing it with the object's name, and only the first match is checked.
                for (int i = 0; s.length > i; i++)
                if (n.equals(Conversions.convertCelestialFullNameToName(s[i])))
                {
                    getListView().setItemChecked(i, true);
                    break;
                }
            }            
        }
        protected void onPause()
        {
            super.onPause();
            // Leaving with nothing checked stores null, which clears the group's body.
            CelestialObject celobj = null;
            int position = getListView().getCheckedItemPosition();
            if (ListView.INVALID_POSITION != position)
            {
                String s = (String)getListView().getItemAtPosition(position);
                String n = Conversions.convertCelestialFullNameToName(s);
                celobj = CelestialCatalog.standardCatalog().object(n);
            }
            ((AlmanacNavigationGroup)getParent()).setCelestialObject(celobj);
        }
    }

    public static class DateTimeActivity extends ListActivity
    {
        protected void onCreate(Bundle savedstate)
        {
            super.onCreate(savedstate);
            setListAdapter(new LayoutListAdapter(this, R.layout.almanac_datetime_list));
        }
        protected void onResume()
        {
            super.onResume();
            setTitle(Application.getString("Almanac.DateTimeTitle"));
            LayoutListAdapter adapter = ((LayoutListAdapter)getListAdapter());
            double jd = ((AlmanacNavigationGroup)getParent()).getJulianDate();
            // The fields are filled from the group's date each time the screen resumes.
            String ds[] = Conversions.convertJulianDateToEditStrings(jd);
            ((TextView)adapter.findViewById(R.id.almanac_datetime_date_view)).setText(ds[0]);
            ((TextView)adapter.findViewById(R.id.almanac_datetime_time_view)).setText(ds[1]);            
        }
        protected void onPause()
        {
            super.onPause();
            LayoutListAdapter adapter = ((LayoutListAdapter)getListAdapter());
            String ds[] = new String[]
            {
                ((TextView)adapter.findViewById(R.id.almanac_datetime_date_view)).getText().toString(),
                ((TextView)adapter.findViewById(R.id.almanac_datetime_time_view)).getText().toString()
            };
            // The typed date and time are parsed back into a Julian date and stored in the group
            // whenever the screen pauses.
            double jd = Conversions.convertEditStringsToJulianDate(ds[0], ds[1]);
            ((AlmanacNavigationGroup)getParent()).setJulianDate(jd);
        }
        protected void onListItemClick(ListView l, View view, int position, long id)
        {
            // Only the third row acts: it fills both fields from a new DateTime, and the group
            // gets that value at the next pause.
            switch (position)
            {
            case 2:
                {
                    LayoutListAdapter adapter = ((LayoutListAdapter)getListAdapter());
                    String ds[] = Conversions.convertJulianDateToEditStrings(new DateTime().julianDate());
                    ((TextView)adapter.findViewById(R.id.almanac_datetime_date_view)).setText(ds[0]);
                    ((TextView)adapter.findViewById(R.id.almanac_datetime_time_view)).setText(ds[1]);
                }
                break;
            }
        }
    }

    public static class CalcActivity extends ListActivity
    {
        protected void onResume()
        {
            super.onResume();
            CelestialObject celobj = ((AlmanacNavigationGroup)getParent()).getCelestialObject();
            // With no body chosen, neither the title nor the table is set.
            if (null != celobj)
            {
                setTitle(Conversions.convertCelestialNameToFullName(celobj.name()));
                double jd = ((AlmanacNavigationGroup)getParent()).getJulianDate();
                int layout = 0;
                // The layout decides the columns: Sun and Moon use the sun layout with SD and HP,
                // other solar objects the planet layout, stars the star layout with SHA, and Aries
                // a layout that shows only GHA.
                if (celobj.isSolarObject())
                {
                    String n = celobj.name();
                    layout = "Sun".equals(n) || "Moon".equals(n) ?
                        R.layout.almanac_calc_sun_list :
                        R.layout.almanac_calc_planet_list;
                }
                else
                if (celobj.isStar())
                    layout = R.layout.almanac_calc_star_list;
                else
                if (celobj.isAries())
                    layout = R.layout.almanac_calc_aries_list;
                // Index 0 of the inflated views is the header; indexes 1 to 24 are the hourly
                // rows.
                List<View> views = LayoutListAdapter.inflate(this, layout);
                // dm[0] becomes the section title and dm[1] the time shown in the header.
                String dm[] = Conversions.convertJulianDateToPrettyStrings(jd);
                CelestialObject.Position pos = celobj.position(jd, CelestialObject.Position.GHA);
                String gha = Conversions.convertHourAngleDegToPrettyString(pos.ha);
                String dec = Conversions.convertDeclinationToPrettyString(pos.dec);
                View header = views.get(0);
                ((TextView)header.findViewById(R.id.almanac_calc_time_view)).setText(dm[1]);
                ((TextView)header.findViewById(R.id.almanac_calc_gha_view)).setText(gha);
                switch (layout)
                {
                case R.layout.almanac_calc_planet_list:
                    ((TextView)header.findViewById(R.id.almanac_calc_dec_view)).setText(dec);
                    break;
                case R.layout.almanac_calc_star_list:
                    ((TextView)header.findViewById(R.id.almanac_calc_dec_view)).setText(dec);
                    // For stars, the SHA is shown beside the GHA.
                    pos = celobj.position(jd, CelestialObject.Position.SHA);
                    String v = String.format((Locale)null, "SHA %s",
                        Conversions.convertHourAngleDegToPrettyString(pos.ha));
                    ((TextView)header.findViewById(R.id.almanac_calc_sha_view)).setText(v);
                    break;
                case R.layout.almanac_calc_sun_list:
                    ((TextView)header.findViewById(R.id.almanac_calc_dec_view)).setText(dec);
                    // Values are multiplied by 60 and shown with one decimal; for example 0.27
                    // gives "SD 16.2".
                    String sd = String.format((Locale)null, "SD %.1f", 60. * pos.sd);
                    String hp = String.format((Locale)null, "HP %.1f", 60. * pos.hp);
                    ((TextView)header.findViewById(R.id.almanac_calc_sd_view)).setText(sd);
                    ((TextView)header.findViewById(R.id.almanac_calc_hp_view)).setText(hp);
                    break;
                }
                for (int h = 0; 24 > h; h++)
                {
                    // Julian days begin at noon, so (int)(jd + .5) - .5 is the 0h before jd:
                    // 2451545.3 gives 2451544.5, and hour h then adds h / 24. Reusing jd each pass
                    // keeps the same day, since h / 24 stays below one.
                    jd = (int)(.5 + jd) - .5 + (double)h / 24;
                    pos = celobj.position(jd, CelestialObject.Position.GHA);
                    String time = String.format((Locale)null, "%02d:00", h);
                    gha = Conversions.convertHourAngleDegToPrettyString(pos.ha);
                    dec = Conversions.convertDeclinationToPrettyString(pos.dec);
                    View row = views.get(h + 1);
                    ((TextView)row.findViewById(R.id.almanac_calc_time_view)).setText(time);
                    ((TextView)row.findViewById(R.id.almanac_calc_gha_view)).setText(gha);
                    // Aries rows leave the declination out.
                    switch (layout)
                    {
                    case R.layout.almanac_calc_sun_list:
                    case R.layout.almanac_calc_planet_list:
                    case R.layout.almanac_calc_star_list:
                        ((TextView)row.findViewById(R.id.almanac_calc_dec_view)).setText(dec);
                        break;
                    }                    
                }
                // All 24 rows go under one section headed by the date.
                SectionedListAdapter sectionedadapter = new SectionedListAdapter(this);
                LayoutListAdapter adapter = new LayoutListAdapter(views);
                sectionedadapter.addSection(dm[0], adapter);
                setListAdapter(sectionedadapter);
            }
        }
    }

    public CelestialObject getCelestialObject()
    {
        return _celobj;
    }
    public void setCelestialObject(CelestialObject value)
    {
        _celobj = value;
    }
    public double getJulianDate()
    {
        return _jd;
    }
    public void setJulianDate(double value)
    {
        _jd = value;
    }

    protected void onCreate(Bundle savedstate)
    {
        super.onCreate(savedstate);
        // Starts with the "no value" marker unless a saved body brings a saved date with it.
        _jd = Defines.doubleNone();
        SharedPreferences prefs = Application.getPreferences();
        String p;
        // The date is restored only together with a saved body; a missing saved date parses the
        // string "NaN".
        if (null != (p = prefs.getString("Almanac.celestialObject", null)))
        {
            _celobj = CelestialCatalog.standardCatalog().object(p);
            _jd = Double.valueOf(prefs.getString("Almanac.julianDate", "NaN"));
        }
        // Main is registered while the stack is empty, so it is the screen started now; the other
        // three are started later by id.
        addChildActivity("Main", new Intent(this, MainActivity.class));
        addChildActivity("Body", new Intent(this, BodyActivity.class));
        addChildActivity("DateTime", new Intent(this, DateTimeActivity.class));
        addChildActivity("Calc", new Intent(this, CalcActivity.class));
    }
    protected void onPause()
    {
        super.onPause();
        // Nothing is written while no body is chosen, so values saved earlier stay in place.
        if (null != _celobj)
        {        
            SharedPreferences prefs = Application.getPreferences();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("Almanac.celestialObject", _celobj.name());
            editor.putString("Almanac.julianDate", Double.toString(_jd));
            editor.commit();
        }
    }
    
    /**
     * Shared by the child screens; null means no body is chosen.
     */
    private CelestialObject _celobj;
    private double _jd;
}
