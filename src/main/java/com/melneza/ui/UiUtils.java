/*
 * Static helpers that URL-encode search queries, set a click listener on a whole view tree and log
 * a tree with its bounds at debug level.
 */
package com.melneza.ui;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.net.URLEncoder;

public final class UiUtils {
	private static String indent(int depth) {
		String s = "";

		for (int i = 0; i < depth; ++i) {
			s += "  ";
		}
		return s;
	}

	/**
	 * Encodes the query as UTF-8 form data and returns null if encoding throws.
	 */
	static String urlEncode(String query) {
		String encoded = null;

		try {
			encoded = URLEncoder.encode(query, "UTF-8");
		} catch(Exception e) {}
		return encoded;
	}

	/**
	 * Visits each parent before its children; leaf views end the recursion when the ViewGroup cast
	 * throws.
	 */
	static void setClickListenerRecursive(View view, View.OnClickListener listener, ViewVisitor visitor) {
		try {
			if (view != null) {
				view.setOnClickListener(listener);
				if (visitor != null) {
					visitor.visit(view);
				}
			}

			ViewGroup vg = (ViewGroup) view;

			for (int i = 0; i < vg.getChildCount(); ++i) {
				setClickListenerRecursive(vg.getChildAt(i), listener, visitor);
			}
		} catch (ClassCastException e) {}
	}

	/**
	 * Indents each level of depth by two spaces.
	 */
	static void logViewTree(View view, int depth) {
		Log.d("Magnezio.MetaLayout", indent(depth) + view.getClass().getName() + " : " + view.getLeft() + ", " + view.getTop() + ", " + view.getRight() + ", " + view.getBottom());
		try {
			ViewGroup vg = (ViewGroup) view;

			for (int i = 0; i < vg.getChildCount(); ++i) {
				logViewTree(vg.getChildAt(i), depth + 1);
			}
		} catch (Exception e) {}
	}
}
