/*
 * Lists port names read from the XML asset files, filters them as the user types, and on a tap
 * loads the chosen port and opens the day calculation. items holds the names shown and itemsave
 * the full list; each key release rebuilds items from itemsave, with " " filling unused slots. A
 * tap finds the name in column 4 of Oblelor.ports, which onCreate loads when it is blank or cannot
 * be read. Buttons open the map, favourites or geolocation chooser, and the geolocation button is
 * hidden when the device lacks the GPS feature.
 */
package garlatro.tools;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ChoixPorts extends ListActivity  implements View.OnClickListener,View.OnKeyListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getApplicationContext();

		setContentView(R.layout.choixports);

		Routines.debug("Début ChoixPorts");

		Button choixcarte=(Button)findViewById(R.id.choixcarte);
		choixcarte.setOnClickListener(this);
		Button choixfavoris=(Button)findViewById(R.id.choixfavoris);
		choixfavoris.setOnClickListener(this);
		Button choixgeolocal=(Button)findViewById(R.id.choixgeolocal);
		choixgeolocal.setOnClickListener(this);

		if (!hasGps()){
			choixgeolocal.setVisibility(View.GONE);
			Routines.debug("Pas de GPS");
		}

		EditText saisieport = (EditText)findViewById(R.id.saisieport);
		saisieport.setOnKeyListener(this);
		saisieport.setOnClickListener(this);


		// The port table must be loaded before Selection scans it. Any error while reading its
		// first cell also triggers a load.
		try {
			if (Oblelor.ports[0][0].equals(null) || Oblelor.ports[0][0].equals(" ")) Routines.ChargePorts(context);
		} catch (Throwable e) {
			Routines.ChargePorts(context);
		} 

		Affichports();       

	}

	private boolean hasGps() {
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);	
	}	

	/**
	 * Both arrays hold Oblelor.nbportsmax names, with " " marking an empty slot.
	 */
	private String[] items=new String[Oblelor.nbportsmax];
	private String[] itemsave=new String[Oblelor.nbportsmax];

	void Affichports() {

		// Récupération de la liste des fichiers ports		

		AssetManager assetManager = getAssets();
		String[] fichiers = null;

		try {
			// list("") returns the names at the root of the assets; the XML files among them each
			// describe one port.
			fichiers = assetManager.list("");
		} 
		catch (IOException e) {
			Routines.debug("Pb lecture fichiers"+e);
		}

		// Implementation de la liste des fichiers ports		

		for(int i=0;i<items.length;i++) {
			items[i]=" ";
			itemsave[i]=" ";
		}
		if (items.length > Oblelor.nbportsmax) {
			Routines.debug("Nombre port > Oblelor.nbportsmax");
			System.exit(1);
		}

		String nom;
		int j=0;

		for (int i=0;i<fichiers.length;i++){
			// The whole name must match, so only names ending in "xml" are kept.
			if (fichiers[i].matches("(.*)xml")) {
				nom = Chargenom(fichiers[i]);
				Routines.debug("nom "+nom);
				// The file whose first line is "ref" never appears; "rien" files are hidden only
				// when Oblelor.diffusion is set.
				if (!nom.equals("ref")) {
					if (nom.equals("rien") && Oblelor.diffusion) continue;
					items[j]=nom;
					itemsave[j]=nom;
					// j counts only kept names, so the shown list is packed from index 0 in asset
					// order.
					j++;
				}
			}
		}

		//----------- Affichage liste des ports -----------------

		final MyArrayAdapterChoixport adapter = new MyArrayAdapterChoixport(this, items);
		setListAdapter(adapter);  
	}

	/**
	 * Returns the first line of the asset file as the port name, or "rien" when the second line is
	 * "rien" and Oblelor.diffusion is set. If reading fails before the first line, the result
	 * stays empty.
	 */
	private String Chargenom(String stringport) {
		String nomport="";
		AssetManager assetManager = getAssets();
		try{
			InputStream in = assetManager.open(stringport);
			if (in != null) {
				InputStreamReader tmp=new InputStreamReader(in);
				BufferedReader reader=new BufferedReader(tmp);
				String ligne = null;
				ligne=reader.readLine();
				nomport = ligne;
				if (reader.readLine().equals("rien") && Oblelor.diffusion) nomport="rien";
			}	
			in.close();
		}catch (Throwable e) {
			Routines.debug("Choixports Pb lecture fichier "+stringport);
		} 

		return nomport;

	}

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) { 

		Routines.debug("onListItemSelected position = "+position);
		// In the WorldDemo app, taps on the list do nothing. The position indexes the filtered
		// items, not itemsave.
		if (!Oblelor.Appli.equals("WorldDemo")) {
			Selection(items [position]);
		}

	}

	public void Selection(String portselectionne) {

		Context context = getApplicationContext();

		int i;

		// The scan stops at the first blank row or at the row whose column 4 equals the name. If
		// neither is found, i ends equal to the table length.
		for(i=0;i<Oblelor.ports.length;i++) {

			if (Oblelor.ports[i][0].equals(" ")) break;

			Routines.debug("i = "+i+" Oblelor.ports "+Oblelor.ports[i][4]);
			if (portselectionne.equals(Oblelor.ports[i][4])) break;
		}

		Routines.debug("Port sélectionné = "+portselectionne+" i = "+i+" Oblelor.port = "+Oblelor.ports[i][0]);	

		// The port is loaded only for a real match. A name found nowhere leaves i at the blank row
		// or past the end, and this check rejects both.
		if (i<Oblelor.ports.length && !Oblelor.ports[i][0].equals(" ")) {
			Oblelor.port=portselectionne;
			// Both the file name and the display name are saved, then the thresholds and the file
			// are loaded under Oblelor.port, which is set just above.
			Routines.SauvePort(context,Oblelor.ports[i][0],Oblelor.ports[i][4]);
			Routines.ChargementSeuil(context,Oblelor.port);
			ChargementFichier(Oblelor.ports[i][0]);
		}
	}

	//----------------- Chargement du port------------------------------------------------------------ 
	private void ChargementFichier(String port) {

		Context context = getApplicationContext();

		Routines.ChargementFichier(context,port);

		int YYYY=Oblelor.YYYY;
		int MM=Oblelor.MM;
		int JJ=Oblelor.JJ;
		int HH=Oblelor.HH;
		int MN=Oblelor.MN;
		int SS=Oblelor.SS;

		Routines.constituents(context,YYYY,MM,JJ,HH,MN,SS,Oblelor.port);

		for (int i=0;i<Oblelor.nomConstante.length;i++){
			Routines.debug("nom Constante =  "+Oblelor.nomConstante[i]+" Amplitude = "+Oblelor.ampli[i]+
					" Phase = "+Oblelor.phase[i]+
					" speed  = "+Oblelor.speed[i]+" equilbrm = "+Oblelor.equilbrm[i]+" nodefctr = "+Oblelor.nodefctr[i]);
		}
		Routines.debug("Niveau Moyen = "+Oblelor.niveau_moyen);

		Intent intent = new Intent(this, CalculJour.class);
		startActivity(intent);

	}

	@Override

	public void onClick(View v) {
		Routines.debug("onClick v = "+v);

		Resources r = getResources();
		Intent intent;

		EditText saisieport = (EditText)findViewById(R.id.saisieport);
		String saisie = saisieport.getText().toString();
		// Any click first clears the placeholder text, so tapping into the field empties it before
		// typing.
		if (saisie.equals(r.getString(R.string.recherche))) {
			saisieport.setText("");
			saisieport.setTextColor(Color.BLACK);
		}


		if (v.getId() == R.id.choixcarte) {	
			intent = new Intent(this, ChoixPortsCarte.class);
			startActivity(intent);	
		}
		if (v.getId() == R.id.choixfavoris) {	
			intent = new Intent(this, ChoixFavoris.class);
			startActivity(intent);	
		}
		if (v.getId() == R.id.choixgeolocal) {	
			intent = new Intent(this, ChoixGeolocal.class);
			startActivity(intent);	
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		Routines.debug("ChoixPorts onKey keyCode = "+keyCode+" KeyEvent = "+event);

		Resources r = getResources();

		EditText saisieport = (EditText)findViewById(R.id.saisieport);

		String saisie = saisieport.getText().toString();
		if (saisie.equals(r.getString(R.string.recherche))) {
			saisieport.setText("");
		}
		saisieport.setTextColor(Color.BLACK);


		// Only the key release triggers filtering, so each key press filters once rather than
		// twice.
		if (event.getAction() == KeyEvent.ACTION_UP) // a réperer: lorsqu'on relâchera la touche
		{
			saisie = saisieport.getText().toString();
			saisieport.setText(saisie);
			// The cursor goes back after the text, where the next key types.
			saisieport.setSelection(saisie.length());
			RecherchePort(saisie);
		}
		// Returning false leaves the key unconsumed, so the field still handles the typed
		// character itself.
		return false;
	}

	/**
	 * A case-insensitive substring filter; for example, "br" becomes "BR" and keeps every name
	 * containing it, such as "Brest". Matches are packed from items[0] in their original order.
	 */
	private void RecherchePort(String saisie) {

		saisie = saisie.toUpperCase();
		Routines.debug("RecherchePort saisie = "+saisie);

		int j=0;

		for (int i=0;i<Oblelor.ports.length;i++){
			String itemw=itemsave[i].toUpperCase();
			int index = itemw.indexOf(saisie);
			if (index >= 0) {
				items[j]=itemsave[i];
				j++;
			}
		}
		// Slots after the last match are reset to " ", so names from an earlier wider filter no
		// longer show.
		for (int i=j;i<Oblelor.ports.length;i++) items[i]=" ";			

		final MyArrayAdapterChoixport adapterport = new MyArrayAdapterChoixport(this, items);
		setListAdapter(adapterport);  	

	}

}
