/*
 * Joins several child adapters into one list and puts a header row with each section's title ahead
 * of that section's items. Each positional method walks the sections in order, subtracting one for
 * the header and then the child's count until the position falls inside a section. Flat positions,
 * item lookups, views and view types therefore all agree on the same layout. Headers use view type
 * 0 and are disabled, and child view types are shifted past the types of earlier sections.
 */
package com.galvevik.app.celnav;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SectionedListAdapter extends BaseAdapter
{

	public static class Section
	{

		public String title;
		public Adapter adapter;

		Section(String title, Adapter adapter)
		{
			this.title = title;
			this.adapter = adapter;
		}

	}

	public static class SectionPosition
	{
        public Section section;
        public int sectionIndex;
        public int position;

		SectionPosition(Section section, int sectionIndex, int position)
		{
			this.section = section;
			this.sectionIndex = sectionIndex;
			this.position = position;
		}
	}

	public SectionedListAdapter(Context context)
	{
		_inflater = LayoutInflater.from(context);
		_sections = new ArrayList<Section>();
	}

	public List<Section> getSections()
	{
		return _sections;
	}

	public void addSection(String title, Adapter adapter)
	{
		_sections.add(new Section(title, adapter));
	}

	/**
	 * With section A of 2 items and section B of 3, position 4 loses A's header and items to
	 * become 1, then loses B's header to become 0, which gives section 1, position 0. A header
	 * yields position -1, and a position past the end gives null.
	 */
	public SectionPosition getSectionPosition(int position)
	{
		int sectionIndex = 0;
		for (Section section : _sections)
		{
			position -= 1;
			if (-1 == position)
			  return new SectionPosition(section, sectionIndex, position);

			int count = section.adapter.getCount();
			if (count > position)
			  return new SectionPosition(section, sectionIndex, position);

			position -= count;
			sectionIndex++;
		}
        return null;
	}

    public void setSectionHeaderView(int viewResource, int textViewResourceId)
    {
		_sectionHeaderResource = viewResource;
		_sectionHeaderId = textViewResourceId;
    }

    /**
     * Counts one header row per section plus its items, so a section with an empty child still
     * shows its header.
     */
    @Override
    public int getCount()
    {
		int count = 0;
		for (Section section : _sections)
			count += 1 + section.adapter.getCount();

		return count;
    }

    @Override
    public Object getItem(int position)
    {
		for (Section section : _sections)
		{
			position -= 1;
			if (-1 == position)
				return section;

			int count = section.adapter.getCount();
			if (count > position)
				return section.adapter.getItem(position);

			position -= count;
		}

        return null;
    }

    public long getItemId(int position)
    {
		return position;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
		for (Section section : _sections)
		{
			position -= 1;
			if (-1 == position)
			{
				// A recycled view is reused as a header, which relies on the list handing back
				// only views of type 0 here.
				if (null == convertView)
					convertView = _inflater.inflate(
						_sectionHeaderResource, parent, false);
				View textView = convertView.findViewById(_sectionHeaderId);
				if (textView instanceof TextView)
					((TextView)textView).setText(section.title);
				return convertView;
			}

			int count = section.adapter.getCount();
			if (count > position)
				return section.adapter.getView(position, convertView, parent);

			position -= count;
		}

		return null;
    }

    public int getItemViewType(int position)
    {
		// Starting at 1 keeps type 0 for headers: if A has 2 view types, A's items get 1 and 2 and
		// B's items start at 3.
		int typecount = 1;
		for (Section section : _sections)
		{
			position -= 1;
			if (-1 == position)
				return 0;

			int count = section.adapter.getCount();
			if (count > position)
				return typecount + section.adapter.getItemViewType(position);

			position -= count;
			typecount += section.adapter.getViewTypeCount();
		}

		return -1;
    }

    @Override
    public int getViewTypeCount()
    {
		int typecount = 1;
		for (Section section : _sections)
			typecount += section.adapter.getViewTypeCount();

		return typecount;
    }

    @Override
    public boolean isEmpty()
    {
		return 0 == getCount();
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return false;
    }

    @Override
    public boolean isEnabled(int position)
    {
        return 0 != getItemViewType(position);
    }

	/**
	 * Sections in display order; the index in this list is the sectionIndex reported to clicks.
	 */
	private LayoutInflater _inflater;
	private List<Section> _sections;
    private int _sectionHeaderResource = R.layout.sectioned_list_section_header;
    private int _sectionHeaderId = R.id.sectioned_list_section_header;

}
