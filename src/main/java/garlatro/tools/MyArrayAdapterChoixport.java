package garlatro.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Array adapter for the port list; entries found among the known ports get a blue background, the
 * others a translucent green.
 */
public class MyArrayAdapterChoixport extends ArrayAdapter<String> {
	private final Context context;

	private final String[] values;

	public MyArrayAdapterChoixport(Context context,
			final String[] values) {
		super(context, R.layout.rowchoixport, values);
		this.context = context;
		this.values = values;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.rowchoixport, parent, false);

		TextView listportView = (TextView) rowView
				.findViewById(R.id.listport);
		listportView.setText("  " + values[position] + " ");

		listportView.setTextColor(Color.WHITE);
		
		// Look for the port among the known ports, stopping at the first empty entry
		int i;
		// Oblelor.ports is scanned up to its first entry whose column 0 is a single space, comparing
		// the row text with column 4.
		for (i = 0; i < Oblelor.ports.length; i++) {
			if (Oblelor.ports[i][0].equals(" "))
				break;
			if (values[position].equals(Oblelor.ports[i][4]))
				break;
		}
		// The check on column 0 tells a match apart from a stop on the empty marker; when the loop
		// runs off the end, i equals the length and the first test fails.
		if (i < Oblelor.ports.length && !Oblelor.ports[i][0].equals(" "))
			listportView.setBackgroundColor(Color.argb(255, 0, 0, 255));
		else
			listportView.setBackgroundColor(Color.argb(200, 0, 255, 0));
		return rowView;
	}
}
