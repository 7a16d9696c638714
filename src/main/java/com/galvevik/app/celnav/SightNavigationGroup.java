/*
 * Keeps one Sight in memory while the user edits it across several list screens. The group
 * activity loads the Sight from a private file in onCreate and writes it back in onPause. Most
 * nested screens read their fields from that same object through the parent's SightAccessor in
 * onResume and write parsed edits back in onPause. MainActivity summarises every field and starts
 * the other screens by the keys registered in onCreate. InterceptActivity only reads the Sight and
 * shows the computed intercept. Saving also copies the Julian date into shared preferences, so it
 * can be read back without opening the file.
 */
package com.galvevik.app.celnav;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvevik.base.DateTime;
import com.galvevik.base.Defines;
import com.galvevik.base.NativeObjectUtil;
import com.galvevik.celnav.CelestialCatalog;
import com.galvevik.celnav.CelestialObject;
import com.galvevik.celnav.Sight;

import java.util.Locale;

public class SightNavigationGroup extends BaseNavigationGroup implements SightAccessor
{
    /**
     * Reads the stored object from sightPath(); when readNative yields null, a new Sight is
     * returned instead, so callers never receive null.
     */
    public static Sight loadSight()
    {
        Sight sight = (Sight)NativeObjectUtil.readNative(sightPath());
        if (null == sight)
            sight = new Sight();
        return sight;
    }

    /**
     * A null sight is ignored. The file is written before the Julian date is mirrored into
     * preferences, so both hold the date of the same save.
     */
    public static void saveSight(Sight sight)
    {
        if (null != sight)
        {
            NativeObjectUtil.writeNative(sightPath(), sight);
            saveQuickSightJulianDate(sight.julianDate());
        }
    }

    /**
     * The date is kept as a string; the "NaN" default makes Double.valueOf return Double.NaN when
     * nothing was ever saved. A stored string that is not a number would make Double.valueOf throw
     * NumberFormatException.
     */
    public static double loadQuickSightJulianDate()
    {
        SharedPreferences prefs = Application.getPreferences();
        return Double.valueOf(prefs.getString("QuickSight.julianDate", "NaN"));
    }

    /**
     * Double.toString gives a form Double.valueOf parses back, including "NaN" and "Infinity".
     * commit writes synchronously on the calling thread.
     */
    public static void saveQuickSightJulianDate(double jd)
    {
        SharedPreferences prefs = Application.getPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("QuickSight.julianDate", Double.toString(jd));
        edit.commit();
    }

    /**
     * Returns the shared instance itself, so a child screen's setter calls are seen by the next
     * screen and are saved by onPause without any copying.
     */
    @Override
    public Sight getSight()
    {
        return _sight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // _sight is assigned here, before any child screen is registered.
        _sight = loadSight();

        // Each key is the name a child passes to startChildActivity, so a key renamed here must be
        // renamed at those calls too.
        addChildActivity("Sight.Main", new Intent(this, MainActivity.class));
        addChildActivity("Sight.Body", new Intent(this, BodyActivity.class));
        addChildActivity("Sight.DateTime", new Intent(this, DateTimeActivity.class));
        addChildActivity("Sight.Pos", new Intent(this, PosActivity.class));
        addChildActivity("Sight.DRPos", new Intent(this, DRPosActivity.class));
        addChildActivity("Sight.Atmos", new Intent(this, AtmosActivity.class));
        addChildActivity("Sight.Corr", new Intent(this, SexCorActivity.class));
        addChildActivity("Sight.Values", new Intent(this, ValuesActivity.class));
        addChildActivity("Sight.Intercept", new Intent(this, InterceptActivity.class));
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Called on every pause of the group, so the file tracks the in-memory Sight across
        // leaving and returning.
        saveSight(_sight);
    }

    /**
     * Resolves "sight.native" inside the app's private files directory through the Application
     * instance.
     */
    private static String sightPath()
    {
        Application app = Application.getApplication();
        return app.getFileStreamPath("sight.native").getPath();
    }

