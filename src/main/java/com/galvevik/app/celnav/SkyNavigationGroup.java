/*
 * Hosts a stack of sky-calculation screens that share one observer latitude, longitude and Julian
 * date held on the group. The group loads these three values from shared preferences when created
 * and writes them back on every pause, so they survive restarts. Each nested activity reaches the
 * shared values through getParent() cast to the group, so it only works when started as a child of
 * it. The position and date screens copy the values into editable fields on resume and parse them
 * back on pause. The calculation, star list and rise/set screens read the values on resume to
 * compute star positions and solar events.
 */
package com.galvevik.app.celnav;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galvevik.base.DateTime;
import com.galvevik.base.Defines;
import com.galvevik.celnav.CelestialCatalog;
import com.galvevik.celnav.CelestialObject;
import com.galvevik.celnav.Sight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SkyNavigationGroup extends BaseNavigationGroup
{
    /**
     * Observer latitude, longitude and Julian date shared by every child screen; they are NaN
     * until set, because onCreate falls back to the string "NaN".
     */
    private double _lat, _lon, _jd;

    /**
     * @return The latitude for this sky calculator.
     */
    public double getLatitude()
    {
        return _lat;
    }

    /**
     * Sets the latitude for this sky calculator.
     */
    public void setLatitude(double value)
    {
        _lat = value;
    }

    /**
     * @return The longitude for this sky calculator.
     */
    public double getLongitude()
    {
        return _lon;
    }

    /**
     * Sets the longitude for this sky calculator.
     */
    public void setLongitude(double value)
    {
        _lon = value;
    }

    /**
     * @return The Julian date for this sky calculator.
     */
    public double getJulianDate()
    {
        return _jd;
    }

    /**
     * Sets the Julian date for this sky calculator.
     */
    public void setJulianDate(double value)
    {
        _jd = value;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SharedPreferences sp = Application.getPreferences();
        // A missing key yields the default "NaN", which Double.valueOf parses to NaN, so a first
        // launch starts with all three values unset.
        _lat = Double.valueOf(sp.getString("Sky.latitude", "NaN"));
        _lon = Double.valueOf(sp.getString("Sky.longitude", "NaN"));
        _jd = Double.valueOf(sp.getString("Sky.julianDate", "NaN"));

        // The child screens start each other by these exact key strings through startChildActivity
        // and getChildActivityIntent, so a key here and the strings used there must match.
        addChildActivity("Main", new Intent(this, MainActivity.class));
        addChildActivity("Pos", new Intent(this, PosActivity.class));
        addChildActivity("DateTime", new Intent(this, DateTimeActivity.class));
        addChildActivity("Calc", new Intent(this, CalcActivity.class));
        addChildActivity("Star", new Intent(this, StarActivity.class));
        addChildActivity("RiseSet", new Intent(this, RiseSetActivity.class));
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        SharedPreferences sp = Application.getPreferences();
        SharedPreferences.Editor spe = sp.edit();
        // Double.toString writes NaN as "NaN", which onCreate parses back to NaN, so unset values
        // stay unset across restarts.
        spe.putString("Sky.latitude", Double.toString(_lat));
        spe.putString("Sky.longitude", Double.toString(_lon));
        spe.putString("Sky.julianDate", Double.toString(_jd));
        spe.commit();
    }

    /**
     * Menu screen whose four rows open the position, date/time, star-finder calculation and
     * rise/set screens, in that order.
     */
    public static class MainActivity extends ListActivity
    {
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            setListAdapter(new LayoutListAdapter(this, R.layout.sky_main_list));
        }

        @Override
        protected void onResume()
        {
            super.onResume();

            setTitle(Application.getString("Sky.MainTitle"));

            LayoutListAdapter la = (LayoutListAdapter)getListAdapter();
            double lat, lon;

            // Read from the group on every resume, so values edited in the position or date
            // screens show up when returning here.
            lat = ((SkyNavigationGroup)getParent()).getLatitude();
            lon = ((SkyNavigationGroup)getParent()).getLongitude();
            ((TextView)la.findViewById(R.id.sky_pos_view)).setText(
                !Defines.isNone(lat) && !Defines.isNone(lon) ?
                String.format((Locale)null, "%s %s",
                    Conversions.convertLatitudeToPrettyString(lat),
                    Conversions.convertLongitudeToPrettyString(lon)) :
                Application.getString("Sky.AssumedPosition"));

            // The row shows the formatted date and time only when both pretty strings are
            // non-null, otherwise a fallback label.
            double jd = ((SkyNavigationGroup)getParent()).getJulianDate();
            String[] dt = Conversions.convertJulianDateToPrettyStrings(jd);
            ((TextView)la.findViewById(R.id.sky_datetime_view)).setText(
                null != dt[0] && null != dt[1] ?
                String.format((Locale)null, "%s %s", dt[0], dt[1]) :
                Application.getString("Almanac.DateTime"));

            // Rows 2 and 3, which the click handler maps to Calc and RiseSet, are enabled only
            // when latitude, longitude and both date parts are available, because those screens
            // compute from all of them.
            la.setViewsEnabled(2, !Defines.isNone(lat) && !Defines.isNone(lon) && null != dt[0] && null != dt[1]);
            la.setViewsEnabled(3, !Defines.isNone(lat) && !Defines.isNone(lon) && null != dt[0] && null != dt[1]);
        }

        @Override
        protected void onListItemClick(ListView listView, View view, int position, long id)
        {
            // Clicks on disabled rows are ignored, so the calculation screens cannot open while
            // the position or date is missing.
            if (view.isEnabled())
                switch (position)
                {
                case 0:
                    ((ActivityNavigationGroup)getParent()).startChildActivity("Pos");
                    break;
                case 1:
                    ((ActivityNavigationGroup)getParent()).startChildActivity("DateTime");
                    break;
                case 2:
                    ((ActivityNavigationGroup)getParent()).startChildActivity("Calc");
                    break;
                case 3:
                    ((ActivityNavigationGroup)getParent()).startChildActivity("RiseSet");
                    break;
                }
        }
    }
    
    /**
     * Edits the shared position as text: loads the group's values into the fields on resume and
     * parses the fields back into the group on pause.
     */
    public static class PosActivity extends ListActivity
    {
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setListAdapter(new LayoutListAdapter(this, R.layout.sky_pos_list));
        }

        @Override
        protected void onResume()
        {
            super.onResume();

            setTitle(Application.getString("Sky.PosTitle"));

            LayoutListAdapter la = (LayoutListAdapter)getListAdapter();
            SkyNavigationGroup parent = (SkyNavigationGroup)getParent();
            String lat, lon;

            lat = Conversions.convertLatitudeToEditString(parent.getLatitude());
            lon = Conversions.convertLongitudeToEditString(parent.getLongitude());
            ((TextView)la.findViewById(R.id.sky_pos_lat_view)).setText(lat);
            ((TextView)la.findViewById(R.id.sky_pos_lon_view)).setText(lon);
        }

        @Override
        protected void onPause()
        {
            super.onPause();

            LayoutListAdapter la = (LayoutListAdapter)getListAdapter();
            SkyNavigationGroup parent = (SkyNavigationGroup)getParent();
            String lat, lon;

            lat = ((TextView)la.findViewById(R.id.sky_pos_lat_view)).getText().toString();
            lon = ((TextView)la.findViewById(R.id.sky_pos_lon_view)).getText().toString();
            // Parsing on every pause means leaving this screen by any route stores the edited text
            // in the group before the menu's onResume reads it.
            parent.setLatitude(Conversions.convertEditStringToLatitude(lat));
            parent.setLongitude(Conversions.convertEditStringToLongitude(lon));
        }
    }

    public static class DateTimeActivity extends ListActivity
    {
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            setListAdapter(new LayoutListAdapter(this, R.layout.sky_datetime_list));
        }

        @Override
        protected void onResume()
        {
            super.onResume();

            setTitle(Application.getString("Sky.DateTimeTitle"));

            LayoutListAdapter la = (LayoutListAdapter)getListAdapter();
            SkyNavigationGroup parent = (SkyNavigationGroup)getParent();
            // One Julian date is split into two edit strings, date first and time second.
            String[] dt = Conversions.convertJulianDateToEditStrings(parent.getJulianDate());

            ((TextView)la.findViewById(R.id.sky_datetime_date_view)).setText(dt[0]);
            ((TextView)la.findViewById(R.id.sky_datetime_time_view)).setText(dt[1]);
        }

        @Override
        protected void onPause()
        {
            super.onPause();

            LayoutListAdapter la = (LayoutListAdapter)getListAdapter();
            SkyNavigationGroup parent = (SkyNavigationGroup)getParent();
            String[] dt = new String [] { ((TextView)la.findViewById(R.id.sky_datetime_date_view)).getText().toString(),
                ((TextView)la.findViewById(R.id.sky_datetime_time_view)).getText().toString(), };

            // Both fields are combined into a single Julian date and stored on the group.
            double jd = Conversions.convertEditStringsToJulianDate(dt[0], dt[1]);
            parent.setJulianDate(jd);
        }

        @Override
        protected void onListItemClick(ListView listView, View view, int position, long id)
        {
            switch (position)
            {
            // Position 2 only refills the two fields with the current time; the group's date
            // changes later, when this screen pauses and onPause parses the fields.
            case 2:
                /* set to now */
                {
                    LayoutListAdapter la = (LayoutListAdapter)getListAdapter();
                    String[] dt = Conversions.convertJulianDateToEditStrings(new DateTime().julianDate());

                    ((TextView)la.findViewById(R.id.sky_datetime_date_view)).setText(dt[0]);
                    ((TextView)la.findViewById(R.id.sky_datetime_time_view)).setText(dt[1]);
                }
                break;
            }
        }
    }

    /**
     * Shows the star-finder chart for the shared position and date, and opens the star list for
     * the stars the user taps on it.
     */
    public static class CalcActivity extends Activity
    {
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.sky_calc);

            StarFinderView sfv = (StarFinderView)findViewById(R.id.sky_calc_starfinder_view);
            sfv.setOnClickStarsListener(new StarFinderView.OnClickStarsListener()
                {
                    @Override
                    public void onClickStars(StarFinderView view, List<String> starNames)
                    {
                        ActivityNavigationGroup parent = (ActivityNavigationGroup)getParent();
                        // The tapped names are placed on the intent registered under "Star" before
                        // it is started, and StarActivity reads them back with
                        // getStringArrayExtra("starNames").
                        Intent intent = parent.getChildActivityIntent("Star");
                        intent.putExtra("starNames", starNames.toArray(new String [0]));
                        parent.startChildActivity("Star");
                    }
                });
        }

        @Override
        protected void onResume()
        {
            super.onResume();

            setTitle(Application.getString("Sky.CalcTitle"));

            SkyNavigationGroup parent = (SkyNavigationGroup)getParent();
            StarFinderView sfv = (StarFinderView)findViewById(R.id.sky_calc_starfinder_view);
            double lat = parent.getLatitude();
            double lon = parent.getLongitude();
            double jd = parent.getJulianDate();

            // The date line under the chart uses the same pretty strings as the menu screen.
            String[] dt = Conversions.convertJulianDateToPrettyStrings(jd);
            ((TextView)findViewById(R.id.sky_calc_datetime_view)).setText(String.format((Locale)null, "%s %s", dt[0], dt[1]));
            // Pushed into the view on each resume; the view reads these fields both when it draws
            // and when it is touched.
            sfv.setLatitude(lat);
            sfv.setLongitude(lon);
            sfv.setJulianDate(jd);
        }
    }

    /**
     * Lists each named star that is above the horizon with its computed altitude and azimuth.
     */
    public static class StarActivity extends ListActivity
    {
        /**
         * Names restored from saved state, used whenever the intent carries no star names; an
         * empty array on a fresh start.
         */
        private String[] _bundledNames;
        
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            // On a fresh start the empty array makes the list empty unless the intent supplies
            // names.
            _bundledNames = null != savedInstanceState ? savedInstanceState.getStringArray("starNames") : new String [0];
        }

        @Override
        protected void onSaveInstanceState(Bundle outState)
        {
            super.onSaveInstanceState(outState);

            // The intent extra takes precedence and the restored names are the fallback, so the
            // names survive repeated save and restore cycles.
            String[] names = getIntent().getStringArrayExtra("starNames");
            if (null == names)
                names = _bundledNames;
            outState.putStringArray("starNames", names);
        }

        @Override
        protected void onResume()
        {
            super.onResume();

            setTitle(Application.getString("Sky.StarFinderTitle"));

            ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
            String[] starNames = getIntent().getStringArrayExtra("starNames");
            if (null == starNames)
                starNames = _bundledNames;
            SkyNavigationGroup parent = (SkyNavigationGroup)getParent();
            double lat = parent.getLatitude();
            double lon = parent.getLongitude();
            double jd = parent.getJulianDate();

            /* assume a sight and use it to calculate star position */
            Sight sight = new Sight();
            // One Sight holds the observer position and date and is reused for every star; only
            // its celestial object changes inside the loop.
            sight.setAssumedLatitude(lat);
            sight.setAssumedLongitude(lon);
            sight.setJulianDate(jd);
            for (String name: starNames)
            {
                CelestialObject celobj = CelestialCatalog.standardCatalog().object(name);
                sight.setCelestialObject(celobj);
                Sight.AssumedGeocentricPosition ap = sight.calculateAssumedGeocentricPosition();
                // Only stars whose computed altitude Hc is not none and not negative are listed,
                // so stars below the horizon are dropped.
                if (!Defines.isNone(ap.Hc) && !(ap.Hc < 0))
                {
                    Map<String, String> dataMap = new HashMap<String, String>();
                    dataMap.put("name", Conversions.convertCelestialNameToFullName(name));
                    // A null locale applies no localization, so %.0f always uses a period; a Zn of
                    // 123.6 prints as "Zn=124°".
                    dataMap.put("pos", String.format((Locale)null, "Hc=%s Zn=%.0f\u00b0",
                        Conversions.convertSextantAltitudeToPrettyString(ap.Hc),
                        ap.Zn));
                    data.add(dataMap);
                }
            }

            // The adapter is rebuilt on each resume, so the list reflects the current shared
            // position and date.
            setListAdapter(new SimpleAdapter(this,
                data,
                android.R.layout.simple_list_item_2,
                new String [] { "name", "pos", },
                new int [] { android.R.id.text1, android.R.id.text2, }));
        }
    }

    /**
     * Shows sun rise, pass and set times and morning and evening civil and nautical twilight for
     * the shared position and date, in one section headed by the date.
     */
    public static class RiseSetActivity extends ListActivity
    {
        @Override
        protected void onResume()
        {
            super.onResume();

            setTitle(Application.getString("Sky.RiseSetTitle"));

            SkyNavigationGroup parent = (SkyNavigationGroup)getParent();
            double lat = parent.getLatitude(), lon = parent.getLongitude(), jd = parent.getJulianDate();
            String[] dt = Conversions.convertJulianDateToPrettyStrings(parent.getJulianDate());
            SectionedListAdapter sla = new SectionedListAdapter(this);
            LayoutListAdapter la = new LayoutListAdapter(this, R.layout.sky_riseset_list);
            // The section header is the date part of the pretty date strings.
            sla.addSection(dt[0], la);
            // Both event calls take longitude before latitude, the reverse of the order in which
            // the group's values are read above.
            CelestialObject.DayEvents dayevt = CelestialCatalog.standardCatalog().object("Sun").dayEvents(jd, lon, lat);
            CelestialObject.TwilightEvents twievt = CelestialObject.twilightEvents(jd, lon, lat);
            ((TextView)la.findViewById(R.id.sky_riseset_morn_naut_view)).setText(Conversions.convertJulianDateToAlternateString(twievt.jd_morn_naut));
            ((TextView)la.findViewById(R.id.sky_riseset_morn_civil_view)).setText(Conversions.convertJulianDateToAlternateString(twievt.jd_morn_civil));
            ((TextView)la.findViewById(R.id.sky_riseset_rise_view)).setText(Conversions.convertJulianDateToAlternateString(dayevt.jd_rise));
            ((TextView)la.findViewById(R.id.sky_riseset_pass_view)).setText(Conversions.convertJulianDateToAlternateString(dayevt.jd_pass));
            ((TextView)la.findViewById(R.id.sky_riseset_set_view)).setText(Conversions.convertJulianDateToAlternateString(dayevt.jd_set));
            ((TextView)la.findViewById(R.id.sky_riseset_even_civil_view)).setText(Conversions.convertJulianDateToAlternateString(twievt.jd_even_civil));
            ((TextView)la.findViewById(R.id.sky_riseset_even_naut_view)).setText(Conversions.convertJulianDateToAlternateString(twievt.jd_even_naut));

            // Set on every resume, so the times are recomputed after the shared date or position
            // changes.
            setListAdapter(sla);
        }
    }
}
