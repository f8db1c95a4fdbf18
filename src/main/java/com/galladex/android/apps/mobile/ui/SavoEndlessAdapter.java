/*
 * Extends EndlessAdapter so its pending row shows a spinning indicator. The constructor stores the
 * keepOnAppending choice in the base class's flag and builds a single rotate animation.
 * getPendingView starts that animation on the view with id android.R.id.text1 each time a pending
 * row is produced.
 */
package com.galladex.android.apps.mobile.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ListAdapter;

import com.galladex.android.apps.mobile.core.EndlessAdapter;

public abstract class SavoEndlessAdapter extends EndlessAdapter {

	private RotateAnimation rotate = null;

	public SavoEndlessAdapter(Context context, ListAdapter wrapped, int pendingResource, boolean keepOnAppending) {
		super(context, wrapped, pendingResource);
		this.keepOnAppending.set(keepOnAppending);
		// Endless spin around the view's centre for the pending indicator
		rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// One full turn takes 600 ms, restarts from 0 degrees each time, and repeats forever.
		rotate.setDuration(600);
		rotate.setRepeatMode(Animation.RESTART);
		rotate.setRepeatCount(Animation.INFINITE);
	}

	@Override
	protected View getPendingView(ViewGroup parent) {
		View pendingView = super.getPendingView(parent);
		View throbber = pendingView.findViewById(android.R.id.text1);
		// A pending row without that view is returned without animation.
		if (throbber != null) {
			throbber.setVisibility(View.GONE);
			throbber.setVisibility(View.VISIBLE);
			throbber.startAnimation(rotate);
		}
		return pendingView;
	}
}
