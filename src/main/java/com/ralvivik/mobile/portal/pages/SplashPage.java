/*
 * Launch screen that prepares the portal and then opens FirstPage. onCreate sets the shared asset
 * manager and the IOC container, shows the engine version and records the app-open analytics
 * event. It then reads an optional defaultModule extra into the PortalEngine singleton and starts
 * a SplashThread. The LoadListener callback onLoadFinished starts FirstPage.
 */
package com.ralvivik.mobile.portal.pages;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.parse.ParseAnalytics;
import com.saba.DefaultApp;
import com.ralvivik.mobile.portal.R;
import com.ralvivik.mobile.portal.engine.PortalEngine;
import com.ralvivik.mobile.portal.ioc.IOCContainer;

import exir.common.LoadListener;
import sama.framework.assets.AssetUtils;
import sama.framework.controls.transparent.cotainer.TransparentContainer;

/**
 * Launcher class for FirstPage
 * 
 */
public class SplashPage extends DefaultApp implements LoadListener {

	final void openFirstPage() {
		final Intent portalApp = new Intent(this, FirstPage.class);
		startActivity(portalApp);

	}

	 
	@Override
		public void onLoadFinished() {
			openFirstPage();
		}
	 

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_page);

		// this config value must be set before any other work
		AssetUtils.assetManager = getAssets();
	 
		// initialize ioc
	 
		IOCContainer.init(this);

		        final PortalEngine engine = PortalEngine.getInstance();
		        final TextView versionLabel = (TextView) findViewById(R.id.lblVersion);
		        // Every package name except the one named here gets the engine version; that
		        // package keeps the layout's label text.
		        if(!getPackageName().equals("com.ralvivik.hamrahRazavi"))
		  	  		versionLabel.setText(engine.version);
	        ParseAnalytics.trackAppOpenedInBackground(getIntent());
	        TransparentContainer.scale = 1.3;
	       
 	          Bundle extras = getIntent().getExtras();
			   
			    // With a defaultModule extra, the engine stores that id, sets hasDefaultModule and
			    // resets startIndex to 0. The id falls back to 1000000 if the value cannot be read
			    // as an int.
			    if(extras != null){
			        if(extras.containsKey("defaultModule")){
			        	engine.defaultModule = extras.getInt("defaultModule",1000000);
				        engine.hasDefaultModule = true;
				        engine.startIndex = 0;
			            Log.d("defaultModule", Integer.toString(extras.getInt("defaultModule")));
			        }else
			            Log.d("defaultModule", "no defaultModule here");
			    }
			    // The check reads the engine field, whether or not it was set from this intent's
			    // extras.
			    if (engine.defaultModule > 0)
		        	FirstPage.initialize(getWindowManager(),engine,this);

		        // SplashThread gets this activity and the engine, and starts only after all the
		        // setup above.
		        new SplashThread(this, engine).start();
		    
	}

}
