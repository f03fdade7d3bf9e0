package garlatro.tools;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * Sets the tide alert: a local time, or a height, and the sound. OK saves it and starts RunAlerte,
 * which checks it once a minute; Supprimer clears it. An empty field is 0, which means unused.
 */
public class Alerte extends Activity implements View.OnClickListener {

	/**
	 * The running check, kept so that a new alert replaces it instead of adding a second one.
	 */
	static RunAlerte runner = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alerte);
		Routines.debug("Début Alerte");
		TextView portalerte = (TextView) findViewById(R.id.portalerte);
		portalerte.setText(Oblelor.port);
		LinearLayout lampmalerte = (LinearLayout) findViewById(R.id.lampmalerte);
		boolean anglais = Oblelor.formatheures.equals("anglais");
		lampmalerte.setVisibility(anglais ? View.VISIBLE : View.GONE);
		RadioButton amalerte = (RadioButton) findViewById(R.id.amalerte);
		RadioButton pmalerte = (RadioButton) findViewById(R.id.pmalerte);
		amalerte.setChecked(true);
		// 0 is the unset value, so the time fields stay empty for it.
		if (Oblelor.heurealerte != 0) {
			int[] hm = Routines.converheure(Oblelor.heurealerte);
			if (anglais) {
				pmalerte.setChecked(hm[0] >= 12);
				// On the 12-hour clock 0 h shows as 12 AM, 12 h as 12 PM and 13 h as 1 PM.
				hm[0] = hm[0] % 12 == 0 ? 12 : hm[0] % 12;
			}
			((EditText) findViewById(R.id.heurealerte)).setText(String.valueOf(hm[0]));
			((EditText) findViewById(R.id.minutealerte)).setText(String.valueOf(hm[1]));
		}
		if (Oblelor.unitehauteur.equals("feets")) ((TextView) findViewById(R.id.unitealerte)).setText("ft");
		if (Oblelor.hauteuralerte != 0) {
			((EditText) findViewById(R.id.hauteuralerte)).setText(Routines.AffichmesureUS(Oblelor.hauteuralerte, 0, 2, false));
		}
		((CheckBox) findViewById(R.id.sonalerte)).setChecked(Oblelor.son == 1);
		((Button) findViewById(R.id.okalerte)).setOnClickListener(this);
		((Button) findViewById(R.id.supalerte)).setOnClickListener(this);
	}

	private String texte(int id) {
		return String.valueOf(((EditText) findViewById(id)).getText()).trim();
	}

	public void onClick(View v) {
		// Both are cleared first, so Supprimer, or OK with every field empty, leaves no alert set.
		Oblelor.heurealerte = 0;
		Oblelor.hauteuralerte = 0;
		if (v.getId() == R.id.okalerte) {
			String heure = texte(R.id.heurealerte);
			String minute = texte(R.id.minutealerte);
			String hauteur = texte(R.id.hauteuralerte);
			// One empty field of the two counts as 0: an hour of 7 alone gives 7:00.
			if (!heure.equals("") || !minute.equals("")) {
				String ampm = "";
				if (Oblelor.formatheures.equals("anglais")) {
					ampm = ((RadioButton) findViewById(R.id.pmalerte)).isChecked() ? "PM" : "AM";
				}
				// The same conversion RunAlerte applies to the clock, so that its exact comparison
				// can match.
				Oblelor.heurealerte = Routines.converdoubleheure(heure.equals("") ? 0 : Integer.valueOf(heure),
					minute.equals("") ? 0 : Integer.valueOf(minute), ampm);
			}
			if (!hauteur.equals("")) {
				double d = Double.parseDouble(hauteur);
				// A height in feet is stored in metres: 10 ft becomes 3.048.
				Oblelor.hauteuralerte = Oblelor.unitehauteur.equals("metres") ? d : Routines.convertmetrefeet(99.9, d);
			}
			Oblelor.son = ((CheckBox) findViewById(R.id.sonalerte)).isChecked() ? 1 : 0;
		}
		Oblelor.alerte = Oblelor.heurealerte != 0 || Oblelor.hauteuralerte != 0;
		// The settings are saved in every case, Supprimer included, before the running check is
		// replaced.
		Routines.SauveAlerte(getApplicationContext());
		// The previous check is stopped and dropped before any new one starts, so this field never
		// holds two.
		if (runner != null) runner.stop();
		runner = null;
		if (Oblelor.alerte) {
			runner = new RunAlerte(getApplicationContext());
			runner.start();
		}
		finish();
	}
}
