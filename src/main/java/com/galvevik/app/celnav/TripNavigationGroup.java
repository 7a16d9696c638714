/*
 * Keeps a three-level store of trips, their sight groups and each group's sights, and hosts the
 * list screens that browse, create, rename, delete and plot them. onCreate loads the trip list
 * from a private file, restores three selection indices from preferences and registers each child
 * screen under a string key. onPause writes the list and the indices back. Child screens reach the
 * shared list through getParent() cast to this class, set the index for the level they open, then
 * start the next screen by key. getTrip, getSightGroup and getSight therefore resolve through
 * whichever indices were set earlier in that chain.
 */
package com.galvevik.app.celnav;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevik.base.Defines;
import com.galvevik.base.NativeArray;
import com.galvevik.base.NativeObjectUtil;
import com.galvevik.celnav.CelestialObject;
import com.galvevik.celnav.Sight;
import com.galvevik.celnav.SightGroup;
import com.galvevik.celnav.Trip;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TripNavigationGroup extends BaseNavigationGroup implements SightAccessor
{
    /**
     * Returns the stored trip list, or a new empty NativeArray when readNative yields null, so
     * callers never receive null; the cast is unchecked, so element types are not verified here.
     */
    public static List<Trip> loadTrips()
    {
        List<Trip> trips = (List<Trip>)NativeObjectUtil.readNative(tripsPath());
        if (null == trips)
            trips = new NativeArray<Trip>();
        return trips;
    }
    /**
     * Writes the list only when it is non-null; the list must really be a NativeArray, as
     * loadTrips produces, or the cast throws ClassCastException.
     */
    public static void saveTrips(List<Trip> trips)
    {
        if (null != trips)
            NativeObjectUtil.writeNative(tripsPath(), (NativeArray<Trip>)trips);
    }

    public List<Trip> getTrips() { return _trips; }
    /**
     * Index into _trips of the selected trip; it must be set before the Detail, Name or SightGroup
     * screens start, since they read the trip through getTrip.
     */
    public int getTripIndex()
    {
        return _tripIndex;
    }
    public void setTripIndex(int value)
    {
        _tripIndex = value;
    }
    /**
     * Index into the selected trip's sight groups, meaningful only together with a valid
     * _tripIndex.
     */
    public int getSightGroupIndex()
    {
        return _sightGroupIndex;
    }
    public void setSightGroupIndex(int value)
    {
        _sightGroupIndex = value;
    }
    /**
     * Index into the selected group's sights, read by getSight.
     */
    public int getSightIndex()
    {
        return _sightIndex;
    }
    public void setSightIndex(int value)
    {
        _sightIndex = value;
    }
    /**
     * Resolves the selection through the trip index, which must be within the current list size.
     */
    public Trip getTrip() { return _trips.get(_tripIndex); }
    /**
     * Chains two indices, so both must be valid together for the current trip.
     */
    public SightGroup getSightGroup() { return _trips.get(_tripIndex).sightGroup(_sightGroupIndex); }

    /**
     * Satisfies SightAccessor by chaining all three selection indices.
     */
    @Override
    public Sight getSight() { return _trips.get(_tripIndex).sightGroup(_sightGroupIndex).sight(_sightIndex); }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this._trips = loadTrips();
        SharedPreferences prefs = Application.getPreferences();
        // Each index defaults to 0 when no preference is stored yet.
        _tripIndex = prefs.getInt("Trips.tripIndex", 0);
        _sightGroupIndex = prefs.getInt("Trips.sightGroupIndex", 0);
        _sightIndex = prefs.getInt("Trips.sightIndex", 0);
        // Keys are the names later passed to startChildActivity; the Sight.* keys register
        // SightNavigationGroup's screens under this group as well.
        addChildActivity("Main", new Intent(this, MainActivity.class));
        addChildActivity("Detail", new Intent(this, DetailActivity.class));
        addChildActivity("Name", new Intent(this, NameActivity.class));
        addChildActivity("SightGroup", new Intent(this, SightGroupActivity.class));
        addChildActivity("SightGroupName", new Intent(this, SightGroupNameActivity.class));
        addChildActivity("SightGroupPlot", new Intent(this, SightGroupPlotActivity.class));
        addChildActivity("Sight.Main", new Intent(this, SightNavigationGroup.MainActivity.class));
        addChildActivity("Sight.Body", new Intent(this, SightNavigationGroup.BodyActivity.class));
        addChildActivity("Sight.DateTime", new Intent(this, SightNavigationGroup.DateTimeActivity.class));
        addChildActivity("Sight.Pos", new Intent(this, SightNavigationGroup.PosActivity.class));
        addChildActivity("Sight.DRPos", new Intent(this, SightNavigationGroup.DRPosActivity.class));
        addChildActivity("Sight.Atmos", new Intent(this, SightNavigationGroup.AtmosActivity.class));
        addChildActivity("Sight.Corr", new Intent(this, SightNavigationGroup.SexCorActivity.class));
        addChildActivity("Sight.Values", new Intent(this, SightNavigationGroup.ValuesActivity.class));
        addChildActivity("Sight.Intercept", new Intent(this, SightNavigationGroup.InterceptActivity.class));
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        // Saving on pause keeps edits made by any child screen once this group leaves the
        // foreground; commit writes synchronously before returning.
        saveTrips(this._trips);
        SharedPreferences prefs = Application.getPreferences();
        SharedPreferences.Editor prefse = prefs.edit();
        prefse.putInt("Trips.tripIndex", _tripIndex);
        prefse.putInt("Trips.sightGroupIndex", _sightGroupIndex);
        prefse.putInt("Trips.sightIndex", _sightIndex);
        prefse.commit();
    }

    public static class BaseListActivity extends SectionedListActivity
    {
        /**
         * Hook for taps on a row's icon, called by Adapter.onClick with the section index and the
         * row within that section; the default ignores them.
         */
        protected void onImageViewClick(View view, int sectionIndex, int position)
        {
        }

        /**
         * Builds sectioned lists of trip_list_item rows, each with text, an optional detail line
         * and an icon whose taps are reported back to the owning activity.
         */
        public static class Adapter extends SectionedListAdapter implements View.OnClickListener
        {
            public Adapter(BaseListActivity activity)
            {
                super(activity);
                setSectionHeaderView(R.layout.trip_list_section_header, R.id.sectioned_list_section_header);
                _activity = activity;
            }
            public void addSection()
            {
                addSection(null);
            }
            /**
             * Each section gets its own SimplerAdapter, and later addListItem calls fill the
             * newest one.
             */
            public void addSection(String title)
            {
                super.addSection(title, new SimplerAdapter(_activity, R.layout.trip_list_item));
            }
            /**
             * Appends to the last section added, so addSection must be called first; the map is
             * keyed by the view ids of the row's text, detail and icon.
             */
            public void addListItem(String text, String detail, int resource)
            {
                HashMap<Integer, Object> item = new HashMap<Integer, Object>();
                item.put(R.id.trip_list_item_text, text);
                item.put(R.id.trip_list_item_detail, detail);
                item.put(R.id.trip_list_item_icon, resource);
                ((SimplerAdapter)getSections().get(getSections().size() - 1).adapter).addListItem(item);
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // Hides the detail view when its text length is zero, so single-line rows take no
                // space for it.
                View view = super.getView(position, convertView, parent);
                TextView detail = (TextView)view.findViewById(R.id.trip_list_item_detail);
                if (null != detail)
                    detail.setVisibility(detail.length() > 0 ? View.VISIBLE : View.GONE);
                View img = view.findViewById(R.id.trip_list_item_icon);
                if (null != img)
                {
                    // The icon carries the flat adapter position as its tag, which onClick
                    // converts back; recycled views get the tag and listener reset on every call.
                    img.setTag(position);
                    img.setOnClickListener(this);
                }
                return view;
            }
            @Override
            public void onClick(View view)
            {
                // getSectionPosition splits the flat position into a section index and a row
                // within that section, the form onImageViewClick overrides expect.
                int position = (Integer)view.getTag();
                SectionPosition secpos = getSectionPosition(position);
                _activity.onImageViewClick(view, secpos.sectionIndex, secpos.position);
            }

            private BaseListActivity _activity;
        }
    }

    /**
     * Lists trips: section 0 holds only the add row, and section 1, present only when trips exist,
     * has one row per trip.
     */
    public static class MainActivity extends BaseListActivity
    {
        @Override
        protected void onResume()
        {
            super.onResume();
            setTitle(Application.getString("Trips.MainTitle"));
            // Rebuilt on each resume so renamed and newly added trips show up.
            resetListAdapter();
        }
        @Override
        protected void onListItemClick(ListView l, View v, int sectionIndex, int position, long id)
        {
            if (sectionIndex == 0)
            {
                startDetailActivity(-1); // this method takes care of making up the element name
            }
            else if (1 == sectionIndex)
            {
                startDetailActivity(position);
            }
        }
        @Override
        protected void onImageViewClick(View view, int sectionIndex, int position)
        {
            // In section 0 the icon acts like the row and adds a trip; in section 1 it asks for
            // confirmation before deleting.
            if (sectionIndex == 0)
            {
                startDetailActivity(-1);
            }
            else if (1 == sectionIndex)
            {
                // The row position is captured now and used when the positive button fires; it
                // equals the list index because resetListAdapter sorted the list in place before
                // building the rows.
                final int tripIndex = position;
                TripNavigationGroup.showDeleteAlert(getParent(),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            TripNavigationGroup parent = (TripNavigationGroup)getParent();
                            List<Trip> trips = parent.getTrips();
                            trips.remove(tripIndex);
                            resetListAdapter();
                        }
                    });
            }
        }
        /**
         * Sorts trips in place before listing them, so row i of section 1 is getTrips().get(i),
         * the index used by deletion and by startDetailActivity.
         */
        final void resetListAdapter()
        {
            TripNavigationGroup parent = (TripNavigationGroup)getParent();
            Adapter adapter = new Adapter(this);
            adapter.addSection();
            adapter.addListItem(Application.getString("Trips.AddTripButtonText"), null, android.R.drawable.ic_input_add);
            if (parent.getTrips().size() > 0)
            {
                adapter.addSection();
                parent.sortTrips();
                for (Trip trip: parent.getTrips())
                    adapter.addListItem(trip.name(), null, android.R.drawable.ic_delete);
            }
            setListAdapter(adapter);
        }

        /**
         * An index of -1 creates a trip: it is appended and named from the new list size, e.g. a
         * third trip becomes TRP03 and a hundredth TRP100; the null Locale applies no localization
         * to the number.
         */
        private void startDetailActivity(int tripIndex)
        {
            TripNavigationGroup parent = (TripNavigationGroup)getParent();
            if (-1 == tripIndex)
            {
                List<Trip> trips = parent.getTrips();
                Trip trip = new Trip();
                trips.add(trip);
                trip.setName(String.format((Locale)null, "TRP%02d", trips.size()));
                tripIndex = trips.size() - 1;
            }
            parent.setTripIndex(tripIndex);
            parent.startChildActivity("Detail");
        }
    }

    /**
     * Shows one trip: section 0 has a name row at position 0 that opens the Name editor and an add
     * row at position 1, and section 1 lists the trip's sight groups.
     */
    public static class DetailActivity extends BaseListActivity
    {
        @Override
        protected void onResume()
        {
            super.onResume();
            setTitle(Application.getString("Trips.DetailTitle"));
            resetListAdapter();
        }
        @Override
        protected void onListItemClick(ListView l, View v, int sectionIndex, int position, long id)
        {
            if (sectionIndex == 0)
            {
                if (position == 0)
                    ((ActivityNavigationGroup)getParent()).startChildActivity("Name");
                else if (1 == position)
                    startSightGroupActivity(-1);
            }
            else if (1 == sectionIndex)
            {
                startSightGroupActivity(position);
            }
        }
        @Override
        protected void onImageViewClick(View view, int sectionIndex, int position)
        {
            if (sectionIndex == 0)
            {
                // Only the add row's icon reacts here; the name row is built with icon resource 0
                // and its icon taps are ignored.
                if (1 == position)
                    startSightGroupActivity(-1);
            }
            else if (1 == sectionIndex)
            {
                final int sightGroupIndex = position;
                TripNavigationGroup.showDeleteAlert(getParent(),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            TripNavigationGroup parent = (TripNavigationGroup)getParent();
                            // Deletes from the trip selected when the dialog fires;
                            // sightGroupIndex is the sorted row position captured at tap time.
                            Trip trip = parent.getTrip();
                            trip.sightGroups().remove(sightGroupIndex);
                            resetListAdapter();
                        }
                    });
            }
        }
        /**
         * Sorting the groups by name in place keeps row positions equal to indices in
         * trip.sightGroups().
         */
        final void resetListAdapter()
        {
            TripNavigationGroup parent = (TripNavigationGroup)getParent();
            Trip trip = parent.getTrip();
            Adapter adapter = new Adapter(this);
            adapter.addSection();
            adapter.addListItem(trip.name(), null, 0);
            adapter.addListItem(Application.getString("Trips.AddSightGroupButtonText"), null, android.R.drawable.ic_input_add);
            if (trip.sightGroupCount() > 0)
            {
                adapter.addSection();
                parent.sortSightGroups();
                for (SightGroup grp: (List<SightGroup>)trip.sightGroups())
                    adapter.addListItem(grp.name(), null, android.R.drawable.ic_delete);
            }
            setListAdapter(adapter);
        }

        /**
         * Mirrors trip creation: -1 appends a group named GRP plus the two-digit group count, e.g.
         * GRP01 for a trip's first group, and selects it before SightGroup starts.
         */
        private void startSightGroupActivity(int sightGroupIndex)
        {
            TripNavigationGroup parent = (TripNavigationGroup)getParent();
            if (-1 == sightGroupIndex)
            {
                Trip trip = parent.getTrip();
                SightGroup group = new SightGroup();
                trip.addSightGroup(group);
                group.setName(String.format((Locale)null, "GRP%02d", trip.sightGroupCount()));
                sightGroupIndex = trip.sightGroupCount() - 1;
            }
            parent.setSightGroupIndex(sightGroupIndex);
            parent.startChildActivity("SightGroup");
        }
    }

    /**
     * Edits the selected trip's name: the text field is filled from the trip on resume and copied
     * back on pause, so leaving the screen by any route keeps the edit.
     */
    public static class NameActivity extends ListActivity
    {
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setListAdapter(new LayoutListAdapter(this, R.layout.trip_name_list));
        }
        @Override
        protected void onResume()
        {
            super.onResume();
            setTitle(Application.getString("Trip.NameTitle"));
            LayoutListAdapter layoutAdapter = (LayoutListAdapter)getListAdapter();
            Trip trip = ((TripNavigationGroup)getParent()).getTrip();
            ((TextView)layoutAdapter.findViewById(R.id.trip_name_view)).setText(trip.name());
        }
        @Override
        protected void onPause()
        {
            super.onPause();
            LayoutListAdapter layoutAdapter = (LayoutListAdapter)getListAdapter();
            Trip trip = ((TripNavigationGroup)getParent()).getTrip();
            trip.setName(((TextView)layoutAdapter.findViewById(R.id.trip_name_view)).getText().toString());
        }
    }

    /**
     * Shows one group: section 0 has name and add rows, section 1 one row per sight, and section 2
     * a single plot row. Sections 1 and 2 appear under the same condition, at least one sight, so
     * the plot row is always section 2.
     */
    public static class SightGroupActivity extends BaseListActivity
    {
        @Override
        protected void onResume()
        {
            super.onResume();
            setTitle(Application.getString("Trips.SightGroupTitle"));
            resetListAdapter();
        }
        @Override
        protected void onListItemClick(ListView l, View v, int sectionIndex, int position, long id)
        {
            // Section 2 can only be the plot row, which opens the plot screen for the selected
            // group.
            if (sectionIndex == 0)
            {
                if (position == 0)
                    ((ActivityNavigationGroup)getParent()).startChildActivity("SightGroupName");
                else if (1 == position)
                    startSightActivity(-1);
            }
            else if (1 == sectionIndex)
            {
                startSightActivity(position);
            }
            else if (2 == sectionIndex)
            {
                ((ActivityNavigationGroup)getParent()).startChildActivity("SightGroupPlot");
            }
        }
        @Override
        protected void onImageViewClick(View view, int sectionIndex, int position)
        {
            if (sectionIndex == 0)
            {
                if (1 == position)
                    startSightActivity(-1);
            }
            else if (1 == sectionIndex)
            {
                final int sightIndex = position;
                TripNavigationGroup.showDeleteAlert(getParent(),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            TripNavigationGroup parent = (TripNavigationGroup)getParent();
                            SightGroup group = parent.getSightGroup();
                            group.sights().remove(sightIndex);
                            resetListAdapter();
                        }
                    });
            }
        }
        final void resetListAdapter()
        {
            TripNavigationGroup parent = (TripNavigationGroup)getParent();
            SightGroup group = parent.getSightGroup();
            Adapter adapter = new Adapter(this);
            adapter.addSection();
            adapter.addListItem(group.name(), null, 0);
            adapter.addListItem(Application.getString("Trips.AddSightButtonText"), null, android.R.drawable.ic_input_add);
            if (group.sightCount() > 0)
            {
                adapter.addSection();
                parent.sortSights();
                for (Sight sht: group.sights())
                {
                    String celname = null;
                    // Each row shows the body's full name, or a fallback text when no celestial
                    // object is set yet, with the date and time as its detail line.
                    CelestialObject cel = sht.celestialObject();
                    if (null != cel)
                        celname = Conversions.convertCelestialNameToFullName(cel.name());
                    else
                        celname = Application.getString("Trips.UnknownSightGroup");
                    String dt[] = Conversions.convertJulianDateToPrettyStrings(sht.julianDate());
                    // The detail is left null unless both the date and the time strings were
                    // produced, rather than showing only one part.
                    String datetime = dt[0] != null && dt[1] != null ? String.format((Locale)null, "%s %s", dt[0], dt[1]) : null;
                    adapter.addListItem(celname, datetime, android.R.drawable.ic_delete);
                }
            }
            if (1 <= group.sightCount())
            {
                adapter.addSection();
                adapter.addListItem(Application.getString("Trips.PlotButtonText"), null, 0);
            }
            setListAdapter(adapter);
        }

        /**
         * For -1, a new sight is appended, unless the sight stored by SightNavigationGroup can be
         * adopted instead.
         */
        private void startSightActivity(int sightIndex)
        {
            TripNavigationGroup parent = (TripNavigationGroup)getParent();
            if (-1 == sightIndex)
            {
                SightGroup group = parent.getSightGroup();
                Sight sight = SightNavigationGroup.loadSight();
                double jd = sight.julianDate();
                // The stored sight is adopted only when its date and the saved quick-sight date
                // are both set and lie within 1/86400 day of each other; e.g. 2460000.5 and
                // 2460000.500005 differ by 0.000005 day, about 0.43 s, under the 0.0000116 limit.
                // Even then, a sight in the group with exactly that date forces a new one, so the
                // same sight is not added twice.
                double qjd = SightNavigationGroup.loadQuickSightJulianDate();
                // The quick-sight date is cleared before the check, so one saved date can lead to
                // adopting the stored sight at most once.
                SightNavigationGroup.saveQuickSightJulianDate(Defines.doubleNone());
                // tolerance of about one second, expressed in days
                if (!Defines.isNone(jd) && !Defines.isNone(qjd) && !(Math.abs(jd - qjd) > 1 / 86400.))
                {
                    for (Sight s: group.sights())
                    {
                        if (jd == s.julianDate())
                        {
                            sight = new Sight();
                            break;
                        }
                    }
                }
                else
                    sight = new Sight();
                // New or adopted, the sight is appended and selected as the last index; sortSights
                // runs only when the list is next rebuilt.
                group.addSight(sight);
                sightIndex = group.sightCount() - 1;
            }
            parent.setSightIndex(sightIndex);
            parent.startChildActivity("Sight.Main");
        }
    }

    public static class SightGroupNameActivity extends ListActivity
    {
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setListAdapter(new LayoutListAdapter(this, R.layout.trip_sightgroup_name_list));
        }
        @Override
        protected void onResume()
        {
            super.onResume();
            setTitle(Application.getString("Trip.SightGroupNameTitle"));
            LayoutListAdapter layoutAdapter = (LayoutListAdapter)getListAdapter();
            SightGroup group = ((TripNavigationGroup)getParent()).getSightGroup();
            ((TextView)layoutAdapter.findViewById(R.id.trip_sightgroup_name_view)).setText(group.name());
        }
        @Override
        protected void onPause()
        {
            super.onPause();
            LayoutListAdapter layoutAdapter = (LayoutListAdapter)getListAdapter();
            SightGroup group = ((TripNavigationGroup)getParent()).getSightGroup();
            group.setName(((TextView)layoutAdapter.findViewById(R.id.trip_sightgroup_name_view)).getText().toString());
        }
    }

    /**
     * Recomputes the fix on every resume so edits made in the sight screens show up; the text
     * falls back to the no-fix string unless both latitude and longitude are set.
     */
    public static class SightGroupPlotActivity extends Activity
    {
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.trip_sightgroup_plot);
        }
        @Override
        protected void onResume()
        {
            super.onResume();
            setTitle(Application.getString("Trip.SightGroupPlotTitle"));
            TripNavigationGroup parent = (TripNavigationGroup)getParent();
            SightGroup group = parent.getSightGroup();
            SightGroup.Fix fix = group.calculateFix();
            TextView fixView = (TextView)findViewById(R.id.trip_sightgroup_fix_view);
            fixView.setText(!Defines.isNone(fix.lat) && !Defines.isNone(fix.lon) ?
                String.format((Locale)null, "%s %s",
                    Conversions.convertLatitudeToPrettyString(fix.lat),
                    Conversions.convertLongitudeToPrettyString(fix.lon)) :
                Application.getString("Trips.NoFix"));
            PlotView plotView = (PlotView)findViewById(R.id.trip_sightgroup_plot_view);
            plotView.setSightGroup(group);
        }
    }

    /**
     * Resolves trips.native inside the app's private files directory; loadTrips and saveTrips
     * share this path.
     */
    private static String tripsPath()
    {
        return Application.getApplication().getFileStreamPath("trips.native").getPath();
    }
    /**
     * Orders trips with String.compareTo on names, which is case-sensitive and goes character by
     * character, so TRP10 sorts after TRP09 but TRP100 sorts before TRP11.
     */
    private void sortTrips()
    {
        Collections.sort(_trips, new Comparator<Trip>()
        {
            @Override
            public int compare(Trip lhs, Trip rhs)
            {
                return lhs.name().compareTo(rhs.name());
            }
        });
    }
    /**
     * Same name order for the selected trip's groups; sorting in place is what keeps
     * DetailActivity's row positions equal to list indices.
     */
    private void sortSightGroups()
    {
        Collections.sort(getTrip().sightGroups(), new Comparator<SightGroup>()
        {
            @Override
            public int compare(SightGroup lhs, SightGroup rhs)
            {
                return lhs.name().compareTo(rhs.name());
            }
        });
    }
    /**
     * Dated sights go in ascending Julian date; Collections.sort is stable, which lets undated
     * sights keep their order. Example: dates 5, none, 3 become 3, 5, none.
     */
    private void sortSights()
    {
        Collections.sort(getSightGroup().sights(), new Comparator<Sight>()
        {
            @Override
            public int compare(Sight lhs, Sight rhs)
            {
                double ljd = lhs.julianDate();
                double rjd = rhs.julianDate();
                // Sights with no date go after all dated sights, and keep their order among
                // themselves.
                if (Defines.isNone(ljd) || Defines.isNone(rjd))
                {
                    if (Defines.isNone(ljd))
                        return Defines.isNone(rjd) ? 0 : 1;
                    else
                        return -1; // rhs is None
                }
                // Explicit comparisons avoid casting a fractional date difference to int, which
                // would turn gaps under one day into 0.
                return ljd < rjd ? -1 : ljd > rjd ? 1 : 0;
            }
        });
    }

    /**
     * Both buttons dismiss the dialog, and only the positive one runs the given listener that
     * performs the deletion.
     */
    private static void showDeleteAlert(Context ctx, DialogInterface.OnClickListener onClickListener)
    {
        new AlertDialog.Builder(ctx)
            .setTitle(Application.getString("Trips.DeleteAlertTitle"))
            .setMessage(Application.getString("Trips.DeleteAlertMessage"))
            .setPositiveButton(Application.getString("Trips.DeleteAlertYesButton"), onClickListener)
            .setNegativeButton(Application.getString("Trips.DeleteAlertNoButton"), null)
            .show();
    }

    /**
     * Selection indices saved under the Trips.* preference keys across pauses.
     */
    private int _tripIndex;
    private int _sightGroupIndex;
    private int _sightIndex;
    /**
     * In-memory trip list shared by all child screens through getTrips, loaded in onCreate and
     * written on each pause.
     */
    private List<Trip> _trips;
}