    /**
     * Null until onCreate runs; after that it is the one object that every child screen reads and
     * changes.
     */
    private Sight _sight;

    /**
     * Summary screen: each row shows the current value or, when unset, a placeholder label, and
     * leads to the screen that edits it.
     */
    public static class MainActivity extends ListActivity
    {
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            setListAdapter(new LayoutListAdapter(this,
                R.layout.sight_main_list));
        }

        @Override
        protected void onResume()
        {
            super.onResume();

            setTitle(Application.getString("Sight.MainTitle"));
            LayoutListAdapter adapter =
                (LayoutListAdapter)getListAdapter();
            Sight sight =
                ((SightAccessor)getParent()).getSight();

            // Rows 0 to 5 are filled the same way: use the formatted value when the parts it needs
            // are present, otherwise show a label from Application strings.
            CelestialObject celobj = sight.celestialObject();
            ((TextView)adapter.findViewById(R.id.sight_body_view)).setText(
                null != celobj ?
                Conversions.convertCelestialNameToFullName(celobj.name()) :
                Application.getString("Sight.CelestialBody"));

            // Both the date part and the time part must be non-null for the combined text; if
            // either is missing, the placeholder is shown. A null Locale in String.format applies
            // no localisation.
            String dt[] =
                Conversions.convertJulianDateToPrettyStrings(sight.julianDate());
            ((TextView)adapter.findViewById(R.id.sight_datetime_view)).setText(
                null != dt[0] && null != dt[1] ?
                String.format((Locale)null, "%s %s", dt[0], dt[1]) :
                Application.getString("Sight.DateTime"));

            double lat = sight.assumedLatitude();
            double lon = sight.assumedLongitude();
            ((TextView)adapter.findViewById(R.id.sight_pos_view)).setText(
                !Defines.isNone(lat) && !Defines.isNone(lon) ?
                String.format((Locale)null, "%s %s",
                    Conversions.convertLatitudeToPrettyString(lat),
                    Conversions.convertLongitudeToPrettyString(lon)) :
                Application.getString("Sight.AssumedPosition"));

            double temp = sight.temperature();
            double pres = sight.pressure();
            ((TextView)adapter.findViewById(R.id.sight_atmos_view)).setText(
                !Defines.isNone(temp) && !Defines.isNone(pres) ?
                String.format((Locale)null, "%s / %s",
                    Conversions.convertTemperatureToPrettyString(temp),
                    Conversions.convertPressureToPrettyString(pres)) :
                Application.getString("Sight.StandardAtmosphere"));

            // Missing index error and height of eye are replaced by the defaults and written into
            // the Sight, so the row shows them and the later check sees them as set.
            double ie = sight.indexError();
            double he = sight.heightOfEye();
            if (Defines.isNone(ie))
            {
                ie = Conversions.getDefaultIndexError();
                sight.setIndexError(ie);
            }
            if (Defines.isNone(he))
            {
                he = Conversions.getDefaultHeightOfEye();
                sight.setHeightOfEye(he);
            }
            ((TextView)adapter.findViewById(R.id.sight_corr_view)).setText(
                !Defines.isNone(ie) && !Defines.isNone(he) ?
                String.format((Locale)null, "%s / %s",
                    Conversions.convertIndexErrorToPrettyString(ie),
                    Conversions.convertHeightOfEyeToPrettyString(he)) :
                Application.getString("Sight.SextantCorrections"));

            // The limb is shown beside the sextant altitude, but only the altitude decides between
            // value and placeholder.
            double hs = sight.sextantAltitude();
            int limb = sight.limb();
            ((TextView)adapter.findViewById(R.id.sight_sight_view)).setText(
                !Defines.isNone(hs) ?
                String.format((Locale)null, "%s %s",
                    Conversions.convertSextantAltitudeToPrettyString(hs),
                    Conversions.convertSightLimbToString(limb)) :
                Application.getString("Sight.SightValues"));

            // Temperature and pressure are not part of the check, because an unset atmosphere
            // shows the standard-atmosphere label. Every other input must be present before the
            // intercept can be computed.
            boolean ok =
                !Defines.isNone(lat) && !Defines.isNone(lon) &&
                null != celobj &&
                (null != dt[0] && null != dt[1]) &&
                !Defines.isNone(ie) && !Defines.isNone(he) &&
                !Defines.isNone(hs);
            // Row 6 is the intercept entry, which matches case 6 below. It stays disabled until ok
            // is true.
            adapter.setViewsEnabled(6, ok);
        }

