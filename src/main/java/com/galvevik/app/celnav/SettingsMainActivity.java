/*
 * Shows a two-section settings list, one for length units and one for time-scale offsets, and
 * keeps it in step with stored state. onCreate builds the sections once. onResume fills the radio
 * group from the saved unit and the edit fields from the offsets held by CelestialObject. onPause
 * reads the controls back, updates CelestialObject and writes the unit and both offsets to the
 * shared preferences. Both resume and pause find the controls by section index 0 and 1, so they
 * depend on the order of the addSection calls.
 */
package com.galvevik.app.celnav;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvevik.celnav.CelestialObject;

public class SettingsMainActivity extends SectionedListActivity
{

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// create list adapter
		SectionedListAdapter adapter = new SectionedListAdapter(this);
		adapter.addSection(Application.getString("Settings.UnitsSectionTitle"),
			new LayoutListAdapter(
				this, R.layout.settings_units_list));
		adapter.addSection(Application.getString("Settings.AdvancedSectionTitle"),
			new LayoutListAdapter(
				this, R.layout.settings_advanced_list));
		setListAdapter(adapter);
	}

	@Override protected void onResume()
	{
		super.onResume();

		// set activity title
		setTitle(Application.getString("MainWindow", "Settings"));

		// get settings
		SharedPreferences prefs = Application.getPreferences();
		// The unit is stored as a character code: 'm' selects meters, and any other value,
		// including the default 0, shows feet.
		int lengthunit = prefs.getInt("Units.Length", 0);
		// The offsets shown come from CelestialObject's current values, not from the preferences.
		double tai_minus_utc = CelestialObject.tai_minus_utc();
		double ut1_minus_utc = CelestialObject.ut1_minus_utc();

		// map app settings to ui settings
		int uniunit = 0;
		switch (lengthunit)
		{
		case 'm':
			uniunit = R.id.settings_units_meters_radio;
			break;
		default:
			uniunit = R.id.settings_units_feet_radio;
			break;
		}
		String adv_tai_minus_utc = Conversions.convertTaiMinusUtcToEditString(tai_minus_utc);
		String adv_ut1_minus_utc = Conversions.convertUt1MinusUtcToEditString(ut1_minus_utc);

		// construct ui state
		SectionedListAdapter adapter = (SectionedListAdapter)getListAdapter();
		LayoutListAdapter uniAdapter = (LayoutListAdapter)adapter.getSections().get(0).adapter;
		LayoutListAdapter advAdapter = (LayoutListAdapter)adapter.getSections().get(1).adapter;
		((RadioGroup)uniAdapter.findViewById(R.id.settings_units_radiogroup))
			.check(uniunit);
		((TextView)advAdapter.findViewById(R.id.settings_advanced_taiutc_view))
			.setText(adv_tai_minus_utc);
		((TextView)advAdapter.findViewById(R.id.settings_advanced_ut1utc_view))
			.setText(adv_ut1_minus_utc);
	}

	@Override protected void onPause()
	{
		super.onPause();

		// get ui state
		SectionedListAdapter adapter = (SectionedListAdapter)getListAdapter();
		LayoutListAdapter uniAdapter = (LayoutListAdapter)adapter.getSections().get(0).adapter;
		LayoutListAdapter advAdapter = (LayoutListAdapter)adapter.getSections().get(1).adapter;
		int uniunit = ((RadioGroup)uniAdapter.findViewById(R.id.settings_units_radiogroup))
			.getCheckedRadioButtonId();
		String adv_tai_minus_utc =
			((TextView)advAdapter.findViewById(R.id.settings_advanced_taiutc_view)).getText()
				.toString();
		String adv_ut1_minus_utc =
			((TextView)advAdapter.findViewById(R.id.settings_advanced_ut1utc_view)).getText()
				.toString();

		// map ui state to app state
		int lengthunit = 0;
		// Any checked id other than the meters radio, including none checked, is stored as 'f'.
		switch (uniunit)
		{
		case R.id.settings_units_meters_radio:
			lengthunit = 'm';
			break;
		default:
			lengthunit = 'f';
			break;
		}
		// The edit strings go back through Conversions, the reverse of the conversions used in
		// onResume.
		double tai_minus_utc = Conversions.convertEditStringToTaiMinusUtc(adv_tai_minus_utc);
		double ut1_minus_utc = Conversions.convertEditStringToUt1MinusUtc(adv_ut1_minus_utc);

		// set settings
		SharedPreferences prefs = Application.getPreferences();
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("Units.Length", lengthunit);
		CelestialObject.set_tai_minus_utc(tai_minus_utc);
		// Offsets are saved as strings from Double.toString, while the static values in
		// CelestialObject take effect at once.
		edit.putString("Application.tai_minus_utc", Double.toString(tai_minus_utc));
		CelestialObject.set_ut1_minus_utc(ut1_minus_utc);
		edit.putString("Application.ut1_minus_utc", Double.toString(ut1_minus_utc));
		edit.commit();
	}
}
