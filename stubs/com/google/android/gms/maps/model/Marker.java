/*
 * Stand-in for Google Maps' Marker: a marker added to the map, equal only to itself. See README.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	public final LatLng position;
	public final BitmapDescriptor icone;
	public final String titre;
	public final String texte;

	public Marker(MarkerOptions options) {
		position = options.position;
		icone = options.icone;
		titre = options.titre;
		texte = options.texte;
	}
}
