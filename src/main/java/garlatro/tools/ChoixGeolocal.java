/*
 * Finds the port nearest to the device's position in the shared port table and offers to open it.
 * At creation it registers a GPS listener with a 20000 ms minimum interval and a 50 m minimum
 * distance, then reads the last GPS fix, falling back to the network fix. Each fix is stored in
 * latitudegps/longitudegps, shown on screen, and passed to RecherchePort, which sets port and
 * fichierport and shows the distance and direction. OK saves that port and opens the day
 * calculation. KO opens the chooser named by Oblelor.choixport. onDestroy removes the listener.
 */
package garlatro.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChoixGeolocal extends Activity implements View.OnClickListener {

	private LocationManager lm;
	/**
	 * Kept so onDestroy can unregister the same listener object that was passed to
	 * requestLocationUpdates.
	 */
	private MyLocationListener ecouteur;
	/**
	 * Application context, set in onCreate and passed to the Routines loaders and savers.
	 */
	static Context context;
	/**
	 * Last coordinates read from a fix; they stay 0 until a fix arrives, and RecherchePort
	 * measures distances from them.
	 */
	double latitudegps = 0;
	double longitudegps = 0;
	/**
	 * Display name (column 4) and file name (column 0) of the nearest port found by RecherchePort;
	 * both are empty until a search has run, and onClick saves them as they are.
	 */
	String port="";
	String fichierport="";
	static double angle = 0;
	static int quadran = 0;
	static final private int REQUEST_LOCATION = 0; 

	@Override
	protected void onDestroy() {
		// The location updates asked for at creation end with the screen.
		if (ecouteur != null) lm.removeUpdates(ecouteur);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById call here or in GpsOK returns the views
		// it needs.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.geolocal); 

		context = getApplicationContext();

		// Both buttons are wired before GpsOK runs, so the screen responds even when no fix is
		// available.
		Button OK = ( Button ) findViewById(R.id.OK);
		OK.setOnClickListener(this);

		Button KO = ( Button ) findViewById(R.id.KO);
		KO.setOnClickListener(this);

		GpsOK();
	}


	/**
	 * Shows the gpsOk block with the coordinates and runs the nearest-port search when a last
	 * known fix exists; otherwise it shows the gps message view instead.
	 */
	private void GpsOK() {

		Routines.debug("Début GpsOK");

		TextView gps = (TextView) findViewById(R.id.gps);
		LinearLayout gpsOK = (LinearLayout) findViewById(R.id.gpsOk);
		TextView latitude = (TextView) findViewById(R.id.latitude);
		TextView longitude= (TextView) findViewById(R.id.longitude);

		// Acquire a reference to the system Location Manager
		try {
			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		} catch (Throwable e) {
			gpsOK.setVisibility(View.GONE);
			gps.setVisibility(View.VISIBLE);
			Routines.debug("Pas de GPS");
		} 

		// Ecouteur sur les changements de latitude et longitude

		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 20000, (float) 50, ecouteur = new MyLocationListener());
		// Si pas de portlist, la charge, avant d'y chercher le port le plus proche
		if (Oblelor.ports[0][0].equals(" "))
			Routines.ChargePorts(context);
		// The GPS provider is tried first; the network provider's coarser fix is used only when
		// GPS has none yet.
		Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (loc == null)
			loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		if (loc != null) {
			latitudegps=loc.getLatitude();
			longitudegps=loc.getLongitude();
			Routines.debug("Retour gps "+latitudegps);
			String  latitudegpsS=Double.toString(latitudegps);
			latitude.setText(" "+latitudegpsS);
			String  longitudegpsS=Double.toString(longitudegps);
			longitude.setText(" "+longitudegpsS);
			gpsOK.setVisibility(View.VISIBLE);
			gps.setVisibility(View.GONE);

			// RecherchePort reads the coordinates just stored in the fields, so they must be set
			// first.
			RecherchePort();
		}
		else {
			gpsOK.setVisibility(View.GONE);
			gps.setVisibility(View.VISIBLE);
		}


	}

	/**
	 * Scans Oblelor.ports up to the first row whose column 0 is " ", keeping the closest port's name
	 * (column 4), file (column 0) and direction index.
	 */
	private void RecherchePort() {	

		// Squadran holds eight direction labels; Routines.direction gives the index into it, so
		// its result must stay within 0 to 7.
		Resources r=getResources();
		String [] Squadran={r.getString(R.string.quadran0),r.getString(R.string.quadran1),r.getString(R.string.quadran2),
				r.getString(R.string.quadran3),r.getString(R.string.quadran4),r.getString(R.string.quadran5),
				r.getString(R.string.quadran6),r.getString(R.string.quadran7)};

		// Recherche du port  proche dans le tableau de la portlist

		Routines.debug("Rechercheport latitude "+latitudegps+" longitude "+longitudegps);

		int i;
		// The start value is far above any real distance, so the first row read always becomes the
		// current nearest port.
		int distancemin=99999999;	// en mètres
		int distance;
		int quadran=0;
		for (i=0;i<Oblelor.ports.length;i++) {
			try {
				if (Oblelor.ports[i][0].equals(" ")) break;
			} catch (Throwable e) {
				Routines.ChargeFichiers(context);
			}
			distance=Routines.calculdistance(latitudegps,Double.parseDouble(Oblelor.ports[i][1]),longitudegps,Double.parseDouble(Oblelor.ports[i][2]));
			// With <=, a tie goes to the later row. For example, two ports both 5000 m away leave
			// the second one selected.
			if (distance<=distancemin) {
				distancemin=distance;
				port=Oblelor.ports[i][4];
				fichierport=Oblelor.ports[i][0];
				// The direction is computed only for the row that becomes the new nearest, so the
				// final quadran belongs to the selected port.
				quadran=Routines.direction(latitudegps,Double.parseDouble(Oblelor.ports[i][1]),longitudegps,Double.parseDouble(Oblelor.ports[i][2]));
			}			
		}

		LinearLayout portgeolocal=(LinearLayout) findViewById(R.id.portgeolocal);
		portgeolocal.setVisibility(View.VISIBLE);

		TextView portlocal=(TextView) findViewById(R.id.portlocal);
		portlocal.setText(port);

		Routines.debug("Rechercheport "+port+" "+fichierport);


		TextView portdistance=(TextView) findViewById(R.id.portdistance);
		TextView portunite=(TextView) findViewById(R.id.portunite);

		TextView portorientation=(TextView) findViewById(R.id.portorientation);

		// Integer division truncates the distance, so 12999 m shows as 12 km. The miles branch
		// converts this truncated value.
		int distanceport = distancemin/1000;

		// The distance unit follows the height unit setting: "metres" shows km, and any other
		// value shows miles.
		if (Oblelor.unitehauteur.equals("metres")){
			portunite.setText(r.getText(R.string.km));
			portdistance.setText(" "+distanceport+" ");		
		}
		else {
			String distancemilesS=String.valueOf(Routines.conv_km_miles(distanceport));
			portunite.setText(r.getText(R.string.miles));
			portdistance.setText(" "+distancemilesS+" ");
		}

		portorientation.setText(" "+Squadran[quadran]);

	}

	@Override
	public void onClick(View v) {

		Intent intent;
		if (v.getId() == R.id.OK) {
			// Oblelor.port is set before ChargementSeuil and ChargementFichier, because
			// ChargementFichier passes Oblelor.port to Routines.constituents.
			Oblelor.port=port;
			Routines.SauvePort(context,fichierport,port);
			Routines.ChargementSeuil(context,port);
			ChargementFichier(fichierport);
		}

		if (v.getId() == R.id.KO) {

			// "liste" opens the list, "favoris" opens the favourites, and any other value opens
			// the map chooser.
			if (Oblelor.choixport.equals("liste"))
				intent = new Intent(this, ChoixPorts.class);
			else if (Oblelor.choixport.equals("favoris"))
				intent = new Intent(this, ChoixFavoris.class);
			else intent = new Intent(this, ChoixPortsCarte.class);
			startActivity(intent);
		}
	}

	//----------------- Chargement du port------------------------------------------------------------ 
	public void ChargementFichier(String port) {

		Context context = getApplicationContext();
		// The argument is the port's file name (fichierport), while Oblelor.port holds the display
		// name; the two are used together below.
		Routines.ChargementFichier(context,port);

		// The tide constituents are computed for the date and time currently held in Oblelor, not
		// for the moment of the click.
		int YYYY=Oblelor.YYYY;
		int MM=Oblelor.MM;
		int JJ=Oblelor.JJ;
		int HH=Oblelor.HH;
		int MN=Oblelor.MN;
		int SS=Oblelor.SS;

		Routines.constituents(context,YYYY,MM,JJ,HH,MN,SS,Oblelor.port);

		for (int i=0;i<Oblelor.nomConstante.length;i++){
			Routines.debug("nom Constante =  "+Oblelor.nomConstante[i]+" Amplitude = "+Oblelor.ampli[i]+
					" Phase = "+Oblelor.phase[i]+
					" speed  = "+Oblelor.speed[i]+" equilbrm = "+Oblelor.equilbrm[i]+" nodefctr = "+Oblelor.nodefctr[i]);
		}
		Routines.debug("Niveau Moyen = "+Oblelor.niveau_moyen);

		// The day calculation screen is started only after the constituents are loaded, so it can
		// read them from Oblelor.
		Intent intent = new Intent(this, CalculJour.class);
		startActivity(intent);
	}	

	/**
	 * 
	 * Classe d'écoute des déplacements GPS
	 */
	public class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location arg0) {
			// Each update re-reads the last GPS fix through lm instead of using arg0, then
			// refreshes the display and repeats the nearest-port search, so the chosen port
			// follows the device.
			Routines.debug("ChoixGeolocal changement GPS");
			TextView gps = (TextView) findViewById(R.id.gps);
			LinearLayout gpsOK = (LinearLayout) findViewById(R.id.gpsOk);
			TextView latitude = (TextView) findViewById(R.id.latitude);
			TextView longitude= (TextView) findViewById(R.id.longitude);

			Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (loc != null) {
				latitudegps=loc.getLatitude();
				longitudegps=loc.getLongitude();
				Routines.debug("Retour gps "+latitudegps+" "+longitudegps);
				String  latitudegpsS=Double.toString(latitudegps);
				latitude.setText(" "+latitudegpsS);

				String  longitudegpsS=Double.toString(longitudegps);
				longitude.setText(" "+longitudegpsS);
				
				gpsOK.setVisibility(View.VISIBLE);
				gps.setVisibility(View.GONE);

				RecherchePort();

			}
			else {
				gpsOK.setVisibility(View.GONE);
				gps.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * The provider state callbacks are left empty; only position changes update the screen.
		 */
		@Override
		public void onProviderDisabled(String arg0) {
			
		}

		@Override
		public void onProviderEnabled(String arg0) {
			
		}

		@Override
		public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
			
		}

	}

}
