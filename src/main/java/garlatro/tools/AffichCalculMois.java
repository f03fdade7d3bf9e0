/*
 * Shows one month of the port's calculation as a list with one row per day, under a header whose
 * columns are sized from the screen width. It reads and writes shared static state in Oblelor: the
 * displayed year and month (YYYYM, MMM), the application variant (Appli), the hauteur flag and the
 * screen size. Tapping a day copies the month into the day fields and opens CalculJour, and the
 * arrow buttons step the month and open CalculMois. The options menu routes to other screens.
 * Printing sets the edition flag, rebuilds the screen without its header, prints it, then rebuilds
 * it with the header.
 */
package garlatro.tools;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

@SuppressLint("NewApi")
public class AffichCalculMois extends ListActivity implements View.OnClickListener {
	private static final int REQUEST_LOCATION = 0;
	static String[] JJSemaine = new String[31];
	/**
	 * Width threshold in pixels: below it, or when Oblelor.hauteur is false, edition() doubles
	 * four columns and hides the four that sit between them.
	 */
	static int largeurmini = 700;
 	/**
 	 * Item array handed to MyArrayAdapterCalculmois, sized 31 so it can hold the longest month.
 	 */
 	private String[] itemsAffichmois =  new String[31];
 	/**
 	 * Read by edition() to hide the lentete header while editionprint() prints, then reset to
 	 * false.
 	 */
 	boolean edition = false;   // on n'est pas dans une tentative d'edition

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before edition(), because edition() looks up its views by id.
		setContentView(R.layout.affichcalculmois);
		Routines.debug("Début CalculMois");
       edition();
	}
		
	/**
	 * Builds the whole screen from the Oblelor globals and can be called again to rebuild it;
	 * editionprint() calls it twice, toggling the edition flag around the print.
	 */
	public void edition() {

		 DisplayMetrics dm = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(dm);
		    // Stored globally because the column widths below are computed from
		    // Oblelor.largeurecran.
		    Oblelor.largeurecran = dm.widthPixels;
		    Oblelor.hauteurecran = dm.heightPixels;
		 
		Resources r = getResources();

		TextView port = (TextView) findViewById(R.id.port);
		port.setText(Oblelor.port);

		ImageButton moissuivant = (ImageButton) findViewById(R.id.moissuivant);
		moissuivant.setOnClickListener(this);
		ImageButton moisprecedent = (ImageButton) findViewById(R.id.moisprecedent);
		moisprecedent.setOnClickListener(this);
		TextView libdate = (TextView) findViewById(R.id.libdate);

		Calendar lc = Calendar.getInstance();
		lc.set(Calendar.YEAR, Oblelor.YYYYM);
		// Calendar months start at 0 while Oblelor.MMM runs from 1 to 12, so March (MMM = 3) is
		// stored as 2.
		lc.set(Calendar.MONTH, Oblelor.MMM - 1);
		// Setting the day to 1 keeps the date valid whatever today's day is: if today were the
		// 31st and MMM were 4, a lenient Calendar would roll over to May and the label would name
		// the wrong month.
		lc.set(Calendar.DATE, 1);

		// Read back from the Calendar so the index into Oblelor.mois is 0 to 11.
		int moiscalcul = lc.get(Calendar.MONTH);
		libdate.setText(r.getString(Oblelor.mois[moiscalcul]) + " " + Oblelor.YYYYM);
				
		// The header is split into 12 width units, or 10 for TideUS and World, which hide t11,
		// t22, t32 and t33 (2+2 units and 1+1 units). Each row then adds up exactly: 2+2+4+4 = 12
		// in the first row, or 10 without t11.
		int coeff12 = 12;
		int mult = 1;
		if (Oblelor.Appli.equals("TideUS") || (Oblelor.Appli.equals("World"))) {
			coeff12 = 10;
		}
			
		if (Oblelor.hauteur && !(Oblelor.largeurecran < largeurmini)) {
			   mult = 1;
		} else {
			   mult = 2;
		}

		// Integer division, so any remainder pixels are left over: for example 1080 / 12 = 90,
		// making t12 360 pixels wide, and 1080 / 10 = 108 for TideUS.
		int unitelargeur = Oblelor.largeurecran/coeff12;
		
		TextView t10 = (TextView) findViewById(R.id.t10);
		t10.setWidth(unitelargeur*2);
		TextView t11 = (TextView) findViewById(R.id.t11);
		t11.setWidth(unitelargeur*2);

		
		TextView t12 = (TextView) findViewById(R.id.t12);
		t12.setWidth(unitelargeur*4);
		TextView t13 = (TextView) findViewById(R.id.t13);
		t13.setWidth(unitelargeur*4);

		TextView t21 = (TextView) findViewById(R.id.t21);
		t21.setWidth(unitelargeur*2);
		TextView t22 = (TextView) findViewById(R.id.t22);
		t22.setWidth(unitelargeur*2);
		
		TextView t23 = (TextView) findViewById(R.id.t23);
		t23.setWidth(unitelargeur*2);
		TextView t24 = (TextView) findViewById(R.id.t24);
		t24.setWidth(unitelargeur*2);
		TextView t25 = (TextView) findViewById(R.id.t25);
		t25.setWidth(unitelargeur*2);
		TextView t26 = (TextView) findViewById(R.id.t26);
		t26.setWidth(unitelargeur*2);
	
		TextView t31 = (TextView) findViewById(R.id.t31);
		t31.setWidth(unitelargeur*2);
		TextView t32 = (TextView) findViewById(R.id.t32);
		t32.setWidth(unitelargeur);
		TextView t33 = (TextView) findViewById(R.id.t33);
		t33.setWidth(unitelargeur);
	
		TextView t34 = (TextView) findViewById(R.id.t34);
		t34.setWidth(mult*unitelargeur);
		TextView t35 = (TextView) findViewById(R.id.t35);
		t35.setWidth(unitelargeur);
		TextView t36 = (TextView) findViewById(R.id.t36);
		t36.setWidth(mult*unitelargeur);
		TextView t37 = (TextView) findViewById(R.id.t37);
		t37.setWidth(unitelargeur);
		TextView t38 = (TextView) findViewById(R.id.t38);
		t38.setWidth(mult*unitelargeur);
		TextView t39 = (TextView) findViewById(R.id.t39);
		t39.setWidth(unitelargeur);
		TextView t310 = (TextView) findViewById(R.id.t310);
		t310.setWidth(mult*unitelargeur);
		TextView t311 = (TextView) findViewById(R.id.t311);
		t311.setWidth(unitelargeur);
		
		if (!Oblelor.hauteur || Oblelor.largeurecran < largeurmini) {
		       t35.setVisibility(View.GONE);
		       t37.setVisibility(View.GONE);
		       t39.setVisibility(View.GONE);
		       t311.setVisibility(View.GONE);			
		} 
		if (Oblelor.Appli.equals("TideUS") || (Oblelor.Appli.equals("World"))) {
			   t11.setVisibility(View.GONE);
			   t22.setVisibility(View.GONE);
			   t32.setVisibility(View.GONE);
			   t33.setVisibility(View.GONE);
		} else {
	       t11.setVisibility(LinearLayout.VISIBLE);
	       t22.setVisibility(View.VISIBLE);
	       t32.setVisibility(View.VISIBLE);
	       t33.setVisibility(View.VISIBLE);
		}
		LinearLayout lentete = (LinearLayout) findViewById(R.id.lentete);
        // The header is hidden only while printing, so the printed view holds just the table.
        if (edition) {
         	lentete.setVisibility(View.GONE);
		} else {
			lentete.setVisibility(View.VISIBLE);
		}
			
		
		
		// The number of days comes from Routines for Oblelor.YYYYM and MMM. setListAdapter runs
		// once per day, each time with a new adapter over itemsAffichmois, and the list keeps the
		// last one.
		int nb_jour = Routines.nb_jour_mois(Oblelor.YYYYM, Oblelor.MMM,1);

		for (int i = 0; i < nb_jour; i++) {
			MyArrayAdapterCalculmois adapter = new MyArrayAdapterCalculmois(
					this, itemsAffichmois);

			setListAdapter(adapter);
		}
	}

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		Routines.debug("AffichCoefficients onListItemClick position = " + position);
		Oblelor.YYYY = Oblelor.YYYYM;
		Oblelor.MM = Oblelor.MMM;
		Oblelor.JJ = position + 1;
		Oblelor.saisieDate = false;
		Intent intent = new Intent(this, CalculJour.class);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu1) {
		MenuInflater inflater = new MenuInflater(getApplication());
		inflater.inflate(R.menu.menu, menu1);

		// memorisation des differents livrables
		MenuItem menuconstantes = menu1.findItem(R.id.menuconstantes);
		MenuItem menuconstituents = menu1.findItem(R.id.menuconstituents);
		MenuItem menuastronomie = menu1.findItem(R.id.menuastronomie);
		MenuItem menucoefficients = menu1.findItem(R.id.menucoefficients);
		MenuItem menucoefficientannee= menu1.findItem(R.id.menucoefficientsannee);
			
		if (Oblelor.Appli.equals("Oblelor")) {
			menucoefficients.setVisible(true);
			menucoefficientannee.setVisible(true);
		} else {
			menucoefficients.setVisible(false);
			menucoefficientannee.setVisible(false);
		}
		
		
		if (Oblelor.diffusion) {
			menuconstantes.setVisible(false);
			menuconstituents.setVisible(false);
			menuastronomie.setVisible(false);
		} else {
			menuconstantes.setVisible(true);
			menuconstituents.setVisible(true);
			menuastronomie.setVisible(true);
		}

		return super.onCreateOptionsMenu(menu1);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// memorisation des differents livrables
		MenuItem menuconstantes = menu.findItem(R.id.menuconstantes);
		MenuItem menuconstituents = menu.findItem(R.id.menuconstituents);
		MenuItem menuastronomie = menu.findItem(R.id.menuastronomie);
		MenuItem menucoefficients = menu.findItem(R.id.menucoefficients);
		MenuItem menucoefficientannee = menu.findItem(R.id.menucoefficientsannee);

		if (Oblelor.Appli.equals("Oblelor")) {
			menucoefficients.setVisible(true);
			menucoefficientannee.setVisible(true);
		} else {
			menucoefficients.setVisible(false);
			menucoefficientannee.setVisible(false);
		}
			
		if (Oblelor.diffusion) {
			menuconstantes.setVisible(false);
			menuconstituents.setVisible(false);
			menuastronomie.setVisible(false);
		} else {
			menuconstantes.setVisible(true);
			menuconstituents.setVisible(true);
			menuastronomie.setVisible(true);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnOk = true;
		Intent intent = null;

		// Set before dispatching, so every route starts with saisieDate true; menumarche alone
		// sets it back to false.
		Oblelor.saisieDate = true;

		// Picks the port chooser matching Oblelor.choixport: "carte", "liste" or "favoris".
		if (item.getItemId() == R.id.menuchoixport) {
			if (Oblelor.choixport.equals("carte")) {
				intent = new Intent(this, ChoixPortsCarte.class);
			} else if (Oblelor.choixport.equals("liste")) {
				intent = new Intent(this, ChoixPorts.class);
			} else if (Oblelor.choixport.equals("favoris")) {
				intent = new Intent(this, ChoixFavoris.class);
			}
			startActivity(intent);
		} else if (item.getItemId() == R.id.menuchoixport) {
			if (Oblelor.choixport.equals("carte")) {
				intent = new Intent(this, ChoixPortsCarte.class);
			} else if (Oblelor.choixport.equals("liste")) {
				intent = new Intent(this, ChoixPorts.class);
			} else if (Oblelor.choixport.equals("favoris")) {
				intent = new Intent(this, ChoixFavoris.class);
			}
			startActivity(intent);
		} else if (item.getItemId() == R.id.menuconstantes) {
			intent = new Intent(this, Constantes.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.menuastronomie) {
			intent = new Intent(this, Astronomie.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.menuconstituents) {
			intent = new Intent(this, Constituents.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.menucoefficients) {
			intent = new Intent(this, ChoixMois.class);
			intent.putExtra("appeler", "Coefficients");
			startActivity(intent);
		} else if (item.getItemId() == R.id.menujour) {
			intent = new Intent(this, CalculJour.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.menumois) {
			intent = new Intent(this, ChoixMois.class);
			intent.putExtra("appeler", "CalculMois");
			startActivity(intent);
		} else if (item.getItemId() == R.id.menumarche) {
			// Reopens this same activity with ajustseuil set and saisieDate cleared.
			Oblelor.ajustseuil = true;
			Oblelor.saisieDate = false;
			intent = new Intent(this, AffichCalculMois.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.prevision) {
			intent = new Intent(this, Prevision.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.hauteurs) {
			intent = new Intent(this, Attention.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.pashauteurs) {
			// Clearing hauteur also switches any later edition() rebuild to the narrow column
			// layout.
			Oblelor.hauteur = false;
			intent = new Intent(this, CalculJour.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.essai) {
			intent = new Intent(this, Essai.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.parametres) {
			intent = new Intent(this, Parametres.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.aideutil) {
			intent = new Intent(this, AideUtil.class);
			intent.putExtra("aide", "AffichCalculMois");
			startActivity(intent);
		} else if (item.getItemId() == R.id.apropos) {
			intent = new Intent(this, Apropos.class);
			intent.putExtra("apropos", "AffichCalculMois");
			startActivity(intent);
		} else if (item.getItemId() == R.id.menuedition) {
			Context appcontext = getApplicationContext();
			editionprint();
		} else if (item.getItemId() == R.id.menucoefficientsannee) {
			intent = new Intent(this, Choixanneecoeff.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.alerte) {
			intent = new Intent(this, Alerte.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.quitter) {
			// retour a l'ecran d'accueil du telephone
			intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		} else {
			// An unhandled item returns false, leaving it to normal menu processing.
			returnOk = false;
		}

		return returnOk;
	}

	/**
	 * Prints the leditioncalculmois view without its header, using screen size less 60 pixels
	 * converted to dp as the page size, then rebuilds the screen with its header.
	 */
	private void editionprint() {
		Context appcontext = getApplicationContext();
		// The flag and the rebuild must come before the view lookup and the print, so the header
		// is already gone when the page is rendered.
		edition = true;
		edition();
		DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int  largeurecran = dm.widthPixels;
	    int hauteurecran = dm.heightPixels;
	    
		View view = (View) getWindow().findViewById(R.id.leditioncalculmois);
		// A 60-pixel margin is taken off each side length before it is converted to dp: a 1080 x
		// 1920 screen gives 1020 x 1860 pixels.
		float largeur = Routines.convertPixelToDp(largeurecran-60,appcontext);
		float hauteur = Routines.convertPixelToDp(hauteurecran-60,appcontext);
		String retour = Print.print(view,largeur,hauteur );
		// Print.print returns "OK" on success; any other return is appended to the failure message
		// shown to the user.
		if (retour.equals("OK")) {
			String w = getString(R.string.editionfaite);
			Toast.makeText(this,w, Toast.LENGTH_LONG).show();
		} else {
			String w = getString(R.string.editionko) + " " + retour;
			Toast.makeText(this,w,  Toast.LENGTH_LONG).show();
		}
       // Restores the header by rebuilding with edition back to false, whatever the print
       // returned.
       edition = false;
       edition(); 

	}

	@Override
	public void onClick(View v) {
		// Steps the month with wrap-around: MMM 12 becomes 1 of the next year, and MMM 1 going
		// back becomes 12 of the previous year. Both buttons then open CalculMois for the new
		// month.
		if (v.getId() == R.id.moissuivant) {
			Oblelor.MMM++;
			if (Oblelor.MMM >= 13) {
				Oblelor.YYYYM++;
				Oblelor.MMM = 1;
			}
			Intent intent = new Intent(this, CalculMois.class);
			startActivity(intent);
		} else if (v.getId() == R.id.moisprecedent) {
			Oblelor.MMM--;
			if (Oblelor.MMM <= 0) {
				Oblelor.YYYYM--;
				Oblelor.MMM = 12;
			}
			Intent intent = new Intent(this, CalculMois.class);
			startActivity(intent);
		}
	}

}
