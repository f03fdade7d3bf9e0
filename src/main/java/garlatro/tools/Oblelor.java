/*
 * Launcher activity that decides whether to show the warning screen, which intro texts to show,
 * and whether to jump straight into the last used port. onCreate reads the file risque.txt and
 * starts the Avertissement screen when its last date is more than 365 days old. Otherwise it
 * resets the date and port state, fills the ports table with empty rows and records today's date
 * and screen size. If a previous port is known, it reloads that port's data and opens CalculJour.
 * onClick and the options menu open either a port chooser, selected by choixport, or CalculJour.
 * The public data-source link opens in a browser instead. All state is kept in static fields, so
 * it outlives this activity instance.
 */
package garlatro.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

public class Oblelor extends Activity implements View.OnClickListener  {
	
	/**
	 * Application context, set again in onCreate and onClick and passed to every Routines call
	 * made here.
	 */
	static Context context;
	
	 public static int nbportsmax = 3000;
	 /**
	  * Each row has five string columns; a row whose column 0 is a single space counts as empty,
	  * and column 4 is matched against the port name.
	  */
	 public static String[][] ports = new String[nbportsmax][5];
	 
	 public static double latituderef = 49.0;
	 public static double longituderef = 0.0;
	 static double latitude = 0.0;
	 static double longitude = 0.0;
	 
	 static int largeurecran = 0;
	 static int hauteurecran = 0;
	 static int hmax = 0;
	 
	 public static String unitehauteur = "metres";
	 
	 public static String Appli = "Oblelor";
	 public static String formatdates = "jjmmaa";
	 public static String formatheures = "europe";
	 static String langue = "fr";
	 
	 public static boolean changecouleurs = false;
	 
	 public static int nbenvoiagenda = 0;
	 public static int nbheureagenda = 0;
	 public static boolean envoyeagenda = true;
	 public static double heuredebutagenda = 0.0 ;
	 public static double heurefinagenda = 23.59;
	 
	 public static boolean alerte = false;
	 public static double hauteuralerte = 0.0;
	 public static double heurealerte  = 0.0;
	 
	 public static double heure1mareebasse = 0.0;
	 public static double heure2mareebasse = 0.0;
	 public static int indicemareebasse = 0;
	
	 public static boolean poscarte = false;
	 
	static double heurehiver = 0.0;
	static double heureete = 0.0;
	static double heurehiverBrest = 0.0;
	static double heureeteBrest = 0.0;
	
	static boolean saisieDate = false;
	 
	public static boolean diffusion = true;
	static boolean visiblecarte = false;
	static int cpt = 0;
	 
	 static boolean hauteur = true;
	 static boolean diffusionhauteur = true;
	 
	 static String choixport = "carte";
	 static boolean affichseuil = true;
	 static boolean indicationmimaree = false;
	 
	 static int textsize = 12;
	 
	 static int calculjourheight = 0;
	 static int seuilheight = 0;
	 static int previsionheight = 0;
	 
	 public static float zoomInitial = 5;
	 public static float zoomLocal = 4;
	 
	 static int son = 1;
	 

	/**
	 * Every per-constituent array below is sized from this count, so each shares the same
	 * indexing.
	 */
	static int nb_const = Routines.table2NC2.length;
	static int nb_constport = 0;
	/**
	 * The 60.0d keeps this a floating-point division; 1/60 in integers would give 0.
	 */
	static double uneminute = 1/60.0d;
	static String[] nomConstante = new String[nb_const];
	static double[] ampli = new double[nb_const]; 
	static double[] phase = new double[nb_const];
	static double[] speed = new double[nb_const];
	static double[] nodefctr = new double[nb_const];
	static double[] equilbrm = new double[nb_const]; 
	static double niveau_moyen = 0.0;
	
	
	static double[] ampliBrest = new double[nb_const];
	static double[] phaseBrest = new double[nb_const];
	static double[] nodefctrBrest = new double[nb_const];
	static double[] equilbrmBrest = new double[nb_const]; 
	static double niveau_moyenBrest = 4.13;
	static double unite_hauteurBrest = 3.05;
	
	static int NCT = 1;
	static int NCs = 2;
	static int NCh = 3;
	static int NCp = 4;
	static int NCp1 = 5;
	static int NCdeg = 6;
	static int NCspeed = 7;
	static int NCu = 8;
	static int NCf = 9;
	static double s = 0.0d;
	static double h = 0.0d;
	static double p = 0.0d;
	static double p1 = 0.0d;
	static double N = 0.0d;
	
