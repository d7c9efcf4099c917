/*
 * Shows the about layout as a dialog in which a tap on any view, the root or any nested child,
 * closes the dialog.
 */
package com.melneza.magnezio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class AboutDialog extends Dialog implements View.OnClickListener {

	@SuppressLint("InflateParams")
	public AboutDialog(Activity activity) {
		super(activity);
		setTitle(R.string.about);
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.about_dialog, null);
		setClickListenerRecursive(view, this);
		setContentView(view);
	}

	/**
	 * Sets the listener on the view, then casts it to ViewGroup to walk its children; a leaf view
	 * throws ClassCastException at the cast, which quietly ends that branch.
	 */
	private void setClickListenerRecursive(View view, View.OnClickListener clickListener) {
		try {
			if(null!=view)
				view.setOnClickListener(clickListener);
			ViewGroup viewGroup = (ViewGroup)view;
			for(int i=0;i<viewGroup.getChildCount();++i){
				setClickListenerRecursive(viewGroup.getChildAt(i), clickListener);
			}
		}catch (ClassCastException e) {
		}
	}

	@Override
	public final void onClick(View view) {
		this.dismiss();
	}
}
