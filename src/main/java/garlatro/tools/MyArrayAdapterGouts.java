/*
 * Builds one blank colour swatch per position. It tints the swatch from CalculJour.couleurs only
 * when GoutsetCouleurs.activiteappelante is "CalculJour".
 */
package garlatro.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class MyArrayAdapterGouts extends ArrayAdapter<String> {
    private final Context context;

	public MyArrayAdapterGouts(Context context, String[] values) {
		super(context, R.layout.rowcalculgouts, values);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call; convertView is not reused.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Création de la vue à afficher, en l'occurence la vue personnalisée		
		View rowView = inflater.inflate(R.layout.rowcalculgouts, parent, false);
		TextView trowcalculgouts = (TextView) rowView.findViewById(R.id.trowcalculgouts);
		// For any other caller the layout's own background stays in place.
		if (GoutsetCouleurs.activiteappelante.equals("CalculJour") == true) {
			trowcalculgouts.setBackgroundColor(CalculJour.couleurs[position]);
		}
		trowcalculgouts.setText(" ");

		// On retourne la vue à afficher
		return rowView;
	}		
}