	static String port = "";
	static double seuil = 0.0;
	static boolean ajustseuil = false;
	static String ancienport = "";
	static String stringancienport = "";
	static String constituents = "";
	static String astronomie = "";
	static String coefficients = "";
	static String calculmaree = "";
	static String aide = "";
	
	static int YYYY = 0;
	static int MM = 0;
	static int JJ = 0;
	static int HH = 0;
	static int MN = 0;
	static int SS = 0;
	static int YYYYM = 0;
	static int MMM = 0;
	static String JJSemaine = "";
	static String pJJSemaine = "";
	static String moisS = "";
	
	/**
	 * Index 0 is a placeholder because Calendar.DAY_OF_WEEK runs from 1 to 7, Sunday being 1.
	 */
	static int[] JourSemaine = {0,R.string.dimanche,R.string.lundi,R.string.mardi,R.string.mercredi
		,R.string.jeudi,R.string.vendredi,R.string.samedi};
	static int[] pJourSemaine = {0,R.string.pdimanche,R.string.plundi,R.string.pmardi,R.string.pmercredi
		,R.string.pjeudi,R.string.pvendredi,R.string.psamedi};
	/**
	 * Indexed by Calendar's zero-based month, so it must be read before MM is made one-based.
	 */
	static int mois[] = {R.string.janvier,R.string.fevrier,R.string.mars
			,R.string.avril,R.string.mai,R.string.juin
			,R.string.juillet,R.string.aout,R.string.septembre
			,R.string.octobre,R.string.novembre,R.string.decembre};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oblelor);

		Resources r = getResources();
		//Avertissement
		LinearLayout lprevimer = (LinearLayout) findViewById(R.id.lprevimer);
		LinearLayout lrefmar = (LinearLayout) findViewById(R.id.lrefmar);
		
		TextView attention =  (TextView) findViewById(R.id.attention);
		TextView shom =  (TextView) findViewById(R.id.shom);
		shom.setOnClickListener(this);
		
		context = getApplicationContext();
		
	 boolean retourappli = Routines.VerifAppli(context);
	  if (!retourappli) {
		  port  = "";
	  		  		  
	  }
		
		// With Appli set to "Oblelor", the first branch is taken; the second switches the language
		// to English and hides the two layouts.
		if ((!Appli.equals("TideUS")) && (!Appli.equals("World"))) {
			
			lprevimer.setVisibility(LinearLayout.VISIBLE);
			lrefmar.setVisibility(LinearLayout.VISIBLE);
			
			attention.setText(r.getText(R.string.attention));
		
			shom.setText(r.getText(R.string.shom));
		} else {
			
			langue = "en";
			lprevimer.setVisibility(LinearLayout.GONE);
			lrefmar.setVisibility(LinearLayout.GONE);
	
			attention.setText(r.getText(R.string.attentionus));
		
			shom.setText(r.getText(R.string.noaaus));

		}
		
		// Debug output is on only when diffusion is false.
		if (diffusion) {
			Routines.debug = false;
		} else {
			Routines.debug = true;
		}
		
		double risque = 0.0;
		risque = ChargeRisque();
		
		// The threshold is strict: a difference of 365 days still passes, while 366 starts the
		// warning screen.
		if (risque > 365) {
			
			Avertissement();
			
		} else {
		
		boolean retour = ChargeAttention();
		
		// Heights stay enabled only when attention.txt exists and diffusionhauteur is set.
		if (retour && diffusionhauteur) {
			hauteur = true;
		} else {
			hauteur = false;
		}
		
		YYYY = 0;
		MM = 0;
		JJ = 0;
		port = "";
		
		ImageButton imageButton = (ImageButton)findViewById(R.id.ImageButton01);
		imageButton.setOnClickListener(this);		
		
		// This local TextView hides the static field port, which is why the field is written as
		// Oblelor.port from here on.
		TextView port =  (TextView) findViewById(R.id.portmaree);
		
		if (Oblelor.port.equals("")) {
			
			port.setVisibility(TextView.GONE);
			attention.setVisibility(TextView.VISIBLE);
			shom.setVisibility(TextView.VISIBLE);
			
		} else {
			
			attention.setVisibility(TextView.GONE);
			shom.setVisibility(TextView.GONE);
			port.setVisibility(TextView.VISIBLE);
			port.setText(r.getString(R.string.port) + " " + Oblelor.port);
		}
		
		Routines.ChargeAncienPort(context);
	
		// The local Button hides the static ancienport string in the same way, so the string is
		// reached as Oblelor.ancienport.
		Button ancienport = (Button) findViewById(R.id.ancienport);
		
		if (Oblelor.ancienport.equals("")) {
			ancienport.setVisibility(Button.GONE);
		} else {
			ancienport.setText(r.getString(R.string.ancienport)
				+ " "	+ Oblelor.ancienport);
			
			ancienport.setVisibility(Button.VISIBLE);
			port.setVisibility(TextView.GONE);
			
			ancienport.setOnClickListener(this);
		}
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		largeurecran = metrics.widthPixels;
		hauteurecran = metrics.heightPixels;
		Routines.debug ("Oblelor largeur écran = " + largeurecran + " hauteur = " + hauteurecran);
		
		Routines.Initconstantes();
		
		// Every row is reset to the empty marker, so the later lookup stops at the first row not
		// yet filled by ChargePorts.
		for (int i = 0;i < ports.length;i++) {
			ports[i][0] = " ";
			ports[i][1] = "0.0";
			ports[i][2] = "0.0";
			ports[i][3] = " ";
			ports[i][4] = " ";
		}
		
		
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based: for March it gives 2, mois[2] gives the month name, and MM
		// then becomes 3 for the one-based uses.
		YYYY = c.get(Calendar.YEAR);
		MM = c.get(Calendar.MONTH);
		JJ = c.get(Calendar.DATE);
		int Jour = c.get(Calendar.DAY_OF_WEEK);
		Routines.debug("YYYY = " + YYYY + " MM = " + (MM + 1) + "JJ = " + JJ + " Jour = " + Jour);
		JJSemaine = r.getString(JourSemaine[Jour]);
		moisS = r.getString(mois[MM]);
		
		MM = MM + 1;

		Routines.ChargementFichierBrest(context);
		
		// Reopen the last used port directly
		if (!Oblelor.ancienport.equals("")) {
					
			Oblelor.port = Oblelor.ancienport;
		
			boolean retourfichier = Routines.ChargementFichier(context, stringancienport);
			
			// If the file for the stored port fails to load, the port is looked up in the ports
			// table, which is filled first when still empty.
			if (!retourfichier) {
				if (ports[0][0].equals(" ")) {
					Routines.ChargePorts(context);
				}
				
				int i = 0;
				
				// The scan stops at a row matching the port name in column 4 or at the first empty
				// row; a full table with no match leaves i equal to ports.length and nothing is
				// reloaded.
				while (i < ports.length && !ports[i][0].equals(" ") && !Oblelor.port.equals(ports[i][4])) {
				i = i + 1;
				}
				
				if (i < ports.length) {
					// Reaching an empty row means the port is unknown: the stored port is
					// forgotten and the method returns early, so CalculJour is not started and the
					// parameters are loaded here instead of at the end.
					if (ports[i][0].equals(" ")) {
						Oblelor.port = "";
						Oblelor.ancienport = "";
						Routines.ChargeParametres(context);
						ancienport.setVisibility(Button.GONE);
						return;
						
					}
					// The row's column 0 becomes the new file key, and the pair is saved before
					// the file load is tried again.
					stringancienport = ports[i][0];
					Routines.SauvePort(context, ports[i][0], ports[i][4]);
					retourfichier = Routines.ChargementFichier(context, stringancienport);
				
					if (retourfichier == false) {
						Routines.debug("Pb recupération nouveau fichier " + ports[i][0]);
					}	
				}	
				
				
			}
			
			// The threshold and alert are loaded before CalculJour starts; ChargeParametres below
			// still runs after startActivity.
			Routines.ChargementSeuil(context, Oblelor.port);		
			
			Routines.ChargeAlerte(context);
			Intent intent = new Intent(this, CalculJour.class);
			startActivity(intent);
		}
		
		Routines.ChargeParametres(context);
		
		}
	}
	
	/**
	 * Reads risque.txt and returns the number of days from its date to today. Only the last line
	 * counts, since diff is overwritten on each line. An empty file returns 0.0.
	 */
	private double ChargeRisque() {
		
		InputStream in;
		
		double diff;
		diff = 0.0;
		double J;
		double JC;
		try {
			in = openFileInput("risque.txt");
		
			Routines.debug("Début Chargement Fichier risque");
			InputStreamReader tmp=new InputStreamReader(in);
			BufferedReader reader=new BufferedReader(tmp);
			
			String ligne;
			int AA,MM,JJ;
			int YYYYC,MMC,JJC;
			int fin;
			String w;
			while ((ligne = reader.readLine()) != null) {
			
				Routines.debug("risque = " + ligne);
				// Each line must read year/month/day followed by a space; a missing separator or
				// non-numeric part throws and ends up in the catch below.
				fin  = ligne.indexOf("/");
				AA = Integer.valueOf(ligne.substring(0,fin));
				
				w = ligne.substring(fin+1);
				
				fin = w.indexOf("/");
				
				MM =  Integer.valueOf(w.substring(0,fin));
				
				w = w.substring(fin+1);
				
				fin  = w.indexOf(" ");
				
				JJ = Integer.valueOf(w.substring(0,fin));
				
				Routines.debug("risque date = " + JJ + "/" + MM + "/" + AA);
				
				// Both dates are taken at noon, so the difference of the two Julian day numbers is
				// a whole number of days.
				J = Routines.JourJulien(AA,MM,JJ,12,0,0);
				
				Calendar c = Calendar.getInstance();
				YYYYC = c.get(Calendar.YEAR);
				MMC = c.get(Calendar.MONTH) + 1;
				JJC = c.get(Calendar.DATE);
				
				JC = Routines.JourJulien(YYYYC, MMC, JJC, 12, 0, 0);
				
				Routines.debug("risque date jour = " + JJC + "/" + MMC + "/" + YYYYC + "Jour Julien = " + J + " Jour Julien aujourd'hui = " + JC);
				diff = JC - J;
			}	
			if (in != null)
				in.close();
			
		} catch (Throwable t) {
			// A missing or unreadable file starts the warning screen here. It still returns the
			// last diff computed, often 0.0, so onCreate also goes on through its normal branch.
			Routines.debug("Oblelor lecture fichier risque vide ou absent");
			Avertissement();
		}
		
		return diff;	
	}
	
	private void Avertissement() {
		Intent intent = new Intent(this, Avertissement.class);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		
		context = getApplicationContext();
		Resources r = getResources();
		// The previous-port button does not return: it reloads that port, and since port is then
		// non-empty, the code below opens CalculJour.
		if (v.getId() == R.id.ancienport) {	
			port = ancienport;
			Routines.ChargementFichier(context, stringancienport);
			Routines.ChargementSeuil(context, port);	
		} else {
			if (v.getId() == R.id.shom) {
				String stringuri = "";
				if ((!Appli.equals("TideUS")) && (!Appli.equals("World"))) {
					stringuri = r.getString(R.string.shom);
				} else {
					stringuri = r.getString(R.string.noaaus);
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(stringuri
						));
				startActivity(intent);
				// The link opens the data source only, no port screen after it.
				return;
			}
		}
		
		Intent intent = null;
		// With no current port, choixport picks the chooser: carte for the map, liste for the
		// list, favoris for favourites.
		if (port.equals("")) {
			if (choixport.equals("carte")) {
				intent = new Intent(this, ChoixPortsCarte.class);
			} else if (choixport.equals("liste")) {
				intent = new Intent(this, ChoixPorts.class);
			} else if (choixport.equals("favoris")) {
				intent = new Intent(this, ChoixFavoris.class);
			}
		} else {
			intent = new Intent(this, CalculJour.class);
		}
		
		startActivity(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(getApplication());
		inflater.inflate(R.menu.oblelor, menu);
		return (super.onCreateOptionsMenu(menu));
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * Unknown menu items return false so the default handling can run.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		Intent intent;
		if (item.getItemId() == R.id.menuchoixport) {
			intent = new Intent(this, ChoixPortsCarte.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.aideutil) {
			intent =  new Intent(this, AideUtil.class);
			intent.putExtra("aide", "Oblelor");
			startActivity(intent);
							
	 } else if (item.getItemId() == R.id.apropos) {
		intent =  new Intent(this, Apropos.class);
		intent.putExtra("apropos","Oblelor");
		startActivity(intent);
							
	}	else {
		result = false;
	}
		return result;
	}
	
	 /**
	  * Returns true only if attention.txt can be opened; its contents are not read, and any
	  * failure gives false.
	  */
	 public Boolean ChargeAttention() {
			
			InputStream in;
			
			Routines.debug("Début ChargeAttention");
			try {
				 in = openFileInput("attention.txt");
			
				 if (in != null) {
						in.close();
						return true;
					}
			} catch (Throwable t) {
				Routines.debug("Oblelor lecture fichier attention vide ou absent");
				return false;
			}
			return false;
		}
}
