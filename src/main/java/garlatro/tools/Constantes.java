/*
 * Shows a list screen headed by the port name and three equal-width column titles, with rows built
 * from an items array. It also carries the shared options menu, which opens the other screens of
 * the app. Every menu choice first sets Oblelor.saisieDate to true, and the menumarche choice then
 * sets it back to false.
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

public class Constantes  extends ListActivity {
		
	/**
	 * Created empty with Oblelor.nb_const slots, fixing the number of list rows.
	 */
	private String[] items = new String[Oblelor.nb_const];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.constantes);
		Routines.debug("Début Constantes");
		
		Resources r = getResources();
		
		TextView port = (TextView)findViewById(R.id.port);
		port.setText(r.getString(R.string.port)+Oblelor.port);
		
		TextView nomconstante = (TextView)findViewById(R.id.nomconstante);
		// Each of the three headers gets a third of Oblelor.largeurecran, using integer division.
		nomconstante.setWidth(Oblelor.largeurecran/3);
		TextView amplitude = (TextView)findViewById(R.id.amplitude);
		amplitude.setWidth(Oblelor.largeurecran/3);
		TextView phase = (TextView)findViewById(R.id.phase);
		phase.setWidth(Oblelor.largeurecran/3);
		
		
		// Rows are built by MyArrayAdapterConstituents, the same adapter class that Constituents
		// uses, from the still-empty items array.
		MyArrayAdapterConstituents adapter = new MyArrayAdapterConstituents(this, items);
		setListAdapter(adapter);
		
	}
	
	// Créé le menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The inflater is built on the application context rather than on this activity.
		MenuInflater inflater = new MenuInflater(getApplication());
		inflater.inflate(R.menu.menu,menu);
		return (super.onCreateOptionsMenu(menu));
	}

	// Personnalise le menu
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hides the entry that would reopen this screen; returning true lets the menu be shown.
		MenuItem item = menu.findItem(R.id.menuconstantes);
		item.setVisible(false);
		return true;
	}

	// Gère le choix utilisateur par le menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res=true;
		Intent intent = null;
		// This is set before dispatch, so every target except menumarche sees saisieDate true,
		// even when the id is unhandled and false is returned.
		Oblelor.saisieDate = true;
		// Oblelor.choixport selects one of three port-picking screens: a map, a list or
		// favourites.
		if (item.getItemId() == R.id.menuchoixport) {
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
			// Both month entries open ChoixMois and tag the request with the name of the screen to
			// follow, "Coefficients" or "CalculMois".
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
			// menumarche opens the same CalculJour as menujour, but with ajustseuil set to true
			// and saisieDate set to false.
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
			// Turns off Oblelor.hauteur before CalculJour opens; nothing in this class sets it back.
			Oblelor.hauteur = false;
			intent = new Intent(this,CalculJour.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.essai)	{
			intent = new Intent(this,Essai.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.parametres) {
			intent = new Intent(this,Parametres.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.aideutil) {
		    intent = new Intent(this,AideUtil.class);
			// The help and about screens receive this screen's name as an extra.
			intent.putExtra("aide","Constantes");
			startActivity(intent);
		} else if (item.getItemId() == R.id.apropos) {
			intent = new Intent(this,Apropos.class);
			intent.putExtra("apropos","Constantes");
			startActivity(intent);
		} else {
			// Ids not matched here return false, so the menu click is reported as unhandled.
			res = false;
		}
		return res;
	}
}
