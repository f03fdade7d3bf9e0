/*
 * Lets the user pick a month and a year for either the monthly tide calculation or the
 * coefficients screen. The choice comes from the "appeler" extra, which must be present in the
 * starting Intent. On creation both pickers show the current month and year, and those values are
 * also copied to Coefficients. OK stores the picked values in Oblelor.MMM and Oblelor.YYYYM and
 * starts the matching screen with "appeler" set again. KO clears Oblelor.saisieDate and returns to
 * Oblelor.
 */
package garlatro.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

public class ChoixMois extends Activity implements View.OnClickListener {

	static int YY=0;
	static int MM=0;
	static int JJ=0;

	/**
	 * The caller's tag; "CalculMois" selects the month tide title and target, and any other value
	 * selects coefficients.
	 */
	String appeler="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.choixmois); 
		Routines.debug("Début ChoixMois");

		Bundle extras = getIntent().getExtras();
		appeler=extras.getString("appeler");

		Routines.debug("ChoixMois appeler = "+appeler);

		Resources r = getResources();

		TextView portchoixmois=(TextView) findViewById(R.id.portchoixmois);
		portchoixmois.setText(Oblelor.port);
		TextView titrechoixmois=(TextView) findViewById(R.id.titrechoixmois);
		if (appeler.equals("CalculMois")) titrechoixmois.setText(r.getString(R.string.calculmareemois));
		else titrechoixmois.setText(r.getString(R.string.calculcoeff));

		// Instanciation d'un selecteur de MOIS 
		NumberPicker moisPicker = (NumberPicker) findViewById(R.id.MoisPicker01);  
		//choix entre 1 et 12  
		moisPicker.setMinValue(1);  
		// Picker value n shows the label Oblelor.mois[n-1], so January is 1 and the 12 labels fill
		// the 1 to 12 range.
		moisPicker.setMaxValue(12);  

		moisPicker.setDisplayedValues(new String[]{  
				r.getString(Oblelor.mois[0]), r.getString(Oblelor.mois[1]),r.getString(Oblelor.mois[2]),  
				r.getString(Oblelor.mois[3]), r.getString(Oblelor.mois[4]), r.getString(Oblelor.mois[5]),  
				r.getString(Oblelor.mois[6]), r.getString(Oblelor.mois[7]), r.getString(Oblelor.mois[8]),  
				r.getString(Oblelor.mois[9]), r.getString(Oblelor.mois[10]), r.getString(Oblelor.mois[11]),  
		});  

		// Instanciation d'un selecteur d'ANNEE 
		NumberPicker anneePicker = (NumberPicker) findViewById(R.id.AnneePicker01);  
		//choix entre 1950 et 2050  
		anneePicker.setMinValue(1950);  
		anneePicker.setMaxValue(2050);  

		Calendar c = Calendar.getInstance();
		int YYYY = c.get(Calendar.YEAR);
		Coefficients.YYYY=YYYY;
		// Calendar.MONTH counts from 0, so March gives 2; adding 1 gives 3, which matches the
		// picker's 1-based values.
		int MM = c.get(Calendar.MONTH);
		MM=MM+1;
		Coefficients.MM=MM;

		moisPicker.setValue(MM);
		anneePicker.setValue(YYYY);

		//Ajoute le listener  
		Button oknumberpicker=(Button)findViewById(R.id.oknumberpickermois);
		oknumberpicker.setOnClickListener(this);
		Button konumberpicker=(Button)findViewById(R.id.konumberpickermois);
		konumberpicker.setOnClickListener(this);
	}
	//Listener de clic  
	public void onClick(View v) {  
		Intent intent;

		if (v.getId() == R.id.oknumberpickermois) {	
			// Récupère la valeur du sélecteur MOIS 
			NumberPicker moisPicker = (NumberPicker) findViewById(R.id.MoisPicker01);  
			// La valeur retournée est le numéro du mois : janvier = 1  
			Oblelor.MMM = moisPicker.getValue();  
			// Récupère la valeur du sélecteur ANNEE 
			NumberPicker anneePicker = (NumberPicker) findViewById(R.id.AnneePicker01);  
			// La valeur retournée est l'année sur 4 caractères 
			Oblelor.YYYYM = anneePicker.getValue();  


			Routines.debug("mois = "+Oblelor.MMM+" année = "+Oblelor.YYYYM);
			// The same tag that chose the title also chooses the next screen, so the title and the
			// target stay consistent.
			if (appeler.equals("CalculMois")) 
			{
				intent = new Intent(this, CalculMois.class);
				intent.putExtra("appeler", "CalculMois");
			}
			else 
			{
				intent = new Intent(this, garlatro.tools.Coefficients.class);
				intent.putExtra("appeler", "Coefficients");
			}
			startActivity(intent);
		}
		else if (v.getId() == R.id.konumberpickermois) {	
			Oblelor.saisieDate=false;
			intent = new Intent(this, garlatro.tools.Oblelor.class);
			startActivity(intent);	
		}	

	}
}
