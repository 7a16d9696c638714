/*
 * Turns a layout resource into a fixed set of row views and serves those same view objects to a
 * list, one row per view. inflate() takes the top-level children of the inflated root (or the root
 * itself when it is not a group), detaches them and gives them list-compatible layout params. The
 * adapter then hands out the stored views as they are and never builds or recycles rows.
 */
package com.galvevik.app.celnav;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class LayoutListAdapter extends BaseAdapter
{
    public static List<View> inflate(Context context, int resource)
    {
        List<View> views = new ArrayList<View>();
        // With a null root the inflated root gets no layout params, but each child keeps the
        // params its parent group built from the XML.
        View viewOrGrp = LayoutInflater.from(context).inflate(resource, null);
        if (viewOrGrp instanceof ViewGroup)
        {
            ViewGroup viewgrp = (ViewGroup)viewOrGrp;
            int i, n = viewgrp.getChildCount();
            for (i = 0; n > i; i++)
                views.add(viewgrp.getChildAt(i));
            // A view that still has a parent cannot be added to another one, so the children are
            // detached before the list takes them as rows.
            viewgrp.removeAllViews();
        }
        else
            views.add(viewOrGrp);
        for (View view : views)
        {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Views without params, such as a lone root inflated without a parent, are left
            // unchanged; the others get AbsListView params copying their width and height, which a
            // list row needs.
            if (null != params)
                view.setLayoutParams(new AbsListView.LayoutParams(params));
        }
        return views;
    }
    public static void setViewsEnabled(View view, boolean enabled)
    {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup)
        {
            ViewGroup viewgrp = (ViewGroup)view;
            int i, n = viewgrp.getChildCount();
            for (i = 0; n > i; i++)
                setViewsEnabled(viewgrp.getChildAt(i), enabled);
        }
    }
    private List<View> _views;
    public LayoutListAdapter()
    {
        _views = new ArrayList<View>();
    }
    public LayoutListAdapter(List<View> views)
    {
        // The given list itself is kept, so later changes to it show in the adapter.
        _views = views;
    }
    public LayoutListAdapter(Context context, int resource)
    {
        _views = inflate(context, resource);
    }
    public List<View> getViews()
    {
        return _views;
    }
    public View getView(int position)
    {
        return _views.get(position);
    }
    public View findViewById(int id)
    {
        // Searches the rows in list order and returns the first match, or null if no row holds the
        // id.
        View subview;
        for (View view : _views)
            if (null != (subview = view.findViewById(id)))
                return subview;
        return null;
    }
    public void setViewsEnabled(int position, boolean enabled)
    {
        setViewsEnabled(_views.get(position), enabled);
    }
    @Override
    public int getCount()
    {
        return _views.size();
    }
    @Override
    public Object getItem(int position)
    {
        // The item is the row's tag, which may be null.
        return _views.get(position).getTag();
    }
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // convertView is ignored; the stored view for the position is returned every time.
        return _views.get(position);
    }
}
