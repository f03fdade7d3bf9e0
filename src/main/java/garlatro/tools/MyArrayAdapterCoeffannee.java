/*
 * Builds each row of a yearly table from the same position in both static arrays. A row has a
 * date, a morning and an evening coefficient, and up to four tide times sorted into low and high
 * columns by per-tide flags. All seven columns share the screen width equally. Cells with no data
 * show five spaces.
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
 * Array adapter for the yearly coefficient table, filled from Coeffannee.coef and Coeffannee.oblelor
 * by position.
 */
public class MyArrayAdapterCoeffannee extends ArrayAdapter<String> {
	private final Context context;

	/**
	 * The values array only sets the row count; getView reads nothing from it.
	 */
	public MyArrayAdapterCoeffannee(Context context, final String[] values) {
		super(context, R.layout.rowcoeffannee, values);
		this.context = context;

	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.rowcoeffannee, parent, false);

		TextView dateanneeView = (TextView) rowView.findViewById(R.id.dateannee);
		// Each column gets one seventh of the screen width by integer division, so a width of 720
		// gives 102 per column with 6 pixels left over.
		dateanneeView.setWidth(Oblelor.largeurecran / 7);
		dateanneeView.setTextColor(Color.WHITE);
		TextView coefannee1View = (TextView) rowView.findViewById(R.id.coefannee1);
		coefannee1View.setWidth(Oblelor.largeurecran / 7);
		coefannee1View.setTextColor(Color.WHITE);
		TextView hmbassematinView = (TextView) rowView.findViewById(R.id.hmbassematin);
		hmbassematinView.setWidth(Oblelor.largeurecran / 7);
		hmbassematinView.setTextColor(Color.WHITE);
		TextView hmhautematinView = (TextView) rowView.findViewById(R.id.hmhautematin);
		hmhautematinView.setWidth(Oblelor.largeurecran / 7);
		hmhautematinView.setTextColor(Color.WHITE);
		TextView coefannee2View = (TextView) rowView.findViewById(R.id.coefannee2);
		coefannee2View.setWidth(Oblelor.largeurecran / 7);
		coefannee2View.setTextColor(Color.WHITE);
		TextView hmbassesoirView = (TextView) rowView.findViewById(R.id.hmbassesoir);
		hmbassesoirView.setWidth(Oblelor.largeurecran / 7);
		hmbassesoirView.setTextColor(Color.WHITE);
		TextView hmhautesoirView = (TextView) rowView.findViewById(R.id.hmhautesoir);
		hmhautesoirView.setWidth(Oblelor.largeurecran / 7);
		hmhautesoirView.setTextColor(Color.WHITE);
		
		String dateannee;

		// Coef column 0 is the morning coefficient and column 1 the evening one. Columns 4, 3 and
		// 2 are passed to formatheure in that order. A zero morning coefficient blanks both the
		// date and that coefficient.
		if (Coeffannee.coef[position][0] != 0) {
			String jour;
			String mois;
			// Only the month is padded to two digits. Month 3, day 7 gives "03-7" for the mmjjaa
			// and iijjaa formats and "7-03" otherwise.
			if (Coeffannee.coef[position][3] < 10)
				mois = "0" + Coeffannee.coef[position][3];
			else
				mois = "" + Coeffannee.coef[position][3];
			if (Oblelor.formatdates.equals("mmjjaa") || Oblelor.formatdates.equals("iijjaa") )
				jour = mois + "-" + Coeffannee.coef[position][2];
			else
				jour = Coeffannee.coef[position][2] + "-" + mois;
			dateannee = jour;
			
			dateanneeView.setText(dateannee);

			coefannee1View.setText(String.valueOf(Coeffannee.coef[position][0]));
			// Coefficients of 90 or more turn red and bold. The typeface is never reset to normal,
			// because each call inflates a fresh row.
			if (Coeffannee.coef[position][0] >= 90) {
				coefannee1View.setTextColor(Color.RED);
				coefannee1View.setTypeface(null, Typeface.BOLD);
			}
			else
				coefannee1View.setTextColor(Color.WHITE);

		} else {
			dateanneeView.setText("     ");
			coefannee1View.setText("     ");
		}
		if (Coeffannee.coef[position][1] != 0) {
			coefannee2View.setText(String.valueOf(Coeffannee.coef[position][1]));
			if (Coeffannee.coef[position][1] >= 90) {
				coefannee2View.setTextColor(Color.RED);
				coefannee2View.setTypeface(null, Typeface.BOLD);
			}
			else
				coefannee2View.setTextColor(Color.WHITE);

		} else
			coefannee2View.setText("     ");

		// Tide cells are blanked first so that slots skipped below still show five spaces.
		hmbassematinView.setText("     ");
		hmhautematinView.setText("     ");
		hmbassesoirView.setText("     ");
		hmhautesoirView.setText("     ");

		// Oblelor slots 0 to 3 hold tide times, and their flags are in columns 9 to 12. A time of
		// 99.99 skips the slot, flag 0 picks the low column and any other flag picks the high one.
		// Slots 0 and 1 share the two morning cells, so slot 1 overwrites slot 0 when their flags
		// match.
		if (Coeffannee.oblelor[position][0] != 99.99) {
			if (Coeffannee.oblelor[position][9] == 0)
				hmbassematinView.setText(Routines.formatheure(4,
						Coeffannee.oblelor[position][0], Coeffannee.coef[position][4],
						Coeffannee.coef[position][3], Coeffannee.coef[position][2]));
			else
				hmhautematinView.setText(Routines.formatheure(4,
						Coeffannee.oblelor[position][0], Coeffannee.coef[position][4],
						Coeffannee.coef[position][3], Coeffannee.coef[position][2]));
		}
		if (Coeffannee.oblelor[position][1] != 99.99) {
			if (Coeffannee.oblelor[position][10] == 0)
				hmbassematinView.setText(Routines.formatheure(4,
						Coeffannee.oblelor[position][1], Coeffannee.coef[position][4],
						Coeffannee.coef[position][3], Coeffannee.coef[position][2]));
			else
				hmhautematinView.setText(Routines.formatheure(4,
						Coeffannee.oblelor[position][1], Coeffannee.coef[position][4],
						Coeffannee.coef[position][3], Coeffannee.coef[position][2]));
		}
		// The evening slots 2 and 3 follow the same scheme with flags 11 and 12, and likewise slot
		// 3 overwrites slot 2 on matching flags.
		if (Coeffannee.oblelor[position][2] != 99.99) {
			if (Coeffannee.oblelor[position][11] == 0)
				hmbassesoirView.setText(Routines.formatheure(4,
						Coeffannee.oblelor[position][2], Coeffannee.coef[position][4],
						Coeffannee.coef[position][3], Coeffannee.coef[position][2]));
			else
				hmhautesoirView.setText(Routines.formatheure(4,
						Coeffannee.oblelor[position][2], Coeffannee.coef[position][4],
						Coeffannee.coef[position][3], Coeffannee.coef[position][2]));
		}
		if (Coeffannee.oblelor[position][3] != 99.99) {
			if (Coeffannee.oblelor[position][12] == 0)
				hmbassesoirView.setText(Routines.formatheure(4,
						Coeffannee.oblelor[position][3], Coeffannee.coef[position][4],
						Coeffannee.coef[position][3], Coeffannee.coef[position][2]));
			else
				hmhautesoirView.setText(Routines.formatheure(4,
						Coeffannee.oblelor[position][3], Coeffannee.coef[position][4],
						Coeffannee.coef[position][3], Coeffannee.coef[position][2]));

		}
		// The returned row holds no state for later reuse.
		return rowView;
	}
}
