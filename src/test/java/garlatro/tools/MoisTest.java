package garlatro.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.provider.CalendarContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static garlatro.tools.Outils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The month table, the month's coefficients, the coefficients over a period and the export of its
 * low tides to the calendar, for Brest.
 */
@RunWith(RobolectricTestRunner.class)
public class MoisTest {

	@Before
	public void avant() throws Exception {
		remiseazero();
		port("brest.xml", "Brest", 2026, 1, 15, true);
	}

	/** Prints the table from its menu: one toast tells the outcome, and the header comes back. */
	private static void imprime(Activity table) {
		// The count is taken first, so that exactly one new toast is required whatever came
		// before.
		int toasts = ShadowToast.shownToastCount();
		shadowOf(table).clickMenuItem(R.id.menuedition);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertTrue(visible(table, R.id.lentete));
	}

	/** Turns the screen; the screen goes on with its one calculation instead of starting again. */
	private static void tourne(ActivityController<? extends Activity> ecran) {
		Activity avant = ecran.get();
		// A copy of the current configuration with only the orientation changed.
		Configuration paysage = new Configuration(avant.getResources().getConfiguration());
		paysage.orientation = Configuration.ORIENTATION_LANDSCAPE;
		ecran.configurationChange(paysage);
		// The same instance must survive: a recreated activity would begin its calculation again.
		assertSame(avant, ecran.get());
	}

	private static View ligne(Activity liste, int position) {
		ListView l = ((android.app.ListActivity) liste).getListView();
		// A null convertView makes the adapter build a fresh row. Positions count from 0, so
		// position 14 is day 15.
		return l.getAdapter().getView(position, null, l);
	}

	private static Activity mois(String appeler, int mois) throws Exception {
		// "appeler" chooses the result screen: "CalculMois" leads to AffichCalculMois and
		// "Coefficients" to AffichCoefficients.
		Intent i = new Intent(contexte(), ChoixMois.class).putExtra("appeler", appeler);
		Activity choix = Robolectric.buildActivity(ChoixMois.class, i).setup().get();
		((NumberPicker) choix.findViewById(R.id.MoisPicker01)).setValue(mois);
		((NumberPicker) choix.findViewById(R.id.AnneePicker01)).setValue(2026);
		choix.findViewById(R.id.oknumberpickermois).performClick();
		// The table is built on a worker thread, so the next screen arrives later and has to be
		// waited for.
		return attend(suivant(choix));
	}

	@Test
	public void marees_du_mois() throws Exception {
		Activity table = mois("CalculMois", 1);
		assertTrue(table instanceof AffichCalculMois);
		assertEquals("janvier 2026", texte(table, R.id.libdate).trim());
		// Columns 1-2 hold the high waters and 3-4 the low waters, each morning then evening.
		assertEquals("Pleine mer", texte(table, R.id.t12));
		assertEquals("Basse mer", texte(table, R.id.t13));
		assertEquals("Soir", texte(table, R.id.t24));
		View j15 = ligne(table, 14);
		assertEquals("Jeu. 15", texte(j15, R.id.jourmois).trim());
		assertEquals("43", texte(j15, R.id.coefmatin).trim());
		assertEquals("02:30", texte(j15, R.id.heure1).trim());
		assertEquals("21:11", texte(j15, R.id.heure4).trim());
		imprime(table);
		// A day row opens that day.
		shadowOf(((AffichCalculMois) table).getListView()).performItemClick(20);
		assertTrue(suivant(table) instanceof CalculJour);
		assertEquals(21, Oblelor.JJ);
	}

	@Test
	public void coefficients_du_mois() throws Exception {
		Activity coefs = mois("Coefficients", 3);
		assertTrue(coefs instanceof AffichCoefficients);
		// Row 20 is 21 March and row 12 is 13 March. 13 March has three tides, so it has only one
		// coefficient.
		assertEquals("106", texte(ligne(coefs, 20), R.id.coef1).trim());
		assertEquals("24", texte(ligne(coefs, 12), R.id.coef1).trim());
		assertEquals("", texte(ligne(coefs, 12), R.id.coef2).trim());
		// A Friday's coefficient below 90 is white on its dark row, like its date.
		assertEquals(Color.WHITE, ((TextView) ligne(coefs, 12).findViewById(R.id.coef1)).getCurrentTextColor());
		imprime(coefs);
		// Printing leaves a single child in main_view1.
		assertEquals(1, ((ViewGroup) coefs.findViewById(R.id.main_view1)).getChildCount());
	}

