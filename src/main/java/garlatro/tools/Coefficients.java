/*
 * Computes, for the month and year taken from Oblelor.MMM and Oblelor.YYYYM, a pair of coefficient
 * values and the weekday for each day, then opens AffichCoefficients. onCreate shows a horizontal
 * progress dialog and starts run on a new thread. run clears the static arrays, fills one slot per
 * day, dismisses the dialog and starts the display screen. The results stay in static fields, and
 * the intent carries no extras.
 */
package garlatro.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.Calendar;

// Calcul des coefficients sur un mois
public class Coefficients extends Activity implements Runnable {
	
	/**
	 * One row per day, at index day minus 1; columns 0 and 1 hold retour[0] and retour[1] from
	 * Routines.coefficient, and rows past the month's end stay 0.
	 */
	static int [][] coef = new int[31][2];
	/**
	 * Localized weekday name per day, or "" for slots past the month's end.
	 */
	static String [] JJSemaine = new String[31];
	/**
	 * Holds Calendar.DAY_OF_WEEK, 1 to 7, used as the index into Oblelor.pJourSemaine.
	 */
	static int [] intJJSemaine = new int[31];
	
	/**
	 * Year and month of the last run; the month is 1-based, since run subtracts 1 before
	 * Calendar.MONTH.
	 */
	static int YYYY=0;
	static int MM=0;
	
	private ProgressDialog mProgressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coefficients);
		Routines.debug("Début Coefficients");
		Resources r = getResources();
		
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(r.getString(R.string.calculencours));
		mProgressDialog.setTitle(r.getString(R.string.oblelor)+" : "+Oblelor.port);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMax(100);
		mProgressDialog.show();
		// The computation runs on its own thread, so onCreate returns while the dialog is shown.
		Thread thread = new Thread(this);
		thread.start();
	}
	
	public void run() {
		int valuemoispicker = Oblelor.MMM;
		int valueanneepicker = Oblelor.YYYYM;
		Routines.debug("mois = "+valuemoispicker+" année = "+valueanneepicker);
		YYYY=valueanneepicker;
		MM=valuemoispicker;
		
		Resources r = getResources();
		
		// All 31 slots are cleared, so a shorter month never keeps days from the previous one, for
		// example days 29 to 31 after a 31-day month.
		for (int i=0;i<31;i++) {
			coef[i][0]=0;
			coef[i][1]=0;
			JJSemaine[i]="";
			intJJSemaine[i]=0;
		}
		
		int nb_jour = Routines.nb_jour_mois(valueanneepicker,valuemoispicker,1);
		int[] retour;
		int i=0;
		Context context = this.getApplicationContext();
		while (i<nb_jour) {
			// barre de progress
			int pourcent = (int)(( 100.0 / nb_jour) * i);
			mProgressDialog.setProgress(pourcent);
			retour = Routines.coefficient(context,valueanneepicker,valuemoispicker,i+1);
			Calendar lc = Calendar.getInstance();
			lc.set(Calendar.YEAR,valueanneepicker);
			// Calendar months count from 0, so month 3 becomes 2.
			lc.set(Calendar.MONTH, (valuemoispicker-1));
			lc.set(Calendar.DAY_OF_MONTH,(i+1));
			intJJSemaine[i] = lc.get(Calendar.DAY_OF_WEEK);
			JJSemaine[i] = r.getString(Oblelor.pJourSemaine[intJJSemaine[i]]);
			coef[i][0] = retour[0];
			coef[i][1] = retour[1];
			i += 1;
		}
		
		mProgressDialog.dismiss();
		
		// appel de la procédure d'affichage
		Intent intent = new Intent(this,AffichCoefficients.class);
		startActivity(intent);
	}
}
