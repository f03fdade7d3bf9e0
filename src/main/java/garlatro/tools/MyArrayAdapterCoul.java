package garlatro.tools;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Adapter that shows a colour swatch per row from ChoixCouleurs.coulcalcul.
 */
public class MyArrayAdapterCoul extends ArrayAdapter<String> {
    private final Context context;

	public MyArrayAdapterCoul(Context context, String[] values) {
		// The adapter is built on rowcalculgouts but getView inflates rowcalculcoul.
		super(context, R.layout.rowcalculgouts, values);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Création de la vue à afficher, en l'occurence la vue personnalisée		
		View rowView = inflater.inflate(R.layout.rowcalculcoul, parent, false);
		TextView trowcalculcoul = (TextView) rowView.findViewById(R.id.trowcalculcoul);
		// The hex value is shown only when Oblelor.diffusion is false; otherwise the swatch has no
		// text.
		if (Oblelor.diffusion == false) {
			trowcalculcoul.setText(Integer.toHexString(ChoixCouleurs.coulcalcul[position]));
		} else {
			trowcalculcoul.setText(" ");
		}
		trowcalculcoul.setBackgroundColor(ChoixCouleurs.coulcalcul[position]);		
		trowcalculcoul.setTextColor(Color.WHITE);
		
		// On retourne la vue à afficher
		return rowView;
	}		
}