        @Override
        protected void onListItemClick(ListView l, View v, int position, long id)
        {
            // Clicks on disabled rows are ignored, which stops the intercept screen from opening
            // while inputs are missing.
            if (v.isEnabled())
            {
                final ActivityNavigationGroup parent =
                    (ActivityNavigationGroup)getParent();
                // Positions follow the row order of sight_main_list. The dead-reckoning screen is
                // not listed here; only PosActivity opens it.
                switch (position)
                {
                case 0:
                    parent.startChildActivity("Sight.Body");
                    break;
                case 1:
                    parent.startChildActivity("Sight.DateTime");
                    break;
                case 2:
                    parent.startChildActivity("Sight.Pos");
                    break;
                case 3:
                    parent.startChildActivity("Sight.Atmos");
                    break;
                case 4:
                    parent.startChildActivity("Sight.Corr");
                    break;
                case 5:
                    parent.startChildActivity("Sight.Values");
                    break;
                case 6:
                    parent.startChildActivity("Sight.Intercept");
                    break;
                }
            }
        }
    }

    /**
     * Single-choice list of star names; the checked row becomes the Sight's celestial object when
     * the screen pauses.
     */
    public static class BodyActivity extends ListActivity
    {
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        @Override
        protected void onResume()
        {
            super.onResume();

            setTitle(Application.getString("Sight.BodyTitle"));
            // The adapter is rebuilt on each resume, so the checked row is set again below from
            // the Sight rather than kept by the list.
            final String[] stars =
                Application.getResourceStringArray(R.array.Stars);
            setListAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_checked, stars));
            Sight sight =
                ((SightAccessor)getParent()).getSight();

            final CelestialObject celobj = sight.celestialObject();
            if (null != celobj)
            {
                String celname = celobj.name();
                // Names are compared in short form, converted from the displayed full name. The
                // first match is checked; if no name matches, nothing is checked.
                for (int i = 0; stars.length > i; i++)
                    if (celname.equals(Conversions.convertCelestialFullNameToName(stars[i])))
                    {
                        getListView().setItemChecked(i, true);
                        break;
                    }
            }
        }

        @Override
        protected void onPause()
        {
            super.onPause();

            Sight sight =
                ((SightAccessor)getParent()).getSight();

            // celobj starts as null, so leaving with no row checked clears any body chosen before.
            CelestialObject celobj = null;
            int position = getListView().getCheckedItemPosition();
            if (ListView.INVALID_POSITION != position)
            {
                String star = (String)getListView().getItemAtPosition(position);
                String celname = Conversions.convertCelestialFullNameToName(star);
                // The short name derived from the checked row is looked up in the standard
                // catalog.
                celobj = CelestialCatalog.standardCatalog().object(celname);
            }
            sight.setCelestialObject(celobj);
        }
    }

    /**
     * Edits the Julian date as separate date and time text fields.
     */
    public static class DateTimeActivity extends ListActivity
    {
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            setListAdapter(new LayoutListAdapter(this,
                R.layout.sight_datetime_list));
        }

        @Override
        protected void onResume()
        {
            super.onResume();

            setTitle(Application.getString("Sight.DateTimeTitle"));
            LayoutListAdapter adapter =
                (LayoutListAdapter)getListAdapter();
            Sight sight =
                ((SightAccessor)getParent()).getSight();

            // dt[0] holds the date text and dt[1] the time text; both go into editable views.
            String[] dt =
                Conversions.convertJulianDateToEditStrings(sight.julianDate());
            ((TextView)adapter.findViewById(R.id.sight_datetime_date_view)).setText(dt[0]);
            ((TextView)adapter.findViewById(R.id.sight_datetime_time_view)).setText(dt[1]);
        }

        @Override
        protected void onPause()
        {
            super.onPause();

            LayoutListAdapter adapter =
                (LayoutListAdapter)getListAdapter();
            Sight sight =
                ((SightAccessor)getParent()).getSight();

            // Both fields are read back together, because the Julian date is built from the pair.
            String dt[] = new String[]
            {
                ((TextView)adapter.findViewById(R.id.sight_datetime_date_view)).getText().toString(),
                ((TextView)adapter.findViewById(R.id.sight_datetime_time_view)).getText().toString(),
            };
            double jd = Conversions.convertEditStringsToJulianDate(dt[0], dt[1]);
            sight.setJulianDate(jd);
        }

        @Override
        protected void onListItemClick(ListView l, View v, int position, long id)
        {
            // Row 2 fills both fields with the current date and time. The Sight is only changed
            // when the screen pauses and the fields are parsed.
            switch (position)
            {
            case 2:
                {
                    LayoutListAdapter adapter =
                        (LayoutListAdapter)getListAdapter();
                    String[] dt =
                        Conversions.convertJulianDateToEditStrings(new DateTime().julianDate());
                    ((TextView)adapter.findViewById(R.id.sight_datetime_date_view)).setText(dt[0]);
                    ((TextView)adapter.findViewById(R.id.sight_datetime_time_view)).setText(dt[1]);
                }
                break;
            }
        }
    }

    /**
     * Edits the assumed latitude and longitude as text.
     */
    public static class PosActivity extends ListActivity
    {
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            setListAdapter(new LayoutListAdapter(this,
                R.layout.sight_pos_list));
        }

        @Override
        protected void onResume()
        {
            super.onResume();

            setTitle(Application.getString("Sight.PosTitle"));
            LayoutListAdapter adapter =
                (LayoutListAdapter)getListAdapter();
            Sight sight =
                ((SightAccessor)getParent()).getSight();

            String lat = Conversions.convertLatitudeToEditString(sight.assumedLatitude());
            String lon = Conversions.convertLongitudeToEditString(sight.assumedLongitude());
            ((TextView)adapter.findViewById(R.id.sight_pos_lat_view)).setText(lat);
            ((TextView)adapter.findViewById(R.id.sight_pos_lon_view)).setText(lon);
        }

        @Override
        protected void onPause()
        {
            super.onPause();

            LayoutListAdapter adapter =
                (LayoutListAdapter)getListAdapter();
            Sight sight =
                ((SightAccessor)getParent()).getSight();

            String lat = ((TextView)adapter.findViewById(R.id.sight_pos_lat_view)).getText().toString();
            String lon = ((TextView)adapter.findViewById(R.id.sight_pos_lon_view)).getText().toString();
            // Each field is converted on its own, so one coordinate can parse while the other does
            // not.
            sight.setAssumedLatitude(Conversions.convertEditStringToLatitude(lat));
            sight.setAssumedLongitude(Conversions.convertEditStringToLongitude(lon));
        }

        @Override
        protected void onListItemClick(ListView l, View v, int position, long id)
        {
            final ActivityNavigationGroup parent =
                (ActivityNavigationGroup)getParent();
            // Row 2 opens the dead-reckoning screen, which writes its result into the same assumed
            // position this screen shows on its next resume.
            switch (position)
            {
            case 2:
                parent.startChildActivity("Sight.DRPos");
                break;
            }
        }
    }

    /**
     * Moves the assumed position forward by dead reckoning from a start position, course, speed
     * and elapsed time.
     */
    public static class DRPosActivity extends ListActivity
    {
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            setListAdapter(new LayoutListAdapter(this,
                R.layout.sight_drpos_list));
        }

        @Override
        protected void onResume()
        {
            super.onResume();

            setTitle(Application.getString("Sight.DRPosTitle"));
            LayoutListAdapter adapter =
                (LayoutListAdapter)getListAdapter();
            Sight sight =
                ((SightAccessor)getParent()).getSight();

            String lat = Conversions.convertLatitudeToEditString(sight.assumedLatitude());
            String lon = Conversions.convertLongitudeToEditString(sight.assumedLongitude());
            ((TextView)adapter.findViewById(R.id.sight_drpos_lat_view)).setText(lat);
            ((TextView)adapter.findViewById(R.id.sight_drpos_lon_view)).setText(lon);
            ((TextView)adapter.findViewById(R.id.sight_drpos_crs_view)).setText(null);
            ((TextView)adapter.findViewById(R.id.sight_drpos_spd_view)).setText(null);
            ((TextView)adapter.findViewById(R.id.sight_drpos_time_view)).setText(null);
        }

        @Override
        protected void onPause()
        {
            super.onPause();

            LayoutListAdapter adapter =
                (LayoutListAdapter)getListAdapter();
            Sight sight =
                ((SightAccessor)getParent()).getSight();

            String latstr = ((TextView)adapter.findViewById(R.id.sight_drpos_lat_view)).getText().toString();
            String lonstr = ((TextView)adapter.findViewById(R.id.sight_drpos_lon_view)).getText().toString();
            String crsstr = ((TextView)adapter.findViewById(R.id.sight_drpos_crs_view)).getText().toString();
            String spdstr = ((TextView)adapter.findViewById(R.id.sight_drpos_spd_view)).getText().toString();
            String timstr = ((TextView)adapter.findViewById(R.id.sight_drpos_time_view)).getText().toString();
            double lat = Conversions.convertEditStringToLatitude(latstr);
            double lon = Conversions.convertEditStringToLongitude(lonstr);
            double crs = Conversions.convertEditStringToCourse(crsstr);
            double spd = Conversions.convertEditStringToSpeed(spdstr);
            double tim = Conversions.convertEditStringToTimeSpan(timstr);
            // The Sight is changed only when all five fields parse. If any one is unset, the whole
            // screen's edits, including the start position, are dropped.
            if (!Defines.isNone(lat) && !Defines.isNone(lon) && !Defines.isNone(crs) && !Defines.isNone(spd) && !Defines.isNone(tim))
            {
                // Dead reckoning on a flat approximation. One degree of latitude counts as 60
                // distance units, so spd / 60 * tim is the run in degrees. That run is split by
                // course into a north part and an east part, and the east part is widened by
                // 1/cos(lat). For example, course 90, spd 6 and tim 10 give a 1 degree run: at lat
                // 60 the longitude grows by 2 and the latitude is unchanged. Longitude is updated
                // first so its cosine uses the starting latitude, and swapping the two lines would
                // use the moved one. The longitude is brought back into -180..180; the latitude is
                // not clamped.
                lon += spd / 60. * tim * Math.sin(Math.PI * crs / 180.) / Math.cos(Math.PI * lat / 180.);
                // Wraps into the half-open range [-180, 180): for lon 181, floor(361 / 360) = 1
                // gives -179; for lon 180, floor(360 / 360) = 1 gives -180; for lon -180, floor(0
                // / 360) = 0 leaves it as is.
                lon -= 360. * Math.floor((lon + 180.) / 360.);
                lat += spd / 60. * tim * Math.cos(Math.PI * crs / 180.);
                sight.setAssumedLatitude(lat);
                sight.setAssumedLongitude(lon);
            }
        }
    }

    /**
     * Edits temperature and pressure for the refraction inputs; MainActivity shows a
     * standard-atmosphere label when they are unset.
     */
    public static class AtmosActivity extends ListActivity
    {
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            setListAdapter(new LayoutListAdapter(this,
                R.layout.sight_atmos_list));
        }

        @Override
        protected void onResume()
        {
            super.onResume();

            setTitle(Application.getString("Sight.AtmosTitle"));
            LayoutListAdapter adapter =
                (LayoutListAdapter)getListAdapter();
            Sight sight =
                ((SightAccessor)getParent()).getSight();

            String temp = Conversions.convertTemperatureToEditString(sight.temperature());
            String pres = Conversions.convertPressureToEditString(sight.pressure());
            ((TextView)adapter.findViewById(R.id.sight_atmos_temp_view)).setText(temp);
            ((TextView)adapter.findViewById(R.id.sight_atmos_pres_view)).setText(pres);
        }

        @Override
        protected void onPause()
        {
            super.onPause();

            LayoutListAdapter adapter =
                (LayoutListAdapter)getListAdapter();
            Sight sight =
                ((SightAccessor)getParent()).getSight();

            String temp = ((TextView)adapter.findViewById(R.id.sight_atmos_temp_view)).getText().toString();
            String pres = ((TextView)adapter.findViewById(R.id.sight_atmos_pres_view)).getText().toString();
            // The parsed values are stored even when unset, which lets the user clear them.
            sight.setTemperature(Conversions.convertEditStringToTemperature(temp));
            sight.setPressure(Conversions.convertEditStringToPressure(pres));
        }
    }

    /**
     * Edits the sextant corrections: index error and height of eye.
     */
    public static class SexCorActivity extends ListActivity
    {
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            setListAdapter(new LayoutListAdapter(this,
                R.layout.sight_sexcor_list));
        }

        @Override
        protected void onResume()
        {
            super.onResume();

            setTitle(Application.getString("Sight.SexCorTitle"));
            LayoutListAdapter adapter =
                (LayoutListAdapter)getListAdapter();
            Sight sight =
                ((SightAccessor)getParent()).getSight();

            String ie = Conversions.convertIndexErrorToEditString(sight.indexError());
            String he = Conversions.convertHeightOfEyeToEditString(sight.heightOfEye());
            ((TextView)adapter.findViewById(R.id.sight_sexcor_ie_view)).setText(ie);
            ((TextView)adapter.findViewById(R.id.sight_sexcor_he_view)).setText(he);
        }

        @Override
        protected void onPause()
        {
            super.onPause();

            LayoutListAdapter adapter =
                (LayoutListAdapter)getListAdapter();
            Sight sight =
                ((SightAccessor)getParent()).getSight();

            String ie = ((TextView)adapter.findViewById(R.id.sight_sexcor_ie_view)).getText().toString();
            String he = ((TextView)adapter.findViewById(R.id.sight_sexcor_he_view)).getText().toString();
            // Clearing a field here stores an unset value, but MainActivity's next resume writes
            // the default back in.
            sight.setIndexError(Conversions.convertEditStringToIndexError(ie));
            sight.setHeightOfEye(Conversions.convertEditStringToHeightOfEye(he));
        }
    }

    /**
     * Edits the sextant altitude and which limb of the body was observed.
     */
    public static class ValuesActivity extends ListActivity
    {
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            setListAdapter(new LayoutListAdapter(this,
                R.layout.sight_values_list));
        }

        @Override
        protected void onResume()
        {
            super.onResume();

            setTitle(Application.getString("Sight.ValuesTitle"));
            LayoutListAdapter adapter =
                (LayoutListAdapter)getListAdapter();
            Sight sight =
                ((SightAccessor)getParent()).getSight();

            // The altitude is shown as editable text; the limb is shown below by checking one of
            // three radio buttons.
            String hs = Conversions.convertSextantAltitudeToEditString(sight.sextantAltitude());
            int limb = sight.limb();
            ((TextView)adapter.findViewById(R.id.sight_values_hs_view)).setText(hs);
            // limb: -1 lower, 1 upper, otherwise none
            switch (limb)
            {
            case Sight.LowerLimb:
                ((RadioGroup)adapter.findViewById(R.id.sight_values_limb_view)).check(R.id.sight_values_limb_ll_view);
                break;
            case Sight.UpperLimb:
                ((RadioGroup)adapter.findViewById(R.id.sight_values_limb_view)).check(R.id.sight_values_limb_ul_view);
                break;
            default:
                ((RadioGroup)adapter.findViewById(R.id.sight_values_limb_view)).check(R.id.sight_values_limb_none_view);
                break;
            }
        }

        @Override
        protected void onPause()
        {
            super.onPause();

            LayoutListAdapter adapter =
                (LayoutListAdapter)getListAdapter();
            Sight sight =
                ((SightAccessor)getParent()).getSight();

            String hs = ((TextView)adapter.findViewById(R.id.sight_values_hs_view)).getText().toString();
            // getCheckedRadioButtonId returns -1 when no button is checked. No case matches -1, so
            // the Sight keeps its old limb.
            int checked = ((RadioGroup)adapter.findViewById(R.id.sight_values_limb_view)).getCheckedRadioButtonId();
            sight.setSextantAltitude(Conversions.convertEditStringToSextantAltitude(hs));
            switch (checked)
            {
            case R.id.sight_values_limb_ll_view:
                sight.setLimb(Sight.LowerLimb);
                break;
            case R.id.sight_values_limb_none_view:
                sight.setLimb(Sight.NoLimb);
                break;
            case R.id.sight_values_limb_ul_view:
                sight.setLimb(Sight.UpperLimb);
                break;
            }
        }
    }

    /**
     * Read-only result screen. It recomputes the corrected altitudes, the computed altitude and
     * the intercept on each resume and has no onPause.
     */
    public static class InterceptActivity extends ListActivity
    {
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            setListAdapter(new LayoutListAdapter(this,
                R.layout.sight_intercept_list));
        }

        @Override
        protected void onResume()
        {
            super.onResume();

            setTitle(Application.getString("Sight.InterceptTitle"));
            LayoutListAdapter adapter =
                (LayoutListAdapter)getListAdapter();
            Sight sight =
                ((SightAccessor)getParent()).getSight();

            // All three results are computed from the current Sight each time. MainActivity opens
            // this screen only after its inputs check passes.
            Sight.CorrectedSextantAltitudes csa = sight.calculateCorrectedSextantAltitudes();
            Sight.AssumedGeocentricPosition agp = sight.calculateAssumedGeocentricPosition();
            Sight.Intercept intercept = sight.calculateIntercept();

            // Ha and Ho are the corrected sextant altitudes; Hc is the computed altitude from the
            // assumed position.
            String ha = Conversions.convertSextantAltitudeToPrettyString(csa.Ha);
            String ho = Conversions.convertSextantAltitudeToPrettyString(csa.Ho);
            String hc = Conversions.convertSextantAltitudeToPrettyString(agp.Hc);
            // The sign of DH picks the direction label and its magnitude is printed to one decimal
            // place. For example, DH 4.2 gives "4.2" plus the towards label and DH -4.2 gives
            // "4.2" plus the away label. DH 0 is not greater than 0, so it gets the away label.
            String dis =
                String.format((Locale)null, "%.1f %s",
                    Math.abs(intercept.DH),
                    intercept.DH > 0 ?
                    Application.getString("Sight.InterceptTowards") :
                    Application.getString("Sight.InterceptAway"));
            // Zn is rounded to whole degrees, so 123.6 shows as 124.
            String zn =
                String.format((Locale)null, "%.0f\u00b0", intercept.Zn); // u00b0 = degree sign
            ((TextView)adapter.findViewById(R.id.sight_intercept_ha_view)).setText(ha);
            ((TextView)adapter.findViewById(R.id.sight_intercept_ho_view)).setText(ho);
            ((TextView)adapter.findViewById(R.id.sight_intercept_hc_view)).setText(hc);
            ((TextView)adapter.findViewById(R.id.sight_intercept_dis_view)).setText(dis);
            ((TextView)adapter.findViewById(R.id.sight_intercept_zn_view)).setText(zn);
        }
    }
}
