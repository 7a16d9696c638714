/*
 * Adds a help button to navigation groups. Each time the group resumes or shows a child's content,
 * the button in the parent's custom title bar becomes visible only if a help page exists for the
 * current child. A click opens HelpActivity with the topic name, which loads the matching
 * localized HTML asset.
 */
package com.galvevik.app.celnav;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

public class BaseNavigationGroup extends ActivityNavigationGroup
{
    public static class HelpActivity extends AssetHtmlActivity
    {
        protected void onCreate(Bundle savedstate)
        {
            super.onCreate(savedstate);
            // Stretches the window to fill both dimensions.
            getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
            String topic = getIntent().getStringExtra(TopicKey);
            getWebView().loadUrl(getAssetHtmlUrl(topic + ".html"));
        }
    }

    protected void onResume()
    {
        super.onResume();
        resetTitleHelpBtn();
    }
    /**
     * Children are switched by setting the content view, so the button follows every change of
     * screen.
     */
    public void setContentView(View view)
    {
        super.setContentView(view);
        resetTitleHelpBtn();
    }
    
    private void resetTitleHelpBtn()
    {
        // The title bar belongs to the group's own parent activity, so getParent() must not be
        // null here.
        View titlebar = getParent().findViewById(R.id.custom_title);
        View helpbtn = titlebar.findViewById(R.id.custom_title_help_btn);
        String topic = getTopic();
        if (null != topic)
        {
            helpbtn.setVisibility(View.VISIBLE);
            helpbtn.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Intent intent = new Intent(BaseNavigationGroup.this, HelpActivity.class);
                    // The topic is read again when clicked, so it names the child current at that
                    // moment.
                    intent.putExtra(TopicKey, getTopic());
                    startActivity(intent);
                }
            });
        }
        else
            helpbtn.setVisibility(View.INVISIBLE);
    }
    private String getTopic()
    {
        String topic = null;
        Activity curr = getCurrentActivity();
        if (null == curr)
            topic = null;
        else
        {
            // Three names are tried in turn, each needing an ".html" asset. For
            // AlmanacNavigationGroup$BodyActivity they are "AlmanacNavigationGroup$BodyHelp",
            // "AlmanacBodyHelp" and "BodyHelp". If none exists, the topic is null.
            topic = curr.getClass().getName();
            int lastdot = topic.lastIndexOf('.');
            if (0 <= lastdot)
                topic = topic.substring(lastdot + 1);
            // Uses a regex, so only a trailing "Activity" is replaced. The replace below is literal.
            topic = topic.replaceAll("Activity$", "Help");
            if (null != AssetHtmlActivity.getAssetHtmlUrl(topic + ".html"))
                return topic;
            int dollar = topic.lastIndexOf('$');
            if (0 <= dollar)
            {
                String s = topic.replace("NavigationGroup$", "");
                if (null != AssetHtmlActivity.getAssetHtmlUrl(s + ".html"))
                    return s;
                s = topic.substring(dollar + 1);
                if (null != AssetHtmlActivity.getAssetHtmlUrl(s + ".html"))
                    return s;
            }
            topic = null;
        }
        return topic;
    }

    /**
     * Key of the intent extra that carries the topic to HelpActivity.
     */
    private static String TopicKey =
        BaseNavigationGroup.class.getName() + ":topic";
}
