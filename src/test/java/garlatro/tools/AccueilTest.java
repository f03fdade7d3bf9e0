/*
 * Robolectric tests of start-up: launching Debut, accepting or refusing the disclaimer, the
 * one-year limit on that acceptance kept in risque.txt, reopening the last port kept in
 * ancienport.txt, and the gate in front of tide heights. Each test writes the app's files with
 * ecrit, opens a screen with ouvre and follows the intent it started with suivant. It then checks
 * views through texte and visible, and checks static fields of Oblelor.
 */
package garlatro.tools;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import oblelor.tools.Debut;

import static garlatro.tools.Outils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start, the yearly disclaimer, the last port reopened and the heights warning.
 */
@RunWith(RobolectricTestRunner.class)
public class AccueilTest {

	@Before
	public void avant() {
		// Runs before every test, because the tests share static fields of Oblelor and Routines
		// that a previous test may have changed.
		remiseazero();
	}

	/**
	 * Builds the acceptance stamp in the form read from risque.txt. It holds the date decalage
	 * days back, with the month made 1-based and no zero padding, plus a fixed 10h0mn0s time. For
	 * example, month index 0 prints as 1. Calendar.add carries the shift across month and year
	 * ends.
	 */
	private static String aujourdhui(int decalage) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -decalage);
		return c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DATE) + " 10h0mn0s\n";
	}

	@Test
	public void premier_lancement_avertissement_puis_accueil() throws Exception {
		// On a first launch, with no risque.txt, Debut leads to Oblelor, which goes on by itself
		// to the disclaimer.
		Activity oblelor = suivant(ouvre(Debut.class));
		Activity avertissement = suivant(oblelor);
		assertTrue(avertissement instanceof Avertissement);
		assertTrue(texte(avertissement, R.id.avertissement2).contains("SHOM"));
		avertissement.findViewById(R.id.okavertissement).performClick();
		// Accepting writes risque.txt, whose stamp later launches compare with today.
		assertTrue(contexte().getFileStreamPath("risque.txt").exists());
		Activity accueil = suivant(avertissement);
		assertTrue(accueil instanceof Oblelor);
		// With no ancienport.txt, the home screen stays put instead of opening a port's day.
		assertNull(shadowOf(accueil).getNextStartedActivity());
		assertTrue(visible(accueil, R.id.attention));
		assertEquals("https://www.shom.fr", texte(accueil, R.id.shom));
		assertFalse(visible(accueil, R.id.ancienport));
		// The link opens the data source, and nothing after it.
		accueil.findViewById(R.id.shom).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(accueil).getNextStartedActivity().getAction());
		assertNull(shadowOf(accueil).getNextStartedActivity());
	}

	@Test
	public void avertissement_refuse_puis_revu_apres_un_an() throws Exception {
		Activity avertissement = ouvre(Avertissement.class);
		avertissement.findViewById(R.id.koavertissement).performClick();
		assertEquals("liste", Oblelor.choixport);
		assertNull(shadowOf(avertissement).getNextStartedActivity());
		// Accepted 366 days ago, with a last port: the warning comes back and nothing else opens.
		ecrit("risque.txt", aujourdhui(366));
		ecrit("ancienport.txt", "brest.xml\nBrest\n");
		Activity accueil = ouvre(Oblelor.class);
		// At 366 days the acceptance has run out, so the disclaimer comes back before the last
		// port can open.
		assertTrue(suivant(accueil) instanceof Avertissement);
		assertNull(shadowOf(accueil).getNextStartedActivity());
		// At exactly 365 days the acceptance still holds, and the saved port opens straight away.
		ecrit("risque.txt", aujourdhui(365));
		assertTrue(suivant(ouvre(Oblelor.class)) instanceof CalculJour);
	}

	@Test
	public void dernier_port_rouvert_au_demarrage() throws Exception {
		ecrit("risque.txt", aujourdhui(0));
		ecrit("ancienport.txt", "brest.xml\nBrest\n");
		// Seuil followed by the port name, plus .txt, holds that port's threshold, read back into
		// Oblelor.seuil when the port reopens.
		ecrit("SeuilBrest.txt", "5.5\n");
		Activity accueil = ouvre(Oblelor.class);
		assertEquals("Dernier port : Brest", texte(accueil, R.id.ancienport));
		Activity jour = suivant(accueil);
		assertTrue(jour instanceof CalculJour);
		assertEquals("Brest", texte(jour, R.id.port));
		assertEquals(5.5, Oblelor.seuil, 0);
		assertEquals(-4.5, Oblelor.longitude, 0);
	}

	@Test
	public void port_retrouve_par_son_nom_ou_oublie() throws Exception {
		ecrit("risque.txt", aujourdhui(0));
		// A key that no longer exists: the port is found again by its name and saved under its key.
		ecrit("ancienport.txt", "ancien.xml\nCherbourg\n");
		assertTrue(suivant(ouvre(Oblelor.class)) instanceof CalculJour);
		assertEquals(-1.6355, Oblelor.longitude, 0);
		// Reads the saved file again to check that the key was rewritten from ancien.xml to
		// cherbourg.xml.
		Routines.ChargeAncienPort(contexte());
		assertEquals("cherbourg.xml", Oblelor.stringancienport);
		// A name that is no longer listed: the last port is dropped and no screen opens.
		ecrit("ancienport.txt", "ancien.xml\nNulle-part\n");
		Activity accueil = ouvre(Oblelor.class);
		assertNull(shadowOf(accueil).getNextStartedActivity());
		assertFalse(visible(accueil, R.id.ancienport));
	}

	@Test
	public void hauteurs_seulement_apres_acceptation() throws Exception {
		// A true hauteur saved before the warning is accepted loads back as false, because loading
		// keeps heights off while attention.txt is missing.
		Oblelor.hauteur = true;
		Routines.SauveParametres(contexte());
		Routines.ChargeParametres(contexte());
		assertFalse(Oblelor.hauteur);
		Activity attention = ouvre(Attention.class);
		attention.findViewById(R.id.koattention).performClick();
		assertFalse(Oblelor.hauteur);
		assertFalse(contexte().getFileStreamPath("attention.txt").exists());
		attention.findViewById(R.id.okattention).performClick();
		assertTrue(Oblelor.hauteur);
		assertTrue(contexte().getFileStreamPath("attention.txt").exists());
		Routines.SauveParametres(contexte());
		Oblelor.hauteur = false;
		Routines.ChargeParametres(contexte());
		assertTrue(Oblelor.hauteur);
		// Once accepted, the warning screen goes straight on to the day.
		assertTrue(suivant(ouvre(Attention.class)) instanceof CalculJour);
	}
}
