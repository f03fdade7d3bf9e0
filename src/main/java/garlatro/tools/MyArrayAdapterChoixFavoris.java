/*
 * Shows each favourite name from the values array as one row, padded with two leading spaces and
 * one trailing space, in white text on opaque blue.
 */
package garlatro.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class MyArrayAdapterChoixFavoris extends ArrayAdapter<String> {
	private final Context context;

	private final String[] values;

	public MyArrayAdapterChoixFavoris(Context context,
									  final String[] values) {
		super(context, R.layout.rowchoixfavoris, values);
		this.context = context;
		this.values = values;
	}

	@Override
	@SuppressLint("ViewHolder")
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on each call and convertView is not reused, which is why the
		// ViewHolder lint warning is suppressed.
		View rowView = inflater.inflate(R.layout.rowchoixfavoris, parent, false);

		TextView listfavorisView = (TextView) rowView
				.findViewById(R.id.listfavoris);
		listfavorisView.setText("  " + values[position] + " ");

		listfavorisView.setTextColor(Color.WHITE);
		// Every row gets the same colours; only the text depends on position.
		listfavorisView.setBackgroundColor(Color.argb(255,0, 0, 255));

		return rowView;
	}

}
