/*
 * Opens a screen that shows a FavorisFragment under an empty toolbar title, with the logo turned
 * off.
 */
package com.telletor.tydom.app.favoris;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.telletor.tydom.app.BaseActivity;

public class FavorisActivity extends BaseActivity {

	@Override
	protected void onCreate( @Nullable Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setToolbarTitle( "", true, true );

		activateLogo( false );
		startFragment( new FavorisFragment(), false, false );
	}
}
