/*
 * Shows a moon phase drawing for testing. The radio group sets a phase code and the text field
 * sets the lit fraction. Each change then calls edition, which shows the phase text and redraws
 * the image through Routines.dessinfractlune. Phase and pourcentfractlune are instance state
 * shared by all the handlers.
 */
package garlatro.tools;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * Ce programme est un programme d'essais servant au développement, pour visualisation de la phase lunaire.
 */
public class Essai extends Activity implements View.OnClickListener, View.OnKeyListener, RadioGroup.OnCheckedChangeListener {
	static double bpourcent = 0;
	/**
	 * Lit fraction as entered divided by 100, so an entry of 45 gives 0.45.
	 */
	double pourcentfractlune = 0;
	String Phase ="";
	/**
     * Initialisations
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.essai);
		Routines.debug("Début Essai");
		Button b1 = (Button) findViewById(R.id.b1);
		b1.setOnClickListener(this);
		Button b2 = (Button) findViewById(R.id.b2);
		b2.setOnClickListener(this);
		Button b3 = (Button) findViewById(R.id.b3);
		b3.setOnClickListener(this);
		Button b4 = (Button) findViewById(R.id.b4);
		b4.setOnClickListener(this);
		Button b5 = (Button) findViewById(R.id.b5);
		b5.setOnClickListener(this);
		EditText pourcent = (EditText) findViewById(R.id.pourcent);
		pourcent.setOnKeyListener(this);
		pourcent.setText("");
		RadioGroup lune = (RadioGroup) findViewById(R.id.lune);
	    lune.setOnCheckedChangeListener(this);
		}
	
	/**
	 * Reads the current Phase and fraction, so each handler must update them before calling here.
	 * Phase is passed as both of the last two arguments.
	 */
	public void edition() {
    	TextView ephase = (TextView) findViewById(R.id.ephase);
    	ephase.setText(Phase);
    	
    	Routines.dessinfractlune(this, (ImageView) findViewById(R.id.imagelune), pourcentfractlune, Phase, Phase);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.nl) Phase = "NL";
		else if (v.getId() == R.id.pq) Phase = "PQ";
		else if (v.getId() == R.id.pl) Phase = "PL";
		else if (v.getId() == R.id.dq) Phase = "DQ";
		else if (v.getId() == R.id.b1) bpourcent = bpourcent + 1;
		else if (v.getId() == R.id.b2) bpourcent = bpourcent - 1;
		edition();
	}
	public boolean onKey(View v, int KeyCode  , KeyEvent event) {
		// Traitement de la réception de la saisie d'un pourcentage
		EditText pourcent = (EditText) findViewById(R.id.pourcent);
		// Only Enter reads the field; a non-numeric or empty entry is ignored.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && String.valueOf(pourcent.getText()).matches("[0-9]{1,9}"))
		{
			// The regex allows at most nine digits, so parseInt cannot overflow an int.
			pourcentfractlune = Integer.parseInt(String.valueOf(pourcent.getText()));
			// Nothing limits the range: an entry of 250 gives 2.5.
			pourcentfractlune = pourcentfractlune/100;
			Routines.debug("Saisie pourcent = " + pourcentfractlune);
			TextView efract = (TextView) findViewById(R.id.efract);
			efract.setText(String.valueOf(pourcentfractlune));
			edition();
		}
		// Returning false leaves the key to the EditText's normal handling, so typed digits still
		// appear in the field.
		return false;
	}
	/**
	 * An unmatched id leaves Phase unchanged, but the view is still redrawn.
	 */
	public void onCheckedChanged (RadioGroup group, int checkedId){
		if (checkedId == R.id.nl) Phase = "NL";
		else if (checkedId == R.id.pq) Phase = "PQ";
		else if (checkedId == R.id.pl) Phase = "PL";
		else if (checkedId == R.id.dq) Phase = "DQ";
		edition();
		
	}
}
