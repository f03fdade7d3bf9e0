package oblelor.tools;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here: launches Debut, follows the screens it opens
 * and prints what each one shows; on the yearly disclaimer it presses OK and goes on to the home
 * screen. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Demarrage {

	@Test
	public void demarre() throws Exception {
		Activity ecran = Robolectric.buildActivity(Debut.class).setup().get();
		// At most six screens are followed, so a chain of screens that keeps opening others still
		// ends.
		for (int n = 0; n < 6; n++) {
			Intent suivant = shadowOf(ecran).getNextStartedActivity();
			if (suivant == null) break;
			ecran = Robolectric.buildActivity(Class.forName(suivant.getComponent().getClassName()).asSubclass(Activity.class), suivant).setup().get();
			System.out.println("== " + ecran.getClass().getSimpleName());
			affiche(ecran.getWindow().getDecorView());
			View ok = ecran.findViewById(garlatro.tools.R.id.okavertissement);
			// OK starts the next screen, which the following turn picks up from this one's started
			// intents.
			if (ok != null) ok.performClick();
		}
	}

	private static void affiche(View v) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("   " + ((TextView) v).getText());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) affiche(((ViewGroup) v).getChildAt(i));
		}
	}
}
