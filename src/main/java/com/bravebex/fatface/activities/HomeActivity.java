package com.bravebex.fatface.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.bravebex.fatface.R;
import com.bravebex.fatface.util.AppContext;

/**
 * Home screen: the saved photos as thumbnails and the button that starts a new photo.
 */
public class HomeActivity extends Activity implements View.OnClickListener {
    /**
     * Screen size; BitmapView shows a thumbnail at a third of it
     */
    int thumbWidth;
    int thumbHeight;

    private ThumbnailAdapter adapter;

    private Button newPhotoButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);

        Display display = getWindowManager().getDefaultDisplay();
        thumbWidth = display.getWidth();
        thumbHeight = display.getHeight();

        // List the saved photos
        adapter = new ThumbnailAdapter(this, this);
        // The list is loaded again in onActivityResult, so the grid follows deletions made on a
        // photo's screen.
        adapter.setItems(AppContext.getInstance(getApplicationContext()).getPhotoList());
        ((GridView) findViewById(R.id.thumbGrid)).setAdapter(adapter);

        newPhotoButton = (Button) findViewById(R.id.newPhotoButton);
        newPhotoButton.setOnClickListener(this);

        // Send the daily usage report
        new DataSendTask(this).execute();
    }

    /**
     * New photo button
     */
    @Override
    public void onClick(View view) {
        // Started without a result, so returning from this screen does not reach onActivityResult.
        startActivity(new Intent(this, InputChoiceActivity.class));
    }

    /**
     * Back from a photo, which may have been deleted there: list the photos again
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code or result code reloads the list, cancelled returns included.
        adapter.setItems(AppContext.getInstance(getApplicationContext()).getPhotoList());
    }
}
