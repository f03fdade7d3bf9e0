/*
 * Stand-in for Google Maps' MapFragment (no registry here serves Google Play services). It shows
 * the plain GoogleMap stand-in of this folder; see README.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

	private final GoogleMap carte = new GoogleMap();

	/**
	 * Never null here; Google Maps returns null until the fragment's view is ready.
	 */
	public final GoogleMap getMap() {
		return carte;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return carte.vue(getActivity());
	}
}
