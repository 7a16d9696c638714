/*
 * The "More" tab: a navigation group that registers three child activities by name and shows a
 * list screen whose rows open Settings or About. The list's rows are the top-level views of a
 * layout, and a row click asks the hosting group to switch to the named child.
 */
package com.galvevik.app.celnav;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

public class MoreNavigationGroup extends BaseNavigationGroup
{
    public static class MainActivity extends ListActivity
    {
        @Override
        protected void onCreate(Bundle bundle)
        {
            super.onCreate(bundle);
            // Each top-level child of the more_main_list layout becomes one row, in layout order.
            setListAdapter(new LayoutListAdapter(this, R.layout.more_main_list));
        }
        @Override
        protected void onResume()
        {
            super.onResume();
            // Set on each resume so the title comes back when returning from a child screen.
            setTitle(Application.getString("MainWindow", "More"));
        }
        @Override
        protected void onListItemClick(ListView listView, View view, int position, long id)
        {
            // The hosting navigation group, which owns the named child activities.
            final ActivityNavigationGroup parent = (ActivityNavigationGroup)getParent();
            // Positions follow the row order of the layout: 0 opens Settings, 1 opens About, and
            // any other row does nothing.
            switch (position)
            {
            case 0:
                parent.startChildActivity("Settings");
                break;
            case 1:
                parent.startChildActivity("About");
                break;
            }
        }
    }
    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // These names must match the ones passed to startChildActivity by the list screen.
        addChildActivity("Main", new Intent(this, MainActivity.class));
        addChildActivity("Settings", new Intent(this, SettingsMainActivity.class));
        addChildActivity("About", new Intent(this, InfoActivity.class));
    }
}
