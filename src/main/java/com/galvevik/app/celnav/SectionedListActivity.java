/*
 * Passes sectioned list clicks through the adapter, which turns a flat list position into a
 * section index and a position within that section for an overload that subclasses override.
 */
package com.galvevik.app.celnav;

import android.app.ListActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SectionedListActivity extends ListActivity
{

	@Override
	public void setListAdapter(ListAdapter adapter)
	{
		// The cast makes an adapter that is not a SectionedListAdapter fail here, not on the first
		// click.
		super.setListAdapter((SectionedListAdapter)adapter);
	}

	protected void onListItemClick(
		ListView listView, View view, int section, int position, long id)
	{
	}

	@Override
	protected void onListItemClick(
		ListView listView, View view, int position, long id)
	{
		SectionedListAdapter adapter = (SectionedListAdapter)getListAdapter();
		SectionedListAdapter.SectionPosition secpos =
			adapter.getSectionPosition(position);
		onListItemClick(
			listView, view, secpos.sectionIndex, secpos.position, id);
	}

}
