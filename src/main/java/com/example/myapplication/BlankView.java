/*
 * A plain View with no drawing or touch handling of its own.
 */
package com.example.myapplication;

import android.content.Context;
import android.view.View;

public class BlankView extends View {
	
	public BlankView(Context context) {
		super(context);
	}
	

}
