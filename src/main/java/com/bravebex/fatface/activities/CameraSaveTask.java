package com.bravebex.fatface.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.bravebex.fatface.R;
import com.bravebex.fatface.errors.FaceLoadException;
import com.bravebex.fatface.errors.FaceSaveException;
import com.bravebex.fatface.util.BitmapUtils;
import com.bravebex.fatface.util.DialogFactory;
import com.bravebex.fatface.util.FileUtils;
import com.bravebex.fatface.util.StoragePaths;

/**
 * TASK per il salvataggio del file (versione bitmap) dell'immagine in CameraActivity.
 * 
 * Il metodo doInBackground ridimensiona e ruota l'immagine attualmente scattata dalla fotocamera
 * e la salva di nuovo.
 */

final class CameraSaveTask extends AsyncTask {
		
	/* Cache reference */
	
	private CameraActivity cameraActivity;
	
	/**
	 * Keeps the activity so the task can read targetWidth and show dialogs or finish from
	 * onPostExecute.
	 */
	CameraSaveTask(CameraActivity cameraActivity) 	{

		this.cameraActivity = cameraActivity;
						
	}
	
	/**
	 * Processa i dati della fotocamera: ridimensiona e ruota il bitmap salvato.
	 * @return errore se sono presenti errori nella lettura o scrittura della memoria esterna
	 */
	private String processCameraImage() {
		
		/* Processo i dati della fotocamera */
		String result = "ExternalStorageWriterException";
        // The result starts as the write error, so a FaceSaveException leaves it as is. Only a
        // load failure replaces it with the read error, and reaching the end sets NoError.
        try {
			 Bitmap largeBitmap = FileUtils.loadBitmap(StoragePaths.workPath  + "camera.png", 0);
			 // Scales to targetWidth and keeps the aspect ratio, e.g. 1280x960 with targetWidth
			 // 480 gives 480x360. Integer division truncates the height.
			 Bitmap bitmap = BitmapUtils.resize(largeBitmap, cameraActivity.targetWidth, largeBitmap.getHeight() * cameraActivity.targetWidth / largeBitmap.getWidth());
			 bitmap = BitmapUtils.rotate90(bitmap);
			 // Overwrites camera.png in workPath, the same file loaded above.
			 FileUtils.saveBitmap(bitmap, StoragePaths.workPath, "camera.png", Bitmap.CompressFormat.PNG, 100);
			 bitmap.recycle();
			 result = "NoError";
		} catch (FaceSaveException e) {
		} catch (FaceLoadException e) {
			 result = "ExternalStorageReaderException";
		}
		return result;		
	}
						
	@Override
	protected final Object doInBackground(Object... params) {

		return processCameraImage();
		
	}

	/**
	 * Il result puo' essere riportato in tre modi differenti:
	 * ExternalStorageWriterException se ha riscontrato un errore di scrittura de file su memoria esterna e quindi non lo salva,
	 * ExternalStorageReaderException se ha riscontrato un errore di lettura del file dalla memoria esterna,
	 * NoError se e' tutto regolare.
	 */
	@Override
	protected final void onPostExecute(Object done) {
		
		// These strings must match the ones set in processCameraImage. Any other value, including
		// NoError, counts as success.
		if (((String)done).equals("ExternalStorageWriterException")) {			
			DialogFactory.createMessageDialog(cameraActivity, cameraActivity.getString(R.string.error_write_sd_card)).show();
			
		} else if (((String)done).equals("ExternalStorageReaderException")) {
			DialogFactory.createMessageDialog(cameraActivity, cameraActivity.getString(R.string.error_read_sd_card)).show();
			
		} else {
			// On success the activity returns RESULT_OK with an intent that carries no extras.
			Intent resultIntent = new Intent();
        	cameraActivity.setResult(Activity.RESULT_OK, resultIntent);
        	cameraActivity.finish();
		}
		
	}
								
}
