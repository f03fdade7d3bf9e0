/*
 * Shows a settings screen whose radio buttons are filled from the static Oblelor fields, and
 * writes each choice back into those fields as soon as a button is clicked. onCreate sets widths,
 * listeners and checked states; onClick dispatches on the clicked view's id. Changes live only in
 * Oblelor until Routines.SauveParametres is called, which happens on the return button and on the
 * reference-threshold "oui" button; both then open CalculJour. Choosing a language updates the
 * app's locale and starts a new Parametres so the screen is rebuilt with the new strings.
 */
package garlatro.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Locale;

/**
 * One instance acts as the click listener for every button, so onClick must tell them apart by
 * view id.
 */
public class Parametres extends Activity implements View.OnClickListener {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // The layout must be set before any findViewById below, otherwise each lookup returns null and
    // the first setter call throws.
    setContentView(R.layout.parametres);
    
 	Routines.debug("Début Parametres ");
 	
  Button retourparam = (Button) findViewById(R.id.retourparam);
  retourparam.setOnClickListener(this);
    
	LinearLayout poscarte = (LinearLayout) findViewById(R.id.lposcarte);
	// The card-position row starts hidden and is shown only when choixport is "carte", here or
	// later when the carte button is clicked.
	poscarte.setVisibility(View.GONE);
	
	RadioGroup radio1 = (RadioGroup) findViewById(R.id.radio1 );
	// Each group is cleared first so its checked state comes only from the Oblelor values set
	// below.
	radio1.clearCheck();
    
	RadioButton carte = (RadioButton) findViewById(R.id.carte);
	// Column widths are a third of largeurecran, using integer division: a width of 1000 gives 333
	// here and 273 for the narrower "/3-60" columns.
	carte.setWidth(Oblelor.largeurecran/3);
	carte.setOnClickListener(this);
	if(Oblelor.choixport.equals("carte")) {
		poscarte.setVisibility(View.VISIBLE);
		carte.setChecked(true );
		// The ouicarte and noncarte listeners are attached here only when carte is already chosen;
		// otherwise onClick attaches them when carte is clicked.
		RadioGroup radio11 = (RadioGroup) findViewById(R.id.radio11);
		radio11.clearCheck();
		RadioButton ouicarte = (RadioButton) findViewById(R.id.ouicarte);
		ouicarte.setMinimumWidth(Oblelor.largeurecran/3-60);
		ouicarte.setOnClickListener(this);
		RadioButton noncarte = (RadioButton) findViewById(R.id.noncarte);
		noncarte.setMinimumWidth(Oblelor.largeurecran/3-60);
		noncarte.setOnClickListener(this);
		if (Oblelor.poscarte) {
	    	ouicarte.setChecked(true );
	    	noncarte.setChecked(false);
	    }else{
	    	noncarte.setChecked(true);
	    	ouicarte.setChecked(false);
	    }
	}else{
		carte.setChecked(false);
	}
	
	RadioButton liste = (RadioButton) findViewById(R.id.liste);
	liste.setWidth(Oblelor.largeurecran/3-60);
	liste.setOnClickListener(this);
	// If choixport is not one of "carte", "liste" or "favoris", all three buttons stay unchecked.
	if(Oblelor.choixport.equals("liste"))
		liste.setChecked(true );
	else
		liste.setChecked(false );
    
	RadioButton favoris = (RadioButton) findViewById(R.id.favoris );
	favoris.setWidth(Oblelor.largeurecran/3);
	favoris.setOnClickListener(this);
	if(Oblelor.choixport.equals("favoris"))
		favoris.setChecked(true );
	else
		favoris.setChecked(false );
    
	TextView sousformat = (TextView) findViewById(R.id.sousformat);
	sousformat.setWidth(Oblelor.largeurecran/3);
	TextView europe = (TextView) findViewById(R.id.europe);
	europe.setWidth(Oblelor.largeurecran/3-60);
	TextView england = (TextView) findViewById(R.id.england);
	england.setWidth(Oblelor.largeurecran/3);
    
