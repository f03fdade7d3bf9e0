package garlatro.tools;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

/**
 * Ce programme gère l'écran de choix des couleurs de l'activité appelante
 */
public class GoutsetCouleurs extends ListActivity  implements View.OnClickListener
{
	/**
	 * Static, so it is still set when this screen is reopened from ChoixCouleurs.
	 */
	static String activiteappelante = "";
	static int pos = 0;
	int nbcoul = 0;
	/**
     * Initialisations
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goutsetcouleurs);
        activiteappelante = getIntent().getStringExtra("activite");
        Routines.debug("Debut GoutsetCouleurs " + activiteappelante);
	    // Only CalculJour has a list of 13 colours; any other caller gets an empty list.
	    if (activiteappelante.equals("CalculJour")) nbcoul = 13;
       String[] itemsAffichgouts = new String[nbcoul];
       Button retourgouts = (Button) findViewById(R.id.retourgouts);
       retourgouts.setOnClickListener(this);
	   Button initcouleurs = (Button) findViewById(R.id.initcouleurs);
	   initcouleurs.setOnClickListener(this);
       // The array stays all null, so the adapter must build each row from its position alone.
       MyArrayAdapterGouts adapter =  new MyArrayAdapterGouts(this, itemsAffichgouts);
       setListAdapter(adapter);
    }

    /**
     * Réponse à un clic sur la liste
     * 
     * @param parent : liste
     * @param v: élément cliqué
     * @param position : position dans la liste
     * @param id : id de la liste
     */
    @Override
    public void onListItemClick(ListView parent, View v, int position,long id)
    {
		// Static, so ChoixCouleurs can read which colour row was picked.
		pos = position;
		Intent intent = new Intent(this, ChoixCouleurs.class);
		intent.putExtra("appeler", "CalculJour");
		startActivity(intent);
	}

    /**
     * Réponse à un clic sur un des boutons de commande
     * 
     * @param v: élément cliqué
     */
    public void onClick(View v)
    {
    	// Retour vers l'écran appelant
        if (v.getId() == R.id.retourgouts)
    	{
        	Intent intent = null;
    		if (activiteappelante.equals("CalculJour")) intent = new Intent(this, CalculJour.class);
    		// For a caller other than CalculJour, intent is null when startActivity is called.
    		startActivity(intent);
    	}
        if (v.getId() == R.id.initcouleurs)
    	{
        	Intent intent = null;
    		if (activiteappelante.equals("CalculJour"))
    		{
 		 		// Removes the colour settings, then saves them again to reset them to the
 		 		// defaults.
 		 		Routines.SupCouleurs(activiteappelante);
 				Context context = getApplicationContext();
  				Routines.SauvCouleurs(context, activiteappelante);
    			intent = new Intent(this, CalculJour.class);
    		}
    		startActivity(intent);
    	}
    }
}
