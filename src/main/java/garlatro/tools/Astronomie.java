/*
 * Displays astronomical values for the date stored in the shared Oblelor fields. The values come
 * from one Routines.astronomie call, and each is written into its own text view as an unformatted
 * double. The options menu is the shared application menu with this screen's own entry hidden.
 * Each selection sets flags on Oblelor and launches the matching screen, so the flags set here
 * shape what those screens compute.
 */
package garlatro.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

public class Astronomie extends Activity   
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.astronomie); 
		Routines.debug("Début Astronomie");
		// The date comes from the values shared on Oblelor, not from the intent, so it shows
		// whatever date another screen last chose.
		int YYYY = Oblelor.YYYY;
	    int MM = Oblelor.MM;
	    int JJ = Oblelor.JJ;
	    int HH = Oblelor.HH;
		int MN = Oblelor.MN;
		int SS = Oblelor.SS;

	    /* Lecture de la Date choisie */
	    String moisS = Oblelor.moisS;
	    String JJSemaine = Oblelor.JJSemaine;
		TextView libdate = (TextView)findViewById(R.id.libdate);
		libdate.setText(JJSemaine + " " + JJ + " " + moisS + " " + YYYY);

	    // The result array is read by position: indexes 0 to 5, 7 and 8. Index 6 is not used on
	    // this screen.
	    double[] retour = Routines.astronomie(YYYY,MM,JJ,HH,MN,SS);
	    double JD = retour[0];
	    double T = retour[1];
	    double deltaT = retour[2];
	    double s = retour[3];
	    double h = retour[4];
	    double p = retour[5];
	    double N = retour[7];
	    double p1 = retour[8];

		TextView Julian = (TextView)findViewById(R.id.Julian);
	    // String.valueOf prints the double at full precision with no rounding or unit.
	    Julian.setText(String.valueOf(JD));
		TextView Delta = (TextView)findViewById(R.id.Delta);
	    Delta.setText(String.valueOf(deltaT));
		TextView SiecleJulian = (TextView)findViewById(R.id.SiecleJulian);
	    SiecleJulian.setText(String.valueOf(T));
		TextView LongLune = (TextView)findViewById(R.id.LongLune);
	    LongLune.setText(String.valueOf(s));
		TextView LongSoleil = (TextView)findViewById(R.id.LongSoleil);
	    LongSoleil.setText(String.valueOf(h));
		TextView LongLunePerigee = (TextView)findViewById(R.id.LongLunePerigee);
	    LongLunePerigee.setText(String.valueOf(p));
	    TextView LongSoleilPerigee = (TextView)findViewById(R.id.LongSoleilPerigee);
	    LongSoleilPerigee.setText(String.valueOf(p1));
	    TextView LongLuneNoeud = (TextView)findViewById(R.id.LongLuneNoeud);
	    LongLuneNoeud.setText(String.valueOf(N));

	}
    @Override
    public boolean onCreateOptionsMenu(Menu menu1) 
    {
        // A MenuInflater built on the application fills menu1 from the shared menu resource. The
        // superclass result is then returned to decide whether the menu shows.
        MenuInflater inflater = new MenuInflater(getApplication());
        inflater.inflate(R.menu.menu, menu1);
    	return (super.onCreateOptionsMenu(menu1));
    }

    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) 
    {
    // The astronomy entry is hidden because this screen is already open. Returning true keeps the
    // rest of the menu displayable.
    menu.findItem(R.id.menuastronomie).setVisible(false);
    	
    return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	Intent intent = null;
    	boolean retour = true;
    	// saisieDate is set to true for every selection, even an unmatched one. Only the
    	// menumarche branch sets it back to false.
    	Oblelor.saisieDate = true;

    	if (item.getItemId() == R.id.menuchoixport)
    	{
			// Each of the three known values of Oblelor.choixport picks one port selection screen:
			// map, list or favourites.
			if (Oblelor.choixport.equals("carte"))
			{
				intent = new Intent(this,ChoixPortsCarte.class);
			}
			else if (Oblelor.choixport.equals("liste"))
			{
				intent = new Intent(this,ChoixPorts.class);
			}
			else if (Oblelor.choixport.equals("favoris"))
			{
				intent = new Intent(this,ChoixFavoris.class);
			}
    		startActivity(intent);
    	}
    	else if (item.getItemId() == R.id.menuconstantes)
    	{
    		intent = new Intent(this,Constantes.class);
    		startActivity(intent);
    	}
    	else if (item.getItemId() == R.id.menuastronomie)
    	{
    		intent = new Intent(this,Astronomie.class);
    		startActivity(intent);
    	}
    	else if (item.getItemId() == R.id.menuconstituents)
    	{
    		intent = new Intent(this,Constituents.class);
    		startActivity(intent);
    	}
    	else if (item.getItemId() == R.id.menucoefficients)
    	{
    		// ChoixMois serves both the coefficients entry and the month entry. The "appeler"
    		// extra tells it which one it was opened for.
    		intent = new Intent(this,ChoixMois.class);
    		intent.putExtra("appeler", "Coefficients");
    		startActivity(intent);
    	}
    	else if (item.getItemId() == R.id.menujour)
    	{
    		intent = new Intent(this,CalculJour.class);
    		startActivity(intent);
    	}
    	else if (item.getItemId() == R.id.menumois)
    	{
    		intent = new Intent(this,ChoixMois.class);
    		intent.putExtra("appeler", "CalculMois");
    		startActivity(intent);
    	}
    	else if (item.getItemId() == R.id.menumarche)
    	{
    		// Setting ajustseuil and clearing saisieDate before the launch makes CalculJour start
    		// with these two shared flags changed, unlike the menujour entry.
    		Oblelor.ajustseuil=true;
    		Oblelor.saisieDate = false;
    		intent = new Intent(this,CalculJour.class);
    		startActivity(intent);
    	}
    	else if (item.getItemId() == R.id.prevision)
    	{
    		intent = new Intent(this,Prevision.class);
    		startActivity(intent); 
    	}
    	else if (item.getItemId() == R.id.hauteurs)
    	{
    		// The heights entry goes through the Attention warning. Attention then forwards to
    		// CalculJour, either directly or after the user answers.
    		intent = new Intent(this,Attention.class);
    		startActivity(intent); 
    	}
    	else if (item.getItemId() == R.id.pashauteurs)
    	{
    		// Clearing Oblelor.hauteur first means CalculJour opens with heights turned off,
    		// bypassing the warning screen.
    		Oblelor.hauteur=false;
    		intent = new Intent(this,CalculJour.class);
    		startActivity(intent); 
    	}
    	else if (item.getItemId() == R.id.essai)
    	{
    		intent = new Intent(this,Essai.class);
    		startActivity(intent); 
    	}
    	else if (item.getItemId() == R.id.parametres)
    	{
    		intent = new Intent(this,Parametres.class);
    		startActivity(intent); 
    	}
    	else if (item.getItemId() == R.id.aideutil)
    	{
    		intent = new Intent(this,AideUtil.class);
     		intent.putExtra("aide", "Astronomie");
    		startActivity(intent); 
    	}
    	else if (item.getItemId() == R.id.apropos) 
    	{
    		intent = new Intent(this,Apropos.class);
     		intent.putExtra("apropos", "Astronomie");
    		startActivity(intent); 
    	}
    	else
    	{
    		// Unmatched ids return false so the framework's own handling can still apply.
    		retour = false;
    	}
    	return retour;
    }
}
