/*
 * An EditText that shows a clear icon on its right edge and empties its text when a touch ends
 * over that area. Every instance shows the icon from construction, through init(), and
 * setClearButtonVisible toggles both the icon and the touch handling. One Drawable, loaded and
 * sized when the class loads, is shared by all instances.
 */
package com.galvevik.app.celnav;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class CustomEditText extends EditText
{
    /**
     * Starts false, so the first setClearButtonVisible(true) call from init() differs from it and
     * attaches the icon.
     */
    private boolean _clearButtonVisible;

    private static Drawable clearButtonDrawable = Application.getApplication().getResources()
        .getDrawable(android.R.drawable.ic_notification_clear_all);
    static
    {
        // setCompoundDrawables uses the bounds already set on the drawable, so they are set here
        // once to its intrinsic size.
        clearButtonDrawable.setBounds(0, 0, clearButtonDrawable.getIntrinsicWidth(), clearButtonDrawable.getIntrinsicHeight());
    }

    public CustomEditText(Context context)
    {
        super(context);
        init(context, null);
    }

    public CustomEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public boolean isClearButtonVisible()
    {
        return _clearButtonVisible;
    }

    public void setClearButtonVisible(boolean value)
    {
        if (_clearButtonVisible != value)
        {
            _clearButtonVisible = value;
            // Placing the icon as the right compound drawable also widens the right total padding
            // that onTouchEvent uses for hit testing.
            setCompoundDrawables(null, null, value ? clearButtonDrawable : null, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (_clearButtonVisible)
        {
            switch (event.getAction())
            {
            case MotionEvent.ACTION_UP:
                // clear the text when the touch ends on the clear button
                int w = getWidth(), h = getHeight();
                int p = getTotalPaddingRight();
                int ex = Math.round(event.getX()), ey = Math.round(event.getY());
                // The hit area is the strip of width getTotalPaddingRight() on the right edge,
                // e.g. with width 300 and padding 48 it covers x from 252 to 299.
                if (w - p <= ex && ex < w && 0 <= ey && ey < h)
                    setText(null);
                break;
            }
        }
        // The event is always passed on, so cursor placement and focus still work after a clear.
        return super.onTouchEvent(event);
    }

    private void init(Context context, AttributeSet attrs)
    {
        setClearButtonVisible(true);
    }
}