	TextView tdates = (TextView) findViewById(R.id.tdates);
	tdates.setWidth(Oblelor.largeurecran/3);
	RadioGroup radio2 = (RadioGroup) findViewById(R.id.radio2 );
	radio2.clearCheck();
    
	RadioButton desdatesjjiiaa = (RadioButton) findViewById(R.id.desdatesjjiiaa);
	desdatesjjiiaa.setMinimumWidth(Oblelor.largeurecran/3-60);
	desdatesjjiiaa.setOnClickListener(this);
	RadioButton desdatesiijjaa = (RadioButton) findViewById(R.id.desdatesiijjaa);
	desdatesiijjaa.setMinimumWidth(Oblelor.largeurecran/3);
	desdatesiijjaa.setOnClickListener(this);
	RadioButton desdatesjjmmaa = (RadioButton) findViewById(R.id.desdatesjjmmaa);
	desdatesjjmmaa.setMinimumWidth(Oblelor.largeurecran/3-60);
	desdatesjjmmaa.setOnClickListener(this);
	RadioButton desdatesmmjjaa = (RadioButton) findViewById(R.id.desdatesmmjjaa);
	desdatesmmjjaa.setMinimumWidth(Oblelor.largeurecran/3);
	desdatesmmjjaa.setOnClickListener(this);
	
    // Any formatdates value other than the three tested strings falls through to jjmmaa being
    // checked.
    if (Oblelor.formatdates.equals("jjiiaa")) {
    	desdatesjjiiaa.setChecked(true );
    	desdatesiijjaa.setChecked(false);
    	desdatesjjmmaa.setChecked(false);
    	desdatesmmjjaa.setChecked(false);
    } else if (Oblelor.formatdates.equals("iijjaa")) {
    	desdatesjjiiaa.setChecked(false);
    	desdatesiijjaa.setChecked(true );
    	desdatesjjmmaa.setChecked(false);
    	desdatesmmjjaa.setChecked(false);
    } else if (Oblelor.formatdates.equals("mmjjaa")) {
    	desdatesjjiiaa.setChecked(false);
    	desdatesiijjaa.setChecked(false);
    	desdatesjjmmaa.setChecked(false);
    	desdatesmmjjaa.setChecked(true);
    } else {
    	desdatesjjiiaa.setChecked(false);
    	desdatesiijjaa.setChecked(false);
    	desdatesjjmmaa.setChecked(true);
    	desdatesmmjjaa.setChecked(false);
    }
	
	TextView theures = (TextView) findViewById(R.id.theures);
	theures.setWidth(Oblelor.largeurecran/3);
	RadioGroup radio3 = (RadioGroup) findViewById(R.id.radio3 );
	radio3.clearCheck();
    
	RadioButton desheureseurope = (RadioButton) findViewById(R.id.desheureseurope);
	desheureseurope.setMinimumWidth(Oblelor.largeurecran/3-60);
	desheureseurope.setOnClickListener(this);
	RadioButton desheuresanglais = (RadioButton) findViewById(R.id.desheuresanglais);
	desheuresanglais.setMinimumWidth(Oblelor.largeurecran/3);
	desheuresanglais.setOnClickListener(this);
	
    // Any formatheures other than "europe" shows the English-hours button checked.
    if (Oblelor.formatheures.equals("europe")) {
    	desheureseurope.setChecked(true);
    } else {
    	desheuresanglais.setChecked(true);
    }
    
	
	TextView thauteursen = (TextView) findViewById(R.id.thauteursen);
	thauteursen.setWidth(Oblelor.largeurecran/3);
	RadioGroup radio4 = (RadioGroup) findViewById(R.id.radio4 );
	radio4.clearCheck();
    
	RadioButton unitemetres = (RadioButton) findViewById(R.id.unitemetres);
	unitemetres.setMinimumWidth(Oblelor.largeurecran/3-60);
	unitemetres.setOnClickListener(this);
	RadioButton unitefeets = (RadioButton) findViewById(R.id.unitefeets);
	unitefeets.setMinimumWidth(Oblelor.largeurecran/3);
	unitefeets.setOnClickListener(this);
	
