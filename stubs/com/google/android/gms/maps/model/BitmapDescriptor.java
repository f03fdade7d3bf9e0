/*
 * Stand-in for Google Maps' BitmapDescriptor: a marker image, as a drawable id or a bitmap. See
 * README.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	public final int ressource;
	public final Bitmap bitmap;

	BitmapDescriptor(int ressource, Bitmap bitmap) {
		this.ressource = ressource;
		this.bitmap = bitmap;
	}
}
