/*
 * Robolectric tests of the screens opened from CalculJour's options menu, each run on Brest for
 * the day that avant sets up through port. menu clicks an item and follows the activity it
 * started, so most tests chain from the day screen through it. Results are read from views and
 * from static fields of Oblelor, Marnage, Prevision, Alerte and CalculJour. The alert tests run
 * real threads against the media player shadow, and they wait out a minute boundary so that the
 * typed minute is still current.
 */
package garlatro.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import static garlatro.tools.Outils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens reached from the day screen's menu: range table, forecast, alert, print, help,
 * settings, colours, the developer pages and quit.
 */
@RunWith(RobolectricTestRunner.class)
public class EcransTest {

	@Before
	public void avant() throws Exception {
		remiseazero();
		port("brest.xml", "Brest", 2026, 1, 15, true);
	}

	/**
	 * Clicks a menu item on a and returns the activity that the click started, through suivant.
	 */
	private static Activity menu(Activity a, int item) throws Exception {
		shadowOf(a).clickMenuItem(item);
		return suivant(a);
	}

	@Test
	public void marnage_et_sixiemes() throws Exception {
		Activity marnage = menu(ouvre(CalculJour.class), R.id.menumarnage);
		assertEquals("Jeudi 15 janvier 2026", texte(marnage, R.id.libdatemarnage));
		int pm = 0;
		while (!Marnage.lignes[pm][3].equals("02:30")) pm++;
		// The previous day's range and coefficient show once, on its 4/6 row, not on 5/6 too.
		assertEquals("40", Marnage.lignes[pm - 2][1]);
		assertEquals(" ", Marnage.lignes[pm - 1][1]);
		assertEquals("Pleine mer", Marnage.lignes[pm][2]);
		// Column 4 holds the height with a decimal comma and its unit.
		assertEquals("5,61 m", Marnage.lignes[pm][4]);
		assertEquals("1/6 de marée", Marnage.lignes[pm + 1][2]);
		assertEquals("Mi-marée", Marnage.lignes[pm + 3][2]);
		assertEquals("Basse mer", Marnage.lignes[pm + 6][2]);
		// Low water comes six rows after high water, with the sixths in the rows between.
		assertEquals("08:56", Marnage.lignes[pm + 6][3]);
		marnage.findViewById(R.id.jsuivantmarnage).performClick();
		assertEquals("Vendredi 16 janvier 2026", texte(marnage, R.id.libdatemarnage));
	}

