package oblelor.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import garlatro.tools.Oblelor;
import garlatro.tools.Routines;

/**
 * Entry activity that fixes the Oblelor globals and then opens the main screen.
 */
public class Debut extends Activity {
	
	public static String Appli = "Oblelor";
	
	@Override
	  public void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState); //pour initialiser votre activité
	
	     // Ici on initialise les différentes constantes configurable
	     
	     Context appcontext = getApplicationContext(); 
	     
		 Oblelor.Appli = Appli;
		 // Saves the application name through Routines with the application context, so the value
		 // is kept beyond this activity.
		 Routines.SauveAppli(appcontext, Oblelor.Appli);
		 Oblelor.diffusion = true;
		 Oblelor.latituderef = 49;
		 Oblelor.longituderef = 0;
		 Oblelor.zoomInitial = 5;
		 Oblelor.zoomLocal = 9;
		 // Global settings must be assigned before Initconstantes runs, because the rest of the
		 // app reads them from static fields of Oblelor.
		 Routines.Initconstantes();

	     // On enchaine sur l'écran d'accueil
	     
	     Intent intent = new Intent(this, Oblelor.class);
	     // Starting Oblelor is the only thing this entry activity shows; it sets no layout of its
	     // own.
	     startActivity(intent);
	  	  
	}
}
