/*
 * Shows one row per entry of the static Coeffannee.coef table for the current port, under a header
 * sized from the screen width. Most state is shared through static Oblelor fields rather than
 * intent extras: tapping a row writes its date into Oblelor and opens CalculJour, and the menu
 * sets flags such as saisieDate before launching other screens. The edition flag and the edition()
 * method together rebuild the layout, first with the header hidden for printing and then with it
 * shown again. The two buttons lead either to the agenda export or back to CalculJour.
 */
package garlatro.tools;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class AffichCoeffannee extends ListActivity implements View.OnClickListener {

	/**
	 * One slot per row of Coeffannee.coef; the array is passed unchanged to the list adapter in
	 * edition(), so its length matches the table's row count.
	 */
	private String[] itemsAffichCoeffannee = new  String[Coeffannee.coef.length];
	private static final int REQUEST_LOCATION=0;
	/**
	 * Only editionprint changes this flag, setting it true just around the print call; edition()
	 * reads it to hide or show the header.
	 */
	boolean edition=false;

	/** appelé lors du lancement de l'activité 
	 * initialisations diverses 
	 * affiche les coefficients de l'année*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.affichcoeffannee);
		Routines.debug("Début AffichCoeffannee");
		// Both buttons share this activity as listener, so onClick must tell them apart by view
		// id.
		Button okaffichcoeffannee = (Button) findViewById(R.id.okaffichcoeffannee);
		okaffichcoeffannee.setOnClickListener(this);
		Button koaffichcoeffannee = (Button) findViewById(R.id.koaffichcoeffannee);
		koaffichcoeffannee.setOnClickListener(this);
		// A RECOPIER POUR L'EDITION
		edition();
	}
	
    // mise en page de l'écran, l'en-tête est masqué en mode édition
    private void edition() {
		// Called again each time the flag changes, so both header states must be handled here, not
		// only the hidden one.
		LinearLayout lentete = (LinearLayout) findViewById(R.id.lentete);
	    if (edition) lentete.setVisibility(View.GONE);
	    else lentete.setVisibility(View.VISIBLE);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// The width is stored in shared Oblelor state and is rewritten each time the layout is
		// built, including after printing.
		Oblelor.largeurecran = displaymetrics.widthPixels;
		TextView portcoefficients = (TextView) findViewById(R.id.portcoefficients);
		portcoefficients.setText(Oblelor.port);
		TextView coeffanneedate = (TextView) findViewById(R.id.coeffanneedate);
		// Integer division gives the date column a seventh of the width and the morning and
		// evening headers three sevenths each; at 1080 px that is 154, 462 and 462, leaving 2 px
		// unused.
		coeffanneedate.setWidth(Oblelor.largeurecran/7);
		TextView coeffanneematin = (TextView) findViewById(R.id.coeffanneematin);
		coeffanneematin.setWidth(Oblelor.largeurecran*3/7);
		TextView coeffanneesoir = (TextView) findViewById(R.id.coeffanneesoir);
		coeffanneesoir.setWidth(Oblelor.largeurecran*3/7);
		TextView dates = (TextView) findViewById(R.id.dates);
		dates.setWidth(Oblelor.largeurecran/7);
		// Each header spans three sub-columns of a seventh (coefficient, low, high), so 3 × 154
		// matches the 462 px header above.
		TextView coefcoef1 = (TextView) findViewById(R.id.coefcoef1);
		coefcoef1.setWidth(Oblelor.largeurecran/7);
		TextView hmbassematin = (TextView) findViewById(R.id.hmbassematin);
		hmbassematin.setWidth(Oblelor.largeurecran/7);
		TextView hmhautematin = (TextView) findViewById(R.id.hmhautematin);
		hmhautematin.setWidth(Oblelor.largeurecran/7);
		TextView coefcoef2 = (TextView) findViewById(R.id.coefcoef2);
		coefcoef2.setWidth(Oblelor.largeurecran/7);
		TextView hmbassesoir = (TextView) findViewById(R.id.hmbassesoir);
		hmbassesoir.setWidth(Oblelor.largeurecran/7);
		TextView hmhautesoir = (TextView) findViewById(R.id.hmhautesoir);
		hmhautesoir.setWidth(Oblelor.largeurecran/7);
		// A row whose first field is 0 ends the scan, so only the filled part of the table is
		// logged even when the array is longer.
		for (int i=0;i<Coeffannee.coef.length && Coeffannee.coef[i][0]!=0;i++) {
			Routines.debug("AffichCoeffannee coef = " +Coeffannee.coef[i][0] + " " + Coeffannee.coef[i][1] + " " + Coeffannee.coef[i][2] + " " + 
					Coeffannee.coef[i][3] + " " + Coeffannee.coef[i][4] + " " + Coeffannee.oblelor[i][0] + " " + 
					Coeffannee.oblelor[i][1] + " " + Coeffannee.oblelor[i][2] + " " + Coeffannee.oblelor[i][3] + " " +
					Coeffannee.oblelor[i][4] + " " + Coeffannee.oblelor[i][5] + " " + Coeffannee.oblelor[i][6] + " " +
					Coeffannee.oblelor[i][7] + " " + Coeffannee.oblelor[i][8] + " " + Coeffannee.oblelor[i][9] + " " + 
					Coeffannee.oblelor[i][10] + " " + Coeffannee.oblelor[i][11] + " " + Coeffannee.oblelor[i][12]);
		}
		// Rebuilt on every layout pass, so the list is refreshed after printing as well.
		MyArrayAdapterCoeffannee adapter = new MyArrayAdapterCoeffannee(this,itemsAffichCoeffannee);
		setListAdapter(adapter);  	

	}
	
    // lorsqu'on a selectionné une date
    @Override
    public void onListItemClick(ListView parent, View v, int position, long id) {
     	Routines.debug("AffichCoeffannee onListItemClick position = " + position);
     	// Columns 4, 3 and 2 of a row hold year, month and day, and the list position is used
     	// directly as the row index.
     	Oblelor.YYYY=Coeffannee.coef[position][4];
     	Oblelor.MM=Coeffannee.coef[position][3];
     	Oblelor.JJ=Coeffannee.coef[position][2];
     	// Cleared because the date now comes from the selected row; the options menu sets this
     	// flag back to true before it launches a screen.
     	Oblelor.saisieDate=false;
    	Intent intent = new Intent(this, CalculJour.class);
    	startActivity(intent);
    }


    //Creation du menu en appuyant sur "menu" du téléphone
    @Override
	public boolean onCreateOptionsMenu(Menu menu1) {
		// Inflated with the application object as context; the visibility of the three technical
		// items is then set from Oblelor.diffusion.
		MenuInflater inflater = new MenuInflater(this.getApplication()); 
		inflater.inflate(R.menu.menu, menu1);
		MenuItem menuconstantes = menu1.findItem(R.id.menuconstantes);
		MenuItem menuconstituents = menu1.findItem(R.id.menuconstituents);
		MenuItem menuastronomie = menu1.findItem(R.id.menuastronomie);
		// Diffusion mode hides the three technical screens; the same test is repeated in
		// onPrepareOptionsMenu so the menu follows any change to Oblelor.diffusion while this screen
		// stays open.
		if (Oblelor.diffusion==true) {
			menuconstantes.setVisible(false);
			menuconstituents.setVisible(false);
			menuastronomie.setVisible(false);
		}
		else {
			menuconstantes.setVisible(true);
			menuconstituents.setVisible(true);
			menuastronomie.setVisible(true);
		}
		return super.onCreateOptionsMenu(menu1);
	}	
    //Preparation du menu
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuconstantes = menu.findItem(R.id.menuconstantes);
		MenuItem menuconstituents = menu.findItem(R.id.menuconstituents);
		MenuItem menuastronomie = menu.findItem(R.id.menuastronomie);
		if (Oblelor.diffusion==true) {
			menuconstantes.setVisible(false);
			menuconstituents.setVisible(false);
			menuastronomie.setVisible(false);
		}
		else {
			menuconstantes.setVisible(true);
			menuconstituents.setVisible(true);
			menuastronomie.setVisible(true);
		}
			// Returning true lets the menu be shown on every press.
			return true;
    }

    //Actions sur le menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) { 
    	boolean retour = true;
    	Intent intent;
    	// Set before the item is identified, so every branch starts with it true; only the
    	// menumarche branch clears it again.
    	Oblelor.saisieDate=true;
    	if (item.getItemId() == R.id.menuchoixport) {
    		// The stored choixport setting picks the port selector: a map, a plain list or the
    		// favourites.
    		if (Oblelor.choixport.equals("carte")) {
    			intent = new Intent(this, ChoixPortsCarte.class);
    		}
    		else if (Oblelor.choixport.equals("liste")) {
    			intent = new Intent(this, ChoixPorts.class);
    		}
    		else if (Oblelor.choixport.equals("favoris")) {
    			intent = new Intent(this, ChoixFavoris.class);
    		}
    		else intent = null;
    		startActivity(intent);
    	}
    	else if (item.getItemId() == R.id.menuconstantes) {
    		intent = new Intent(this, Constantes.class);
    		startActivity(intent);
    	}
    	else if (item.getItemId() == R.id.menuastronomie) {
    		intent = new Intent(this, Astronomie.class);
    		startActivity(intent);
    	}
    	else if (item.getItemId() == R.id.menuconstituents) {
    		intent = new Intent(this, Constituents.class);
    		startActivity(intent);
    	}
    	else if (item.getItemId() == R.id.menucoefficients) {
    		intent = new Intent(this, ChoixMois.class);
    		// ChoixMois serves two menu entries; the appeler extra tells it whether to continue to
    		// the coefficients or the month calculation.
    		intent.putExtra("appeler", "Coefficients");
    		startActivity(intent);
    	}
    	else if (item.getItemId() == R.id.menujour) {
    		intent = new Intent(this, CalculJour.class);
    		startActivity(intent);
    	}
    	else if (item.getItemId() == R.id.menumois) {
    		intent = new Intent(this, ChoixMois.class);
    		intent.putExtra("appeler", "CalculMois");
    		startActivity(intent);
    	}
    	else if (item.getItemId() == R.id.menumarche) {
    		// Sets the threshold-adjust flag and clears saisieDate before opening CalculJour,
    		// unlike the plain menujour entry.
    		Oblelor.ajustseuil=true;
    		Oblelor.saisieDate=false;
    		intent = new Intent(this, CalculJour.class);
    		startActivity(intent);
    	}
    	else if (item.getItemId() == R.id.prevision) {
    		intent = new Intent(this, Prevision.class);
    		startActivity(intent);
    	}
    	else if (item.getItemId() == R.id.hauteurs) {
    		intent = new Intent(this, Attention.class);
    		startActivity(intent);
    	}
    	else if (item.getItemId() == R.id.pashauteurs) {
    		// Turns heights off in shared state before opening CalculJour.
    		Oblelor.hauteur=false;
    		intent = new Intent(this, CalculJour.class);
    		startActivity(intent);
    	}
    	else if (item.getItemId() == R.id.essai) {
    		intent = new Intent(this, Essai.class); 
    		startActivity(intent);
    	}
    	else if (item.getItemId() == R.id.parametres) {
    		intent = new Intent(this, Parametres.class); 
    		startActivity(intent);
    	}
    	else if (item.getItemId() == R.id.aideutil) {
    		intent = new Intent(this, AideUtil.class);
    		// The extra names this screen so the help and about pages can show its content.
    		intent.putExtra("aide", "AffichCoeffannee");
    		startActivity(intent);
    	}
    	else if (item.getItemId() == R.id.apropos) {
    		intent = new Intent(this, Apropos.class);
    		intent.putExtra("apropos", "AffichCoeffannee");
    		startActivity(intent);
    	}
    	else if (item.getItemId() == R.id.menuedition) {
    		Context c=getApplicationContext();
    		editionprint();
    	}
     	else if (item.getItemId() == R.id.menucoefficientsannee) {
     		intent = new Intent(this, Choixanneecoeff.class);
     		startActivity(intent);
    	}
     	else if (item.getItemId() == R.id.alerte) {
     		intent = new Intent(this, Alerte.class);
     		startActivity(intent);
    	}
    	else if (item.getItemId() == R.id.quitter) {
    		// Starting the home screen puts the app in the background without finishing this
    		// activity.
    		intent = new Intent();
    		intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
    	} 
    	else retour=false;
    	return retour; 
    }
    
    // appelé lors du choix Edition dans le menu
    private void editionprint() {
    	Context context = getApplicationContext();
    	// Set and laid out before printing so the header is hidden while the print view is
    	// captured; cleared afterwards, so the screen gets its header back.
    	edition=true;
    	edition();
    	// Looked up only after edition() has rebuilt the layout without its header, so the
    	// captured view is the print layout.
    	View view = getWindow().findViewById(R.id.ledition);
		DisplayMetrics displaymetrics1 = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics1);
		// Local copies of the screen size; the shared Oblelor.largeurecran is not used here.
		int largeurecran = displaymetrics1.widthPixels;
		int hauteurecran = displaymetrics1.heightPixels;
	    // A 60 px margin is taken off each side before converting to dp; a 1080 × 1920 screen
	    // gives 1020 × 1860 px to convert.
	    float largeur = Routines.convertPixelToDp(largeurecran-60,context);
	    float hauteur = Routines.convertPixelToDp(hauteurecran-60,context);
    	String retour = Print.print(view,largeur,hauteur);
    	edition=false;
    	edition();
    	// Only the exact string OK counts as success; any other returned text is appended to the
    	// failure message.
    	if (retour.equals("OK")) {
    		String w = getString (R.string.editionfaite);
    		Toast.makeText(this, w, Toast.LENGTH_LONG).show();
    	}
    	else {
    		String w = getString (R.string.editionko) + " " +retour;
    		Toast.makeText(this, w, Toast.LENGTH_LONG).show();
    	}
    	
    }

    // appui sur un des boutons : Ajout dans l'agenda, NON
	@Override
	public void onClick(View v) {
		// The ids differ, so at most one of the two tests matches a given click.
		if (v.getId()==R.id.okaffichcoeffannee) {
			// Set before Agenda starts, so the flag is already in place when the agenda screen
			// opens.
			Oblelor.envoyeagenda=true;
			Intent intent = new Intent(this, Agenda.class);
			startActivity(intent);
		}
		if (v.getId()==R.id.koaffichcoeffannee) {
			// The second button adds nothing to the agenda and goes straight to CalculJour.
			Intent intent = new Intent(this, CalculJour.class);
			startActivity(intent);
		}
	}

}
