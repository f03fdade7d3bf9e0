package garlatro.tools;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static garlatro.tools.Outils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The eleven home-screen widgets, created through the AppWidgetManager once Brest was chosen: each
 * shows Brest's tides of its day, and the previous/next buttons step that day.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	private ShadowAppWidgetManager gestionnaire;

	@Before
	public void avant() throws Exception {
		remiseazero();
		// Brest is loaded and saved, so a widget that reloads the saved app finds its port.
		port("brest.xml", "Brest", 2026, 1, 15, true);
		Routines.SauveAppli(contexte(), "Oblelor");
		gestionnaire = shadowOf(AppWidgetManager.getInstance(contexte()));
	}

	private static List<String> textes(View v, List<String> liste) {
		// A hidden view and all it holds are skipped, so blanked rows give no text.
		if (v.getVisibility() != View.VISIBLE) return liste;
		if (v instanceof TextView) liste.add(String.valueOf(((TextView) v).getText()).trim());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textes(((ViewGroup) v).getChildAt(i), liste);
		return liste;
	}

	/** The date some days after (or before) another, through the Julian day as the widgets step. */
	private static int[] decale(int[] date, int jours) {
		// Stepping through the Julian day crosses month and year ends.
		return Routines.jdtodate(Routines.JourJulien(date[0], date[1], date[2], 0, 0, 0) + jours);
	}

	/** The tide times of a day and of the next one, as the app writes them. */
	private static List<String> heures(int[] date) {
		List<String> h = new ArrayList<String>();
		// Two days, since the next-tides widgets reach into the next day.
		for (int k = 0; k < 2; k++) {
			int[] d = decale(date, k);
			double[] r = Routines.calcul_oblelor(contexte(), d[0], d[1], d[2], 0, 0, 0, "Brest");
			for (int i = 0; i < 4; i++) if (r[i] != 99.99) h.add(Routines.formatheure(6, r[i], d[0], d[1], d[2]));
		}
		return h;
	}

	/** How many tides a day has at Brest. */
	private static int marees(int[] d) {
		double[] r = Routines.calcul_oblelor(contexte(), d[0], d[1], d[2], 0, 0, 0, "Brest");
		int n = 0;
		for (int i = 0; i < 4; i++) if (r[i + 4] != 99.99) n++;
		return n;
	}

	/** The first day after today that has three tides and follows a day of four. */
	private static int[] troismarees() {
		// The day found is at least two days ahead, so the day before it is never today; none
		// within 60 days fails the test.
		for (int k = 2; k < 60; k++) {
			int[] j = decale(aujourdhui(), k);
			if (marees(j) == 3 && marees(decale(j, -1)) == 4) return Arrays.copyOf(j, 3);
		}
		throw new AssertionError("pas de jour à trois marées");
	}

	/** A widget of the given class for Brest on a given day and clock time, as its update sets it. */
	private static Object widget(Class<?> classe, int[] d, int heure, int minute) throws Exception {
		// The date fields are static and set before the widget is built, as its update does.
		for (String[] champ : new String[][]{{"YYYYWidget", "0"}, {"MMWidget", "1"}, {"JJWidget", "2"}}) {
			classe.getDeclaredField(champ[0]).setInt(null, d[Integer.parseInt(champ[1])]);
		}
		classe.getDeclaredField("hhWidget").setInt(null, heure);
		classe.getDeclaredField("mnWidget").setInt(null, minute);
		Object w = classe.getDeclaredConstructor().newInstance();
		// The port is held per widget instance.
		classe.getDeclaredField("port").set(w, "Brest");
		return w;
	}

	/** Runs one of the widget's own steps, as its update runs it. */
	private static Object etape(Object w, String nom, Class<?>[] types, Object... valeurs) throws Exception {
		Method m = w.getClass().getDeclaredMethod(nom, types);
		// The steps are private, so reflection must be allowed past access checks.
		m.setAccessible(true);
		return m.invoke(w, valeurs);
	}

	private static int[] aujourdhui() {
		Calendar c = Calendar.getInstance();
		// Calendar months start at 0.
		return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE)};
	}

	/**
	 * A tap on a widget button: its broadcast reaches the widget, which redraws. Robolectric hands
	 * an explicit broadcast to every receiver of its action, where a device hands it to the named
	 * widget only, so the other widgets are set aside during the tap.
	 */
	private static void appui(View vue, int id, Class<?> widget) {
		Application app = (Application) contexte();
		List<ShadowApplication.Wrapper> autres = new ArrayList<ShadowApplication.Wrapper>();
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.broadcastReceiver.getClass() != widget) autres.add(w);
		}
		for (ShadowApplication.Wrapper w : autres) app.unregisterReceiver(w.broadcastReceiver);
		vue.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Receivers go back with their own filters only after the looper has run the tap's
		// broadcast.
		for (ShadowApplication.Wrapper w : autres) app.registerReceiver(w.broadcastReceiver, w.intentFilter);
	}

	private View cree(Class<? extends AppWidgetProvider> widget, int layout) {
		return gestionnaire.getViewFor(gestionnaire.createWidget(widget, layout));
	}

	/** Every time the widget shows is one of the day's (or, for the next-tides widgets, the next day's). */
	private static int horaires(View vue, int[] date) {
		List<String> attendues = heures(date);
		int n = 0;
		for (String t : textes(vue, new ArrayList<String>())) {
			// Only 24-hour HH:MM texts are matched; each one found counts.
			Matcher m = Pattern.compile("\\d\\d:\\d\\d").matcher(t);
			while (m.find()) {
				assertTrue(m.group() + " n'est pas une marée du " + date[2], attendues.contains(m.group()));
				n++;
			}
		}
		return n;
	}

	@Test
	public void widget_du_jour_et_jours_precedent_suivant() {
		View vue = cree(OblelorWidget.class, R.layout.oblelor_widget);
		int[] date = {OblelorWidget.YYYYWidget, OblelorWidget.MMWidget, OblelorWidget.JJWidget};
		// A new widget opens on today, not on 15 January where the app was left.
		assertArrayEquals(aujourdhui(), date);
		assertEquals("Brest", texte(vue, R.id.widget_port).trim());
		List<String> jour = heures(date);
		assertEquals(jour.get(0), texte(vue, R.id.tl1));
		assertEquals(jour.get(1), texte(vue, R.id.tl2));
		appui(vue, R.id.jsuivantw, OblelorWidget.class);
		int[] demain = decale(date, 1);
		assertEquals(demain[2], OblelorWidget.JJWidget);
		// The step also moves the app's own day.
		assertEquals(demain[2], Oblelor.JJ);
		assertEquals(heures(demain).get(0), texte(vue, R.id.tl1));
		appui(vue, R.id.jprecedentw, OblelorWidget.class);
		// Two steps back from tomorrow land on yesterday.
		appui(vue, R.id.jprecedentw, OblelorWidget.class);
		assertEquals(decale(date, -1)[2], OblelorWidget.JJWidget);
	}

	@Test
	public void widgets_a_lignes() {
		assertEquals(3, horaires(cree(OblelorWidget1x1.class, R.layout.oblelor_widget1x1), aujourdhui()));
		assertEquals(3, horaires(cree(OblelorWidget2x1.class, R.layout.oblelor_widget2x1), aujourdhui()));
		View v4x1 = cree(OblelorWidget4x1.class, R.layout.oblelor_widget4x1);
		// A day has three or four tides, hence at least three.
		assertTrue(horaires(v4x1, new int[]{OblelorWidget4x1.YYYYWidget, OblelorWidget4x1.MMWidget, OblelorWidget4x1.JJWidget}) >= 3);
		assertTrue(texte(v4x1, R.id.widget4x1_port).contains("Brest"));
		// Today's gauge shows how far the tide has risen or fallen.
		assertTrue(v4x1.findViewById(R.id.vuemareew).getVisibility() == View.VISIBLE);
		View medium = cree(OblelorWidgetmedium.class, R.layout.oblelor_widgetmedium);
		assertTrue(horaires(medium, new int[]{OblelorWidgetmedium.YYYYWidget, OblelorWidgetmedium.MMWidget, OblelorWidgetmedium.JJWidget}) >= 3);
		View mini = cree(OblelorWidgetmini.class, R.layout.oblelor_widgetmini);
		int[] dmini = {OblelorWidgetmini.YYYYWidget, OblelorWidgetmini.MMWidget, OblelorWidgetmini.JJWidget};
		assertTrue(horaires(mini, dmini) >= 3);
		appui(mini, R.id.jsuivantwmini, OblelorWidgetmini.class);
		assertEquals(decale(dmini, 1)[2], OblelorWidgetmini.JJWidget);
		View v4x2 = cree(OblelorWidget4x2.class, R.layout.oblelor_widget4x2);
		int[] d4x2 = {OblelorWidget4x2.YYYYWidget, OblelorWidget4x2.MMWidget, OblelorWidget4x2.JJWidget};
		assertEquals(heures(d4x2).get(0), texte(v4x2, R.id.heurel14x2));
		assertTrue(texte(v4x2, R.id.leversoleil4x2).matches("\\d\\d:\\d\\d"));
		assertNotNull(((BitmapDrawable) ((ImageView) v4x2.findViewById(R.id.imagelune4x2)).getDrawable()).getBitmap());
		// Its moon is the one of the day it shows, not of the day the app was left on (15 January).
		String lune = texte(v4x2, R.id.leverlune4x2);
		// CalculJour is opened on the widget's day, so its moonrise must equal the widget's.
		Oblelor.YYYY = d4x2[0];
		Oblelor.MM = d4x2[1];
		Oblelor.JJ = d4x2[2];
		assertEquals(texte(ouvre(CalculJour.class), R.id.leverlune), lune);
		appui(v4x2, R.id.jprecedentw4x2, OblelorWidget4x2.class);
		assertEquals(decale(d4x2, -1)[2], OblelorWidget4x2.JJWidget);
	}

	private static int largeur(View vue, int image) {
		return ((BitmapDrawable) ((ImageView) vue.findViewById(image)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void widgets_a_courbe_et_cadran() throws Exception {
		View v1x1bis = cree(OblelorWidget1x1bis.class, R.layout.oblelor_widget1x1bis);
		// Curve and dial bitmaps are drawn at fixed pixel widths, 350 for 1x1bis and 1390 for the
		// wide ones.
		assertEquals(350, largeur(v1x1bis, R.id.main_view1x1bis));
		assertTrue(texte(v1x1bis, R.id.coef1x1bis).matches("\\d+"));
		assertEquals(1390, largeur(cree(OblelorWidget4x1bis.class, R.layout.oblelor_widget4x1bis), R.id.main_view4x1bis));
		View v4x4 = cree(OblelorWidget4x4.class, R.layout.oblelor_widget4x41);
		assertEquals(1390, largeur(v4x4, R.id.main_view4x4));
		assertEquals("Brest", texte(v4x4, R.id.widget_port4x4).trim());
		View v4x3 = cree(OblelorWidget4x3.class, R.layout.oblelor_widget4x3);
		assertEquals(1390, largeur(v4x3, R.id.main_view4x3));
		int[] d4x3 = {OblelorWidget4x3.YYYYWidget, OblelorWidget4x3.MMWidget, OblelorWidget4x3.JJWidget};
		appui(v4x3, R.id.jsuivantw4x3, OblelorWidget4x3.class);
		assertEquals(decale(d4x3, 1)[2], OblelorWidget4x3.JJWidget);
		// Added before any port was ever chosen, the 4x4 dial still draws, and in finite time.
		remiseazero();
		// With the state reset and every saved file deleted, no port is known.
		for (String f : contexte().fileList()) contexte().deleteFile(f);
		int[] id = new int[1];
		Thread ajout = new Thread(() -> id[0] = gestionnaire.createWidget(OblelorWidget4x4.class, R.layout.oblelor_widget4x41));
		// A daemon thread with a bounded join turns a drawing that never ends into a failure
		// instead of a hung run.
		ajout.setDaemon(true);
		ajout.start();
		ajout.join(60000);
		assertFalse("le widget 4x4 ne finit pas de se dessiner", ajout.isAlive());
		assertEquals(1390, largeur(gestionnaire.getViewFor(id[0]), R.id.main_view4x4));
	}

	@Test
	public void quatrieme_ligne_effacee_un_jour_de_trois_marees() {
		int[] jour = troismarees();
		Object[][] widgets = {{OblelorWidget.class, R.layout.oblelor_widget, R.id.jsuivantw, R.id.tl4},
				{OblelorWidget4x2.class, R.layout.oblelor_widget4x2, R.id.jsuivantw4x2, R.id.heurel44x2}};
		for (Object[] w : widgets) {
			@SuppressWarnings("unchecked") Class<? extends AppWidgetProvider> classe = (Class<? extends AppWidgetProvider>) w[0];
			View vue = cree(classe, (Integer) w[1]);
			// Next is pressed until the fourth row is blank, stopping at the chosen day at the
			// latest; the assert then requires it to be that day.
			while (!texte(vue, (Integer) w[3]).trim().isEmpty() || marees(decale(jour, -1)) != 4) {
				appui(vue, (Integer) w[2], classe);
				if (Arrays.equals(new int[]{Oblelor.YYYY, Oblelor.MM, Oblelor.JJ}, jour)) break;
			}
			assertArrayEquals(jour, new int[]{Oblelor.YYYY, Oblelor.MM, Oblelor.JJ});
			assertEquals(classe.getSimpleName(), "", texte(vue, (Integer) w[3]).trim());
		}
	}

	@Test
	public void marees_a_venir_et_jauge_apres_un_jour_de_trois() throws Exception {
		int[] jour = troismarees();
		int[] demain = decale(jour, 1);
		double premiere = Routines.calcul_oblelor(contexte(), demain[0], demain[1], demain[2], 0, 0, 0, "Brest")[0];
		// At 23:59 the day's three tides are past: the next one is tomorrow's first.
		etape(widget(OblelorWidget1x1.class, jour, 23, 59), "edition", new Class<?>[]{android.content.Context.class, RemoteViews.class},
				contexte(), new RemoteViews(contexte().getPackageName(), R.layout.oblelor_widget1x1));
		assertEquals(premiere, OblelorWidget1x1.tmaree1x1[0], 0);
		etape(widget(OblelorWidget2x1.class, jour, 23, 59), "edition", new Class<?>[]{android.content.Context.class, RemoteViews.class},
				contexte(), new RemoteViews(contexte().getPackageName(), R.layout.oblelor_widget2x1));
		assertEquals(premiere, OblelorWidget2x1.tmaree2x1[0], 0);
		// The gauge an hour after the third tide reads the same from that day and from the next.
		double[] r = Routines.calcul_oblelor(contexte(), jour[0], jour[1], jour[2], 0, 0, 0, "Brest");
		for (Class<?> classe : new Class<?>[]{OblelorWidget4x1.class, OblelorWidgetmedium.class}) {
			int[] jauge = new int[2];
			for (int k = 0; k < 2; k++) {
				int[] d = decale(jour, k);
				double[] rd = Routines.calcul_oblelor(contexte(), d[0], d[1], d[2], 0, 0, 0, "Brest");
				// The widget's static tide arrays get each day's values, and the hour is shifted
				// by 24 on the next day so both calls name the same instant.
				System.arraycopy(rd, 0, (double[]) classe.getDeclaredField("tmaree").get(null), 0, 4);
				System.arraycopy(rd, 4, (double[]) classe.getDeclaredField("amplimaree").get(null), 0, 4);
				jauge[k] = (Integer) etape(widget(classe, d, 0, 0), "Marnage", new Class<?>[]{android.content.Context.class, double.class},
						contexte(), r[2] + 1 - 24 * k);
			}
			assertEquals(classe.getSimpleName(), jauge[0], jauge[1], 1);
			// At least 3 keeps a flat gauge from passing.
			assertTrue(classe.getSimpleName() + " " + jauge[0], Math.abs(jauge[0]) >= 3);
		}
	}

	@Test
	public void coefficients_avant_une_premiere_pleine_mer() throws Exception {
		// Before a day's first tide, when it is high water, the first rows show that day's two
		// coefficients.
		for (int k = 1; k < 60; k++) {
			int[] d = decale(aujourdhui(), k);
			double[] r = Routines.calcul_oblelor(contexte(), d[0], d[1], d[2], 0, 0, 0, "Brest");
			int[] coef = Routines.coefficient(contexte(), d[0], d[1], d[2]);
			// Only a day starting with high water (marker 1) after midnight, with two different
			// coefficients, tells the rows apart.
			if (r[9] != 1 || r[0] < 0 || coef[0] == coef[1]) continue;
			etape(widget(OblelorWidget2x1.class, d, 0, 0), "edition", new Class<?>[]{android.content.Context.class, RemoteViews.class},
					contexte(), new RemoteViews(contexte().getPackageName(), R.layout.oblelor_widget2x1));
			assertArrayEquals(coef, OblelorWidget2x1.coeffed);
			return;
		}
		fail("pas de jour commençant par une pleine mer");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void courbes_selon_le_jour_du_widget() throws Exception {
		// The curves follow the widget's day, whatever season the app was left in.
		if (Calendar.getInstance().get(Calendar.SECOND) > 55) Thread.sleep(6000);
		Object[][] widgets = {{OblelorWidget4x1bis.class, R.layout.oblelor_widget4x1bis, R.id.main_view4x1bis},
				{OblelorWidget4x3.class, R.layout.oblelor_widget4x3, R.id.main_view4x3},
				{OblelorWidget1x1bis.class, R.layout.oblelor_widget1x1bis, R.id.main_view1x1bis}};
		for (Object[] w : widgets) {
			@SuppressWarnings("unchecked") Class<? extends AppWidgetProvider> classe = (Class<? extends AppWidgetProvider>) w[0];
			// A widget's first drawing starts from an empty fill path, so the next two are compared.
			Bitmap[] images = new Bitmap[3];
			for (int k = 0; k < 3; k++) {
				// The first two drawings leave the app in January, the third in July; the widget's
				// day must make these equal.
				Oblelor.MM = k < 2 ? 1 : 7;
				images[k] = ((BitmapDrawable) ((ImageView) cree(classe, (Integer) w[1]).findViewById((Integer) w[2])).getDrawable()).getBitmap();
			}
			assertTrue(classe.getSimpleName(), images[1].sameAs(images[2]));
		}
	}

	@Test
	public void nouveau_processus_recharge_le_port_enregistre() {
		// The in-memory port is cleared as in a new process; the widget must reload the saved one.
		Oblelor.port = "";
		Oblelor.nb_constport = 0;
		Oblelor.ports[0][0] = null;
		cree(OblelorWidgetmini.class, R.layout.oblelor_widgetmini);
		assertEquals("Brest", Oblelor.port);
		View vue = cree(OblelorWidgetmini.class, R.layout.oblelor_widgetmini);
		assertTrue(texte(vue, R.id.widgetmini_port).contains("Brest"));
		assertEquals(View.VISIBLE, vue.findViewById(R.id.lwidgetmini).getVisibility());
	}
}
