/*
 * Draws a circular sky chart for one observer position and Julian date and reports the stars the
 * user taps. Both onDraw and onTouchEvent map each star's computed altitude Hc and azimuth Zn to
 * the same point in a square area centred on the view, so a tap is matched against the positions
 * just drawn. Star names, theme colours and pixel sizes are loaded once in a static initializer,
 * while latitude, longitude and date are supplied per view through the setters. During onDraw the
 * current canvas and the label rectangles are kept in fields so drawText can skip labels that
 * would overlap earlier ones.
 */
package com.galvevik.app.celnav;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galvevik.base.Defines;
import com.galvevik.celnav.CelestialCatalog;
import com.galvevik.celnav.CelestialObject;
import com.galvevik.celnav.Sight;

import java.util.ArrayList;
import java.util.List;

public class StarFinderView extends View
{
    /**
     * Called with the names of all stars within touch distance of one tap.
     */
    public interface OnClickStarsListener
    {
        public void onClickStars(StarFinderView view, List<String> starNames);
    }

    private static float Margin = 10.0f;
    private static float StrokePxWidth = 2.0f;
    private static float LargeTextSize = 12.0f;
    private static float TextSize = 10.0f;
    private static final float MinTouchDistance = 16.0f;
    private static int PrimaryColor;
    private static int SecondaryColor;
    /**
     * Star names from a string array resource; stars are projected and labelled in this order, so
     * earlier names win when labels overlap.
     */
    private static String[] StarNames;
    /**
     * Square of the touch radius in pixels, compared with squared distances so that no square root
     * is needed.
     */
    private static final float MinTouchDistance2;
    static
    {
        // Theme text colours, with white and mid grey as fallbacks when an attribute is absent.
        TypedArray ta = Application.getApplication().obtainStyledAttributes(new int [] {
            android.R.attr.textColorPrimary, android.R.attr.textColorSecondary, });
        PrimaryColor = ta.getColor(0, Color.WHITE);
        SecondaryColor = ta.getColor(1, 0xFF808080);
        ta.recycle();
        StarNames = Application.getApplication().getResources().getStringArray(R.array.StarNamesByMagnitude);

        /*
         * Adjust for density the parameters above.
         */
        float density = Application.getApplication().getResources().getDisplayMetrics().density;
        // Converts each size from dp to whole pixels with rounding; at density 1.5, LargeTextSize
        // 12 becomes (int)(18.5) = 18.
        Margin = (int)(Margin * density + .5);
        StrokePxWidth = (int)(StrokePxWidth * density + .5);
        LargeTextSize = (int)(LargeTextSize * density + .5);
        TextSize = (int)(TextSize * density + .5);
        // The distance is squared before scaling by density squared, so density 2 gives 16*16*4 =
        // 1024, a 32-pixel touch radius.
        MinTouchDistance2 = (int)(MinTouchDistance * MinTouchDistance * density * density + .5);
    }

    private OnClickStarsListener _onClickStarsListener;
    private double _lat, _lon, _jd;
    /**
     * Valid only while onDraw runs; drawText draws through it, and onDraw resets it to null in its
     * finally block.
     */
    private Canvas _canvas;
    /**
     * Bounds of labels already drawn in the current pass, which drawText checks to avoid overlaps.
     */
    private List<Rect> _textRects = new ArrayList<Rect>();

    public StarFinderView(Context context)
    {
        this(context, null, 0);
    }

    public StarFinderView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public StarFinderView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the OnClickStarsListener associated with this StarFinderView.
     */
    public OnClickStarsListener getOnClickStarsListener()
    {
        return _onClickStarsListener;
    }

    /**
     * Sets the OnClickStarsListener associated with this StarFinderView.
     */
    public void setOnClickStarsListener(OnClickStarsListener value)
    {
        _onClickStarsListener = value;
    }

    /**
     * Returns the latitude for this StarFinderView.
     */
    public double getLatitude()
    {
        return _lat;
    }

