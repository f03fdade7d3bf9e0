/*
 * Renders one agenda row per day. For the list position, it reads the day's date and two
 * coefficients from Agenda.coef, and up to four tide times with their directions from
 * Agenda.oblelor. It fills seven white text cells, each a seventh of Oblelor.largeurecran wide.
 * Coefficients of 90 or more turn red and bold, and low-water times inside the
 * Oblelor.heuredebutagenda..heurefinagenda window turn bold. Absent values print as five spaces,
 * while time text comes from Routines.formatheure and the summer or winter choice from
 * Routines.hiverete.
 */
package garlatro.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Agenda list row of seven equal-width columns. Data comes from the static Agenda.coef and
 * Agenda.oblelor, indexed by position.
 */
public class MyArrayAdapterAgenda extends ArrayAdapter<String> {
	/**
	 * Kept only to look up the layout inflater in getView.
	 */
	private final Context context;

	/**
	 * The values array only sets how many rows the list has; getView never reads it and takes each
	 * row from Agenda.coef and Agenda.oblelor at the same position, so those arrays need at least
	 * values.length rows.
	 */
	public MyArrayAdapterAgenda(Context context, String[] values) {
		super(context,R.layout.rowagenda, values);
		this.context = context;
	}

	/**
	 * A fresh row is inflated on every call and convertView is never reused, which the lint
	 * suppression silences, so no colour or typeface set on an earlier row can carry over. Each
	 * width is an integer division: a 1080-pixel largeurecran gives 154-pixel cells.
	 */
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LayoutInflater inflater = (LayoutInflater)
	        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View rowView = inflater.inflate(R.layout.rowagenda, parent, false);
		final TextView dateannee = (TextView) rowView.findViewById(R.id.dateannee);
        dateannee.setWidth(Oblelor.largeurecran/7);
        dateannee.setTextColor(Color.WHITE);
        
		final TextView coefannee1 = (TextView) rowView.findViewById(R.id.coefannee1);
		coefannee1.setWidth(Oblelor.largeurecran/7);
		coefannee1.setTextColor(Color.WHITE);

		final TextView hmbassematin = (TextView) rowView.findViewById(R.id.hmbassematin);
		hmbassematin.setWidth(Oblelor.largeurecran/7);
		hmbassematin.setTextColor(Color.WHITE);

		final TextView hmhautematin = (TextView) rowView.findViewById(R.id.hmhautematin);
		hmhautematin.setWidth(Oblelor.largeurecran/7);
		hmhautematin.setTextColor(Color.WHITE);

		final TextView coefannee2 = (TextView) rowView.findViewById(R.id.coefannee2);
		coefannee2.setWidth(Oblelor.largeurecran/7);
		coefannee2.setTextColor(Color.WHITE);

		final TextView hmbassesoir = (TextView) rowView.findViewById(R.id.hmbassesoir);
		hmbassesoir.setWidth(Oblelor.largeurecran/7);
		hmbassesoir.setTextColor(Color.WHITE);

		final TextView hmhautesoir = (TextView) rowView.findViewById(R.id.hmhautesoir);
		hmhautesoir.setWidth(Oblelor.largeurecran/7);
		hmhautesoir.setTextColor(Color.WHITE);

	    // A zero first coefficient means the row has no date part, so the date and first
	    // coefficient cells get placeholders. From the calls below, a coef row holds the day at 2,
	    // the month at 3 and the year at 4.
	    if(Agenda.coef[position][0] != 0) {
	    	String mois;
	    	// Only the month is zero-padded: day 7 of month 3 reads "03-7" under the mmjjaa format
	    	// and "7-03" otherwise.
	    	if(Agenda.coef[position][3]<10){mois="0"+Agenda.coef[position][3];
	    	}else{mois=""+Agenda.coef[position][3];
		    }
	    	final String dateannee1;
	    	if(Oblelor.formatdates.equals("mmjjaa")){
	    		dateannee1=mois+"-"+Agenda.coef[position][2];
	    	}else{
                dateannee1=Agenda.coef[position][2]+"-"+mois;
	    	}
	    	dateannee.setText(dateannee1);
			
            coefannee1.setText(String.valueOf(Agenda.coef[position][0]));
	        // The 90 threshold is inclusive: 90 prints red and bold, while 89 stays white.
	        if(Agenda.coef[position][0] >= 90.0){
                coefannee1.setTextColor(Color.RED);
                coefannee1.setTypeface(null, Typeface.BOLD);
        	}else{
        		coefannee1.setTextColor(Color.WHITE);
        	}
	    }else{
	    	dateannee.setText("     ");
	    	coefannee1.setText("     ");
	    }
	    // The second coefficient is shown independently of the first, so a row can have it even
	    // when the date cells are blank.
	    if(Agenda.coef[position][1] != 0) {
            coefannee2.setText(String.valueOf(Agenda.coef[position][1]));
        	if(Agenda.coef[position][1] >= 90.0){
                coefannee2.setTextColor(Color.RED);
                coefannee2.setTypeface(null, Typeface.BOLD);
        	}else{
        		coefannee2.setTextColor(Color.WHITE);
        	}
	    }else{coefannee2.setText("     ");}
	    
	    // Every time cell starts blank so that a slot marked absent leaves its cell empty.
	    hmbassematin.setText("     ");
	    hmhautematin.setText("     ");
	    hmbassesoir.setText("     ");
	    hmhautesoir.setText("     "); 
	    
