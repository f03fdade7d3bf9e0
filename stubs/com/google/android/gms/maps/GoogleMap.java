/*
 * Stand-in for Google Maps' GoogleMap: no tiles, only the markers, drawn on a plain background at
 * their Mercator position around the camera. A tap near markers reaches the marker listener with
 * the nearest one; a tap elsewhere zooms in on that point and a long press zooms out, and every
 * camera move reaches the camera listener. See README.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private final List<Marker> marqueurs = new ArrayList<Marker>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private OnMarkerClickListener clic;
	private OnCameraChangeListener mouvement;
	private View vue;

	public final void clear() {
		marqueurs.clear();
		if (vue != null) vue.invalidate();
	}

	public final void moveCamera(CameraUpdate update) {
		camera = update.position;
		if (vue != null) vue.invalidate();
		if (mouvement != null) mouvement.onCameraChange(camera);
	}

	public final Marker addMarker(MarkerOptions options) {
		Marker marqueur = new Marker(options);
		marqueurs.add(marqueur);
		if (vue != null) vue.invalidate();
		return marqueur;
	}

	public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
		clic = listener;
	}

	public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mouvement = listener;
	}

	/** Screen position of a point, in pixels from the view's centre. */
	private float[] ecran(LatLng p, float densite) {
		double monde = 256 * densite * Math.pow(2, camera.zoom);
		return new float[]{(float) ((x(p) - x(camera.target)) * monde), (float) ((y(p) - y(camera.target)) * monde)};
	}

	private static double x(LatLng p) {
		return (p.longitude + 180) / 360;
	}

	private static double y(LatLng p) {
		double l = Math.toRadians(p.latitude);
		return (1 - Math.log(Math.tan(l) + 1 / Math.cos(l)) / Math.PI) / 2;
	}

	View vue(final Context context) {
		final float densite = context.getResources().getDisplayMetrics().density;
		vue = new View(context) {
			@Override
			protected void onDraw(Canvas canvas) {
				canvas.drawColor(Color.rgb(170, 211, 223));
				for (Marker m : marqueurs) {
					Bitmap icone = m.icone.bitmap != null ? m.icone.bitmap : BitmapFactory.decodeResource(context.getResources(), m.icone.ressource);
					float[] p = ecran(m.position, densite);
					canvas.drawBitmap(icone, getWidth() / 2f + p[0] - icone.getWidth() / 2f, getHeight() / 2f + p[1] - icone.getHeight() / 2f, null);
				}
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				if (event.getAction() != MotionEvent.ACTION_UP) return true;
				float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
				Marker proche = null;
				float distance = 24 * densite;
				for (Marker m : marqueurs) {
					float[] p = ecran(m.position, densite);
					float d = Math.max(Math.abs(p[0] - dx), Math.abs(p[1] - dy));
					if (d <= distance) {
						proche = m;
						distance = d;
					}
				}
				if (proche != null) {
					// The listener's return value is ignored here; in the real map a false return
					// lets it centre on the marker and open its info window.
					if (clic != null) clic.onMarkerClick(proche);
					return true;
				}
				// The real map neither zooms on a single tap nor zooms out on a long press; it
				// zooms in on a double tap and hands taps and long presses to their own listeners.
				boolean long_appui = event.getEventTime() - event.getDownTime() > 500;
				double monde = 256 * densite * Math.pow(2, camera.zoom);
				double cx = x(camera.target) + dx / monde, cy = y(camera.target) + dy / monde;
				double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * cy))));
				moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, cx * 360 - 180), camera.zoom + (long_appui ? -1 : 1)));
				return true;
			}
		};
		return vue;
	}
}
