package garlatro.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStreamWriter;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: a clean process state, files as the app writes them, a port opened
 * as the choosers open it, and the next screen an activity starts.
 */
class Outils {

	static Context contexte() {
		return RuntimeEnvironment.getApplication();
	}

	/** The static state a new process starts with (Robolectric keeps statics between tests). */
	static void remiseazero() {
		Oblelor.port = "";
		Oblelor.ancienport = "";
		Oblelor.stringancienport = "";
		Oblelor.YYYY = 0;
		Oblelor.MM = 0;
		Oblelor.JJ = 0;
		Oblelor.Appli = "Oblelor";
		Oblelor.hauteur = true;
		Oblelor.saisieDate = false;
		Oblelor.ajustseuil = false;
		Oblelor.affichseuil = true;
		Oblelor.seuil = 0;
		Oblelor.choixport = "carte";
		Oblelor.formatheures = "europe";
		Oblelor.formatdates = "jjmmaa";
		Oblelor.unitehauteur = "metres";
		Oblelor.heurealerte = 0;
		Oblelor.hauteuralerte = 0;
		Oblelor.nb_constport = 0;
		Oblelor.zoomInitial = 5;
		Oblelor.ports[0][0] = null;
		java.util.Arrays.fill(Oblelor.ampliBrest, 0);
		// Static colour table kept between tests; its first entry is cleared with the rest.
		CalculJour.couleurs[0] = 0;
	}

	static void ecrit(String fichier, String contenu) throws Exception {
		OutputStreamWriter out = new OutputStreamWriter(contexte().openFileOutput(fichier, Context.MODE_PRIVATE));
		out.write(contenu);
		out.close();
	}

	/** Loads a port the way ChoixPorts does, on the given date, with heights accepted or not. */
	static void port(String fichier, String nom, int annee, int mois, int jour, boolean hauteurs) throws Exception {
		Context c = contexte();
		// The loads follow ChoixPorts' order: constants, the Brest file and the port list come
		// before the chosen port's threshold and data.
		Routines.Initconstantes();
		Routines.ChargementFichierBrest(c);
		Routines.ChargePorts(c);
		Oblelor.port = nom;
		Routines.SauvePort(c, fichier, nom);
		Routines.ChargementSeuil(c, nom);
		Routines.ChargementFichier(c, fichier);
		Oblelor.YYYY = annee;
		Oblelor.MM = mois;
		Oblelor.JJ = jour;
		Oblelor.hauteur = hauteurs;
		// Only when heights are accepted is attention.txt written, with a dated line in the form
		// the app writes.
		if (hauteurs) ecrit("attention.txt", "2026/1/1 1h0mn0s\n");
	}

	static <T extends Activity> T ouvre(Class<T> classe) {
		return Robolectric.buildActivity(classe).setup().get();
	}

	/** Opens the screen that the activity started last, or fails when it started none. */
	static Activity suivant(Activity a) throws Exception {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull("aucun écran ouvert après " + a.getClass().getSimpleName(), i);
		// The intent is passed to the new activity so that its extras reach it.
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
	}

	/** Waits for a worker thread's screen to start the next one, running the main looper meanwhile. */
	static Activity attend(Activity a) throws Exception {
		// Up to 600 × 50 ms = 30 s. Idling the main looper lets a startActivity posted by the
		// worker run.
		for (int i = 0; i < 600 && shadowOf(a).peekNextStartedActivity() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Fails with the activity's name if nothing was started in time.
		return suivant(a);
	}

	/** A finger put down at (x, y), moved to x2 when it differs, then lifted. */
	static void doigt(Activity a, float x, float x2, float y) {
		long t = SystemClock.uptimeMillis();
		// All events share one timestamp.
		a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// No move event is sent when x2 equals x, so the gesture is a plain tap.
		if (x2 != x) a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x2, y, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x2, y, 0));
	}

	static String texte(Activity a, int id) {
		return String.valueOf(((TextView) a.findViewById(id)).getText());
	}

	static String texte(View v, int id) {
		return String.valueOf(((TextView) v.findViewById(id)).getText());
	}

	static boolean visible(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
