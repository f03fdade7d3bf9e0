/*
 * Builds each row of a monthly tide table, one row per day, from the static arrays CalculMois.zone
 * and CalculMois.JJSemaine and the global settings in Oblelor. Each call inflates a fresh row and
 * sizes its columns from the screen width. It hides the height and coefficient columns according
 * to those settings and blanks every tide cell. It then fills the row only when the day has data.
 * The row position is the day index, with day = position + 1, so both arrays and Oblelor must be
 * filled before the list is drawn.
 */
package garlatro.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * The values array passed to the constructor only sets how many rows the list has; getView never
 * reads its text and takes everything from CalculMois.zone by position.
 */
public class MyArrayAdapterCalculmois extends ArrayAdapter<String> {
	private final Context context;

	public MyArrayAdapterCalculmois(Context context, final String[] values) {
		super(context, R.layout.rowcalculmois, values);
		this.context = context;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int coeff;
		int coeff1;
		int coeftab;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is ignored, so no text, colour or
		// visibility carries over from another position.
		View rowView = inflater.inflate(R.layout.rowcalculmois, parent, false);

		 // coeftab is the number of width units the screen is split into. For example, with a
		 // width of 720 and coeftab 12, coeff is 60, so the day column is 120 and each time column
		 // is 60, or 120 when coeff1 is 2. With coeftab 10 the unit is 72.
		 if (Oblelor.Appli.equals("TideUS")|| Oblelor.Appli.equals("World"))
		 coeftab = 10;
		 else
		 coeftab = 12;
		coeff1 = 1;
		// Without the height columns, the time columns take double width
		if (!Oblelor.hauteur || Oblelor.largeurecran < AffichCalculMois.largeurmini)
			coeff1 = 2;
		// Integer division drops the remainder, so a width of 725 still gives a coeff of 60.
		coeff = Oblelor.largeurecran / coeftab;

		TextView jourmoisView = (TextView) rowView.findViewById(R.id.jourmois);
		jourmoisView.setWidth(coeff * 2);
		TextView coefmatinView = (TextView) rowView.findViewById(R.id.coefmatin);
		coefmatinView.setWidth(coeff);
		TextView coefsoirView = (TextView) rowView.findViewById(R.id.coefsoir);
		coefsoirView.setWidth(coeff);
		TextView heure1View = (TextView) rowView.findViewById(R.id.heure1);
		heure1View.setWidth(coeff1 * coeff);
		TextView hauteur1View = (TextView) rowView.findViewById(R.id.hauteur1);
		hauteur1View.setWidth(coeff);

		TextView heure2View = (TextView) rowView.findViewById(R.id.heure2);
		heure2View.setWidth(coeff1 * coeff);
		TextView hauteur2View = (TextView) rowView.findViewById(R.id.hauteur2);
		hauteur2View.setWidth(coeff);

		TextView heure3View = (TextView) rowView.findViewById(R.id.heure3);
		heure3View.setWidth(coeff1 * coeff);
		TextView hauteur3View = (TextView) rowView.findViewById(R.id.hauteur3);
		hauteur3View.setWidth(coeff);

		TextView heure4View = (TextView) rowView.findViewById(R.id.heure4);
		heure4View.setWidth(coeff1 * coeff);
		TextView hauteur4View = (TextView) rowView.findViewById(R.id.hauteur4);
		hauteur4View.setWidth(coeff);

		// This uses the same test as coeff1, so the height columns are hidden exactly when the
		// time columns are doubled.
		if (!Oblelor.hauteur || Oblelor.largeurecran < AffichCalculMois.largeurmini) {
			hauteur1View.setVisibility(View.GONE);
			hauteur2View.setVisibility(View.GONE);
			hauteur3View.setVisibility(View.GONE);
			hauteur4View.setVisibility(View.GONE);
		}
		// The coefficient columns are hidden for the same two Appli values that use coeftab 10.
		if (Oblelor.Appli.equals("TideUS") || Oblelor.Appli.equals("World")) {
			coefmatinView.setVisibility(View.GONE);
			coefsoirView.setVisibility(View.GONE);
		} else {
			coefmatinView.setVisibility(View.VISIBLE);
			coefsoirView.setVisibility(View.VISIBLE);
		}
		DecimalFormat myFormatter = new DecimalFormat();
		myFormatter.setMaximumFractionDigits(2);

		LinearLayout lrowcalculmois = (LinearLayout) rowView.findViewById(R.id.lrowcalculmois);

		// Tide cells start as a single space, so any column a day does not fill stays blank. The
		// later checks on message treat a single-space result from Routines.formatheure as no
		// time.
		coefsoirView.setText(" ");
		heure1View.setText(" ");
		hauteur1View.setText(" ");
		heure2View.setText(" ");
		hauteur2View.setText(" ");
		heure3View.setText(" ");
		hauteur3View.setText(" ");
		heure4View.setText(" ");
		hauteur4View.setText(" ");

		// When column 0 is zero the row is left with only the blanks set above.
		if (CalculMois.zone[position][0] != 0) {
			// The label is the weekday from JJSemaine followed by position + 1, so position 4
			// shows day 5.
			jourmoisView.setText(CalculMois.JJSemaine[position] + " " + String.valueOf(position + 1));

			// Column-0 values 1 and 7 tint the whole row a translucent green.
			if (CalculMois.zone[position][0] == 1 || CalculMois.zone[position][0] == 7) {
				lrowcalculmois.setBackgroundColor(Color.argb(100, 0, 255, 0));
			}
			String message;

			// The cast to int truncates the coefficient. Values of 90 or more are drawn bold red,
			// and both branches set the typeface and colour explicitly.
			coefmatinView.setText(String.valueOf((int) CalculMois.zone[position][1]));
			if (CalculMois.zone[position][1] >= 90) {
				coefmatinView.setTypeface(null, Typeface.BOLD);
				coefmatinView.setTextColor(Color.RED);
			} else {
				coefmatinView.setTypeface(null, Typeface.NORMAL);
				coefmatinView.setTextColor(Color.BLACK);
			}

			// An evening coefficient of zero leaves its cell blank.
			if (CalculMois.zone[position][2] != 0) {
				coefsoirView.setText(String.valueOf((int) CalculMois.zone[position][2]));

				if (CalculMois.zone[position][2] >= 90) {
					coefsoirView.setTypeface(null, Typeface.BOLD);
					coefsoirView.setTextColor(Color.RED);
				} else {
					coefsoirView.setTypeface(null, Typeface.NORMAL);
					coefsoirView.setTextColor(Color.BLACK);
				}
			} else
				coefsoirView.setText(" ");

			// Flag 1 (high water) sends the first tide to the high-water columns (time 1, height 1),
			// otherwise to the low-water columns (time 3, height 3).
			if (CalculMois.zone[position][11] == 1) { // PM matin
				// The time comes from column 3 and the height from column 4, shifted by
				// Oblelor.niveau_moyen. Year, month and day position + 1 are passed along for
				// formatting. A blank time also blanks the height and the morning coefficient.
				message = Routines.formatheure(2, CalculMois.zone[position][3],
						Oblelor.YYYYM, Oblelor.MMM, (position + 1));
				heure1View.setText(message);

				if (message.equals(" ")) {
					hauteur1View.setText(" ");
					coefmatinView.setText(" ");
				} else
					hauteur1View.setText(Routines.Affichmesure(CalculMois.zone[position][4]
							+ Oblelor.niveau_moyen, 0.0, 2, false));
			} else { // BM matin
				heure3View.setText(Routines.formatheure(2, CalculMois.zone[position][3],
						Oblelor.YYYYM, Oblelor.MMM, (position + 1)));
				hauteur3View.setText(Routines.Affichmesure(CalculMois.zone[position][4]
						+ Oblelor.niveau_moyen, 0.0, 2, false));

			}
			// The second morning tide uses time column 5, height column 6 and flag 12, and a 99.99
			// in column 5 skips it. If it lands in the high-water columns it overwrites what the
			// first tide wrote there. When it is skipped and flag 11 is 0, the morning coefficient
			// is blanked.
			if (CalculMois.zone[position][5] != 99.99) {
				if (CalculMois.zone[position][12] == 1) { // PM matin
					message = Routines.formatheure(2,
							CalculMois.zone[position][5], Oblelor.YYYYM,
							Oblelor.MMM, (position + 1));
					heure1View.setText(message);
					if (message.equals(" "))
						hauteur1View.setText(" ");
					else
						hauteur1View.setText(Routines.Affichmesure(
								CalculMois.zone[position][6] + Oblelor.niveau_moyen,
								0.0, 2, false));

				} else {
					heure3View.setText(Routines.formatheure(2,
							CalculMois.zone[position][5], Oblelor.YYYYM,
							Oblelor.MMM, (position + 1)));
					hauteur3View.setText(Routines.Affichmesure(CalculMois.zone[position][6]
							+ Oblelor.niveau_moyen, 0.0, 2, false));

				}
			}

			else if (CalculMois.zone[position][11] == 0) // Une seule PM
				coefmatinView.setText(" ");

			// The evening tides use flags 13 and 14 with the heights at columns 8 and 10; a height
			// of 90 or more sends the first evening tide to the low-water columns and leaves the
			// second one unshown.
			if (CalculMois.zone[position][13] == 1
					&& CalculMois.zone[position][8] < 90) {
				// A blank formatted time also clears the height and the evening coefficient.
				message = Routines.formatheure(2, CalculMois.zone[position][7],
						Oblelor.YYYYM, Oblelor.MMM, (position + 1));
				heure2View.setText(message);

				if (message.equals(" ")) {
					hauteur2View.setText(" ");
					coefsoirView.setText(" ");
				} else
					hauteur2View.setText(Routines.Affichmesure(CalculMois.zone[position][8]
							+ Oblelor.niveau_moyen, 0.0, 2, false));
			} else {
				heure4View.setText(Routines.formatheure(2, CalculMois.zone[position][7],
						Oblelor.YYYYM, Oblelor.MMM, (position + 1)));
				hauteur4View.setText(Routines.Affichmesure(CalculMois.zone[position][8]
						+ Oblelor.niveau_moyen, 0.0, 2, false));
			}
			// Both evening high-water branches write heure2 and hauteur2, so when flags 13 and 14
			// are both 1 the second tide replaces the first.
			if (CalculMois.zone[position][14] == 1
					&& CalculMois.zone[position][10] < 90) { // PM soir
				message = Routines.formatheure(2, CalculMois.zone[position][9],
						Oblelor.YYYYM, Oblelor.MMM, (position + 1));
				heure2View.setText(message);
				if (message.equals(" ")) {
					hauteur2View.setText(" ");
					coefsoirView.setText(" ");
				} else
					hauteur2View.setText(Routines.Affichmesure(
							CalculMois.zone[position][10] + Oblelor.niveau_moyen, 0.0, 2,
							false));
			} else
			if (CalculMois.zone[position][10] < 90) // BM
			{
					message = Routines.formatheure(2, CalculMois.zone[position][9],
							Oblelor.YYYYM, Oblelor.MMM, (position + 1));
					heure4View.setText(message);
					if (message.equals(" "))
						hauteur4View.setText(" ");
					else
						hauteur4View.setText(Routines.Affichmesure(
								CalculMois.zone[position][10] + Oblelor.niveau_moyen, 0.0, 2,
								false));
				}
		}
		// The row is returned fully built; nothing is kept for reuse.
		return rowView;
	}

}
