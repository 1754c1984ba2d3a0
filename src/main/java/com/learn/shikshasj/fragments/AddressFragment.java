package com.learn.shikshasj.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.learn.shikshasj.R;

/**
 * Static page that only inflates the address layout.
 */
public class AddressFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pager_item_address, container, false);
		return view;
	}
}
