/*
 * Shows tide ports as markers on a Google map, lets the user pick one by tapping its marker, and
 * hands the chosen port on to the tide calculation screen. onCreate wires three navigation
 * buttons, may read a GPS or network fix through GpsOK, and then draws the map with Affichports.
 * What gets drawn depends on the zoom kept in Oblelor.zoomInitial, so onCameraChange stores each
 * new zoom and redraws. A marker tap is traced back to a row of Oblelor.ports through the two
 * marker arrays; that port is saved, its data is loaded in ChargementFichier, and CalculJour is
 * opened.
 */
package garlatro.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class ChoixPortsCarte extends Activity implements View.OnClickListener,GoogleMap.OnMarkerClickListener,GoogleMap.OnCameraChangeListener {

	/**
	 * Stays null when the fragment yields no map, and Affichports then draws nothing.
	 */
	private GoogleMap mMap;
	/**
	 * Indexed like Oblelor.ports, so a marker's slot gives back its port row, blue markers included.
	 */
	private Marker[] markerrondrouge = new Marker[Oblelor.nbportsmax]; //markerrondrouge[0] : premier port sur ports disponible
	/**
	 * Name label markers, at the same index as their port row; a port drawn with a blue dot gets
	 * no label in that drawing.
	 */
	private Marker[] markertexte = new Marker[Oblelor.nbportsmax]; //markertexte[0] : premier port  sur ports disponible
	
	private LocationManager lm;
	private MyLocationListener ecouteur;
	private static final int REQUEST_LOCATION = 0;
	
	/**
	 * Last fix read by GpsOK or the listener; 0.0 for both counts as no fix, and Affichports then
	 * skips the boat marker.
	 */
	double latitudegps = 0.0;
	double longitudegps = 0.0;
	
	@Override
	protected void onDestroy() {
		// The location updates asked for at creation end with the screen.
		if (ecouteur != null) lm.removeUpdates(ecouteur);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choixportcarte);
		Routines.debug("Debut ChoixPortsCarte");
		
		Context context = getApplicationContext();
		Button retourcarte = (Button) findViewById(R.id.retourcarte);
		retourcarte.setOnClickListener( this);
		
		
		Button choixfavoris = (Button) findViewById(R.id.choixfavoris);
		choixfavoris.setOnClickListener( this);
		
		Button choixgeolocal = (Button) findViewById(R.id.choixgeolocal);
		choixgeolocal.setOnClickListener( this);
		// Without a GPS sensor the geolocation button is hidden and no fix is asked for; with one,
		// a fix is read only when Oblelor.poscarte is set, and before the map is drawn so that the
		// first drawing can show it.
		if (!hasGps()) {
			choixgeolocal.setVisibility(View.GONE);
			Routines.debug("Pas de GPS");
		} else {
			if (Oblelor.poscarte) {
				GpsOK();
			}
		}
		
		Affichports(context);
		
	}//fin onCreate
	
	// Check for location sensor
	private boolean hasGps() {
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
	}
	
 	
    @SuppressLint("NewApi")
	private void Affichports (Context context) {
    	
    	Routines.debug("Début Affichports zoom = "+Oblelor.zoomInitial);
		 // Port rows are loaded first because the marker loop below reads Oblelor.ports.
		 Routines.ChargePorts(context);
		 	
        try{
        	// Any failure while getting the map is only logged and leaves mMap unchanged.
        	mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.gmapview)).getMap();
        	mMap.setOnCameraChangeListener(this);
        }
        catch(Throwable e){
        	Routines.debug("Pb creation carte");
        }
        // Every redraw clears all markers and adds them again from the port table, so the marker
        // arrays are rewritten on each zoom change.
        if (mMap!=null){
        	
        	//efface les marqueurs
        	mMap.clear();
        	
        	//recentre la carte
			if (Oblelor.zoomInitial<6) {
				// Below zoom 6 the view is put back on the reference point; at 6 and above the
				// camera stays where the user moved it.
				LatLng latLng = new LatLng( Oblelor.latituderef,Oblelor.longituderef);
        		// The camera keeps the stored zoom, so the camera callback fired by this move sees
        		// no zoom change and does not redraw again.
        		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, Oblelor.zoomInitial));
        	}
        		
        	mMap.setOnMarkerClickListener(this);
        	 
		// Rows are read in order until the first whose first column is a single space; column 1 is
		// latitude, 2 longitude, 3 the "oui" default flag and 4 the display name.
		for (int i = 0; i < Oblelor.ports.length; i++) {
			if(Oblelor.ports[i][0].equals(" ")) break;
			Routines.debug("ChoixportsCarte port " + Oblelor.ports[i][0]);
			LatLng latLng = new LatLng( Double.parseDouble( Oblelor.ports[i][1]), Double.parseDouble(Oblelor.ports[i][2]));
			Resources r = getResources();
			//  port par défaut marqueur rond rouge
			if (Oblelor.ports[i][3].equals("oui")) {
				// Default ports get a red dot and a name label at any zoom.
				markerrondrouge[i] = mMap.addMarker(new MarkerOptions()
						.position(latLng)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.markerrondrouge))
						.title(r.getString(R.string.choix))
						.snippet(Oblelor.ports[i][4]));
				markertexte[i] =  mMap.addMarker(new MarkerOptions()
				.position(latLng)
				.icon(BitmapDescriptorFactory.fromBitmap(drawTextToBitmap(null, 0, Oblelor.ports[i][4] )))
				);
			} else {//  autre port
				// Other ports get the same red dot and label from zoom 7 up; below that, including
				// zooms between 6 and 7, they show only a blue dot with no label.
				if (Oblelor.zoomInitial>=7) {
					markerrondrouge[i] = mMap.addMarker(new MarkerOptions()
							.position(latLng)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.markerrondrouge))
							.title(r.getString(R.string.choix))
							.snippet(Oblelor.ports[i][4]));
					markertexte[i] =  mMap.addMarker(new MarkerOptions()
					.position(latLng)
					.icon(BitmapDescriptorFactory.fromBitmap(drawTextToBitmap(null, 0, Oblelor.ports[i][4] )))
					);
				} else {
					markerrondrouge[i] = mMap.addMarker(new MarkerOptions()
							.position(latLng)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.markerrondbleu))
							.title(r.getString(R.string.choix))
							.snippet(Oblelor.ports[i][4]));
				}
			}
			
		}
		//cas ou l'icone Où suis-je est validé et où la position gps a été déterminée
		if (Oblelor.poscarte && (latitudegps != 0.0 || longitudegps != 0.0) ) {
			// The boat marker appears only when position display is on and a fix exists, and the
			// camera then moves onto it at the stored zoom.
			Resources r = getResources();
			LatLng latLng = new LatLng( latitudegps, longitudegps);
			mMap.addMarker(new MarkerOptions()
					.position(latLng)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.voilier))
					.title(r.getString(R.string.ici))
					.snippet(r.getString(R.string.ici)));
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, Oblelor.zoomInitial));
		}
        }//fin carte non vide
		
    }//fin Affichports


    //------------
    //pour ajout de texte par dessus un markeur
    public Bitmap drawTextToBitmap(Context gContext, 
             int gResId, 
             String gText) {         
        // Draws the text centred on a 120 by 50 pixel transparent bitmap for a label marker; the
        // text size scales with screen density, so a density of 2 gives 14 pixel text.
        Resources resources = getResources();
        float scale = resources.getDisplayMetrics().density;
        Bitmap bitmap = 
             Bitmap.createBitmap(120, 50, Bitmap.Config.ARGB_8888);
        Bitmap.Config bitmapConfig = 
      bitmap.getConfig();
        // set default bitmap config if none
        if(bitmapConfig == null) {
          bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // mutable copy of the bitmap
        bitmap = bitmap.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(bitmap);
        // new antialised Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // text color - #3D3D3D
        paint.setColor(Color.rgb(61, 61, 61));
        // text size in pixels
        paint.setTextSize((int) (7 * scale));
        // text shadow
        paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);
      
        // draw text to the Canvas center
        Rect bounds = new Rect();
        paint.getTextBounds(gText, 0, gText.length(), bounds);
      
        // For example, text 60 wide and 10 high gives x = (120 - 60) / 2 = 30 and baseline y = (50
        // + 10) / 2 = 30; a name wider than 120 gets a negative x and is cut off on both sides.
        int x = (bitmap.getWidth() - bounds.width())/2;
        int y = (bitmap.getHeight() + bounds.height())/2;
      
        canvas.drawText(gText, x, y, paint);
      
        return bitmap;
    }
    //------------
  
	public void ChargementFichier(String port) {
		
		Context context = getApplicationContext();
		
		// Loads the chosen port into Oblelor; the date read next comes from there, and the
		// constituents are computed for that moment and port before CalculJour opens.
		Routines.ChargementFichier(context, port);
		
		int YYYY = Oblelor.YYYY;
		int MM = Oblelor.MM;
		int JJ = Oblelor.JJ;
		int HH = Oblelor.HH;
		int MN = Oblelor.MN;
		int SS= Oblelor.SS;
		
		Routines.constituents(context, YYYY, MM, JJ, HH, MN, SS, Oblelor.port);
		
		for (int i =0; i < Oblelor.nomConstante.length; i++) {
			Routines.debug("nom Constante =  " +Oblelor.nomConstante[i]
					+ " Amplitude = " + Oblelor.ampli[i]
					+ " Phase = " + Oblelor.phase[i]
					+ " speed  = " + Oblelor.speed[i]
					+ " equilbrm = " + Oblelor.equilbrm[i]
					+ " nodefctr = " + Oblelor.nodefctr[i]);
		}
		Routines.debug("Niveau Moyen = "+Oblelor.niveau_moyen);
		
		Intent intent = new Intent(this, CalculJour.class);

		startActivity(intent);
		
			
		
	}//fin ChargementFichier
	
	public void onClick(View v) {
		// Each button opens its own screen; this one is not finished, so it stays on the back
		// stack.
		if (v.getId() == R.id.retourcarte) {	
			Intent intent = new Intent(this, ChoixPorts.class);
			startActivity(intent);
		}	
		if (v.getId() == R.id.choixfavoris) {	
			Intent intent = new Intent(this, ChoixFavoris.class);
			startActivity(intent);
		}
		if (v.getId() == R.id.choixgeolocal) {	
			Intent intent = new Intent(this, ChoixGeolocal.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		
		Context context = getApplicationContext();
		
		// If neither array matches, as for the position marker, j stays -1 and no port is chosen.
		int j = -1;
		// A round marker and its label share a port's index, so a tap on either picks the same
		// row.
		for (int i = 0; i < markerrondrouge.length; i++) {
			if (marker.equals(markerrondrouge[i])) {
				Oblelor.port = Oblelor.ports[i][4];
				j=i;
				break;
			} 
		}
		for (int i = 0; i < markertexte.length; i++) {
			if (marker.equals(markertexte[i])) {
				Oblelor.port = Oblelor.ports[i][4];
				j=i;
				break;
			} 
		}
		// When Oblelor.Appli is WorldDemo, the port name is still set, but nothing is saved or
		// loaded.
		if (!Oblelor.Appli.equals("WorldDemo") && j >= 0) {
			Routines.SauvePort(context, Oblelor.ports[j][0],Oblelor.ports[j][4]);

			Routines.ChargementSeuil(context, Oblelor.ports[j][4]);

			ChargementFichier(Oblelor.ports[j][0]);
		}
		// Returning false lets the map also run its default tap handling, which shows the marker's
		// info window.
		return false;
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {
		Routines.debug("onCameraChange zoom = "+Oblelor.zoomInitial+" arg0.zoom = "+arg0.zoom);
		Context context = getApplicationContext();
		// Only a zoom change triggers a redraw, so panning keeps the markers; the zoom is kept in
		// Oblelor and carries over to the next time this screen opens.
		if (Oblelor.zoomInitial!=arg0.zoom) {
			Oblelor.zoomInitial=arg0.zoom;
			Routines.debug("onCameraChange zoom = "+Oblelor.zoomInitial);
			Affichports(context);
		}
		
	}
	private void GpsOK() {
		Routines.debug("Début GpsOK");
		try {
            // lm is also used by the listener and by onDestroy, which removes these updates.
            lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
       }
       catch (Throwable e) {
      	 Routines.debug("Pas de GPS");
       }
       
       
      // 20 s entre deux mises à jour, 50 m de distance minimale
      lm.requestLocationUpdates
         (LocationManager.GPS_PROVIDER, 20000, (float) 50, ecouteur = new MyLocationListener());
      
      // The last known GPS fix is used at once, with the network provider's as a fallback; if
      // neither exists, a toast reports that no position is known.
      Location loc = lm.getLastKnownLocation
      (LocationManager.GPS_PROVIDER);
      if (loc == null) {
     	 // position non determinée par gps on essaye par network
     	 loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
      }
      if (loc != null) {
     	 latitudegps=loc.getLatitude();
     	 longitudegps=loc.getLongitude();
     	 Routines.debug("Retour gps "+latitudegps);
	} else {
		String w = getString(R.string.pasposition);
		Toast.makeText(this, w,Toast.LENGTH_LONG ).show();
	}
		
	}//fin GpsOK
	
	/**
	 * Updates the stored fix on each location event but does not redraw, so the boat marker moves
	 * only on the next Affichports call.
	 */
	public class MyLocationListener implements LocationListener {
		 @Override
		public void onLocationChanged(Location loc) {

	   	 Routines.debug("ChoixGeolocal changement GPS");
	   	 // position relue par gps uniquement
	   	 loc = lm.getLastKnownLocation
	         (LocationManager.GPS_PROVIDER);
	      // The event's own location is replaced by the last known GPS fix, so a network fix never
	      // reaches the fields here.
	      if (loc != null) {
	     	 latitudegps=loc.getLatitude();
	     	 longitudegps=loc.getLongitude();
	     	 Routines.debug("Retour gps "+latitudegps+" "+longitudegps);
		} else {
			String w = getString(R.string.pasposition);
			Toast.makeText(ChoixPortsCarte.this, w,Toast.LENGTH_LONG ).show();
		}
	   	 
	    }

	  @Override
	 public void onProviderDisabled(String provider) {}
	  @Override
	 public void onProviderEnabled(String provider) {}
	  @Override
	 public void onStatusChanged(String provider, int status, Bundle extras) {}
	}  // fin class MyLocationListener
	
}//fin activité
