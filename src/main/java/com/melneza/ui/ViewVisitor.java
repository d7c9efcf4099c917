/*
 * Callback run on each view setClickListenerRecursive passes through.
 */
package com.melneza.ui;

import android.view.View;

interface ViewVisitor {
	public void visit(View view);
};
