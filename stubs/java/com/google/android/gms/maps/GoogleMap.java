// Stand-in for Google Maps' GoogleMap: keeps its markers, camera and listeners and draws no map. The
// MapFragment stand-in shows it as text: the camera's target, then one tappable row per marker.
package com.google.android.gms.maps;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng target;
    private float zoom;
    private OnMapLongClickListener longClickListener;
    private OnMarkerClickListener markerClickListener;
    private LinearLayout view;

    public Marker addMarker(MarkerOptions options) {
        final Marker[] marker = new Marker[1];
        marker[0] = new Marker(options, new Runnable() {
            public void run() {
                markers.remove(marker[0]);
                render();
            }
        });
        markers.add(marker[0]);
        render();
        return marker[0];
    }

    public void clear() {
        markers.clear();
        render();
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        render();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** The stand-in draws no map, so it has no map types. */
    public void setMapType(int type) {
    }

    /** The stand-in draws no own-position dot; screens add their own markers. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Shows this map in view from now on; a long press there is a long press at the camera's target. */
    void show(LinearLayout view) {
        this.view = view;
        view.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (longClickListener == null || target == null) return false;
                longClickListener.onMapLongClick(target);
                return true;
            }
        });
        render();
    }

    private void render() {
        if (view == null) return;
        view.removeAllViews();
        TextView camera = new TextView(view.getContext());
        camera.setText(target == null ? "Map" : "Map centre: " + target.latitude + ", " + target.longitude + " (zoom " + zoom + ")");
        view.addView(camera);
        for (final Marker m : markers) {
            TextView row = new TextView(view.getContext());
            row.setPadding(0, 16, 0, 16);
            row.setText((m.getTitle() == null ? "Marker" : m.getTitle()) + (m.getSnippet() == null ? "" : "\n" + m.getSnippet())
                    + "\n" + m.getPosition().latitude + ", " + m.getPosition().longitude);
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (markerClickListener != null) markerClickListener.onMarkerClick(m);
                }
            });
            view.addView(row);
        }
    }
}
