/*
 * Builds one row per tide constituent, showing six white text columns of equal width. Amplitude
 * and phase are printed with String.valueOf; speed, equilibrium and node factor go through a
 * DecimalFormat.
 */
package garlatro.tools;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * List adapter showing one tide constituent per row from the parallel Oblelor arrays, indexed by
 * position.
 */
public class MyArrayAdapterConstituents extends ArrayAdapter<String> {
    /**
     * Used only to obtain the LayoutInflater.
     */
    private final Context context;

	public MyArrayAdapterConstituents(Context context, String[] values) {
		super(context, R.layout.rowconstituents, values);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and ignores convertView, so the rows share no view state.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Création de la vue à afficher, en l'occurence la vue personnalisée
		View rowView = inflater.inflate(R.layout.rowconstituents, parent, false);

		// The default DecimalFormat follows the device locale, so grouping and decimal separators
		// vary; at most 5 decimals are kept, e.g. 28.9841042 becomes "28.9841".
		DecimalFormat f = new DecimalFormat();
		f.setMaximumFractionDigits(5);

		TextView textView1 = (TextView) rowView.findViewById(R.id.symbole);
		textView1.setText(Oblelor.nomConstante[position]);
		textView1.setTextColor(Color.WHITE);
		// Integer division: with largeurecran 1080 each column is 180 wide, and any remainder
		// pixels are dropped.
		textView1.setWidth(Oblelor.largeurecran / 6); 
		TextView textView2 = (TextView) rowView.findViewById(R.id.ampli);
		textView2.setText(String.valueOf(Oblelor.ampli[position]));
		textView2.setTextColor(Color.WHITE);
		textView2.setWidth(Oblelor.largeurecran / 6); 
		TextView textView3 = (TextView) rowView.findViewById(R.id.phase);
		textView3.setText(String.valueOf(Oblelor.phase[position]));
		textView3.setTextColor(Color.WHITE);
		textView3.setWidth(Oblelor.largeurecran / 6); 
		TextView textView4 = (TextView) rowView.findViewById(R.id.speed);
		textView4.setText(String.valueOf(f.format(Oblelor.speed[position])));
		textView4.setTextColor(Color.WHITE);
		textView4.setWidth(Oblelor.largeurecran / 6); 
		TextView textView5 = (TextView) rowView.findViewById(R.id.equilibrium);
		textView5.setText(String.valueOf(f.format(Oblelor.equilbrm[position])));
		textView5.setTextColor(Color.WHITE);
		textView5.setWidth(Oblelor.largeurecran / 6); 
		TextView textView6 = (TextView) rowView.findViewById(R.id.nodefactor);
		textView6.setText(String.valueOf(f.format(Oblelor.nodefctr[position])));
		textView6.setTextColor(Color.WHITE);
		textView6.setWidth(Oblelor.largeurecran / 6); 

		// On retourne la vue à afficher
		return rowView;
	}		
}