	@Test
	public void calculs_longs_tournes_ou_arretes() throws Exception {
		Oblelor.YYYYM = 2026;
		Oblelor.MMM = 1;
		ActivityController<CalculMois> table = Robolectric.buildActivity(CalculMois.class).setup();
		tourne(table);
		// The turn has not started a second calculation. The first one still opens the table, and
		// only once.
		assertTrue(attend(table.get()) instanceof AffichCalculMois);
		assertNull(shadowOf(table.get()).getNextStartedActivity());
		// An empty coefficient field is refused on the spot.
		Activity choix = ouvre(Choixanneecoeff.class);
		((EditText) choix.findViewById(R.id.choixmini)).setText("");
		choix.findViewById(R.id.okcoeffmois).performClick();
		// No screen is started.
		assertNull(shadowOf(choix).getNextStartedActivity());
		// A century, turned, then stopped: the table opens once, from the stop button.
		Coeffannee.coefdebut = 119;
		Coeffannee.coeffin = 120;
		Coeffannee.MMdebut = 1;
		Coeffannee.AAdebut = 2026;
		Coeffannee.MMfin = 12;
		Coeffannee.AAfin = 2125;
		Coeffannee.JJ = 1;
		Coeffannee.MM = 1;
		Coeffannee.AA = 2026;
		ActivityController<Coeffannee> calcul = Robolectric.buildActivity(Coeffannee.class).setup();
		tourne(calcul);
		// The same activity kept its worker thread across the turn.
		assertTrue(calcul.get().thread.isAlive());
		calcul.get().findViewById(R.id.stopannee).performClick();
		// Waits up to 60 s for the stop to end the thread before the started screens are checked.
		calcul.get().thread.join(60000);
		assertTrue(suivant(calcul.get()) instanceof AffichCoeffannee);
		assertNull(shadowOf(calcul.get()).getNextStartedActivity());
	}

	private static Activity periode(int mini, int maxi, int mois) throws Exception {
		Activity choix = ouvre(Choixanneecoeff.class);
		((EditText) choix.findViewById(R.id.choixmini)).setText(String.valueOf(mini));
		((EditText) choix.findViewById(R.id.choixmaxi)).setText(String.valueOf(maxi));
		// Start and end are the same month and year, so the period is that single month.
		for (int id : new int[]{R.id.MoisDebutPicker01, R.id.MoisFinPicker01}) ((NumberPicker) choix.findViewById(id)).setValue(mois);
		for (int id : new int[]{R.id.AnneeDebutPicker01, R.id.AnneeFinPicker01}) ((NumberPicker) choix.findViewById(id)).setValue(2026);
		choix.findViewById(R.id.okcoeffmois).performClick();
		return attend(suivant(choix));
	}

	@Test
	public void grandes_marees_sur_une_periode() throws Exception {
		Activity resultat = periode(100, 120, 3);
		assertEquals("4-03", texte(ligne(resultat, 0), R.id.dateannee));
		assertEquals("19-03", texte(ligne(resultat, 2), R.id.dateannee));
		assertEquals("", texte(ligne(resultat, 6), R.id.dateannee).trim());
		// 13 March has three tides: low 06:19, high 12:46, low 18:58; the afternoon high water is
		// moved to the evening pair and stays a high water.
		View j13 = ligne(periode(24, 24, 3), 0);
		assertEquals("13-03", texte(j13, R.id.dateannee));
		assertEquals("06:19", texte(j13, R.id.hmbassematin));
		assertEquals("12:46", texte(j13, R.id.hmhautesoir));
		assertEquals("18:58", texte(j13, R.id.hmbassesoir));
		imprime(resultat);
	}

	private static Agenda agenda(int mois) throws Exception {
		Activity resultat = periode(20, 120, mois);
		resultat.findViewById(R.id.okaffichcoeffannee).performClick();
		return (Agenda) suivant(resultat);
	}

