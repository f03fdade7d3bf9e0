/*
 * Manages a list of favourite ports kept in the private file favoris.txt, one name per line. The
 * activity runs in one of three modes held in trait: "selection" shows the favourites and opens
 * the chosen port in CalculJour, "ajout" lists the ports not yet favourite under a text filter,
 * and "supp" removes the touched favourite. portsfavoris holds the favourites packed from index 0,
 * with " " marking each free slot. Every change is written back by SauvePortsFavoris and then the
 * list is reloaded from the file. items is what the list shows, and itemsave keeps the unfiltered
 * add list that RecherchePort filters.
 */
package garlatro.tools;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Arrays;

public class ChoixFavoris extends ListActivity implements View.OnClickListener, View.OnKeyListener{
	/**
	 * Rows handed to the list adapter; what they hold depends on the mode and the filter.
	 */
	private String [] items = new String[Oblelor.nbportsmax];
	private String [] itemsave = new String[Oblelor.nbportsmax];
	/**
	 * Favourite names packed from index 0; the first " " ends the list, and the add, remove and
	 * save loops rely on this.
	 */
	private String [] portsfavoris = new String[Oblelor.nbportsmax];
	/**
	 * Mode: one of "selection", "ajout" or "supp"; every finished add or remove sets it back to
	 * "selection".
	 */
	private String trait = "selection";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choixfavoris);
		Routines.debug("Début ChoixFavoris");
		Button ajouter = (Button) findViewById(R.id.ajouter);
		ajouter.setOnClickListener(this);
		Button supprimer = (Button) findViewById(R.id.supprimer);
		supprimer.setOnClickListener(this);
		Button retourfavoris = (Button) findViewById(R.id.retourfavoris);
		retourfavoris.setOnClickListener(this);
		Button retourliste = (Button) findViewById(R.id.retourliste);
		retourliste.setOnClickListener(this);
		
		Button retourgeolocal = (Button) findViewById(R.id.retourgeolocal);
		retourgeolocal.setOnClickListener(this);
		// The geolocation button is hidden on devices without the GPS feature.
		if (hasGps() == false) {
			retourgeolocal.setVisibility(Button.GONE);
			Routines.debug("Pas de GPS");
		}
		
		
		TextView choixfavoris = (TextView) findViewById(R.id.choixfavoris);		
		LinearLayout lfiltrefavoris = (LinearLayout) findViewById(R.id.lfiltrefavoris);
		lfiltrefavoris.setVisibility(LinearLayout.GONE);
		Resources r = getResources();
		choixfavoris.setText(r.getString(R.string.selectport));
		EditText saisieportfavoris = (EditText) findViewById (R.id.saisieportfavoris);
		saisieportfavoris.setOnKeyListener(this);
		saisieportfavoris.setOnClickListener(this);
		
		// A new instance always starts in "selection", so on creation only the last branch runs
		// and the favourites are shown.
		if (trait.equals("ajout")) {
			lfiltrefavoris.setVisibility(LinearLayout.VISIBLE);
			saisieportfavoris.setText(r.getString(R.string.recherche));
			ajouter.setVisibility(Button.GONE);
			supprimer.setVisibility(Button.GONE);
			choixfavoris.setText(r.getString(R.string.ajoutport));
		}
		else if (trait.equals("supp")){
			
			ajouter.setVisibility(Button.GONE);
			supprimer.setVisibility(Button.GONE);
			choixfavoris.setText(r.getString(R.string.support));
		}
		else { 
			Affichportsfavoris();
			
		}
	}

	private boolean hasGps()
	   {
	    boolean val = false;
	    
	    PackageManager packageManager = getPackageManager();
	    // Reports only whether the device declares GPS hardware, not whether location is turned
	    // on.
	    if(packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS))
	        val = true;
	    
	    return val;
	   }
	private void Affichportsfavoris() {
		Routines.debug("ChoixFavoris Chargement favoris ");
		{
			// Both arrays are cleared first so no name from an earlier load remains; blank rows
			// show "" while free favourite slots hold " ".
			for (int i=0; i< Oblelor.nbportsmax; i++) 
			{
				items[i] = "";
				portsfavoris[i] = " " ;
				
			
			}
			try{
					// Récuperation des ports déja mémorisés
	        		int i=0;
	        		 
	        		// When the file does not exist this throws, and the catch puts the "no
	        		// favourites" text in the first row while portsfavoris stays empty.
	        		InputStream in =openFileInput("favoris.txt");
	            	if (in != null) {
	            		InputStreamReader tmp = new InputStreamReader(in);
	            		BufferedReader reader = new BufferedReader(tmp);
	            		String ligne;
	            		while (( ligne = reader.readLine()) != null) {
	            			Routines.debug("portfavoris = " + ligne);
	            			items[i] = ligne;
		            		portsfavoris [i]= ligne;	
		            		i++;
	            		}
	            		in.close();
	            	}	
				} catch (Throwable e) {            	
	            	Routines.debug("ChoixFavoris fichier favoris absent");
	            	Resources r = getResources();
	    			items[0] = r.getString(R.string.favorisabsent);
	            }
			MyArrayAdapterChoixFavoris adapter = new MyArrayAdapterChoixFavoris(this, items);
		setListAdapter(adapter);		

		}
	}

	@Override
	public void onClick (View v) {
		Context context = getApplicationContext();
		Button ajouter = (Button) findViewById(R.id.ajouter);
		ajouter.setOnClickListener(this);
		Button supprimer = (Button) findViewById(R.id.supprimer);
		supprimer.setOnClickListener(this);
		Button retourfavoris = (Button) findViewById(R.id.retourfavoris);
		retourfavoris.setOnClickListener(this);
		
		TextView choixfavoris = (TextView) findViewById(R.id.choixfavoris);
		TextView libchoixfavoris = (TextView) findViewById(R.id.libchoixfavoris);
		LinearLayout lfiltrefavoris = (LinearLayout) findViewById(R.id.lfiltrefavoris);
		Resources r = getResources();
		EditText saisieportfavoris = (EditText) findViewById (R.id.saisieportfavoris);
		
		if (v.getId()==R.id.saisieportfavoris) {
			// A click on the field removes the grey placeholder text so that typing starts on an
			// empty field.
			String saisie = String.valueOf(saisieportfavoris.getText() );
			
			
			Routines.debug("onClick saisie = |"  + saisie + "|");
			
			
			if (saisie.equals(r.getString(R.string.recherche))) {
				Routines.debug("onClick1 saisie = |"  + saisie + "|");
				saisieportfavoris.setText("");
				saisieportfavoris.setTextColor(Color.BLACK);
				
				
			}
			choixfavoris.setText(r.getString(R.string.selectport));
		}
		
		// In selection mode this button leaves for the map; in add or remove mode it cancels and
		// goes back to the favourites.
		if (v.getId()==R.id.retourfavoris) {
			// si contexte est selection, retour sur la carte
			if (trait.equals("selection")) {
				Intent intent=new Intent(this, ChoixPortsCarte.class);
				startActivity(intent);	
			} else {
				
				// si contexte ajout ou suppression, retour sur affichfavoris
				lfiltrefavoris.setVisibility(LinearLayout.GONE);
				ajouter.setVisibility(Button.VISIBLE);
				supprimer.setVisibility(Button.VISIBLE);
				trait = "selection";
				Affichportsfavoris();
			}
		}
		
		if (v.getId()==R.id.retourliste) {
			Intent intent=new Intent(this, ChoixPorts.class);
			startActivity(intent);	
		}
		
		if (v.getId()==R.id.retourgeolocal) {
			Intent intent=new Intent(this, ChoixGeolocal.class);
			startActivity(intent);	
		}
		
		if (v.getId()==R.id.ajouter) {
			// Passage en mode ajout
			trait = "ajout";
			// rendre visible le filtre 
			lfiltrefavoris.setVisibility(LinearLayout.VISIBLE);
			// faire disparaitre le bouton ajouter 
			ajouter.setVisibility(Button.GONE);
			// envoyer le message sur la 2ème ligne
			libchoixfavoris.setVisibility(Button.VISIBLE);
			libchoixfavoris.setText(R.string.ajouter);
			// afficher une chaine en grisé par défaut indiquant le text à saisir 
			saisieportfavoris.setOnKeyListener(this);
			saisieportfavoris.setOnClickListener(this);
			saisieportfavoris.setTextColor(Color.GRAY);
			saisieportfavoris.setText(r.getString(R.string.recherche));
			
			// afficher le message d'ajout de port
			choixfavoris.setText(r.getString(R.string.ajoutport));
			
			// affichage des ports pouvant être ajoutés
			Affichports(context);
			}
		if (v.getId()==R.id.supprimer) {
			// Remove mode keeps the favourites on screen, so a touched row's position is also its
			// slot in portsfavoris.
			trait = "supp";
			lfiltrefavoris.setVisibility(LinearLayout.GONE);
			supprimer.setVisibility(Button.GONE);
			libchoixfavoris.setVisibility(Button.VISIBLE);
			libchoixfavoris.setText(R.string.supprimer);
			choixfavoris.setText(r.getString(R.string.support));
			// rechargement des favoris
			Affichportsfavoris();
			
		}

	}

	/**
	 * Lists the ports that can still be added, using column 4 of Oblelor.ports as the display name.
	 * Rows are packed from 0, and itemsave keeps a copy that RecherchePort filters.
	 */
	private void Affichports(Context context) {
		Routines.debug("ChoixFavoris Chargement ports ");
		
		// Column 0 of the first row equal to " " means the port table has not been loaded yet.
		if (Oblelor.ports[0][0].equals(" ")) {
				
			Routines.ChargePorts(context);
		}
				
		for (int h=0; h< Oblelor.nbportsmax; h++) 
		{
			items[h] = " ";
			itemsave[h] = " " ;
		}	
		// alimentation des items à partir de Oblelor.ports [][] 

		int j;
		int k = 0;
		for (int i=0; i< Oblelor.nbportsmax; i++) 
		{
			// The port table ends at the first row whose column 0 is " ".
			if (Oblelor.ports[i][0].equals(" ")) break;
			// Scans the favourites in order: a match skips the port, and reaching the first free
			// slot shows it is not a favourite, so it is listed. Example: favourites A, B, then "
			// ", and port C: j = 0 and 1 differ, j = 2 is free, so C goes to items[k]. If no slot
			// is free, no port is listed.
			for (j=0; j< Oblelor.nbportsmax; j++)  {
				if (portsfavoris [j].equals(Oblelor.ports[i][4])) {
					break;				
				}
				if ((portsfavoris [j].equals(" ")))
				{	
					items[k] = Oblelor.ports[i][4];
					itemsave[k] = Oblelor.ports[i][4];		
					k++;
					break;
				}
			}
		}
		
		MyArrayAdapterChoixFavoris adapter = new MyArrayAdapterChoixFavoris(this, items);
		setListAdapter(adapter);	
		}
	
	
	
	public void onListItemClick(ListView parent, View v,int position, long id) {
		Context context = getApplicationContext();	
		TextView choixfavoris = (TextView) findViewById(R.id.choixfavoris);
		TextView libchoixfavoris = (TextView) findViewById(R.id.libchoixfavoris);
		libchoixfavoris.setVisibility(TextView.GONE);
		Button ajouter = (Button) findViewById(R.id.ajouter);
		ajouter.setOnClickListener(this);
		ajouter.setVisibility(Button.VISIBLE);
		Button supprimer = (Button) findViewById(R.id.supprimer);
		supprimer.setVisibility(Button.VISIBLE);
		supprimer.setOnClickListener(this);
		Resources r = getResources();
			
		
		if (trait.equals("selection")){
			// A blank row or the "no favourites" text is no port and chooses nothing.
			if (!Arrays.asList(portsfavoris).contains(items[position])) return;
			// The chosen port is kept by its display name, column 4 of the port table.
			Oblelor.port = items[position];
			// mise à jour Ancien port	
			try {
				// si l'objet oblelor n'a pas été initialisé , charger les ports		
				if (Oblelor.ports[0][0].equals(" ")) {					
					Routines.ChargePorts(context);					
				}
			} catch (Throwable e) {
        		// en cas d'échec, chargement des fichiers
        		Routines.ChargeFichiers(context); 
            }
		
				// Finds the row whose column 4 matches and keeps its column 0 in stringancienport;
				// when several rows match, the last one wins.
				for (int i=0; i< Oblelor.nbportsmax; i++) 
				{
					if (Oblelor.ports[i][4].equals(items[position])) Oblelor.stringancienport = Oblelor.ports[i][0];		
					
				}
				
				// Saves the choice and loads its thresholds, then ChargementFichier loads the port
				// data and opens CalculJour.
				Routines.SauvePort(context, Oblelor.stringancienport , Oblelor.port);
	       		
				Routines.ChargementSeuil(context, Oblelor.port);
				ChargementFichier(Oblelor.stringancienport);
				}
		else if (trait.equals("ajout")){
			
			
			// Finds the first free slot. When the list is full, i equals nbportsmax and nothing is
			// added.
			int i;
			for (i=0; i< Oblelor.nbportsmax; i++) 
			{
				
				if (portsfavoris[i].equals(" ")) break;
			}
			if (i == Oblelor.nbportsmax) return;
			// ajout du port aux favoris
			portsfavoris[i] = items[position];
			SauvePortsFavoris();
			
			// remettre le titre par déaut 
			choixfavoris.setText(r.getString(R.string.selectport));
						
			// Réaffichage des favoris
			Affichportsfavoris();
			// masquer le filtre de recherche
			LinearLayout lfiltrefavoris = (LinearLayout) findViewById(R.id.lfiltrefavoris);			
			lfiltrefavoris.setVisibility(LinearLayout.GONE);
			
			trait = "selection";
			}
		else if (trait.equals("supp")){
			
	
			// déplacement des favoris remontant d'un cran
			int i;
			// Shifts each later favourite up one slot until the first free slot, then frees the
			// last occupied one. Example: A, B, C, " " with position 0 gives B, C, " ", " ". When
			// the list is full the loop stops at nbportsmax and the last slot is freed.
			for (i=(position+1); i< Oblelor.nbportsmax; i++) 
			{				
				if (portsfavoris[i].equals(" ")) break;
				portsfavoris[i-1] = portsfavoris[i];
			}
			portsfavoris[i-1] = " ";
			
		
			
			SauvePortsFavoris();
			
			// remettre le titre par déaut 
			choixfavoris.setText(r.getString(R.string.selectport));
			
			// Réaffichage des favoris
			Affichportsfavoris();
			
			trait = "selection";
		}
		
			
		
	}

	private void SauvePortsFavoris() {
		// mise à jour du fichier des favoris
				try {
					Routines.debug("Début SauvePortsFavoris ");
					// MODE_PRIVATE replaces the file, so it ends up holding exactly the names
					// before the first free slot, in order.
					OutputStreamWriter out =new OutputStreamWriter(openFileOutput("favoris.txt", Context.MODE_PRIVATE));	
					for (int i=0; i< Oblelor.nbportsmax; i++) 
					{
						if (portsfavoris[i].equals(" ")) break;
						// One name per line, so readLine in Affichportsfavoris gets back exactly
						// one name each time.
						out.write(portsfavoris[i]+"\n");	
						}
					out.close();					
				} catch (Throwable e) {            	
	            	Routines.debug("Pb creation fichier favoris");
	               }
	}
	
	public void ChargementFichier(String port)
	{
		
		Context context = getApplicationContext();
		// Loads the data for the port named by the argument before the constituents are computed
		// from it.
		Routines.ChargementFichier( context, port);
					
		// The constituents use the date fields already in Oblelor, so those must be set before this
		// call.
		Routines.constituents( context,Oblelor.YYYY, Oblelor.MM, Oblelor.JJ, Oblelor.HH, Oblelor.MN, Oblelor.SS,Oblelor.port);
		// Debug pour controle des calculs

		for (int i=0; i < Oblelor.nomConstante.length; i++) {
			Routines.debug("nom Constante =  " + Oblelor.nomConstante[i] + " Amplitude = " + Oblelor.ampli[i] + " Phase = " + Oblelor.phase[i] + " speed  = " + Oblelor.speed[i] + " equilbrm = " + Oblelor.equilbrm[i] + " nodefctr = " + Oblelor.nodefctr[i]);
		}
		Routines.debug("Niveau Moyen = " + Oblelor.niveau_moyen );
					
		Intent intent=new Intent(this, CalculJour.class);
		
		startActivity(intent); 
				
	}
	

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		Routines.debug("Choixfavoris onKey keyCode = " + keyCode + " KeyEvent = " +event);
		Resources r = getResources();
		String saisie;
		EditText saisieportfavoris = (EditText) findViewById (R.id.saisieportfavoris);
		saisie = String.valueOf(saisieportfavoris.getText() );
		Routines.debug("onKey saisie = |"  + saisieportfavoris.getText() + "|");
		// The first key pressed while the field still shows the placeholder clears it.
		if (saisie.equals(r.getString(R.string.recherche))) {
			saisieportfavoris.setText("");
			
		}
			
		saisieportfavoris.setTextColor(Color.BLACK);
		
		// The filter runs once per key, on its release, after the text has changed. Returning
		// false lets the field still handle the key.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			saisie = String.valueOf(saisieportfavoris.getText() );
			RecherchePort(saisie);
		}
		
		return false;
	}
	
	
	
	
	private void RecherchePort(String saisie) {
		int i; int j; int index;
		String s;
		
		
		// Matching ignores case and accepts the text anywhere in the name. Example: "abc" matches
		// "Port Abc" because "PORT ABC".indexOf("ABC") is 5.
		s = saisie.toUpperCase();
		Routines.debug("RecherchePort saisie = " + s);
		j=0;
		for (i=0; i< Oblelor.ports.length; i++) 
		// Si saisie dans item
		{	
			
			// Matches are packed from row 0 in itemsave order. An empty filter matches every row,
			// since indexOf("") is 0, so it restores the full list.
			String itemw = itemsave[i].toUpperCase();
			index = itemw.indexOf(s);
			if (index >=0) {
				
				items[j]= itemsave[i];
				
				j++;
				
				
								
			}
		}
		// le reste des items rempli de blanc
		for (i=j; i< Oblelor.ports.length; i++) 
		{
			 // Rows after the last match are blanked so no earlier result stays on screen.
			 items[i] = " "; 					
		}
		
		MyArrayAdapterChoixFavoris adapter = new MyArrayAdapterChoixFavoris(this, items);
		setListAdapter(adapter);
		
	}
}