	@Test
	public void prevision_hauteur_a_une_heure_et_heures_d_une_hauteur() throws Exception {
		Prevision prevision = (Prevision) menu(ouvre(CalculJour.class), R.id.prevision);
		EditText heure = (EditText) prevision.findViewById(R.id.heureprevision);
		EditText minute = (EditText) prevision.findViewById(R.id.minuteprevision);
		EditText hauteur = (EditText) prevision.findViewById(R.id.hauteurprevision);
		heure.setText("14");
		minute.setText("58");
		prevision.onKey(minute, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// Enter on the minute field computes the height at 14:58 and writes it, with a point, into
		// the height field.
		assertEquals("5.65", String.valueOf(hauteur.getText()));
		hauteur.setText("5");
		prevision.onKey(hauteur, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// Enter on the height field runs the search the other way and clears the hour field.
		// rprevision keeps the height at index 0, followed by values that are compared here with
		// hours.
		assertEquals("", String.valueOf(heure.getText()));
		assertEquals(5, prevision.rprevision[0], 0);
		assertTrue(prevision.rprevision[1] < 2.5 && prevision.rprevision[2] > 2.5 && prevision.rprevision[4] > 14.97);
		// The next day repeats the same height search.
		prevision.findViewById(R.id.jsuivant).performClick();
		assertEquals(16, Oblelor.JJ);
		assertEquals(5, prevision.rprevision[0], 0);
		// A height typed with a decimal comma is read as with a point.
		hauteur.setText("5,5");
		prevision.onKey(hauteur, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(5.5, prevision.rprevision[0], 0);
		// A swipe in the lower part of the screen moves a day; a tap after it does not.
		doigt(prevision, 300, 100, Oblelor.hauteurecran - 5);
		doigt(prevision, 100, 100, Oblelor.hauteurecran - 5);
		assertEquals(17, Oblelor.JJ);
		// Each day's curve replaces the one before.
		assertEquals(1, ((ViewGroup) prevision.findViewById(R.id.main_view)).getChildCount());
	}

	@Test
	public void prevision_heures_anglaises_au_jour_suivant() throws Exception {
		Oblelor.formatheures = "anglais";
		Prevision prevision = (Prevision) menu(ouvre(CalculJour.class), R.id.prevision);
		EditText heure = (EditText) prevision.findViewById(R.id.heureprevision);
		EditText minute = (EditText) prevision.findViewById(R.id.minuteprevision);
		// PM is chosen before the hour is typed, so 3:00 is read as 15 in rprevision[1].
		prevision.findViewById(R.id.pmprevision).performClick();
		heure.setText("3");
		minute.setText("0");
		prevision.onKey(minute, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(15, prevision.rprevision[1], 0);
		// The next day asks for 3 PM again and shows it on the 12-hour clock.
		prevision.findViewById(R.id.jsuivant).performClick();
		assertEquals("3", String.valueOf(heure.getText()));
		assertEquals(15, prevision.rprevision[1], 0);
	}

	@Test
	public void alerte_a_l_heure_joue_le_son() throws Exception {
		// Every source reports a 1000 ms duration and no preparation delay, so the sound ends
		// within the 2 s idled below.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Calendar c = Calendar.getInstance();
		// Past second 50 the test waits 11 s, so the hour and minute read next still match the
		// clock when the alert checks them.
		if (c.get(Calendar.SECOND) > 50) Thread.sleep(11000);
		c = Calendar.getInstance();
		Activity alerte = menu(ouvre(CalculJour.class), R.id.alerte);
		((EditText) alerte.findViewById(R.id.heurealerte)).setText(String.valueOf(c.get(Calendar.HOUR_OF_DAY)));
		((EditText) alerte.findViewById(R.id.minutealerte)).setText(String.valueOf(c.get(Calendar.MINUTE)));
		alerte.findViewById(R.id.okalerte).performClick();
		assertTrue(alerte.isFinishing());
		Routines.ChargeAlerte(contexte());
		// The saved alert time is a decimal hour, with minutes divided by 60; for example, 14 h 30
		// gives 14.5.
		assertEquals(c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) / 60.0, Oblelor.heurealerte, 0);
		// RunAlerte stores the alarm's player, then starts it; once played, it is released.
		for (int i = 0; i < 100 && (Alerte.runner.mp == null || !Alerte.runner.mp.isPlaying()); i++) Thread.sleep(50);
		MediaPlayer son = Alerte.runner.mp;
		assertNotNull(son);
		assertTrue(son.isPlaying());
		// Idling the main looper for 2 s lets the 1000 ms sound complete, after which the player
		// is released.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(son).getState());
		// Deleting the alert stops the check.
		ouvre(Alerte.class).findViewById(R.id.supalerte).performClick();
		assertNull(Alerte.runner);
		assertEquals(0, Oblelor.heurealerte, 0);
	}

	@Test
	public void alerte_a_l_heure_seule_et_relance() throws Exception {
		// Only a time is set, two hours from now: the water at zero height does not sound it.
		Calendar c = Calendar.getInstance();
		// Waits past a minute boundary when one is close, so maintenant stays the current minute.
		if (c.get(Calendar.SECOND) > 55) Thread.sleep(6000);
		c = Calendar.getInstance();
		double maintenant = Routines.converdoubleheure(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), "");
		// z is the summer or winter offset, picked through hiverete for today.
		double z = Routines.hiverete(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE)).equals("ete") ? Oblelor.heureete : Oblelor.heurehiver;
		// Cancels the tide at maintenant - z, so the water now stands at the hauteuralerte of 0.
		Oblelor.niveau_moyen = -Routines.amplitude(maintenant - z, "Brest");
		// The % 24 wraps the time past midnight; for example, 23.5 + 2 gives 1.5.
		Oblelor.heurealerte = (maintenant + 2) % 24;
		Oblelor.hauteuralerte = 0;
		Oblelor.son = 1;
		RunAlerte alerte = new RunAlerte(contexte());
		alerte.start();
		Thread premier = alerte.runner;
		// Half a second with the alert time two hours away leaves the player unset.
		Thread.sleep(500);
		assertNull(alerte.mp);
		// A stop then a start leaves one loop: the thread it replaced ends when it wakes.
		alerte.stop();
		alerte.start();
		Thread second = alerte.runner;
		// Interrupting wakes the replaced thread, which then ends; join waits up to 5 s for it.
		premier.interrupt();
		premier.join(5000);
		assertFalse(premier.isAlive());
		alerte.stop();
		second.interrupt();
		second.join(5000);
		assertFalse(second.isAlive());
	}

	@Test
	public void impression_aide_et_quitter() throws Exception {
		Activity jour = ouvre(CalculJour.class);
		shadowOf(jour).clickMenuItem(R.id.menuedition);
		// menuedition starts no screen, and the toast is its only visible sign.
		assertEquals("Impression lancée", ShadowToast.getTextOfLatestToast());
		Activity aide = menu(jour, R.id.aideutil);
		assertTrue(texte(aide, R.id.texteaide).startsWith("Marées du jour"));
		aide.findViewById(R.id.fermer).performClick();
		assertTrue(aide.isFinishing());
		shadowOf(jour).clickMenuItem(R.id.quitter);
		Intent quitter = shadowOf(jour).getNextStartedActivity();
		// Quit opens the launcher through an intent with the HOME category.
		assertTrue(quitter.hasCategory(Intent.CATEGORY_HOME));
		Activity apropos = menu(jour, R.id.apropos);
		assertEquals(" 1.0", texte(apropos, R.id.noversion));
		assertTrue(visible(apropos, R.id.coeffapropos));
		// The same 768 x 1184 screen gives the same texts in landscape as in portrait.
		Oblelor.largeurecran = 768;
		Oblelor.hauteurecran = 1184;
		// Only the stored width and height are swapped between the two openings.
		float portrait = ((TextView) ouvre(Apropos.class).findViewById(R.id.coeffapropos)).getTextSize();
		Oblelor.largeurecran = 1184;
		Oblelor.hauteurecran = 768;
		assertEquals(portrait, ((TextView) ouvre(Apropos.class).findViewById(R.id.coeffapropos)).getTextSize(), 0);
	}

	@Test
	public void parametres_conserves_au_redemarrage() throws Exception {
		Activity parametres = menu(ouvre(CalculJour.class), R.id.parametres);
		for (int id : new int[]{R.id.liste, R.id.desdatesiijjaa, R.id.desheuresanglais, R.id.unitefeets, R.id.indicationmimareeoui}) {
			parametres.findViewById(id).performClick();
		}
		parametres.findViewById(R.id.retourparam).performClick();
		assertTrue(suivant(parametres) instanceof CalculJour);
		// After remiseazero, ChargeParametres has to bring back what the five clicks set.
		remiseazero();
		Routines.ChargeParametres(contexte());
		assertEquals("liste", Oblelor.choixport);
		assertEquals("iijjaa", Oblelor.formatdates);
		assertEquals("anglais", Oblelor.formatheures);
		assertEquals("feets", Oblelor.unitehauteur);
		assertTrue(Oblelor.indicationmimaree);
		// Turning heights on goes through the heights warning.
		Activity p = ouvre(Parametres.class);
		p.findViewById(R.id.deshauteursdemareeoui).performClick();
		assertTrue(suivant(p) instanceof Attention);
	}

	@Test
	public void langue_anglaise_au_redemarrage_puis_francaise() throws Exception {
		Activity parametres = menu(ouvre(CalculJour.class), R.id.parametres);
		parametres.findViewById(R.id.anglais).performClick();
		Activity anglais = suivant(parametres);
		assertEquals("Language", texte(anglais, R.id.blanc1));
		anglais.findViewById(R.id.retourparam).performClick();
		// A new process starts in the device's French; the saved English is restored.
		RuntimeEnvironment.setQualifiers("fr-rFR");
		Locale.setDefault(Locale.FRANCE);
		Routines.ChargeParametres(contexte());
		Activity jour = ouvre(CalculJour.class);
		assertEquals("Thursday 15 January 2026", texte(jour, R.id.libdate));
		assertEquals("Tide", texte(jour, R.id.t1l0));
		// The options menu title shows that the menu is also built in the restored language.
		assertEquals("Help", String.valueOf(shadowOf(jour).getOptionsMenu().findItem(R.id.aideutil).getTitle()));
		ouvre(Parametres.class).findViewById(R.id.francais).performClick();
		assertEquals("Jeudi 15 janvier 2026", texte(ouvre(CalculJour.class), R.id.libdate));
	}

	@Test
	public void couleurs_choisies_puis_remises() throws Exception {
		Activity gouts = menu(ouvre(CalculJour.class), R.id.goutsetcouleurs);
		// Row 3 here is the entry that sets couleurs[3], and row 8 of ChoixCouleurs is the colour
		// given to it.
		shadowOf(((GoutsetCouleurs) gouts).getListView()).performItemClick(3);
		ChoixCouleurs choix = (ChoixCouleurs) suivant(gouts);
		shadowOf(choix.getListView()).performItemClick(8);
		int couleur = CalculJour.couleurs[3];
		// Changing entry 3 also changes CalculJour.noir, so the two hold the same chosen value.
		assertEquals(couleur, CalculJour.noir);
		assertNotEquals(0xFF000000, couleur);
		// A new process reloads the saved palette.
		CalculJour.couleurs[0] = 0;
		CalculJour.couleurs[3] = 0;
		ouvre(CalculJour.class);
		assertEquals(couleur, CalculJour.couleurs[3]);
		Activity gouts2 = menu(ouvre(CalculJour.class), R.id.goutsetcouleurs);
		// initcouleurs sets noir back to opaque black, and after a reload entry 3 as well.
		gouts2.findViewById(R.id.initcouleurs).performClick();
		assertEquals(0xFF000000, CalculJour.noir);
		CalculJour.couleurs[0] = 0;
		ouvre(CalculJour.class);
		assertEquals(0xFF000000, CalculJour.couleurs[3]);
	}

	@Test
	public void pages_de_couleurs_au_doigt() {
		ChoixCouleurs choix = ouvre(ChoixCouleurs.class);
		// Moving from 600 to 300 turns to the next page, whose first shade is 0xFF330000 and which
		// offers a way back.
		doigt(choix, 600, 300, 400);
		assertEquals(0xFF330000, choix.Hcouleurs);
		assertTrue(visible(choix, R.id.coulprec));
		// A tap after a swipe stays on the page.
		doigt(choix, 300, 300, 400);
		assertEquals(0xFF330000, choix.Hcouleurs);
		// Back from the third page, the second still offers the first.
		doigt(choix, 600, 300, 400);
		// Moving from 300 to 600 goes back one page.
		doigt(choix, 300, 600, 400);
		assertEquals(0xFF330000, choix.Hcouleurs);
		assertTrue(visible(choix, R.id.coulprec));
		assertTrue(visible(choix, R.id.coulsuiv));
	}

	@Test
	public void pages_de_developpement() throws Exception {
		// Setting diffusion to false opens the development pages; the finally block restores it
		// because it is a static field shared with the other tests.
		Oblelor.diffusion = false;
		try {
			Activity jour = ouvre(CalculJour.class);
			Activity astronomie = menu(jour, R.id.menuastronomie);
			// The Julian day of the set day at 0 h ends in .5 because Julian days start at noon.
			assertEquals("2461055.5", texte(astronomie, R.id.Julian));
			Activity constantes = menu(jour, R.id.menuconstantes);
			ListView liste = ((Constantes) constantes).getListView();
			// The list has 41 constituents, with M2 at position 18 and an amplitude of 2.0509 for
			// Brest.
			assertEquals(41, liste.getAdapter().getCount());
			assertEquals("M2", texte(liste.getAdapter().getView(18, null, liste), R.id.symbole));
			assertEquals("2.0509", texte(liste.getAdapter().getView(18, null, liste), R.id.ampli));
			assertTrue(menu(jour, R.id.menuconstituents) instanceof Constituents);
			Essai essai = (Essai) menu(jour, R.id.essai);
			EditText pourcent = (EditText) essai.findViewById(R.id.pourcent);
			// Enter on an empty field changes nothing.
			essai.onKey(pourcent, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			pourcent.setText("50");
			essai.onKey(pourcent, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			essai.findViewById(R.id.pq).performClick();
			assertEquals("PQ", texte(essai, R.id.ephase));
			// The moon image for the chosen phase is 200 px wide.
			assertEquals(200, ((BitmapDrawable) ((ImageView) essai.findViewById(R.id.imagelune)).getDrawable()).getBitmap().getWidth());
		} finally {
			Oblelor.diffusion = true;
		}
	}
}