	/** Presses "send all", then OK to the list's end; each event sent is a low water in bold on its row. */
	private static void toutenvoyer(Agenda agenda) throws Exception {
		agenda.findViewById(R.id.validglobalagenda).performClick();
		Activity tout = suivant(agenda);
		// Each OK sends one day's events. The loop stops when the entry at
		// EnvoiToutAgenda.position holds 0, the end of the list.
		do {
			shadowOf(tout).clearNextStartedActivities();
			tout.findViewById(R.id.okenvoitoutagenda).performClick();
			for (Intent i; (i = shadowOf(tout).getNextStartedActivity()) != null; ) {
				// Only calendar insertions are checked; any other started intent is skipped.
				if (!Intent.ACTION_INSERT.equals(i.getAction())) continue;
				Calendar debut = Calendar.getInstance();
				// beginTime is in milliseconds. It is read on the default time zone and formatted
				// like the rows, so a summer-time day must show the same hour as its row.
				debut.setTimeInMillis(i.getLongExtra("beginTime", 0));
				String heure = Routines.tradheure(debut.get(Calendar.HOUR_OF_DAY), debut.get(Calendar.MINUTE));
				View l = ligne(agenda, Oblelor.indicemareebasse);
				boolean gras = false;
				for (int id : new int[]{R.id.hmbassematin, R.id.hmbassesoir}) {
					TextView t = (TextView) l.findViewById(id);
					gras |= heure.equals(t.getText().toString()) && t.getTypeface().getStyle() == Typeface.BOLD;
				}
				assertTrue(texte(l, R.id.dateannee) + " envoyé à " + heure, gras);
			}
		} while (Agenda.coef[EnvoiToutAgenda.position][0] != 0);
	}

	@Test
	public void fin_apres_midi_lue_au_clic_sur_un_jour() throws Exception {
		Oblelor.formatheures = "anglais";
		Agenda agenda = agenda(1);
		EditText heurefin = (EditText) agenda.findViewById(R.id.heurefinagenda);
		heurefin.setText("8");
		// A key-up of a digit, not Enter: the typed hour alone must be taken into account.
		agenda.onKey(heurefin, KeyEvent.KEYCODE_8, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_8));
		// PM is checked for the end: a tap on a day, with no Enter, ends the window at 8 PM.
		shadowOf(agenda.getListView()).performItemClick(0);
		// 8 with PM checked is 20 h.
		assertEquals(20, (int) Oblelor.heurefinagenda);
	}

	@Test
	public void basses_mers_vers_l_agenda() throws Exception {
		Agenda agenda = agenda(1);
		// The window shown, 7:30 to 20:30, is the one applied: 14 January's 20:16 low water is in it.
		View j14 = ligne(agenda, 13);
		assertEquals("20:16", texte(j14, R.id.hmbassesoir));
		assertEquals(Typeface.BOLD, ((TextView) j14.findViewById(R.id.hmbassesoir)).getTypeface().getStyle());
		// 7.5 is 7:30 in decimal hours.
		assertEquals(7.5, Oblelor.heuredebutagenda, 0);
		// "Send all" at once passes over 12 January, whose low waters the window leaves out.
		toutenvoyer(agenda);
		// Enter applies the window; the list keeps the days with a low water inside it.
		EditText fin = (EditText) agenda.findViewById(R.id.minutefinagenda);
		agenda.onKey(fin, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		int position = 0;
		while (!texte(ligne(agenda, position), R.id.dateannee).equals("14-01")) position++;
		shadowOf(agenda.getListView()).performItemClick(position);
		Activity envoi = suivant(agenda);
		// The send screen shows that day's morning low water.
		assertEquals("14-01-2026 à 7h55", texte(envoi, R.id.dateenvoiagenda));
		envoi.findViewById(R.id.okenvoiagenda).performClick();
		Intent insertion = shadowOf(envoi).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insertion.getAction());
		assertEquals(CalendarContract.Events.CONTENT_URI, insertion.getData());
		// " +" lets any number of spaces separate the coefficient from the port name.
		assertTrue(insertion.getStringExtra(CalendarContract.Events.TITLE).matches("Marée basse coef\\. 37 +Brest"));
		// "Send all" steps through the listed days from the first one.
		agenda.findViewById(R.id.validglobalagenda).performClick();
		Activity tout = suivant(agenda);
		assertEquals("Brest", texte(tout, R.id.portenvoitoutagenda));
		tout.findViewById(R.id.okenvoitoutagenda).performClick();
		Intent premiere = shadowOf(tout).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, premiere.getAction());
		assertTrue(premiere.getStringExtra("title").endsWith("Brest"));
		// A window that ends at 19:30 leaves out 28 March (07:29, 20:05); 29 March, after the
		// clock change, still goes out in summer time.
		Agenda mars = agenda(3);
		((EditText) mars.findViewById(R.id.heurefinagenda)).setText("19");
		// Enter on the minute field applies the hour typed into the hour field as well.
		mars.onKey(mars.findViewById(R.id.minutefinagenda), KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		toutenvoyer(mars);
	}
}
