// Stand-in for Google Maps' Marker: a marker on a GoogleMap stand-in, shown there as a row.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;
    private final Runnable onRemove;

    /** Made by GoogleMap.addMarker; onRemove takes the marker off its map. */
    public Marker(MarkerOptions options, Runnable onRemove) {
        this.options = options;
        this.onRemove = onRemove;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    /** The stand-in map always shows a marker's title. */
    public void showInfoWindow() {
    }

    public void remove() {
        onRemove.run();
    }
}