    /**
     * Sets the latitude for this StarFinderView.
     */
    public void setLatitude(double value)
    {
        _lat = value;
    }

    /**
     * Returns the longitude for this StarFinderView.
     */
    public double getLongitude()
    {
        return _lon;
    }

    /**
     * Sets the longitude for this StarFinderView.
     */
    public void setLongitude(double value)
    {
        _lon = value;
    }

    /**
     * Returns the Julian date for this StarFinderView.
     */
    public double getJulianDate()
    {
        return _jd;
    }

    /**
     * Sets the Julian date for this StarFinderView.
     */
    public void setJulianDate(double value)
    {
        _jd = value;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Only the finger-up action triggers a hit test; every event returns true, so the view
        // keeps receiving the rest of the gesture.
        if (MotionEvent.ACTION_UP == event.getAction())
        {
            List<String> starNames = new ArrayList<String>();
            double circleX, circleY, circleRadius, circleAngle;
            RectF r = new RectF(0, 0, getWidth(), getHeight());
            float ex, ey, dist2;

            // Touch point relative to the view centre, the same origin that onDraw uses after
            // translating the canvas.
            ex = event.getX() - r.centerX();
            ey = event.getY() - r.centerY();
            // Shrinks the area to a square on the shorter side, centres it on the origin and
            // insets it by Margin; a 300x500 view at density 1 gives -140 to 140 on both axes.
            if (r.right > r.bottom)
                r.right = r.bottom;
            else
                r.bottom = r.right;
            r.offset(-r.centerX(), -r.centerY());
            r.inset(Margin, Margin);

            Sight sight = new Sight();
            sight.setAssumedLatitude(_lat);
            sight.setAssumedLongitude(_lon);
            sight.setJulianDate(_jd);
            // Repeats the projection from onDraw so that hit positions match drawn positions; a
            // change to one must be made to the other.
            for (String name: StarNames)
            {
                CelestialObject celobj = CelestialCatalog.standardCatalog().object(name);
                sight.setCelestialObject(celobj);
                Sight.AssumedGeocentricPosition ap = sight.calculateAssumedGeocentricPosition();
                if (Defines.isNone(ap.Hc) || ap.Hc < 0)
                    continue;

                /* Hc 90 -> 0, Hc 0 -> r.width()/2 */
                circleRadius = ((double)r.width() / 2) * (90 - ap.Hc) / 90;
                /* Zn 0 (North) is up, Zn 90 (East) is left, Zn 180 (South) is down */
                circleAngle = -(90 + ap.Zn) * Math.PI / 180;
                circleX = Math.cos(circleAngle) * circleRadius;
                circleY = Math.sin(circleAngle) * circleRadius;

                // Every star within the touch radius is collected, so one tap can report several
                // nearby stars.
                dist2 = ((ex - (float)circleX) * (ex - (float)circleX)) +
                    ((ey - (float)circleY) * (ey - (float)circleY));
                if (dist2 < MinTouchDistance2)
                    starNames.add(name);
            }

            // The listener is called only when at least one star was hit and a listener is set.
            if (starNames.size() > 0 && null != _onClickStarsListener)
                _onClickStarsListener.onClickStars(this, starNames);

            return true;
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        try
        {
            double circleX, circleY, circleRadius, circleAngle;
            RectF r = new RectF(0, 0, getWidth(), getHeight());
            String name;

            // Stored for drawText; the finally block clears it and the label list even when
            // drawing returns early.
            _canvas = canvas;
            _textRects.clear();
            // Moving the origin to the view centre makes all chart coordinates symmetric around
            // zero.
            _canvas.translate(r.centerX(), r.centerY());
            if (r.right > r.bottom)
                r.right = r.bottom;
            else
                r.bottom = r.right;
            r.offset(-r.centerX(), -r.centerY());
            r.inset(Margin, Margin);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(SecondaryColor);
            paint.setStrokeWidth(StrokePxWidth);

            /* draw grid */
            RectF oval = new RectF(r);
            // The outer circle is altitude 0; insetting by a sixth of the width leaves two thirds
            // of the radius, which is altitude 30, and insetting by a third leaves one third,
            // which is altitude 60.
            _canvas.drawOval(oval, paint);
            oval = new RectF(r);
            oval.inset(r.width() / 6, r.height() / 6);
            _canvas.drawOval(oval, paint);
            oval = new RectF(r);
            oval.inset(r.width() / 3, r.height() / 3);
            _canvas.drawOval(oval, paint);
            _canvas.drawLine(r.left, 0, r.right, 0, paint);
            _canvas.drawLine(0, r.top, 0, r.bottom, paint);

            /* draw compass */
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(PrimaryColor);
            paint.setStrokeWidth(0);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextSize(LargeTextSize);
            // Compass letters are drawn before any star label so they claim their space first, and
            // star labels that collide with them are skipped.
            drawText("N", 0, r.top, paint);
            drawText("S", 0, r.bottom, paint);
            drawText("E", r.left, 0, paint);
            drawText("W", r.right, 0, paint);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setTextSize(TextSize);

            /* draw stars */
            if (Defines.isNone(_lat) || Defines.isNone(_jd))
                return;
            // Star drawing is reached only when latitude and date are set; one Sight is reused
            // with each star's object.
            Sight sight = new Sight();
            sight.setAssumedLatitude(_lat);
            sight.setAssumedLongitude(_lon);
            sight.setJulianDate(_jd);
            for (String starName: StarNames)
            {
                CelestialObject celobj = CelestialCatalog.standardCatalog().object(starName);
                sight.setCelestialObject(celobj);
                Sight.AssumedGeocentricPosition ap = sight.calculateAssumedGeocentricPosition();
                if (Defines.isNone(ap.Hc) || ap.Hc < 0)
                    continue;

                /* Hc 90 -> 0, Hc 0 -> r.width()/2 */
                circleRadius = ((double)r.width() / 2) * (90 - ap.Hc) / 90;
                /* Zn 0 (North) is up, Zn 90 (East) is left, Zn 180 (South) is down */
                circleAngle = -(90 + ap.Zn) * Math.PI / 180;
                // For example, with a 280-pixel square, Hc 45 gives radius 70, and Zn 90 gives an
                // angle of -180 degrees, placing the star at (-70, 0), left of centre.
                circleX = Math.cos(circleAngle) * circleRadius;
                circleY = Math.sin(circleAngle) * circleRadius;

                // The dot radius equals the stroke width, and the label is placed just below the
                // dot.
                _canvas.drawCircle((float)circleX, (float)circleY, StrokePxWidth, paint);
                name = Conversions.convertCelestialNameToShortName(starName);
                drawText(name, (float)circleX, (float)circleY + StrokePxWidth + TextSize / 2, paint);
            }
        }
        finally
        {
            _canvas = null;
            _textRects.clear();
        }
    }

    private void drawText(String text, float x, float y, Paint paint)
    {
        // Center the text horizontally on x and shift it down below y; skip it if it overlaps earlier text
        Rect r = new Rect();
        // getTextBounds measures relative to the text origin on the baseline, so the top of the
        // box is typically negative.
        paint.getTextBounds(text, 0, text.length(), r);
        // Example: bounds (0,-10)-(20,0) become (-10,5)-(10,15), and for x 100 and y 50 they
        // become (90,55)-(110,65); the text is then drawn with its baseline at y 55.
        r.offset(-r.width() / 2, r.height() * 3 / 2);
        r.offset(Math.round(x), Math.round(y));
        for (Rect t: _textRects)
            if (Rect.intersects(t, r))
                return;
        // Accepted labels are recorded so that later labels in the same pass avoid them.
        _textRects.add(r);
        _canvas.drawText(text, r.left, r.top, paint);
    }
}