    // Any unitehauteur other than "metres" shows feet checked, which matches the "feets" string
    // onClick stores.
    if (Oblelor.unitehauteur.equals("metres")) {
    	unitemetres.setChecked(true );
    } else {
    	unitefeets.setChecked(true);
    }
	
	TextView hauteurmaree = (TextView) findViewById(R.id.hauteurmaree);
	hauteurmaree.setWidth(Oblelor.largeurecran/3);
	RadioGroup radio5 = (RadioGroup) findViewById(R.id.radio5 );
	radio5.clearCheck();
    
	RadioButton deshauteursdemareeoui = (RadioButton) findViewById(R.id.deshauteursdemareeoui);
	deshauteursdemareeoui.setMinimumWidth(Oblelor.largeurecran/3-60);
	deshauteursdemareeoui.setOnClickListener(this);
	RadioButton deshauteursdemareenon = (RadioButton) findViewById(R.id.deshauteursdemareenon);
	deshauteursdemareenon.setMinimumWidth(Oblelor.largeurecran/3);
	deshauteursdemareenon.setOnClickListener(this);
	
    // This only reflects Oblelor.hauteur; turning it on from this screen goes through the Attention
    // activity rather than setting the flag here.
    if (Oblelor.hauteur) {
    	deshauteursdemareeoui.setChecked(true);
    } else {
    	deshauteursdemareenon.setChecked(true);
    }
    
	TextView hauteurseuil = (TextView) findViewById(R.id.hauteurduseuil);
	hauteurseuil.setWidth(Oblelor.largeurecran/3);
	RadioButton dunseuildereferenceoui = (RadioButton) findViewById(R.id.dunseuildereferenceoui);
	dunseuildereferenceoui.setMinimumWidth(Oblelor.largeurecran/3-60);
	dunseuildereferenceoui.setOnClickListener(this);
	RadioButton dunseuildereferencenon = (RadioButton) findViewById(R.id.dunseuildereferencenon);
	dunseuildereferencenon.setMinimumWidth(Oblelor.largeurecran/3);
	dunseuildereferencenon.setOnClickListener(this);
	
	// This row reflects affichseuil, but the "oui" click sets ajustseuil and leaves the screen;
	// only the "non" click changes affichseuil.
	if (Oblelor.affichseuil) {
    	dunseuildereferenceoui.setChecked(true);
    } else {
    	dunseuildereferencenon.setChecked(true);
    }
    
	TextView mimaree = (TextView) findViewById(R.id.mimaree);
	mimaree.setWidth(Oblelor.largeurecran/3);
	RadioButton indicationmimareeoui = (RadioButton) findViewById(R.id.indicationmimareeoui);
	indicationmimareeoui.setMinimumWidth(Oblelor.largeurecran/3-60);
	indicationmimareeoui.setOnClickListener(this);
	RadioButton indicationmimareenon = (RadioButton) findViewById(R.id.indicationmimareenon);
	indicationmimareenon.setMinimumWidth(Oblelor.largeurecran/3);
	indicationmimareenon.setOnClickListener(this);
	
	if (Oblelor.indicationmimaree) {
		indicationmimareeoui.setChecked(true );
    } else {
    	indicationmimareenon.setChecked(true);
    }
	
	TextView blanc1 = (TextView) findViewById(R.id.blanc1);
	blanc1.setWidth(Oblelor.largeurecran/3);
    
	RadioGroup radio6= (RadioGroup) findViewById(R.id.radio6 );
	radio6.clearCheck();
	RadioButton francais = (RadioButton) findViewById(R.id.francais);
	francais.setMinimumWidth(Oblelor.largeurecran/3-60);
	francais.setOnClickListener(this);
	RadioButton anglais = (RadioButton) findViewById(R.id.anglais);
	anglais.setMinimumWidth(Oblelor.largeurecran/3);
	anglais.setOnClickListener(this);
	
