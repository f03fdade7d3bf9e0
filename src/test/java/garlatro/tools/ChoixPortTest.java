/*
 * Robolectric tests of the four ways to pick a port: a tap on a map marker, a filtered list, the
 * favourites and the port nearest the last known position. Every route must end on CalculJour for
 * that port, with Oblelor.longitude set and the port saved as last port, which choisi checks.
 * avant sets the day and loads the constants so that results do not depend on the clock.
 */
package garlatro.tools;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static garlatro.tools.Outils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Choosing the port on the map, from the list, among the favourites and by position; each choice
 * opens the day of that port.
 */
@RunWith(RobolectricTestRunner.class)
public class ChoixPortTest {

	@Before
	public void avant() {
		remiseazero();
		Routines.Initconstantes();
		Oblelor.YYYY = 2026;
		Oblelor.MM = 1;
		Oblelor.JJ = 15;
	}

	/**
	 * Checks a finished choice: the day screen shows nom, Oblelor.longitude matches within 1e-4
	 * degrees, and reading ancienport.txt back gives fichier as key and nom as name.
	 */
	private static void choisi(Activity jour, String nom, String fichier, double longitude) {
		assertTrue(jour instanceof CalculJour);
		assertEquals(nom, texte(jour, R.id.port));
		assertEquals(longitude, Oblelor.longitude, 1e-4);
		Routines.ChargeAncienPort(contexte());
		assertEquals(fichier, Oblelor.stringancienport);
		assertEquals(nom, Oblelor.ancienport);
	}

	/**
	 * Web Mercator x as a fraction of the world width: -180 gives 0, 0 gives 0.5 and 180 gives 1.
	 */
	private static double x(double lon) {
		return (lon + 180) / 360;
	}

	/**
	 * Web Mercator y as a fraction of the world height, starting at 0 at the top and growing
	 * southward. The equator gives (1 - ln(0 + 1) / pi) / 2 = 0.5, and more northern latitudes
	 * give less.
	 */
	private static double y(double lat) {
		double l = Math.toRadians(lat);
		return (1 - Math.log(Math.tan(l) + 1 / Math.cos(l)) / Math.PI) / 2;
	}

	@Test
	public void carte_un_clic_sur_le_marqueur_ouvre_le_port() throws Exception {
		Activity carte = ouvre(ChoixPortsCarte.class);
		assertEquals("Cherbourg", Oblelor.ports[3][4]);
		assertEquals("oui", Oblelor.ports[3][3]);
		View vue = carte.getFragmentManager().findFragmentById(R.id.gmapview).getView();
		// The camera sits on the reference point 49 N 0 E at zoom 5; Cherbourg is drawn at its
		// Mercator position from there.
		double monde = 256 * carte.getResources().getDisplayMetrics().density * 32;
		float px = (float) (vue.getWidth() / 2.0 + (x(-1.635508) - x(0)) * monde);
		// A more northern latitude gives a smaller y, so Cherbourg is drawn above the centre.
		float py = (float) (vue.getHeight() / 2.0 + (y(49.651447) - y(49)) * monde);
		long t = SystemClock.uptimeMillis();
		// Only an ACTION_UP event is sent, and the map takes it as a tap at (px, py).
		vue.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, px, py, 0));
		choisi(suivant(carte), "Cherbourg", "cherbourg.xml", -1.6355);
		// Dunkerque (column 3 "non") has a blue marker at this zoom; it chooses Dunkerque too.
		px = (float) (vue.getWidth() / 2.0 + (x(2.3667) - x(0)) * monde);
		py = (float) (vue.getHeight() / 2.0 + (y(51.0481) - y(49)) * monde);
		vue.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, px, py, 0));
		choisi(suivant(carte), "Dunkerque", "dunkerque.xml", 2.3667);
		// A tap away from the markers zooms in, and the new zoom redraws the markers.
		vue.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(6, Oblelor.zoomInitial, 0);
	}

	@Test
	public void liste_filtree_puis_choisie() throws Exception {
		ChoixPorts liste = ouvre(ChoixPorts.class);
		ListView l = liste.getListView();
		assertEquals("Arcachon", l.getAdapter().getItem(0));
		EditText saisie = (EditText) liste.findViewById(R.id.saisieport);
		// Upper-case ROCH matches La Rochelle-la-Pallice, so the filter ignores case; onKey with
		// the key's ACTION_UP applies it.
		saisie.setText("ROCH");
		liste.onKey(saisie, KeyEvent.KEYCODE_H, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_H));
		assertEquals("La Rochelle-la-Pallice", l.getAdapter().getItem(0));
		// The next key goes after what was typed.
		assertEquals(4, saisie.getSelectionStart());
		// With a single match, the row after it is a blank " ".
		assertEquals(" ", l.getAdapter().getItem(1));
		shadowOf(l).performItemClick(0);
		choisi(suivant(liste), "La Rochelle-la-Pallice", "larochelle.xml", -1.2207);
	}

	@Test
	public void favoris_ajout_puis_choix() throws Exception {
		Routines.ChargePorts(contexte());
		ChoixFavoris favoris = ouvre(ChoixFavoris.class);
		assertEquals("Aucun port favori", favoris.getListView().getAdapter().getItem(0));
		favoris.findViewById(R.id.ajouter).performClick();
		// After ajouter, the list offers ports to add, and row 5 is Dunkerque.
		shadowOf(favoris.getListView()).performItemClick(5);
		// favoris.txt keeps one name per line, so a single addition gives exactly one line.
		String[] lignes = new java.io.BufferedReader(new java.io.InputStreamReader(contexte().openFileInput("favoris.txt")))
			.lines().toArray(String[]::new);
		assertArrayEquals(new String[]{"Dunkerque"}, lignes);
		ChoixFavoris choix = ouvre(ChoixFavoris.class);
		assertEquals("Dunkerque", choix.getListView().getAdapter().getItem(0));
		// A blank row chooses nothing.
		shadowOf(choix).clearNextStartedActivities();
		shadowOf(choix.getListView()).performItemClick(2);
		assertNull(shadowOf(choix).getNextStartedActivity());
		assertEquals("", Oblelor.port);
		shadowOf(choix.getListView()).performItemClick(0);
		choisi(suivant(choix), "Dunkerque", "dunkerque.xml", 2.3667);
	}

	@Test
	public void position_donne_le_port_le_plus_proche() throws Exception {
		// The port list is not loaded yet, as on a first launch.
		Oblelor.ports[0][0] = " ";
		Application app = (Application) contexte();
		// Grants fine location, so the screen can read the network provider's last known position
		// set below.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location ici = new Location(LocationManager.NETWORK_PROVIDER);
		// About 12 km north-west of Cherbourg's harbour.
		ici.setLatitude(49.72);
		ici.setLongitude(-1.76);
		LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, ici);
		// setup takes the screen through create, start and resume, which registers the single
		// update listener counted below.
		ActivityController<ChoixGeolocal> ecran = Robolectric.buildActivity(ChoixGeolocal.class).setup();
		Activity geolocal = ecran.get();
		assertEquals("Cherbourg", texte(geolocal, R.id.portlocal));
		// The distance is a whole number padded with spaces. The direction is the one from the
		// position to the port, since the point lies north-west of Cherbourg.
		assertEquals(" 11 ", texte(geolocal, R.id.portdistance));
		assertEquals(" Sud-Est", texte(geolocal, R.id.portorientation));
		geolocal.findViewById(R.id.OK).performClick();
		choisi(suivant(geolocal), "Cherbourg", "cherbourg.xml", -1.6355);
		// Leaving the screen stops the position updates.
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		ecran.pause().stop().destroy();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}
}
