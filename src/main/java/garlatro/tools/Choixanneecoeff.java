/*
 * Collects a tidal coefficient range and a span of months, then starts the Coeffannee search over
 * that span. onCreate fills the two coefficient fields with 90 and 120, gives the month pickers
 * localized names and the year pickers the range 1950 to 2050, and starts all four pickers at the
 * current month. On OK, onClick checks the inputs and copies them into Coeffannee's static fields,
 * which that screen reads when it starts. On cancel, it clears Oblelor.saisieDate and returns to
 * Oblelor.
 */
package garlatro.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

public class Choixanneecoeff extends Activity implements View.OnClickListener {



static int YY=0, MM=0, JJ=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choixanneecoeff);
		
		Routines.debug("Début Choixanneecoeff");
		
		TextView portchoixanneecoeff = (TextView) findViewById(R.id.portchoixanneecoeff);
		portchoixanneecoeff.setText(Oblelor.port);
		
		EditText choixmini = (EditText) findViewById(R.id.choixmini);
		choixmini.setOnClickListener( this);
		choixmini.setText("90");
		// The faded red marks the value as a default; tapping the field turns its text black.
		choixmini.setTextColor(Color.argb(100, 255, 0, 0));
		
		EditText choixmaxi = (EditText) findViewById(R.id.choixmaxi);
		choixmaxi.setOnClickListener( this);
		choixmaxi.setText("120");
		choixmaxi.setTextColor(Color.argb(100, 255, 0, 0));
		
		NumberPicker MoisDebut = (NumberPicker) findViewById(R.id.MoisDebutPicker01);
    	MoisDebut.setMinValue(1);
    	MoisDebut.setMaxValue(12);
    	Resources r = getResources();
    	// Picker values stay 1 to 12 and the array only relabels them, so it must hold exactly
    	// twelve names to match that range.
    	MoisDebut.setDisplayedValues( new String[] {r.getString(Oblelor.mois[0]), r.getString(Oblelor.mois[1]), r.getString(Oblelor.mois[2]), r.getString(Oblelor.mois[3]), r.getString(Oblelor.mois[4]), r.getString(Oblelor.mois[5]),
    			r.getString(Oblelor.mois[6]), r.getString(Oblelor.mois[7]), r.getString(Oblelor.mois[8]), r.getString(Oblelor.mois[9]), r.getString(Oblelor.mois[10]), r.getString(Oblelor.mois[11])});
		
    	NumberPicker AnneeDebut = (NumberPicker) findViewById(R.id.AnneeDebutPicker01);
    	AnneeDebut.setMinValue(1950);
    	AnneeDebut.setMaxValue(2050);
    	
    	NumberPicker MoisFin = (NumberPicker) findViewById(R.id.MoisFinPicker01);
    	MoisFin.setMinValue(1);
    	MoisFin.setMaxValue(12);
    	MoisFin.setDisplayedValues( new String[] {r.getString(Oblelor.mois[0]), r.getString(Oblelor.mois[1]), r.getString(Oblelor.mois[2]), r.getString(Oblelor.mois[3]), r.getString(Oblelor.mois[4]), r.getString(Oblelor.mois[5]),
    			r.getString(Oblelor.mois[6]), r.getString(Oblelor.mois[7]), r.getString(Oblelor.mois[8]), r.getString(Oblelor.mois[9]), r.getString(Oblelor.mois[10]), r.getString(Oblelor.mois[11])});
		
    	NumberPicker AnneeFin = (NumberPicker) findViewById(R.id.AnneeFinPicker01);
    	AnneeFin.setMinValue(1950);
    	AnneeFin.setMaxValue(2050);
		
    	//initialisation début et fin au mois et à l'année en cours
		Calendar c = Calendar.getInstance();
    	int YYYY = c.get(Calendar.YEAR );
    	// The current year is also stored in Coefficients.YYYY.
    	Coefficients.YYYY = YYYY;
    	int MM = c.get(Calendar.MONTH );
    	// Calendar months count from 0, so adding 1 matches the pickers' 1 to 12 range; March
    	// comes back as 2 and becomes 3.
    	MM = MM+1;
    	MoisDebut.setValue(MM);
		AnneeDebut.setValue(YYYY);
		MoisFin.setValue(MM);
		AnneeFin.setValue(YYYY);
		
		//bouton ok et ko
		Button okcoeffmois = (Button) findViewById(R.id.okcoeffmois);
		okcoeffmois.setOnClickListener( this);
		
		Button kocoeffmois = (Button) findViewById(R.id.kocoeffmois);
		kocoeffmois.setOnClickListener( this);
		
	
	
	
	}//fin of onCreate()
	
	public void onClick(View v) {
		
		//zone coefficient
		EditText choixmini = (EditText) findViewById(R.id.choixmini);
		EditText choixmaxi = (EditText) findViewById(R.id.choixmaxi);
		if (v.getId() == R.id.choixmini) {//remplacer le 20 et 120 par les données des préférences
			choixmini.setTextColor(Color.BLACK);
		}
		if (v.getId() == R.id.choixmaxi) {
			choixmaxi.setTextColor(Color.BLACK);
		}
		
		
		if (v.getId() == R.id.okcoeffmois) {
			
			//contrôle que coef mini et maxi soient saisis
			if (String.valueOf(choixmini.getText()).matches("[0-9]{1,3}") && String.valueOf(choixmaxi.getText()).matches("[0-9]{1,3}")
				&& Integer.valueOf(String.valueOf(choixmini.getText())) >= 20 && Integer.valueOf(String.valueOf(choixmini.getText())) <= 120 		
				&& Integer.valueOf(String.valueOf(choixmaxi.getText())) >= 20 && Integer.valueOf(String.valueOf(choixmaxi.getText())) <= 120 
				&& Integer.valueOf(String.valueOf(choixmini.getText())) <= Integer.valueOf(String.valueOf(choixmaxi.getText()))		) {
				
				Coeffannee.coefdebut = Integer.valueOf(String.valueOf(choixmini.getText()));
				Coeffannee.coeffin = Integer.valueOf(String.valueOf(choixmaxi.getText()));
		    	//on s'assure que la date de fin soit après ou égale à la date de début
				NumberPicker Moisdebut = (NumberPicker) findViewById(R.id.MoisDebutPicker01);
				Coeffannee.MMdebut = Moisdebut.getValue();
				NumberPicker Anneedebut = (NumberPicker) findViewById(R.id.AnneeDebutPicker01);
				Coeffannee.AAdebut = Anneedebut.getValue();
				
				NumberPicker Moisfin = (NumberPicker) findViewById(R.id.MoisFinPicker01);
				Coeffannee.MMfin = Moisfin.getValue();
				NumberPicker Anneefin = (NumberPicker) findViewById(R.id.AnneeFinPicker01);
				Coeffannee.AAfin = Anneefin.getValue();
				
				// Year times 100 plus month gives one comparable number: November 2024 is 202411
				// and February 2025 is 202502, so that span passes, while an end before the start
				// leaves the screen as it is.
				if (Coeffannee.AAfin*100+Coeffannee.MMfin >= Coeffannee.AAdebut*100+Coeffannee.MMdebut	&& Coeffannee.coefdebut <= Coeffannee.coeffin ) {

					// The search date starts at day 1 of the start month.
					Coeffannee.JJ=1;
					Coeffannee.MM=Coeffannee.MMdebut;
					Coeffannee.AA=Coeffannee.AAdebut;
	
					Intent intent = new Intent(this, Coeffannee.class);
				
					startActivity(intent);
				}
			}
			
		} else if (v.getId() == R.id.kocoeffmois) {	
			
			Oblelor.saisieDate =false;// activité à passer si tout va bien ou pas;
			Intent intent = new Intent(this, Oblelor.class);
									
			startActivity(intent);
		}
		
		
	}

	
	
}
