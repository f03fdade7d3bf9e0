package garlatro.tools;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static garlatro.tools.Outils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The day screen (CalculJour) for Brest on 15 January 2026. The expected tides are those that
 * @neaps/tide-predictor computes from the same TICON-4 constants: high water 01:30 and 13:58 UT,
 * low water 07:56 and 20:11 UT; Brest is on UT+1 in winter.
 */
@RunWith(RobolectricTestRunner.class)
public class JourTest {

	@Before
	public void avant() throws Exception {
		// Robolectric keeps static fields between tests, so the state is reset before the port is
		// loaded into it.
		remiseazero();
		port("brest.xml", "Brest", 2026, 1, 15, true);
	}

	@Test
	public void marees_soleil_et_lune_du_jour() {
		Activity jour = ouvre(CalculJour.class);
		assertEquals("Brest", texte(jour, R.id.port));
		assertEquals("Jeudi 15 janvier 2026", texte(jour, R.id.libdate));
		// Each time is on Brest's clock, UT+1: the 01:30 UT high water shows as 02:30.
		assertEquals("02:30", texte(jour, R.id.heurel1));
		assertEquals("08:56", texte(jour, R.id.heurel2));
		assertEquals("14:58", texte(jour, R.id.heurel3));
		assertEquals("21:11", texte(jour, R.id.heurel4));
		assertEquals("5,61 m", texte(jour, R.id.hauteurl1));
		assertEquals("2,83 m", texte(jour, R.id.hauteurl2));
		assertEquals("43", texte(jour, R.id.coeffl1));
		// The low water in this row has no coefficient; the field holds a single space, not an
		// empty string.
		assertEquals(" ", texte(jour, R.id.coeffl2));
		assertEquals("47", texte(jour, R.id.coeffl3));
		// Sun and moon on Brest's clock (CET): sunrise 09:04, sunset 17:51, a waning moon rising
		// before dawn.
		assertEquals("09:04", texte(jour, R.id.leversoleil));
		assertEquals("17:51", texte(jour, R.id.couchersoleil));
		assertEquals("06:57", texte(jour, R.id.leverlune));
		assertEquals("14:19", texte(jour, R.id.coucherlune));
		// Moon times are rounded to the nearest minute: on 21 January 10:24 and 21:07.
		Oblelor.JJ = 21;
		jour = ouvre(CalculJour.class);
		assertEquals("10:24", texte(jour, R.id.leverlune));
		assertEquals("21:07", texte(jour, R.id.coucherlune));
	}

	@Test
	public void jour_suivant_aujourdhui_et_heures_anglaises() {
		// The 12-hour format: 14:58 shows as 2:58 PM.
		Oblelor.formatheures = "anglais";
		Activity jour = ouvre(CalculJour.class);
		assertEquals("2:30 AM", texte(jour, R.id.heurel1));
		assertEquals("2:58 PM", texte(jour, R.id.heurel3));
		assertEquals("9:04 AM", texte(jour, R.id.leversoleil));
		jour.findViewById(R.id.jsuivant).performClick();
		assertEquals("Vendredi 16 janvier 2026", texte(jour, R.id.libdate));
		assertEquals(16, Oblelor.JJ);
		// 15 January 2026 is past, so "today" is offered after the date.
		assertTrue(visible(jour, R.id.todayapres));
		jour.findViewById(R.id.todayapres).performClick();
		// "Today" takes the device's current day of the month, so the expected value comes from
		// the clock, not from a fixed date.
		assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.DATE), Oblelor.JJ);
		assertFalse(visible(jour, R.id.todayapres));
	}

	@Test
	public void seuil_saisi_enregistre_et_croise() {
		Oblelor.ajustseuil = true;
		Oblelor.unitehauteur = "feets";
		CalculJour jour = ouvre(CalculJour.class);
		assertTrue(visible(jour, R.id.lajustseuil));
		assertEquals("ft", texte(jour, R.id.uniteseuil));
		EditText mseuil = (EditText) jour.findViewById(R.id.mseuil);
		mseuil.setText("16.4");
		jour.onKey(mseuil, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// 16.4 ft × 0.3048 = 4.99872 m; the threshold is kept in metres whatever unit is shown.
		assertEquals(4.99872, Oblelor.seuil, 1e-9);
		jour.findViewById(R.id.ok).performClick();
		assertTrue(Oblelor.affichseuil);
		assertFalse(Oblelor.ajustseuil);
		// Cleared so that the reload below can only get the value back from the saved file.
		Oblelor.seuil = 0;
		Routines.ChargementSeuil(contexte(), "Brest");
		assertEquals(4.99872, Oblelor.seuil, 1e-9);
		// The water passes 5 m four times that day, rising before and falling after each high water.
		double[] r = Routines.CalculPrevision(0, 0, Oblelor.seuil);
		// The bounds are the day's tides in decimal hours on Brest's clock: 2.5 is 02:30, 8.9 is
		// just before 08:56, and 14.97 is about 14:58.
		assertTrue(r[1] < 2.5 && r[2] > 2.5 && r[2] < 8.9 && r[3] < 14.97 && r[4] > 14.97);
		// The delete button clears the threshold and its file.
		Oblelor.ajustseuil = true;
		ouvre(CalculJour.class).findViewById(R.id.suppseuil).performClick();
		assertFalse(contexte().getFileStreamPath("SeuilBrest.txt").exists());
		Routines.ChargementSeuil(contexte(), "Brest");
		assertEquals(0, Oblelor.seuil, 0);
		assertFalse(Oblelor.affichseuil);
	}

	@Test
	public void seuil_a_virgule_valide_par_ok_sans_entree() {
		Oblelor.ajustseuil = true;
		CalculJour jour = ouvre(CalculJour.class);
		((EditText) jour.findViewById(R.id.mseuil)).setText("5,5");
		jour.findViewById(R.id.ok).performClick();
		assertEquals(5.5, Oblelor.seuil, 1e-9);
		Oblelor.seuil = 0;
		Routines.ChargementSeuil(contexte(), "Brest");
		assertEquals(5.5, Oblelor.seuil, 1e-9);
	}

	@Test
	public void glisser_change_de_jour_un_appui_non() {
		CalculJour jour = ouvre(CalculJour.class);
		// The first gesture moves 300 px leftward and is a swipe. The second has no move and is a
		// tap, so the day changes only once.
		doigt(jour, 600, 300, 900);
		doigt(jour, 300, 300, 900);
		assertEquals(16, Oblelor.JJ);
		// Each day's curve replaces the one before.
		assertEquals(1, ((ViewGroup) jour.findViewById(R.id.main_view)).getChildCount());
	}

	@Test
	public void sans_donnees_retour_a_l_accueil() throws Exception {
		Oblelor.nb_constport = 0;
		assertTrue(suivant(ouvre(CalculJour.class)) instanceof Oblelor);
		// The range table opens the home screen once and builds no rows.
		Oblelor.nb_constport = 0;
		// Robolectric shares the started-activity list across the application, so CalculJour's
		// start is cleared before Marnage is opened.
		shadowOf((android.app.Application) contexte()).clearNextStartedActivities();
		Activity marnage = ouvre(Marnage.class);
		assertEquals(Oblelor.class.getName(), shadowOf(marnage).getNextStartedActivity().getComponent().getClassName());
		// A second null read proves that Marnage started the home screen only once.
		assertNull(shadowOf(marnage).getNextStartedActivity());
	}
}
