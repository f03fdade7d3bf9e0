/*
 * Builds one row per entry of Marnage.lignes. String columns 0 to 4 fill the marnage, coefficient,
 * phase, hour and height texts, and column 5 picks an f0 to f4 image. Column widths split
 * Oblelor.largeurecran into units that shrink as Oblelor settings hide views.
 */
package garlatro.tools;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

public class MyArrayAdapterMarnage extends ArrayAdapter<String> {
    private final Context context;

	public MyArrayAdapterMarnage(Context context, String[] values) {
		super(context, R.layout.rowmarnage, values);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Création de la vue à afficher, en l'occurence la vue personnalisée		
		View rowView = inflater.inflate(R.layout.rowmarnage, parent, false);		

		TextView rowmarnage 	= (TextView) rowView.findViewById(R.id.rowmarnage);
		TextView rowcoef 	= (TextView) rowView.findViewById(R.id.rowcoef);
		ImageView rowimage		= (ImageView) rowView.findViewById(R.id.rowimage);
		TextView rowphase 	= (TextView) rowView.findViewById(R.id.rowphase);
		TextView rowheure   = (TextView) rowView.findViewById(R.id.rowheure);
		TextView rowhauteur 	= (TextView) rowView.findViewById(R.id.rowhauteur);	
		// Seven width units: six views, with the phase text taking two.
		int colonnes = 7;
		if (Oblelor.hauteur == false) {	
			// With height display off, the height and marnage texts are hidden and their two units
			// are removed.
			colonnes = colonnes - 2;		
			rowhauteur.setVisibility(View.GONE);		
			rowmarnage.setVisibility(View.GONE);				
		} 
		// For these two Appli values the coefficient text is hidden and one unit is removed; with
		// height also off, 1080/4 gives 270 per unit.
		if ((Oblelor.Appli.equals("TideUS")) || (Oblelor.Appli.equals("World"))) {	
			colonnes = colonnes - 1;	
			rowcoef.setVisibility(View.GONE);					
		}
		rowmarnage.setWidth(Oblelor.largeurecran / colonnes);
		rowcoef.setWidth(Oblelor.largeurecran / colonnes); 
		rowimage.setMinimumWidth(Oblelor.largeurecran / colonnes);		
		// The division happens before the doubling: 1080/7 is 154, so the phase gets 308.
		rowphase.setWidth(Oblelor.largeurecran / colonnes * 2);
		rowheure.setWidth(Oblelor.largeurecran / colonnes);
		rowhauteur.setWidth(Oblelor.largeurecran / colonnes);	
		DecimalFormat formater = new DecimalFormat();
		formater.setMaximumFractionDigits(2);	
		LinearLayout lrowmarnage = (LinearLayout) rowView.findViewById(R.id.lrowmarnage);

		rowmarnage.setText(Marnage.lignes[position][0]);	
		rowcoef.setText(Marnage.lignes[position][1]);
		// Only "f0" also tints the row a translucent green (alpha 125); a code other than f0 to f4
		// keeps the layout's image.
		if (Marnage.lignes[position][5].equals("f0")) { 
			rowimage.setImageResource(R.drawable.f0);
			lrowmarnage.setBackgroundColor(Color.argb(125,10,176,43));	
		}
		if (Marnage.lignes[position][5].equals("f1")) { 
			rowimage.setImageResource(R.drawable.f1); 
		}
		if (Marnage.lignes[position][5].equals("f2")) { 
			rowimage.setImageResource(R.drawable.f2); 
		}
		if (Marnage.lignes[position][5].equals("f3")) { 
			rowimage.setImageResource(R.drawable.f3); 
		}
		if (Marnage.lignes[position][5].equals("f4")) { 
			rowimage.setImageResource(R.drawable.f4); 
		}
		rowphase.setText(Marnage.lignes[position][2]);
		rowheure.setText(Marnage.lignes[position][3]);
		rowhauteur.setText(Marnage.lignes[position][4]);
		// On retourne la vue à afficher
		return rowView;
	}	
}
