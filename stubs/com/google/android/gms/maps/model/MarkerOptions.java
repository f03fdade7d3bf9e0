/*
 * Stand-in for Google Maps' MarkerOptions. See README.
 */
package com.google.android.gms.maps.model;

/**
 * Only position, icon, title and snippet are kept; the real class also holds anchor, visibility,
 * rotation and more.
 */
public final class MarkerOptions {

	LatLng position;
	BitmapDescriptor icone;
	String titre;
	String texte;

	public MarkerOptions position(LatLng latLng) {
		position = latLng;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor descriptor) {
		icone = descriptor;
		return this;
	}

	public MarkerOptions title(String title) {
		titre = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		texte = snippet;
		return this;
	}
}
