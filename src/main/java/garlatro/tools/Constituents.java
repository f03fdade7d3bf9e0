/*
 * Shows a list screen of six equal-width columns under the port name, with one row slot per entry
 * of Routines.table2NC. It shares its options menu with the other screens. It hides its own entry
 * in the menu and passes "Constituents" to the help and about screens. Every menu choice first
 * sets Oblelor.saisieDate to true, and menumarche then sets it to false.
 */
package garlatro.tools;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

public class Constituents extends ListActivity {
	
	/**
	 * Its length, taken from Routines.table2NC, fixes the row count; the strings are left null.
	 */
	private String[] items = new String[Routines.table2NC.length];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.constituents);
		Routines.debug("Début Constituents");
		Resources r = getResources();
		
		TextView port = (TextView)findViewById(R.id.port);
		port.setText(r.getString(R.string.port)+Oblelor.port);
		
		TextView symbole = (TextView)findViewById(R.id.symbole);
		// Six headers each take a sixth of the width; with integer division, a width of 1080 gives
		// 180 each.
		symbole.setWidth(Oblelor.largeurecran/6);
		TextView ampli = (TextView)findViewById(R.id.amplitude);
		ampli.setWidth(Oblelor.largeurecran/6);
		TextView phase = (TextView)findViewById(R.id.phase);
		phase.setWidth(Oblelor.largeurecran/6);
		TextView speed = (TextView)findViewById(R.id.speed);
		speed.setWidth(Oblelor.largeurecran/6);
		TextView equilibrium = (TextView)findViewById(R.id.equilibrium);
		equilibrium.setWidth(Oblelor.largeurecran/6);
		TextView nodefactor = (TextView)findViewById(R.id.nodefactor);
		nodefactor.setWidth(Oblelor.largeurecran/6);
		
		// The adapter receives the empty items array and builds every row itself.
		MyArrayAdapterConstituents adapter = new MyArrayAdapterConstituents(this, items);
		setListAdapter(adapter);
		
	}

	// Créé le menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(getApplication());
		inflater.inflate(R.menu.menu,menu);
		return (super.onCreateOptionsMenu(menu));
	}

	// Personnalise le menu
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hides the entry for this very screen; returning true keeps the menu visible.
		MenuItem item = menu.findItem(R.id.menuconstituents);
		item.setVisible(false);
		return true;
	}
			
	// Gère le choix utilisateur par le menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res=true;
		Intent intent = null;
		// Set before the id is tested, so it holds even for ids that return false.
		Oblelor.saisieDate = true;
		if (item.getItemId() == R.id.menuchoixport) {
			// An unmatched value of Oblelor.choixport leaves intent null at startActivity.
			if (Oblelor.choixport.equals("carte")) {
				intent = new Intent(this,ChoixPortsCarte.class);
			} else if (Oblelor.choixport.equals("liste")) {
				intent = new Intent(this,ChoixPorts.class);
			} else if (Oblelor.choixport.equals("favoris")) {
				intent = new Intent(this,ChoixFavoris.class);
			}
			startActivity(intent);
		} else if (item.getItemId() == R.id.menuconstantes) {
			intent = new Intent(this,Constantes.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.menuastronomie) {
			intent = new Intent(this,Astronomie.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.menuconstituents) {
			intent = new Intent(this,Constituents.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.menucoefficients) {
			// Both month entries open ChoixMois, and the "appeler" extra names the screen to
			// follow.
			intent = new Intent(this,ChoixMois.class);
			intent.putExtra("appeler","Coefficients");
			startActivity(intent);
		} else if (item.getItemId() == R.id.menujour) {
			intent = new Intent(this,CalculJour.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.menumois) {
		    intent = new Intent(this,ChoixMois.class);
		    intent.putExtra("appeler","CalculMois");
			startActivity(intent);
		} else if (item.getItemId() == R.id.menumarche) {
			// The only difference from menujour is these two flags, set before CalculJour starts.
			Oblelor.ajustseuil = true;
			Oblelor.saisieDate = false;
		    intent = new Intent(this,CalculJour.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.prevision) {
		    intent = new Intent(this,Prevision.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.hauteurs) {
			intent = new Intent(this,Attention.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.pashauteurs) {
			// Clearing Oblelor.hauteur is the only change made before this CalculJour launch.
			Oblelor.hauteur = false;
			intent = new Intent(this,CalculJour.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.essai) {
			intent = new Intent(this,Essai.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.parametres) {
			intent = new Intent(this,Parametres.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.aideutil) {
			// The help and about screens get "Constituents" as this screen's name.
			intent = new Intent(this,AideUtil.class);
			intent.putExtra("aide","Constituents");
			startActivity(intent);
		} else if (item.getItemId() == R.id.apropos) {
			intent = new Intent(this,Apropos.class);
			intent.putExtra("apropos","Constituents");
			startActivity(intent);
		}	else {
			// Unknown ids return false, so the click is reported as unhandled.
			res = false;
		}
		return res;
	}
}
