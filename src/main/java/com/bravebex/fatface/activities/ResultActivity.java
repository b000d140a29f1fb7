package com.bravebex.fatface.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;
import com.facebook.android.Facebook;
import com.bravebex.fatface.R;
import com.bravebex.fatface.errors.FaceLoadException;
import com.bravebex.fatface.errors.FaceSaveException;
import com.bravebex.fatface.util.BitmapUtils;
import com.bravebex.fatface.util.DialogFactory;
import com.bravebex.fatface.util.FileUtils;
import com.bravebex.fatface.util.SessionStore;
import com.bravebex.fatface.util.StoragePaths;

import java.io.File;

/**
 * Activity per gestire la visualizzazione, la condivisione e il salvataggio del foto deformata
 *
 */
public class ResultActivity extends Activity implements SensorEventListener, View.OnClickListener {
	
	/* oggetto per accedere ai sensori del telefono*/
	private SensorManager sensorManager;
	
	/* oggetto sensore per rilevare la forza dell'accelerazione del telefono*/
	private Sensor accelerometer;
	
	/* valori temporali dell'accelerazione*/
	private float shakeLevel; 		// livello attuale di accelerazione
	private float currentMagnitude; // magnitudine dell'accelerazione corrente
	private float previousMagnitude;// magnitudine precedente nell'iterazione
	
	/**
	 * Created in onCreate. onActivityResult forwards every result to it, so it must exist before
	 * any result arrives.
	 */
	Facebook facebookConnector;

	/* Action bar*/
    private Button restartButton;
    private Button deleteButton;
    private Button facebookButton;
    private Button twitterButton;
    private Button mailButton;
    private Button saveButton;

    /* barre del menu in alto e in basso, banner pubblicitario e relative animazioni*/
	RelativeLayout topMenu;
	TableLayout bottomMenu;
	AdView adView;
    Animation topShowAnim;
    private Animation topHideAnim;
    private Animation bottomHideAnim;
    Animation bottomShowAnim;

    /* imageview di background e di sfondo*/
    private ImageView mainImageView;
    ImageView shakeImageView;
    Animation fadeAnim;
    
    /* stato del menu: nascosto o visibile*/
    boolean menuHidden = false;

    /**
     * Set when a tap comes before menuTimer ends. From then on, as with menuTimerElapsed, every
     * tap toggles the menu.
     */
    private boolean menuInitialized = false;

    /* timers per gestire il cambio di sfondo dell'imageview, la visualizzazuoe e il reset dello scuotimento*/
    private ShakeTimer backgroundTimer;
    private RevealTimer menuTimer;
    private ResultTimer shakeResetTimer;

    /* se vero il menu viene mostrato e nascosto a ogni tocco dell'immagine*/
    boolean menuTimerElapsed = false;

    /* variabili per permettere lo scuotimento solo quando sono state eseguite delle condizioni all'interno dell'istanziazione dell'activity*/
    boolean shakeArmed = false;

    /**
     * True while Facebook authorization is open. onSensorChanged ignores events meanwhile, so a
     * shake cannot swap the image behind the dialog. Cleared by dismissFacebookDialog and by Back.
     */
    boolean sharingToFacebook = false;
    
