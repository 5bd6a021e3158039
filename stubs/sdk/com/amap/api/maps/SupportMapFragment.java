// Stand-in for AMap's SupportMapFragment (AMap maps SDK, a map renderer): a support Fragment
// whose view is a plain coloured View, holding one AMap.
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final AMap map = new AMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		view.setBackgroundColor(0xFFD8E4CC);
		return view;
	}

	public AMap getMap() {
		return map;
	}
}
