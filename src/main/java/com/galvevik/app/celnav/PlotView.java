/*
 * Plots celestial lines of position and the resulting fix for a SightGroup on a Mercator chart in
 * degree units. On each draw the canvas is flipped so y grows northward; computeMatrix then
 * centres a square about one degree of latitude each side of the rounded middle of the assumed
 * positions and maps it into a square area of the view. Each sight's line is drawn through its
 * intercept point at right angles to its azimuth and labelled where it meets an edge, then the fix
 * is ringed. _canvas, _matrix, _extent and _pxunit hold state only during onDraw, and a group must
 * be set before the view draws.
 */
package com.galvevik.app.celnav;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.galvevik.base.Defines;
import com.galvevik.celnav.Sight;
import com.galvevik.celnav.SightGroup;

import java.util.List;
import java.util.Locale;

public class PlotView extends View
{
    /**
     * With this radius, projected x equals longitude in degrees.
     */
    private static final double RADIUS = 180 / Math.PI;
    private static final double SQRT_1_2 = Math.sqrt(0.5);
    /**
     * Sizes are in dp until the static block turns them into whole pixels.
     */
    private static float Margin = 10;
    private static float StrokePxWidth = 2;
    private static float LargeTextSize = 12;
    private static float TextSize = 10;
    private static int PrimaryColor;
    private static int SecondaryColor;
    private SightGroup _group;
    private Canvas _canvas;
    Matrix _matrix;
    RectF _extent;
    /**
     * Length in projected units of sqrt(1/2) screen pixels; stroke widths are multiplied by it to
     * stay a fixed pixel size.
     */
    float _pxunit;
    public PlotView(Context context)
    {
        this(context, null, 0);
    }
    public PlotView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    public PlotView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    public SightGroup getSightGroup()
    {
        return _group;
    }
    public void setSightGroup(SightGroup group)
    {
        _group = group;
    }
    @Override
    protected void onDraw(Canvas canvas)
    {
        try
        {
            _canvas = canvas;
            // Flips the y axis so larger projected y (further north) appears higher on screen.
            canvas.translate(0, getHeight());
            canvas.scale(1, -1);
            // Needs _canvas set first, since it clips the canvas.
            computeMatrix();
            canvas.concat(_matrix);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeWidth(StrokePxWidth * _pxunit);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(SecondaryColor);

            PointF point = new PointF(_extent.centerX(), _extent.centerY());
            // Crosshair through the centre; lines of ±1000 units run far past the extent and are
            // cut by the clip.
            canvas.drawLine(-1000, point.y, 1000, point.y, paint);
            canvas.drawLine(point.x, -1000, point.x, 1000, paint);

            // The centre is turned back into latitude and longitude for the axis labels.
            PointF latlon = makeProjToLonLatPoint(point);

            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(PrimaryColor);
            paint.setStrokeWidth(0);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextSize(LargeTextSize);

            // Formatted without a locale; a centre latitude of 42 gives "N42". Because of the
            // flip, _extent.bottom (used below for longitude) is the top edge on screen.
            drawText(String.format((Locale)null, "%c%.0f",
                latlon.y >= 0 ? 'N' : 'S', Math.abs(latlon.y)),
                _extent.left, point.y,
                DrawTextAlignmentCenter | DrawTextAlignmentVCenter,
                paint);
            drawText(String.format((Locale)null, "%c%.0f",
                latlon.x >= 0 ? 'E' : 'W', Math.abs(latlon.x)),
                point.x, _extent.bottom,
                DrawTextAlignmentCenter | DrawTextAlignmentVCenter,
                paint);

            paint.setTypeface(Typeface.DEFAULT);
            paint.setTextSize(TextSize);

            for (Sight sight : _group.sights())
            {
                Sight.Intercept intr = sight.calculateIntercept();
                // Sights without an intercept or azimuth get no line.
                if (Defines.isNone(intr.DH) || Defines.isNone(intr.Zn))
                    continue;

                double alat = sight.assumedLatitude();
                double alon = sight.assumedLongitude();
                // Moves the assumed position DH arcminutes along azimuth Zn, turning the bearing
                // into an angle from east and dividing departure by cos(latitude); DH 6 and Zn 90
                // add 0.1/cos(alat) degrees of longitude and no latitude.
                alon += intr.DH / 60 * Math.cos((90 - intr.Zn) * Math.PI / 180) /
                    Math.cos(alat * Math.PI / 180);
                alat += intr.DH / 60 * Math.sin((90 - intr.Zn) * Math.PI / 180);

                point = makeLonLatToProjPoint(new PointF((float)alon, (float)alat));

                double a;
                // The line of position is perpendicular to the azimuth, with slope -tan(Zn): Zn 45
                // gives -1, a line running NW to SE. Zn 90 would make tan infinite, so a is marked
                // none to mean a vertical line.
                if (90 != intr.Zn)
                    a = -Math.tan(intr.Zn * Math.PI / 180);
                else
                    a = Defines.doubleNone();
                // Line as y = a*x + b through the intercept point; b is not used for the vertical
                // case.
                double b = point.y - point.x * a;

                paint.setStrokeWidth(StrokePxWidth * _pxunit);
                paint.setColor(SecondaryColor);
                if (!Defines.isNone(a))
                    _canvas.drawLine(-1000, (float)(a * -1000 + b), 1000, (float)(a * 1000 + b), paint);
                else
                    _canvas.drawLine(point.x, -1000, point.x, 1000, paint);

                paint.setStrokeWidth(0);
                paint.setColor(PrimaryColor);

                String name = Conversions.convertCelestialNameToShortName(sight.celestialObject().name());

                // The label goes where the line crosses the right edge, else the left edge, else
                // the southern edge; a line meeting none of them gets no label.
                if (!Defines.isNone(a))
                {
                    PointF point2;
                    point2 = new PointF(_extent.right, (float)(a * _extent.right + b));
                    if (_extent.top <= point2.y && point2.y <= _extent.bottom)
                    {
                        drawText(name, point2.x, point2.y, DrawTextAlignmentRight | DrawTextAlignmentVCenter,
                            paint);
                        continue;
                    }
                    point2 = new PointF(_extent.left, (float)(a * _extent.left + b));
                    if (_extent.top <= point2.y && point2.y <= _extent.bottom)
                    {
                        drawText(name, point2.x, point2.y, DrawTextAlignmentLeft | DrawTextAlignmentVCenter,
                            paint);
                        continue;
                    }
                    point2 = new PointF((float)((_extent.top - b) / a), _extent.top);
                    if (_extent.left <= point2.x && point2.x <= _extent.right)
                    {
                        drawText(name, point2.x, point2.y, DrawTextAlignmentCenter | DrawTextAlignmentBottom,
                            paint);
                        continue;
                    }
                }
                else
                    drawText(name, point.x, _extent.top, DrawTextAlignmentLeft | DrawTextAlignmentBottom,
                        paint);
            }

            paint.setStrokeWidth(StrokePxWidth * _pxunit);
            paint.setColor(PrimaryColor);

            // The fix is drawn as a filled dot of one stroke width with a ring four stroke widths
            // out.
            SightGroup.Fix fix = _group.calculateFix();
            if (!Defines.isNone(fix.lat) && !Defines.isNone(fix.lon))
            {
                point = makeLonLatToProjPoint(new PointF((float)fix.lon, (float)fix.lat));
                _canvas.drawCircle(point.x, point.y, StrokePxWidth * _pxunit, paint);
                paint.setStyle(Paint.Style.STROKE);
                _canvas.drawCircle(point.x, point.y, 4 * StrokePxWidth * _pxunit, paint);
            }
        }
        finally
        {
            // Cleared so no canvas, matrix or extent outlives the draw call.
            _canvas = null;
            _matrix = null;
            _extent = null;
        }
    }
    /**
     * Horizontal alignment sits in the low nibble and vertical in the next; Left and Bottom are
     * zero, so they are the defaults.
     */
    private static final int DrawTextAlignmentHorizontal = 0x000F;
    private static final int DrawTextAlignmentLeft = 0x0000;
    private static final int DrawTextAlignmentCenter = 0x0001;
    private static final int DrawTextAlignmentRight = 0x0002;
    private static final int DrawTextAlignmentVertical = 0x00F0;
    private static final int DrawTextAlignmentBottom = 0x0000;
    private static final int DrawTextAlignmentVCenter = 0x0010;
    /**
     * Maps the anchor through the current matrix into pixels, then draws with an identity matrix
     * so the text is neither flipped nor scaled, shifting by the text bounds for alignment before
     * restoring the matrix.
     */
    private void drawText(String text, float x, float y, int alignment, Paint paint)
    {
        _canvas.save(Canvas.MATRIX_SAVE_FLAG);
        float[] pts = new float[] { x, y };
        _canvas.getMatrix().mapPoints(pts);
        _canvas.setMatrix(new Matrix());
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        switch (alignment & DrawTextAlignmentHorizontal)
        {
        case DrawTextAlignmentLeft:
            break;
        case DrawTextAlignmentCenter:
            pts[0] -= bounds.width() / 2;
            break;
        case DrawTextAlignmentRight:
            pts[0] -= bounds.width();
            break;
        }
        switch (alignment & DrawTextAlignmentVertical)
        {
        case DrawTextAlignmentBottom:
            // With the identity matrix y grows downward, so adding the full height puts the text's
            // top at the anchor and the text hangs below it.
            pts[1] += bounds.height();
            break;
        case DrawTextAlignmentVCenter:
            pts[1] += bounds.height() / 2;
            break;
        }
        _canvas.drawText(text, pts[0], pts[1], paint);
        _canvas.restore();
    }
    private void computeMatrix()
    {
        // Bounds of the valid assumed positions. With none, infinity minus infinity gives NaN and
        // Math.round returns 0, so the plot centres on 0°N 0°E.
        float minlat = Float.POSITIVE_INFINITY;
        float maxlat = Float.NEGATIVE_INFINITY;
        float minlon = Float.POSITIVE_INFINITY;
        float maxlon = Float.NEGATIVE_INFINITY;
        for (Sight sight : _group.sights())
        {
            final float lat = (float)sight.assumedLatitude();
            final float lon = (float)sight.assumedLongitude();
            if (Defines.isNone(lat) || Defines.isNone(lon))
                continue;
            if (minlat > lat)
                minlat = lat;
            if (maxlat < lat)
                maxlat = lat;
            if (minlon > lon)
                minlon = lon;
            if (maxlon < lon)
                maxlon = lon;
        }
        // Centre rounded to whole degrees: latitudes 41.6 and 42.3 give 42.
        float midlat = Math.round((minlat + maxlat) / 2);
        float midlon = Math.round((minlon + maxlon) / 2);

        PointF midpt = makeLonLatToProjPoint(new PointF(midlon, midlat));
        PointF ydiff = makeLonLatToProjPoint(new PointF(midlon, midlat + 1));
        // Projected height of one degree of latitude at the centre, used as the half-width of a
        // square extent.
        float r = Math.abs(ydiff.y - midpt.y);

        _extent = new RectF(midpt.x - r, midpt.y - r, midpt.x + r, midpt.y + r);

        RectF bounds = new RectF(0, 0, getWidth(), getHeight());
        PointF orgpt = new PointF(bounds.centerX(), bounds.centerY());

        // Shrinks the view rectangle to a square of the smaller side, then centres it: a 400x300
        // view gives 300x300 at x offset 50.
        if (bounds.right > bounds.bottom)
            bounds.right = bounds.bottom;
        else
            bounds.bottom = bounds.right;
        bounds.offset(orgpt.x - bounds.width() / 2, orgpt.y - bounds.height() / 2);

        _canvas.clipRect(bounds);

        // Margin applies to scaling only; the clip keeps the full square.
        bounds.inset(Margin, Margin);

        _matrix = new Matrix();
        // The pre-operations apply in reverse: shift the extent centre to the origin, scale it to
        // the inset square, then move it to the view centre.
        _matrix.preTranslate(orgpt.x, orgpt.y);
        _matrix.preScale(bounds.width() / _extent.width(), bounds.height() / _extent.height());
        _matrix.preTranslate(-_extent.centerX(), -_extent.centerY());

        Matrix invmat = new Matrix();
        _matrix.invert(invmat);
        _pxunit = invmat.mapRadius((float)SQRT_1_2);
    }
    // Mercator projection, scaled to degrees
    private static PointF makeLonLatToProjPoint(PointF point)
    {
        // Mercator y is infinite at the poles, so both coordinates are returned as none there.
        if (Math.abs(Math.abs(point.y) - 90) < 1e-9)
            return new PointF(Defines.floatNone(), Defines.floatNone());
        double phi = point.y * Math.PI / 180;
        double lam = point.x * Math.PI / 180;
        // Latitude 60 gives y = 57.2958 * ln(tan 75°), about 75.46; longitude 10 gives x = 10.
        return new PointF((float)(RADIUS * lam), (float)(RADIUS * Math.log(Math.tan(Math.PI / 4 + phi / 2))));
    }
    private static PointF makeProjToLonLatPoint(PointF point)
    {
        // Inverse Mercator, so projecting and inverting returns the starting latitude and
        // longitude.
        double phi = 2 * Math.atan(Math.exp(point.y / RADIUS)) - Math.PI / 2;
        double lam = point.x / RADIUS;
        return new PointF((float)(lam * 180 / Math.PI), (float)(phi * 180 / Math.PI));
    }
    static
    {
        // Runs at class load and needs the Application instance; colours come from the theme, with
        // white and grey as fallbacks.
        TypedArray ta = Application.getApplication().obtainStyledAttributes(new int[] {
            android.R.attr.textColorPrimary, android.R.attr.textColorSecondary
        });
        PrimaryColor = ta.getColor(0, Color.WHITE);
        SecondaryColor = ta.getColor(1, 0xFF808080);
        ta.recycle();

        float density = Application.getApplication().getResources().getDisplayMetrics().density;
        // dp to pixels with rounding: a margin of 10 at density 1.5 gives 15.
        Margin = (int)(Margin * density + 0.5);
        StrokePxWidth = (int)(StrokePxWidth * density + 0.5);
        LargeTextSize = (int)(LargeTextSize * density + 0.5);
        TextSize = (int)(TextSize * density + 0.5);
    }
}
