/*
 * Wraps a Robolectric ActivityController for MainActivity and gives the job tests chainable
 * actions on it. Each action returns the App, and tab and click idle the main looper so the work
 * they post finishes before the next step. Screens are reached through MainActivity's current tab
 * activity, which is an ActivityGroup whose current child is the screen on top. top, click, view
 * and text all act on that child.
 */
package com.galvevik.app.celnav.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ListActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevik.app.celnav.LayoutListAdapter;
import com.galvevik.app.celnav.MainActivity;
import com.galvevik.app.celnav.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Drives the app from MainActivity for the job tests: tabs, rows, fields, Back, restarts. */
public final class App
{
    public final ActivityController<MainActivity> controller;
    public final MainActivity main;

    public App()
    {
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // tab host and the first tab's screen exist when the constructor returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /** Pauses, stops and destroys the app, then starts it anew (files and preferences stay). */
    public App restart()
    {
        // The old activity gets its pause, stop and destroy callbacks before the new controller
        // starts, so anything it writes on the way down is there for the new start.
        controller.pause().stop().destroy();
        return new App();
    }

    public App tab(int index)
    {
        main.getTabHost().setCurrentTab(index);
        ShadowLooper.idleMainLooper();
        return this;
    }

    /** The current tab's navigation group. */
    public ActivityGroup group()
    {
        return (ActivityGroup)main.getCurrentActivity();
    }

    /** The screen on top of the current tab. */
    public Activity top()
    {
        return group().getCurrentActivity();
    }

    /** Taps row position of the top screen's list. */
    public App click(int position)
    {
        ListView list = ((ListActivity)top()).getListView();
        ListAdapter adapter = list.getAdapter();
        // Passing a freshly built row with the adapter's id calls the list's item click listener
        // with the position and id a real tap would give.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        ShadowLooper.idleMainLooper();
        return this;
    }

    /** The view of that id in the top screen's rows (or its content). */
    public TextView view(int id)
    {
        Activity top = top();
        // Screens whose adapter is a LayoutListAdapter keep their fields inside rows, so the id is
        // looked up through the adapter; other screens are searched as a plain view tree. Either
        // way the result is cast to TextView.
        if (top instanceof ListActivity && ((ListActivity)top).getListAdapter() instanceof LayoutListAdapter)
            return (TextView)((LayoutListAdapter)((ListActivity)top).getListAdapter()).findViewById(id);
        return (TextView)top.findViewById(id);
    }

    public App type(int id, String text)
    {
        view(id).setText(text);
        return this;
    }

    public String text(int id)
    {
        return view(id).getText().toString();
    }

    /** The Back key, as the window gets it. */
    public App back()
    {
        Screen.back(main);
        return this;
    }

    /** The title bar's text. */
    public String title()
    {
        return ((TextView)main.findViewById(R.id.custom_title_view)).getText().toString();
    }
}