    /* bitmap contenenti le immagini originali e quelle renderizzate per la foto corrente*/
    private Bitmap originalBitmap; 
    private Bitmap renderedBitmap;
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Completes the authorization started in onClick with authorize.
    	facebookConnector.authorizeCallback(requestCode, resultCode, data);
    }
    
    /**
     * Passa il flag Intent.FLAG_ACTIVITY_CLEAR_TOP che permette di capire se HomeActivity l'ultima activity nello stack
     * per far ripartire l'applicazione, altrimenti crea una nuova activity.
     */
    @Override
    public void onBackPressed() {
        // CLEAR_TOP drops every activity above an existing HomeActivity, and finish closes this
        // one as well.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

	/**
	 * Controlla quale bottone è stato cliccato e serve per controllare se una visualizzazione risulta nascosta o meno.
	 */
    @Override
    public void onClick(View view) {

        /* Bottone Restart : torna alla schermata principale*/
    	if (view.getId() == restartButton.getId()) {
        	onBackPressed();

        /* Bottone Delete : elimina foto */
    	} else if (view.getId() == deleteButton.getId()) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
    		// Not cancelable, so the dialog closes only through Yes or No.
    		builder.setMessage(getString(R.string.delete_message)).setCancelable(false).setPositiveButton(getString(android.R.string.yes), new DeleteAndExitListener(this)).setNegativeButton(getString(android.R.string.no), new ResultCancelListener(this));
    		AlertDialog dialog = builder.create();
    		dialog.show();

        /* Bottone Facebook : avvia l'autorizzazione su Facebook*/
    	} else if (view.getId() == facebookButton.getId()) {
			// Set before authorize, so shakes are ignored from the moment the dialog opens.
			sharingToFacebook = true;
    		this.facebookConnector.authorize(this, new String[] { "publish_stream" }, new FacebookSessionListener(this));

        /* Bottone Twitter : apre TwitterConnectShareActivity*/
    	} else if (view.getId() == twitterButton.getId()) {
			startActivity(new Intent(this, TwitterConnectShareActivity.class));

    	/* Bottone Posta: permette di inviare immagine per posta elettronica. Nel caso in cui l'immagine e' piu' alta di 480 pixel
    	 * essa viene ridimensionata a 480 pixel di altezza */
    	} else if (view.getId() == mailButton.getId()) {

			File file = null;
			try {
				// The size check reads the _r file in both modes. The chosen image is resized only
				// when the rendered one is taller than 480.
				if (FileUtils.readImageSize(StoragePaths.photoDir + SessionStore.getInstance(getApplicationContext()).getPhotoId() + "_r.jpg").height > 480) {
					Bitmap bitmap;
					if (SessionStore.getInstance(getApplicationContext()).getMode().equals("rendered")) {
						bitmap = FileUtils.loadBitmap(StoragePaths.photoDir + SessionStore.getInstance(getApplicationContext()).getPhotoId() + "_r.jpg", 0);
					} else {
						bitmap = FileUtils.loadBitmap(StoragePaths.photoDir + SessionStore.getInstance(getApplicationContext()).getPhotoId() + "_o.jpg", 0);
					}
					
					// Keeps the aspect ratio at height 480, e.g. 960x1280 becomes 360x480. The
					// copy is saved as _s.jpg at JPEG quality 70 and attached instead of the full
					// image.
					bitmap = BitmapUtils.resize(bitmap, bitmap.getWidth() * 480 / bitmap.getHeight(),480);
					FileUtils.saveBitmap(bitmap, StoragePaths.photoDir, SessionStore.getInstance(getApplicationContext()).getPhotoId() + "_s.jpg", Bitmap.CompressFormat.JPEG, 70);
					file = new File(StoragePaths.photoDir + SessionStore.getInstance(getApplicationContext()).getPhotoId() + "_s.jpg");
				} else {
					if (SessionStore.getInstance(getApplicationContext()).getMode().equals("rendered")) {
						file = new File(StoragePaths.photoDir + SessionStore.getInstance(getApplicationContext()).getPhotoId() + "_r.jpg");
					} else {
						file = new File(StoragePaths.photoDir + SessionStore.getInstance(getApplicationContext()).getPhotoId() + "_o.jpg");
					}
				}
			} catch (FaceLoadException e) {
				DialogFactory.createMessageDialog(ResultActivity.this, getString(R.string.error_read_sd_card)).show();
				return;
			} catch (FaceSaveException e) {
				DialogFactory.createMessageDialog(ResultActivity.this, getString(R.string.error_write_sd_card)).show();
				return;
			}

			// file is never null here, because both failure branches return early.
			Intent mailIntent = new Intent(Intent.ACTION_SEND);
			mailIntent.setType("text/html");
		    mailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
		    // The body is HTML turned into styled text, to match the text/html type.
		    mailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getString(R.string.email_body)));
		    mailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		    startActivity(Intent.createChooser(mailIntent, "Email:"));
		
		/* Bottone Save : Salva l'immagine nella galleria del telefono*/
    	} else if (view.getId() == saveButton.getId()) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
    		builder.setMessage(getString(R.string.save_message)).setCancelable(false).setPositiveButton(getString(android.R.string.yes), new ExportListener(ResultActivity.this)).setNegativeButton(getString(android.R.string.no), new CancelListener(this));
    		AlertDialog dialog = builder.create();
    		dialog.show();

        /* ImageView mainImageView : toggle dello schermo, defafult e' la visualizzazuoe piena dell'immagine deformata*/
        } else if (view.getId() == mainImageView.getId()) {
        	// The ad banner becomes visible on every tap, including taps that hide the menu.
        	adView.setVisibility(View.VISIBLE);
			// Until either flag is set, the first tap cancels menuTimer and opens the menu instead
			// of toggling it.
			if (menuTimerElapsed || menuInitialized) {
				// if menu currently hidden, then show menu, otherwise hide menu
				if (menuHidden) {
					menuHidden = !menuHidden;
					topMenu.setVisibility(View.VISIBLE);
					bottomMenu.setVisibility(View.VISIBLE);
					topMenu.startAnimation(topShowAnim);
					bottomMenu.startAnimation(bottomShowAnim);
				} else {
					menuHidden = !menuHidden;
					topMenu.startAnimation(topHideAnim);
					bottomMenu.startAnimation(bottomHideAnim);
					topMenu.setVisibility(View.GONE);
					bottomMenu.setVisibility(View.GONE);
				}
			} else {
				// menu timer not yet expired: stop it and show the menu right away
				menuTimer.cancel();
				menuInitialized = true;
				topMenu.setVisibility(View.VISIBLE);
				bottomMenu.setVisibility(View.VISIBLE);
				topMenu.startAnimation(topShowAnim);
				bottomMenu.startAnimation(bottomShowAnim);
				menuHidden = false;
			}
			
		}
    }

	/**
	 * Chiamato solo la prima volta che viene creata l'activity, permette di creare la schermata grafica
	 * default di ResultActivity: mostra un imageview con l'immagine originale deformata e i vari bottoni in alto e in basso
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// switch to full screen activity
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN );

		// The publisher id is set before setContentView inflates the layout that holds the AdView.
		AdManager.setPublisherId(StoragePaths.adPublisherId);
		setContentView(R.layout.result_activity);
		
		/* Istanzio il sensore per permettere allo schermo di cambiare immagine se scuoto il telefono*/
		sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		this.facebookConnector = new Facebook("YOUR_FACEBOOK_APP_ID");
		
		/* Definisco il layout con due modalita' : topMenu e bottomMenu per gli altri elementi grafici (bottoni con testo e icone)*/
		topMenu = (RelativeLayout) findViewById(R.id.menuTop);
		adView = (AdView) findViewById(R.id.ad);
		bottomMenu = (TableLayout) findViewById(R.id.menuBottom);
		
		/* Definisco l'immagine di default e assegno il metodo ad hoc di cambio di modalita'*/
        mainImageView = (ImageView) findViewById(R.id.mainImageView);
        mainImageView.setOnClickListener(this);

		// Definisco i bottoni e l'eventListener che gli assegna il metodo onClick
		restartButton = (Button)findViewById(R.id.restartButton);
        restartButton.setOnClickListener(this);
        deleteButton = (Button)findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(this);
        facebookButton = (Button)findViewById(R.id.facebookButton);
        facebookButton.setOnClickListener(this);
        twitterButton = (Button)findViewById(R.id.twitterButton);
        twitterButton.setOnClickListener(this);
        mailButton = (Button)findViewById(R.id.mailButton);
        mailButton.setOnClickListener(this);
        saveButton = (Button)findViewById(R.id.saveButton);
        saveButton.setOnClickListener(this);
        
        // load animations
        bottomHideAnim = AnimationUtils.loadAnimation(this, R.anim.menu_bottom_slide_down);
        bottomShowAnim = AnimationUtils.loadAnimation(this, R.anim.menu_bottom_slide_up);
        topShowAnim = AnimationUtils.loadAnimation(this, R.anim.menu_top_slide_down);
        topHideAnim = AnimationUtils.loadAnimation(this, R.anim.menu_top_slide_up);
  
        // impostazioni shake view
        shakeImageView = (ImageView) findViewById(R.id.shakeImageView);
        shakeImageView.setVisibility(View.GONE);
        
		// starting timers
        backgroundTimer = new ShakeTimer(this);
        backgroundTimer.start();
        menuTimer = new RevealTimer(this);
        menuTimer.start();
        shakeResetTimer = new ResultTimer(this);
        shakeResetTimer.start();
		
	}

	/**
	 * Serve per ascoltare la pressione dei bottoni fisici del telefono, in questo caso solo il tasto "Indietro" di sistema.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("FatBooth", "onKeyDown !!");
        // Back also clears sharingToFacebook. Returning true keeps the default Back handling from
        // running as well.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
        	this.sharingToFacebook = false;
        	onBackPressed();
        	return true;
        }
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Innesca quando l'activity va in pausa, permette di liberare le risorse  utilizzate dal cellulare
	 */
	@Override
	protected void onPause() {	
		super.onPause();
		
		// disabling accelerometer
		sensorManager.unregisterListener(this);
		
		// The image view drops its bitmap before the bitmaps are recycled, so it never draws a
		// recycled one.
		mainImageView.setImageBitmap(null);
		
		// cleaning up original bitmap
		if (originalBitmap != null && !originalBitmap.isRecycled()) {
			originalBitmap.recycle();
			originalBitmap = null;
		}
		
		// cleaning up rendered bitmap
		if (renderedBitmap != null && !renderedBitmap.isRecycled()) {
			renderedBitmap.recycle();
			renderedBitmap = null;
		}
		
	}

	/**
	 * Chiamato quando l'utente riprende l'activity, richiede tutti i dati necessari all'inizializzazione del punto
	 * di vista e della foto originale e quella renderizzata.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Sensor events arrive only between onResume and onPause, which unregisters the listener.
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		
		try {
			// Both versions are kept in memory so a shake can swap them without reading storage.
			// The session mode picks the one shown.
			originalBitmap = FileUtils.loadBitmap(StoragePaths.photoDir + SessionStore.getInstance(getApplicationContext()).getPhotoId() + "_o.jpg", 0);
			renderedBitmap = FileUtils.loadBitmap(StoragePaths.photoDir + SessionStore.getInstance(getApplicationContext()).getPhotoId() + "_r.jpg", 0);
			if (SessionStore.getInstance(getApplicationContext()).getMode().equals("rendered")) {
				mainImageView.setImageBitmap(renderedBitmap);
			} else {
				mainImageView.setImageBitmap(originalBitmap);
			}
		} catch (FaceLoadException e) {
			// If loading fails, the image view stays empty and the dialog is the only feedback.
			DialogFactory.createMessageDialog(ResultActivity.this, 
					getString(R.string.error_read_sd_card)).show();
		}
		
	}

	/**
	 * Serve per cambiare lo sfondo dell'imageview a seconda della forza dell'accelerazione impostata dal sensore TYPE_ACCELEROMETER.
	 * E' un metodo utilizzato in ResultActivity. 
	 * L'equazione serve per capire se il telefono viene scosso oltre una soglia minima.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Shakes are ignored while Facebook authorization is open.
		if (!this.sharingToFacebook) {
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			previousMagnitude = currentMagnitude;
			// Length of the acceleration vector including gravity, about 9.8 while the phone lies
			// still.
			currentMagnitude = (float) Math.sqrt(x*x + y*y + z*z);
			// Keeps 90% of the previous level and adds the change in magnitude, so steady readings
			// decay and only sharp changes build up. Example: from 0, a jump from 9.8 to 19.8
			// gives 10, over the threshold. Further readings at 19.8 give 9, then 8.1, then 7.29.
			shakeLevel = shakeLevel * 0.90f + (currentMagnitude - previousMagnitude);
			// The absolute value lets a sudden drop trigger a swap as well as a sudden rise.
			if (Math.abs(shakeLevel) > 8f) {
				// Allows at most one swap per second. The flag is cleared here, and a new
				// ResultTimer sets it back after 1000 ms.
				if (shakeArmed) {
					// The mode is stored in SessionStore, so mailing and posting use the image
					// currently shown.
					if (SessionStore.getInstance(getApplicationContext()).getMode().equals("rendered")) {
						mainImageView.setImageBitmap(originalBitmap);
						SessionStore.getInstance(getApplicationContext()).setMode("original");
					} else {
						mainImageView.setImageBitmap(renderedBitmap);
						SessionStore.getInstance(getApplicationContext()).setMode("rendered");
					}
					shakeArmed = false;
					shakeResetTimer = new ResultTimer(this);
					shakeResetTimer.start();	
				}
			}
		}
	}

	@Override
	// Volutamente vuoto
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Termina l'autorizzazione su Facebook avviata in onClick: lo scuotimento riprende.
	 */
	void dismissFacebookDialog() {
		sharingToFacebook = false;
	}

	/**
	 * Toglie l'immagine di sfondo della finestra, coperta ormai dalla foto a schermo intero.
	 */
	void clearImage() {
		getWindow().setBackgroundDrawable(null);
	}

	/**
	 * Nasconde l'indicatore di caricamento comune della finestra.
	 */
	void hideCommonLoadingDialog() {
		setProgressBarIndeterminateVisibility(false);
	}
}
