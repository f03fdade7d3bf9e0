/*
 * Computes a whole month of tide data for Oblelor.port, month Oblelor.MMM of year Oblelor.YYYYM,
 * on a worker thread while a progress dialog shows. Each day's results go into the static arrays
 * zone and JJSemaine. A day whose last tide falls past midnight local time is reshaped so that its
 * morning slot is empty. When the loop ends, the dialog is dismissed and AffichCalculMois is
 * started.
 */
package garlatro.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.Calendar;

public class CalculMois extends Activity implements Runnable
{
	/**
	 * One row per day with 15 columns. Column 0 holds the day of week and columns 1 and 2 hold the
	 * coefficient results. Columns 3 to 14 hold calcul_oblelor indexes 0,4,1,5,2,6,3,7,9,10,11,12
	 * in that order; index 8 is never stored.
	 */
	static double[][] zone = new double[31][15];
	static String[] JJSemaine=new String[31]; 
	/**
	 * A scratch copy of one row, reused for every day.
	 */
	static double[] w=new double[15];
	
	private ProgressDialog mProgressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calculmois); 
		Routines.debug("Début CalculMois");
		Resources r = getResources();
		
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(r.getString(R.string.calculencours));
		mProgressDialog.setTitle(r.getString(R.string.oblelor) + " : " + Oblelor.port);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMax(100);
		mProgressDialog.show();
		
		// This activity is the Runnable, so run() below carries out the whole month loop on the
		// new thread.
		Thread thread = new Thread(this);
		thread.start();	
	}

	public void run()
	{
		int i;
		/* Initialisation du tableau */
	    for (i=0; i< 31; i++)
	    {
	    	JJSemaine[i] = "";
	    	for (int j=0; j< zone[i].length; j++)
	    	{
	    		zone[i][j] = 0;
	    	}
	    }
	    int nb_jour = Routines.nb_jour_mois(Oblelor.YYYYM,Oblelor.MMM,1);
		for (i=0; i<nb_jour; i++)
		{	
			// For a 30-day month, day index 15 gives 50. The last day gives 96, and the dialog is
			// dismissed without reaching 100.
			int pourcent = (int) ((100.0/nb_jour)*i);
			mProgressDialog.setProgress(pourcent);
	    		Context context = getApplicationContext();
	    		// Each day is computed at 00:00:00 of day i+1.
	    		double[] retour = Routines.calcul_oblelor(context,Oblelor.YYYYM,Oblelor.MMM,i+1,0,0,0,Oblelor.port); 
	    		int[] retour1 = Routines.coefficient(context,Oblelor.YYYYM,Oblelor.MMM,i+1);
				 Calendar.getInstance();
				Calendar lc = Calendar.getInstance();
				lc.set(Calendar.YEAR,Oblelor.YYYYM);
				// Calendar months count from 0 while MMM counts from 1, hence the -1.
				lc.set(Calendar.MONTH,Oblelor.MMM-1);
				lc.set(Calendar.DAY_OF_MONTH,i+1);
				zone[i][0] = lc.get(Calendar.DAY_OF_WEEK);
				Resources r = getResources();
				// DAY_OF_WEEK runs from 1 to 7 and directly indexes Oblelor.pJourSemaine.
				JJSemaine[i] = r.getString(Oblelor.pJourSemaine[(int) zone[i][0]]);
				zone[i][1] = retour1[0];
				zone[i][2] = retour1[1];
			    zone[i][3] = retour[0];
			    zone[i][4] = retour[4];
			    zone[i][5] = retour[1];
			    zone[i][6] = retour[5];
		        zone[i][7] = retour[2];
		        zone[i][8] = retour[6];
		        zone[i][9] = retour[3];
		        zone[i][10] = retour[7];
		        zone[i][11] = retour[9];
		        zone[i][12] = retour[10];
		        zone[i][13] = retour[11];
		        zone[i][14] = retour[12];	

		        /* Gestion du cas des marees à 3 montantes */
			    String w4 = new String("");
				for (int j=0; j< zone[i].length; j++)
				{
					w[j] = zone[i][j];	
					// w4 records the row before any shift, for the debug log below.
					w4 = w4 + j + " " + zone[i][j];
				}
			    /* Verification de l'heure du soir en hiver ou en ete en fonction du mois */
				String retour2 = Routines.hiverete(Oblelor.YYYYM,Oblelor.MMM,i+1);
				double w1;
				if (retour2.equals("ete"))
				{
					w1 = w[9] + Oblelor.heureete;
				}
				else
				{
					w1 = w[9] + Oblelor.heurehiver;
				}
				// 99.99 marks an empty tide slot. This branch runs when the fourth time is missing
				// or falls at or past midnight local time.
				if ((w[9] == 99.99) || (w1 >= 24))		// cas des courts jours
				{
					Routines.debug("CalculMois 3 marées " + (i+1) + " w5 = " + w[5]);
					/* Verification de l'heure du matin en hiver ou en ete en fonction du mois */
					retour2 = Routines.hiverete(Oblelor.YYYYM,Oblelor.MMM,i+1);
					if (retour2.equals("ete"))
					{
						w1 = w[5] + Oblelor.heureete;
					}
					else
					{
						w1 = w[5] + Oblelor.heurehiver;
					}
					// The shift happens only when the first time (column 5), in local time, is at
					// noon or later.
					if (w1 > 11.99)
					{
						// decalage des marees pour liberer le premier creneau
						for (int j=10; j> 6; j--)
						{
							w[j] = w[j-2];
						}
						w[5] = 99.99;
						w[6] = 99.99;
						// Columns 14 and 13 take 13 and 12, column 12 becomes 0, and column 11 is
						// left as it was.
						for (int j=13; j> 11; j--)
						{
							w[j+1] = w[j];
						}
						w[12] = 0;
						String w3 = new String("");
						// The shifted row is copied back into zone only here. Days that need no
						// shift keep their original row.
						for (int j=0; j< zone[i].length; j++)
						{
							zone[i][j] = w[j];	
							w3 = w3 + j + " " + zone[i][j];
						}
						Routines.debug("Calculmois w4 = " + i + " " + w4);
						Routines.debug("Calculmois w3 = " + i + " " + w3);
					}
				}
		}
		// This runs after the loop, still on the worker thread.
		mProgressDialog.dismiss();
		Intent intent = new Intent(this,AffichCalculMois.class);
		startActivity(intent); 
	}
}
