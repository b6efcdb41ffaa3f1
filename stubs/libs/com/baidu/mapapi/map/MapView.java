// Stand-in for the Baidu map SDK's MapView: a plain view with no map tiles. It fits every overlay's
// points into its bounds, draws the lines and then the marker icons, and sends a tap on a marker
// (the topmost one under the finger) to the map's marker click listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Every draw and every finger lift refit the picture to the overlays BaiduMap holds, so adding one
 * rescales all the rest; there is no panning or zooming by gesture, unlike the SDK's map view.
 */
public class MapView extends View {
    private static final int BACKGROUND = 0xFFEFEBE2;
    private static final float PADDING_DP = 40;

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double west, north;
    private float scale, originX, originY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public BaiduMap getMap() {
        return map;
    }

    // The stand-in runs nothing in the background, so the lifecycle has nothing to pause or free.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(BACKGROUND);
        fit();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Overlay overlay : map.overlays) {
            if (overlay instanceof Polyline) {
                Polyline line = (Polyline) overlay;
                Path path = new Path();
                for (int i = 0; i < line.points.size(); i++) {
                    LatLng point = line.points.get(i);
                    if (i == 0) {
                        path.moveTo(x(point), y(point));
                    } else {
                        path.lineTo(x(point), y(point));
                    }
                }
                paint.setColor(line.color);
                paint.setStrokeWidth(line.width);
                canvas.drawPath(path, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        for (Overlay overlay : map.overlays) {
            if (overlay instanceof Marker) {
                Marker marker = (Marker) overlay;
                RectF bounds = iconBounds(marker);
                if (bounds != null) {
                    paint.setAlpha((int) (marker.alpha * 255));
                    canvas.drawBitmap(marker.icon.getBitmap(getResources()), null, bounds, paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        // Any finger lift over an icon counts as a click here, even one that ends a drag.
        if (event.getAction() == MotionEvent.ACTION_UP && map.markerClickListener != null) {
            fit();
            for (int i = map.overlays.size() - 1; i >= 0; i--) {
                if (map.overlays.get(i) instanceof Marker) {
                    Marker marker = (Marker) map.overlays.get(i);
                    RectF bounds = iconBounds(marker);
                    if (bounds != null && bounds.contains(event.getX(), event.getY())) {
                        map.markerClickListener.onMarkerClick(marker);
                        return true;
                    }
                }
            }
        }
        return handled;
    }

    // Works out one scale for both axes so that all points fit inside the padded view, centred.
    private void fit() {
        List<LatLng> points = new ArrayList<>();
        for (Overlay overlay : map.overlays) {
            if (overlay instanceof Marker) {
                points.add(((Marker) overlay).position);
            } else if (overlay instanceof Polyline) {
                points.addAll(((Polyline) overlay).points);
            }
        }
        double south = 90, east = -180;
        west = 180;
        north = -90;
        for (LatLng point : points) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
        }
        float padding = PADDING_DP * getResources().getDisplayMetrics().density;
        float width = Math.max(getWidth() - 2 * padding, 0);
        float height = Math.max(getHeight() - 2 * padding, 0);
        // Degrees map to pixels linearly, with one scale for both axes, not through the Mercator
        // projection the SDK's map uses.
        double spanX = east - west, spanY = north - south;
        double fitScale = Double.MAX_VALUE;
        if (spanX > 0) {
            fitScale = width / spanX;
        }
        if (spanY > 0) {
            fitScale = Math.min(fitScale, height / spanY);
        }
        // A lone marker gives zero spans and scale 0, so it sits at the centre of the padded view.
        scale = fitScale == Double.MAX_VALUE ? 0 : (float) fitScale;
        originX = padding + (width - (float) (Math.max(spanX, 0) * scale)) / 2;
        originY = padding + (height - (float) (Math.max(spanY, 0) * scale)) / 2;
    }

    private float x(LatLng point) {
        return originX + (float) ((point.longitude - west) * scale);
    }

    private float y(LatLng point) {
        return originY + (float) ((north - point.latitude) * scale);
    }

    // Where the marker's icon is drawn: its anchor on the marker's point; null without an icon.
    private RectF iconBounds(Marker marker) {
        Bitmap bitmap = marker.icon == null ? null : marker.icon.getBitmap(getResources());
        if (bitmap == null) {
            return null;
        }
        float left = x(marker.position) - marker.anchorX * bitmap.getWidth();
        float top = y(marker.position) - marker.anchorY * bitmap.getHeight();
        return new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
    }
}
