/*
 * Lets the user place eye, mouth and chin markers on the working face image and passes their
 * positions on to the next step. onCreate builds a full-screen FaceMarkersView sized to the
 * display and loads start.png from the work directory. submitMarkers writes the four marker
 * centres into the FaceInfo held in AppContext's cache, then replaces this screen with
 * ComputeActivity.
 */
package com.bravebex.fatface.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.bravebex.fatface.R;
import com.bravebex.fatface.errors.FaceLoadException;
import com.bravebex.fatface.model.FaceInfo;
import com.bravebex.fatface.util.AppContext;
import com.bravebex.fatface.util.DialogFactory;
import com.bravebex.fatface.util.StoragePaths;
import com.bravebex.fatface.views.FaceMarkersView;

public class PlaceMarkersActivity extends Activity {

	private FaceMarkersView markersView;
		
	/**
	 * Salva i marker scelti dall'utente e avvia ComputeActivity
	 */
	public final void submitMarkers(){
		// The points go into the application-wide FaceInfo cache rather than into the Intent,
		// which carries no extras, so later screens must read them from that cache.
		FaceInfo faceInfo = AppContext.getInstance(getApplicationContext()).getCache(); 
		faceInfo.setLeftEye(new Point(markersView.getLeftEyeMarker().getCenterX(), markersView.getLeftEyeMarker().getCenterY()));
		faceInfo.setRightEye(new Point(markersView.getRightEyeMarker().getCenterX(), markersView.getRightEyeMarker().getCenterY()));
		faceInfo.setMouth(new Point(markersView.getMouthMarker().getCenterX(), markersView.getMouthMarker().getCenterY()));
		faceInfo.setChin(new Point(markersView.getChinMarker().getCenterX(), markersView.getChinMarker().getCenterY()));
		// Calling finish() after starting ComputeActivity removes this screen from the back stack,
		// so Back from the next screen does not return here.
		startActivity(new Intent(this, ComputeActivity.class));
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
				
		// switch to full screen activity
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN );
		
		// If the image cannot be loaded, the marker view is never set as content and only the
		// error dialog appears.
		try	{
		
			// create marker view
			markersView = new FaceMarkersView(getApplicationContext(), null);
			Display display = getWindowManager().getDefaultDisplay();
			markersView.setActivity(this);
			markersView.setViewWidth(display.getWidth());
			markersView.setViewHeight(display.getHeight());
			markersView.loadFace(StoragePaths.workPath + "start.png");
			setContentView(markersView);
		
		} catch (FaceLoadException e) {
			DialogFactory.createMessageDialog(
					PlaceMarkersActivity.this, getString(R.string.error_read_sd_card)).show();
		}
	}
	
}
