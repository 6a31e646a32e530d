/*
 * Serves as the base for main tab fragments: onCreateView pulls the shared ClientBLLCore from App,
 * so subclasses must call super.onCreateView before touching clientCore. It also gives a helper
 * that focuses the first tile in a scroll view.
 */
package com.client.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.client.activity.App;
import com.torvelin.clientbll.ClientBLLCore;

public abstract class FragmentMain extends BaseFragment {
	private App app;
	protected ClientBLLCore clientCore;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		app = (App) getActivity().getApplication();
		clientCore = app.getClientCore();

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * The scroll view's only child is taken as the tile container, and its first tile gets focus.
	 * An empty view or an empty container is left alone.
	 */
	protected void requestFocusToFirst(ScrollView scrollView) {
		if (scrollView.getChildCount() == 0)
			return;
		ViewGroup view = (ViewGroup) scrollView.getChildAt(0);

		if (view.getChildCount() == 0)
			return;
		view.getChildAt(0).requestFocus();
	}
}
