package garlatro.tools;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Help screen. The extra "aide" names the page that opened it, and that page's help text is shown;
 * the button closes the screen, as in Apropos.
 */
public class AideUtil extends Activity implements View.OnClickListener {

	/**
	 * pages and textes are parallel: the name at index i selects the text at index i, so both must
	 * keep the same length and order.
	 */
	static String[] pages = {"Oblelor", "CalculJour", "Prevision", "Marnage", "AffichCalculMois", "AffichCoefficients",
		"AffichCoeffannee", "Agenda", "Constantes", "Constituents", "Astronomie"};
	static int[] textes = {R.string.aideoblelor, R.string.aidecalculjour, R.string.aideprevision, R.string.aidemarnage,
		R.string.aidemois, R.string.aidecoefficients, R.string.aidecoeffannee, R.string.aideagenda,
		R.string.aidedeveloppeur, R.string.aidedeveloppeur, R.string.aidedeveloppeur};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aideutil);
		Oblelor.aide = getIntent().getStringExtra("aide");
		Routines.debug("Début AideUtil " + Oblelor.aide);
		TextView texteaide = (TextView) findViewById(R.id.texteaide);
		// An unknown page gets the help of the home screen.
		texteaide.setText(R.string.aideoblelor);
		// Every entry is compared, so with a repeated name the last match wins. A missing extra is
		// null and matches nothing.
		for (int i = 0; i < pages.length; i++) {
			if (pages[i].equals(Oblelor.aide)) texteaide.setText(textes[i]);
		}
		Button fermer = (Button) findViewById(R.id.fermer);
		fermer.setOnClickListener(this);
	}

	public void onClick(View v) {
		finish();
	}
}