		// oblelor row layout: times are at 0..3 and directions at 9..12, where 0.0 means low water.
		// 99.99 marks an absent slot. Slots 0 and 1 go to the morning cells, and slots 2 and 3 to
		// the evening ones. A later slot of the same kind overwrites the earlier one.
		if(Agenda.oblelor[position][0] != 99.99) {
			// Only low-water times can become bold. The slot time plus Oblelor.heureete when
			// Routines.hiverete returns "ete", or plus Oblelor.heurehiver otherwise, is compared
			// inclusively with the agenda window; a time of 6.5 with an offset of 2 gives 8.5,
			// which is bold if the window spans it.
			if(Agenda.oblelor[position][9] == 0.0) {
				hmbassematin.setText(Routines.formatheure(4,Agenda.oblelor[position][0],Agenda.coef[position][4],Agenda.coef[position][3],Agenda.coef[position][2]));
				double heure;
				String hiverete=Routines.hiverete(Agenda.coef[position][4], Agenda.coef[position][3], Agenda.coef[position][2]);
				if(hiverete.equals("ete")){
					heure=Agenda.oblelor[position][0] + Oblelor.heureete;
				}else{
					heure=Agenda.oblelor[position][0] + Oblelor.heurehiver;
				}
				if((heure >= Oblelor.heuredebutagenda) && (heure <= Oblelor.heurefinagenda)){
					hmbassematin.setTypeface(null, Typeface.BOLD);
				}
			}else {
				// High-water times are written as they are, with no window check.
				hmhautematin.setText(Routines.formatheure(4,Agenda.oblelor[position][0],Agenda.coef[position][4],Agenda.coef[position][3],Agenda.coef[position][2]));
			}
	    }
	    // Second morning slot, following the same rules as slot 0 but with its direction at index
	    // 10.
	    if(Agenda.oblelor[position][1] != 99.99){
	    	if(Agenda.oblelor[position][10] == 0.0){
	    		hmbassematin.setText(Routines.formatheure(4,Agenda.oblelor[position][1],Agenda.coef[position][4],Agenda.coef[position][3],Agenda.coef[position][2]));
				double heure;
				String hiverete=Routines.hiverete(Agenda.coef[position][4], Agenda.coef[position][3], Agenda.coef[position][2]);
				if(hiverete.equals("ete")){
					heure=Agenda.oblelor[position][1] + Oblelor.heureete;
				}else{
					heure=Agenda.oblelor[position][1] + Oblelor.heurehiver;
				}
				if((heure >= Oblelor.heuredebutagenda) && (heure <= Oblelor.heurefinagenda)){
					hmbassematin.setTypeface(null, Typeface.BOLD);
				}
	    	}else {
	    		hmhautematin.setText(Routines.formatheure(4,Agenda.oblelor[position][1],Agenda.coef[position][4],Agenda.coef[position][3],Agenda.coef[position][2])); 
	    	}
	    }
	    // First evening slot, with its direction at index 11, writing the evening cells.
	    if(Agenda.oblelor[position][2] != 99.99){
	    	if(Agenda.oblelor[position][11] == 0.0){
	    		hmbassesoir.setText(Routines.formatheure(4,Agenda.oblelor[position][2],Agenda.coef[position][4],Agenda.coef[position][3],Agenda.coef[position][2])); 
				double heure;
				String hiverete=Routines.hiverete(Agenda.coef[position][4], Agenda.coef[position][3], Agenda.coef[position][2]);
				if(hiverete.equals("ete")){
					heure=Agenda.oblelor[position][2] + Oblelor.heureete;
				}else{
					heure=Agenda.oblelor[position][2] + Oblelor.heurehiver;
				}
				if((heure >= Oblelor.heuredebutagenda) && (heure <= Oblelor.heurefinagenda)){
					hmbassesoir.setTypeface(null, Typeface.BOLD);
				}
	    	}else {
	    		hmhautesoir.setText(Routines.formatheure(4,Agenda.oblelor[position][2],Agenda.coef[position][4],Agenda.coef[position][3],Agenda.coef[position][2])); 
	    	}
	    }
	    // Second evening slot, with its direction at index 12; it wins over slot 2 when both are
	    // the same kind.
	    if(Agenda.oblelor[position][3] != 99.99){
		    if(Agenda.oblelor[position][12] == 0.0){
		        hmbassesoir.setText(Routines.formatheure(4,Agenda.oblelor[position][3],Agenda.coef[position][4],Agenda.coef[position][3],Agenda.coef[position][2]));
				double heure;
				String hiverete=Routines.hiverete(Agenda.coef[position][4], Agenda.coef[position][3], Agenda.coef[position][2]);
				if(hiverete.equals("ete")){
					heure=Agenda.oblelor[position][3] + Oblelor.heureete;
				}else{
					heure=Agenda.oblelor[position][3] + Oblelor.heurehiver;
				}
				if((heure >= Oblelor.heuredebutagenda) && (heure <= Oblelor.heurefinagenda)){
					hmbassesoir.setTypeface(null, Typeface.BOLD);
				}
		    }else {
		    	hmhautesoir.setText(Routines.formatheure(4,Agenda.oblelor[position][3],Agenda.coef[position][4],Agenda.coef[position][3],Agenda.coef[position][2])); 
	        }
	    }
		return rowView;
	}
}
