/*
 * Hosts a stack of child activities inside one group activity, so they move forward and back like
 * screens in a single window. Children are first registered under string ids with
 * addChildActivity. startChildActivity pushes an id and shows its window. Finishing a child,
 * including through the back key, pops it and shows the screen below again. A list of back titles,
 * kept index-aligned with the id stack, builds a breadcrumb title, and both lists go into and come
 * back from the instance state bundle.
 */
package com.galvevik.app.celnav;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ActivityNavigationGroup extends ActivityGroup
{
    /*
     * Child activities and ActivityGroup overrides
     */
    public void addChildActivity(String id, Intent intent)
    {
        // _intents maps both ways, so an id and its intent are looked up in the same map; a pair
        // counts as new only when neither side is registered yet.
        String registeredId = (String)_intents.get(intent);
        Intent registeredIntent = (Intent)_intents.get(id);
        if (null == registeredId && null == registeredIntent)
        {
            _intents.put(id, intent);
            _intents.put(intent, id);
            // The first child registered becomes the root screen; later ones are only recorded
            // until something starts them.
            if (0 == _stack.size())
                startChildActivity(id);
        }
        else
        if (id != registeredId || intent != registeredIntent)
            throw new IllegalArgumentException();
    }
    public void startChildActivity(String id)
    {
        // Each id may appear only once on the stack, so a screen cannot be reopened on top of
        // itself or an ancestor.
        if (_stack.contains(id))
            throw new IllegalArgumentException();
        _stack.add(id);
        // The title recorded here belongs to the screen being left, so back title i names the
        // screen at stack entry i - 1, or is null for the root.
        _backTitles.add(getBackTitle());
        _startChildActivity(id);
    }
    public void finishFromChild(Activity child)
    {
        Intent intent = child.getIntent();
        String id = (String)_intents.get(intent);
        if (null != id)
        {
            // The child is found by its intent through the reverse mapping; an unregistered child
            // or an id no longer stacked is ignored.
            int position = _stack.lastIndexOf(id);
            if (0 <= position)
            {
                _stack.remove(position);
                _backTitles.remove(position);
                // With the last entry gone the whole group finishes. If the removed entry was the
                // top, its index now equals the size and the new top is shown. Removing a lower
                // entry changes nothing on screen. Example: stack [Main, Body], Body finishes at
                // position 1, size becomes 1, so Main is shown.
                if (0 == _stack.size())
                    finish();
                else
                if (position == _stack.size())
                    _startChildActivity((String)_stack.get(position - 1));
            }
        }
    }
    public void onBackPressed()
    {
        // Finishing the child goes through the platform's parent callback to finishFromChild,
        // which pops it.
        Activity curr = getCurrentActivity();
        if (null != curr)
            curr.finish();
    }
    
    /*
     * ActivityNavigationGroup
     */
    public Intent getChildActivityIntent(String id)
    {
        return (Intent)_intents.get(id);
    }
    
    /*
     * Leaf title visibility
     */
    public boolean isLeafTitleVisibleOnly()
    {
        return _leafTitleVisibleOnly;
    }
    public void setLeafTitleVisibleOnly(boolean value)
    {
        _leafTitleVisibleOnly = value;
    }
    
    protected void onChildTitleChanged(Activity activity, CharSequence title)
    {
        if (!_leafTitleVisibleOnly)
        {
            // Builds a breadcrumb: back titles ["Almanac", "Body"] and title "Calc" give "Almanac
            // ▶ Body ▶ Calc"; a null back title adds no text.
            String s = "";
            for (Object t : _backTitles)
            {                
                if (0 < s.length())
                    s += " \u25B6 ";
                if (null != t)
                    s += t;
            }
            if (0 < s.length())
                s += " \u25B6 ";
            if (null != title)
                s += title;
            title = s;
        }        
        setTitle(title);
    }
    protected void onRestoreInstanceState(Bundle savedstate)
    {
        super.onRestoreInstanceState(savedstate);
        if (null != savedstate)
        {
            ArrayList stack =
                savedstate.getStringArrayList(BundleKey + ".stack");
            ArrayList titles =
                savedstate.getStringArrayList(BundleKey + ".titles");
            // The saved stack is used only if every id in it is registered; otherwise the current
            // stack and titles are kept.
            for (Iterator i = stack.iterator(); i.hasNext();)
            {
                Object obj = i.next();
                if (!_intents.containsKey(obj))
                {
                    stack = _stack;
                    titles = _backTitles;
                    break;
                }
            }
            _stack = stack;
            _backTitles = titles;
            // The ids alone do not redraw anything, so the restored top screen is started again.
            int position = _stack.size();
            if (0 < position)
                _startChildActivity((String)_stack.get(position - 1));
        }
    }
    protected void onSaveInstanceState(Bundle savedstate)
    {
        super.onSaveInstanceState(savedstate);
        if (null != savedstate)
        {
            savedstate.
                putStringArrayList(
                    BundleKey + ".stack", _stack);
            savedstate.
                putStringArrayList(
                    BundleKey + ".titles", _backTitles);
        }    
    }
    
    /*
     * Non-public methods
     */
    private void _startChildActivity(String id)
    {
        Intent intent = (Intent)_intents.get(id);
        if (null == intent)
            throw new ActivityNotFoundException(
                "child activity \"" + id + "\"");
        // The child's decor view becomes the group's content, so only the window of the id started
        // last is visible.
        Window window = getLocalActivityManager().startActivity(id, intent);
        // A list shown again marks its data changed and takes no taps until it is laid out anew.
        View list = window.getDecorView().findViewById(android.R.id.list);
        if (null != list)
            list.requestLayout();
        setContentView(window.getDecorView());
    }
    private String getBackTitle()
    {
        Activity curr = getCurrentActivity();
        return null != curr ? curr.getTitle().toString() : null;
    }
    
    /**
     * Holds String-to-Intent and Intent-to-String entries in one map.
     */
    private Map _intents = new HashMap();
    /**
     * _stack and _backTitles always change together and stay the same length.
     */
    private ArrayList _stack = new ArrayList();
    private ArrayList _backTitles = new ArrayList();
    private boolean _leafTitleVisibleOnly;
    /**
     * Prefix of the ".stack" and ".titles" bundle keys.
     */
    private static String BundleKey =
        ActivityNavigationGroup.class.getName();
}
