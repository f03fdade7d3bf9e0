package garlatro.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class Coeffannee extends Activity implements Runnable, View.OnClickListener   {

	//tableaux de calculs - un élément par coefficient
	//[*][0] coefdaujourdhui
	//[*][1] coefdemain
	//[*][2] jour
	//[*][3] mois
	//[*][4] année
	static int[][] coef = new int[300][5];
	
	/**
	 * Holds the day's tide values, 99.99 meaning no value.
	 */
	static double[][] oblelor = new double[300][13];
	
	public static int coefdebut =0; 
	public static int coeffin =0;

	public static int MMdebut =0; 
	public static int AAdebut =0;

	public static int MMfin =0;
	public static int AAfin =0;

	public static int JJ = 0;
	public static int MM = 0;
	public static int AA = 0;

	public static int indice = 0;
	
	static double w[] = new double[13];
	
	//	pour progressDialog
	private ProgressDialog mProgressDialog ;
	Thread thread = null;
	/**
	 * Cleared by onDestroy or when the arrays are full, ending the loop in run.
	 */
	boolean actif = true;
	/**
	 * Set by onDestroy: the screen was left or stopped, so the worker opens no result itself.
	 */
	volatile boolean arrete = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coeffannee);
		Routines.debug("Début Coeffannee coefdebut = "+coefdebut+" coeffin = "+coeffin+" date début = "+MMdebut+"/"+AAdebut+" date fin = "+MMfin+"/"+AAfin);
		
		Button stopannee = (Button) findViewById(R.id.stopannee);
		stopannee.setOnClickListener(this);
		
		Resources r = getResources();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(r.getString(R.string.calculencours));
		mProgressDialog.setTitle(r.getString(R.string.oblelor)
				+ " : "
				+ Oblelor.port);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMax(100);
		
		mProgressDialog.show();
		
		actif=true;
        thread = new Thread(this);
        thread.start();
	
	} //fin onCreate



	public void run () {
		
		for (int i = 0; i < coef.length; i++) {
			  coef[i][0] = 0;
              coef[i][1] = 0;
              coef[i][2] = 0;
              coef[i][3] = 0;
              coef[i][4] = 0;
              for (int j = 0; j < oblelor[i].length; j++) {
            	  oblelor[i][j]= 99.99;
              }
             
		}
		// Covers day 1 of the start month to the last day of the end month.
		double JJJdebut = Routines.JourJulien(AAdebut, MMdebut, 1, 0, 0, 0) ;
		int nb_jour = Routines.nb_jour_mois( AAfin, MMfin, 1);
		double JJJfin = Routines.JourJulien(AAfin, MMfin, nb_jour, 0, 0, 0) ;
		int dif = (int)(JJJfin-JJJdebut);
		
		Routines.debug("Coeffannee dif = " + dif);
		indice = 0;
		// Every run starts from day 1 of the start month, whatever date an earlier run reached.
		JJ = 1;
		MM = MMdebut;
		AA = AAdebut;
		
		Context context = getApplicationContext();
		
		for (int i = 0; i <= dif && actif; i++) {
			// When start and end are the same day, dif is 0 and this is a division by zero in
			// double, giving no exception.
			int pourcent=(int) (100.0/dif*i);

			// Called from the worker thread, not the UI thread.
			mProgressDialog.setProgress(pourcent);

			//calcul des coefficients
			int retour []= Routines.coefficient(context, AA, MM, JJ);
			//mise en mémoire si coef compris entre deux valeurs passées en paramètres
			if (retour[0] >= coefdebut &&  retour[0] <= coeffin   
					||  retour[1] >= coefdebut &&  retour[1] <= coeffin	) {
				
				coef[indice][0]=retour[0];
				coef[indice][1]=retour[1];
				coef[indice][2]=JJ;
				coef[indice][3]=MM;
				coef[indice][4]=AA;
				
				
	          //calcul des marées de la journée
    			double [] retour1 = Routines.calcul_oblelor(context, AA, MM, JJ, 0, 0, 0, Oblelor.port );
    			
    			for (int j = 0; j < oblelor[indice].length; j++) {
    				oblelor[indice][j] = retour1[j];
    			}
    			
        		String w4 = "";
        		for (int j = 0; j < oblelor[indice].length; j++) {
        			w[j] = oblelor[indice][j];
        			w4 = w4 + j + " "+ oblelor[indice][j];
        		}
        		
        		//determine si heure pleine mare dépasse 23H59
        		String retour2 = Routines.hiverete( AA, MM, JJ);
    			double w1;
    			if( retour2.equals("ete")) {
    				w1 = w[3] + Oblelor.heureete;//heure d'été
    			} else {
    				w1 = w[3] + Oblelor.heurehiver;//heure d'hiver
    			}
        		// With no usable third high tide, a first tide at or after noon is moved right one
        		// slot so slot 1 stays for the morning.
        		if (w[3] == 99.99 || w1 >= 24) { // pas de 3ème pleine mer dans la journée
        			Routines.debug("Coffannee 3 marées "+indice+" w5 = "+w[2]);
        					
        			//determine si première marée dépasse 12H00
        			retour2 = Routines.hiverete( AA, MM, JJ);
        			if( retour2.equals("ete")) {
        				w1 = w[1] + Oblelor.heureete;//heure d'été
        			} else {
        				w1 = w[1] + Oblelor.heurehiver;//heure d'hiver
        			}
    				
    				if (w1 > 11.99) {
    					// décalage des marées d'un rang vers la droite
    					for (int j = 3; j > 1; j--) {
    						w[j] = w[j-1];  		
    						w[j+4] = w[j+3];
    						w[j+9] = w[j+8];
    					}
        				
    					w[1] = 99.99;
    					w[5] = 99.99;
    					w[10] = 0;
    					
    					String w3 = "";
    					for (int j = 0; j < oblelor[indice].length; j++) {
    						oblelor[indice][j] = w[j];
    						w3 = w3+j + " "+ oblelor[indice][j];
    					}
    					Routines.debug("Calculmois w4 = "+i+" "+w4);
    					Routines.debug("Calculmois w3 = "+i+" "+w3);
    				} 
        		}	
				
				
				indice++;
				// At 300 days the loop stops to stay inside the arrays.
				if(indice >= oblelor.length) {
					Routines.debug("Coeffannee indice >= " +oblelor.length
							+" indice = "+indice);
					actif=false;
				}
				
			}
			//determine jour suivant
			retour = Routines.jdtodate( Routines.JourJulien(AA, MM, JJ, 0, 0, 0)+1);		
			AA = retour[0];
			MM = retour[1];
			JJ = retour[2];
			
		}// dates calculées
		
		Routines.debug("Fin Coeffannee coefdebut = "+coefdebut+" coeffin = "+coeffin+" date début = "+MMdebut+"/"+AAdebut+" date fin = "+MMfin+"/"+AAfin);
		
		for (int i = 0; i < coef.length; i++) {
			if (coef[i][0] != 0) {	
				Routines.debug("coef = " +coef[i][0]
						+" "+coef[i][1]
				        +" "+coef[i][2]
						+" "+coef[i][3]
						+" "+coef[i][4]);
			} else {	
				break;
			}
			
			
		}
		
		mProgressDialog.dismiss();
		
	
			
		//on va afficher le résultat, sauf si l'écran l'a déjà fait en arrêtant le calcul
		Intent intent = new Intent(this, AffichCoeffannee.class);
		if (!arrete) startActivity(intent);
	
		
	} // fin de Run()
	
	protected void onDestroy () {
		actif = false;
		arrete = true;
		super.onDestroy();
		// The worker stops through actif; the interrupt is for it, not for the calling thread.
		thread.interrupt();
	}
	
	public void onClick(View v) {
		if (v.getId() == R.id.stopannee) {
			// Calls onDestroy directly to clear actif; the activity itself stays open.
			onDestroy();
			mProgressDialog.dismiss();
		//on va afficher le résultat
				Intent intent = new Intent(this, AffichCoeffannee.class);
				startActivity(intent);
			}
	}




	
} ///Fin de l'activité
