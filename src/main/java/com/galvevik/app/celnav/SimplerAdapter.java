/*
 * List adapter whose rows are all inflated from one layout resource. Each item is a map from
 * child-view id to the value shown in that view. getView binds each map entry by view type: a
 * Boolean sets a Checkable, other values become text through toString, and an ImageView takes its
 * value as an image resource id. An entry whose view matches none of these cases makes getView
 * throw IllegalStateException.
 */
package com.galvevik.app.celnav;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SimplerAdapter extends BaseAdapter
{
    SimplerAdapter(Context context, int resource)
    {
        _inflater = LayoutInflater.from(context);
        _resource = resource;
        _items = new ArrayList<Map<Integer, ?>>();
    }

    public void addListItem(Map<Integer, ?> item)
    {
        _items.add(item);
    }

    public int getCount()
    {
        return _items.size();
    }

    public Object getItem(int position)
    {
        return _items.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        // A recycled convertView is reused as is; only the ids in the current item are set, so
        // views the item leaves out keep earlier values.
        if (null == view)
            view = _inflater.inflate(_resource, parent, false);

        Map<Integer, ?> item = _items.get(position);
        // A missing view id gives a null subview, which fails every instanceof test and throws. A
        // null or non-Integer value for an ImageView fails at the cast or unboxing.
        for (Integer vid : item.keySet())
        {
            View subview = view.findViewById(vid);
            Object value = item.get(vid);
            if (subview instanceof Checkable)
            {
                if (value instanceof Boolean)
                {
                    ((Checkable)subview).setChecked((Boolean)value);
                    continue;
                }
                else if (subview instanceof TextView)
                {
                    setViewText((TextView)subview, null != value ? value.toString() : null);
                    continue;
                }
            }
            else if (subview instanceof TextView)
            {
                setViewText((TextView)subview, null != value ? value.toString() : null);
                continue;
            }
            else if (subview instanceof ImageView)
            {
                setViewImage((ImageView)subview, (Integer)value);
                continue;
            }
            throw new IllegalStateException(); // unsupported type of view
        }

        return view;
    }

    public void setViewImage(ImageView v, int value)
    {
        v.setImageResource(value);
    }

    public void setViewText(TextView v, String text)
    {
        v.setText(text);
    }

    private List<Map<Integer, ?>> _items;
    LayoutInflater _inflater;
    int _resource;
}