	// Any langue other than "fr" is shown as English.
	if (Oblelor.langue.equals("fr"))
		francais.setChecked(true ); 
	else 
		anglais.setChecked(true);
	
  }
  
  
  
  /**
   * Single handler for every button on the screen, dispatched on the view id; after the branch,
   * the date-format buttons are always re-synced with Oblelor.formatdates.
   */
  public void onClick(View v) {
	  
	  // The application context is passed to SauveParametres and used for the locale update, so
	  // neither depends on this activity's own context.
	  Context context = getApplicationContext();
	  
	  
	  Routines.debug("Parametre onClick v.getId = "+v.getId());
	  
	  // Looked up on every click because the carte, liste and favoris branches all change its
	  // visibility.
	  LinearLayout poscarte =  (LinearLayout) findViewById(R.id.lposcarte);
	  
	  if (v.getId() == R.id.retourparam ){
		  
		  // Persists every Oblelor setting changed so far; until this call, clicks only changed
		  // the in-memory fields.
		  Routines.SauveParametres(context);
		  Oblelor.saisieDate = false;
		  
		  // CalculJour is started on top of this activity; this one is not finished here.
		  Intent intent = new Intent(this, CalculJour.class);
		  startActivity(intent);
		  
	  } else if (v.getId() == R.id.carte ){
		  		Oblelor.choixport = "carte";
		  		poscarte.setVisibility(View.VISIBLE);
		  		
		  		// Repeats the onCreate setup so the two sub-choice buttons get their listener and
		  		// checked state even when carte was not the initial choice.
		  		RadioGroup radio11 = (RadioGroup) findViewById(R.id.radio11);
		  		radio11.clearCheck();
		  		
		   		RadioButton ouicarte = (RadioButton) findViewById(R.id.ouicarte);
		   		ouicarte.setMinimumWidth(Oblelor.largeurecran/3-60);
		   		ouicarte.setOnClickListener(this);
		   		RadioButton noncarte = (RadioButton) findViewById(R.id.noncarte);
		   		noncarte.setMinimumWidth(Oblelor.largeurecran/3-60);
		   		noncarte.setOnClickListener(this);
		   		
		   		if (Oblelor.poscarte) {
		   			ouicarte.setChecked(true );
		   			noncarte.setChecked(false);
		   		}else{
		   			noncarte.setChecked(true);
		   			ouicarte.setChecked(false);
		   		}
		   		
	  } else if (v.getId() == R.id.ouicarte ){
	  		// Only the field changes here; it is saved later by the return or threshold button.
	  		Oblelor.poscarte = true;
	  } else if (v.getId() == R.id.noncarte ){
		  		Oblelor.poscarte = false;
		  
	  } else if (v.getId() == R.id.liste ){
	  		Oblelor.choixport = "liste";
	  		poscarte.setVisibility(View.GONE);
	  } else if (v.getId() == R.id.favoris ){
	  		Oblelor.choixport = "favoris";
	  		poscarte.setVisibility(View.GONE);
	   } else if (v.getId() == R.id.dunseuildereferenceoui ){
		   // Unlike most choices, this saves all settings at once and moves to CalculJour with
		   // ajustseuil set, so the threshold can be adjusted there.
		   Oblelor.ajustseuil = true;
		   Oblelor.saisieDate = false;
		   
		   Routines.SauveParametres(context);
		   
		   Intent intent = new Intent(this, CalculJour.class);
	 	   startActivity(intent);
		  
		   
	   } else if (v.getId() == R.id.dunseuildereferencenon ){
		  // Only this branch writes affichseuil; no branch here sets it back to true.
		  Oblelor.affichseuil = false;
	   } else if (v.getId() == R.id.deshauteursdemareeoui ){
		   // l'activation des hauteurs passe par l'écran d'avertissement
		   Intent intent = new Intent(this, Attention.class);
    	   startActivity(intent);
	   } else if (v.getId() == R.id.deshauteursdemareenon ){
	   		// Turning heights off takes effect directly, while turning them on goes through
	   		// Attention.
	   		Oblelor.hauteur = false;
	   } else if (v.getId() == R.id.indicationmimareeoui ){
		   Oblelor.indicationmimaree = true;
	   } else if (v.getId() == R.id.indicationmimareenon ){
		   Oblelor.indicationmimaree = false;
	   } else if (v.getId() == R.id.unitemetres ){
	  		Oblelor.unitehauteur = "metres";
	   } else if (v.getId() == R.id.unitefeets ){
	  		// The stored spelling is "feets"; onCreate only compares against "metres", so any
	  		// other value shows as feet.
	  		Oblelor.unitehauteur = "feets";
	   } else if (v.getId() == R.id.desdatesjjmmaa ){
	  		Oblelor.formatdates = "jjmmaa";
	   } else if (v.getId() == R.id.desdatesmmjjaa ){
		   Oblelor.formatdates = "mmjjaa";
	   } else if (v.getId() == R.id.desdatesjjiiaa ){
	  		Oblelor.formatdates = "jjiiaa";
	   } else if (v.getId() == R.id.desdatesiijjaa ){
		  	Oblelor.formatdates = "iijjaa";
	   } else if (v.getId() == R.id.desheureseurope ){
		  	Oblelor.formatheures = "europe";
	   } else if (v.getId() == R.id.desheuresanglais ){
		  	Oblelor.formatheures = "anglais";  
	   }else if ((v.getId() == R.id.francais ) || (v.getId() == R.id.anglais )) {
			 
			if (v.getId() == R.id.francais)
				Oblelor.langue = "fr";
			else if (v.getId() == R.id.anglais)
				Oblelor.langue = "en";
		    // Builds the locale from the two-letter code just set, either "fr" or "en", and makes
		    // it the JVM default.
		    Locale locale = new Locale(Oblelor.langue);    
		    Locale.setDefault(locale);    
		    // A fresh Configuration carrying only the new locale is applied to the application
		    // resources, so strings loaded afterwards use that language.
		    Configuration config = new Configuration();    
		    config.setLocale(locale);    
		    context.getApplicationContext().getResources().updateConfiguration(config,null);      
			 
		    // Starting a new Parametres rebuilds the screen with labels in the new language; the
		    // language choice is not saved until the return button is used.
		    Intent intent = new Intent(this, Parametres.class);
		    startActivity(intent);
	   }
	      
	  /* positionne les radiobouton des formats de date pour un mise à jour immédiate */
	  
	  RadioButton desdatesjjiiaa = (RadioButton) findViewById(R.id.desdatesjjiiaa);
	  // Done after every click, not only date clicks, so the four buttons always show exactly one
	  // format matching Oblelor.formatdates, with jjmmaa as the fallback.
	  RadioButton desdatesiijjaa = (RadioButton) findViewById(R.id.desdatesiijjaa);
	  RadioButton desdatesjjmmaa = (RadioButton) findViewById(R.id.desdatesjjmmaa);
	  RadioButton desdatesmmjjaa = (RadioButton) findViewById(R.id.desdatesmmjjaa);
		
	  // Same four-way choice as in onCreate: jjiiaa, iijjaa and mmjjaa are matched by name, and
	  // every other value checks jjmmaa.
	  if (Oblelor.formatdates.equals("jjiiaa")) {
	    	desdatesjjiiaa.setChecked(true );
	    	desdatesiijjaa.setChecked(false);
	    	desdatesjjmmaa.setChecked(false);
	    	desdatesmmjjaa.setChecked(false);
	  } else if (Oblelor.formatdates.equals("iijjaa")) {
	    	desdatesjjiiaa.setChecked(false);
	    	desdatesiijjaa.setChecked(true);
	    	desdatesjjmmaa.setChecked(false);
	    	desdatesmmjjaa.setChecked(false);
	  } else if (Oblelor.formatdates.equals("mmjjaa")) {
	    	desdatesjjiiaa.setChecked(false);
	    	desdatesiijjaa.setChecked(false);
	    	desdatesjjmmaa.setChecked(false);
	    	desdatesmmjjaa.setChecked(true);
	  } else {
	    	desdatesjjiiaa.setChecked(false);
	    	desdatesiijjaa.setChecked(false);
	    	desdatesjjmmaa.setChecked(true);
	    	desdatesmmjjaa.setChecked(false);
	  }
	  
  }
  
}
