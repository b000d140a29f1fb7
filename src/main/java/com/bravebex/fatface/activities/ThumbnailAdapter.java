package com.bravebex.fatface.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bravebex.fatface.errors.FaceLoadException;
import com.bravebex.fatface.model.Thumb;
import com.bravebex.fatface.util.FileUtils;
import com.bravebex.fatface.util.SessionStore;
import com.bravebex.fatface.util.StoragePaths;
import com.bravebex.fatface.views.BitmapView;

import java.util.ArrayList;

/**
 * Thumbnail adapter for home activity
 */
final class ThumbnailAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Activity
     */
    private HomeActivity activity;
    /**
     * Context
     */
    private Context context;

    /**
     * Items
     */
    private ArrayList items;

    /**
     * Clicked item
     */
    private Thumb clickedItem;

    /**
     * Current item
     */
    private Thumb currentItem;

    /**
     * Paint
     */
    private Paint paint;

    /**
     * Constructor
     *
     * @param activity Activity
     * @param context Context
     */
    public ThumbnailAdapter(HomeActivity activity, Context context) {
        this.activity = activity;
        this.context = context;

        // Create paint for drawing on bitmap
        paint = new Paint();
    }

    /**
     * Get a photo's data
     *
     * @param index Photo index
     * @return Returns the photo
     */
    private Thumb getPhoto(int index) {
        // Items must be set before the list asks for a view; getCount reads the same list.
        return ((Thumb) (items.get(index)));
    }

    /**
     * Set the items
     *
     * @param items New items
     */
    public final void setItems(ArrayList items) {
        this.items = items;

        // Notify
        this.notifyDataSetChanged();
    }


    /**
     * Get collection size
     */
    public final int getCount() {
        // When setItems has not been called, items is null and this throws.
        return items.size();
    }

    /**
     * Get an item at given position
     */
    public final Object getItem(int position) {
        return this.getPhoto(position);
    }

    /**
     * Get an item ID at given position (just the position)
     */
    public final long getItemId(int position) {
        // The ID is the position, so IDs are not stable across setItems calls.
        return position;
    }

    /**
     * Get a view at given position
     */
    public final View getView(int position, View view, ViewGroup parent) {
        BitmapView bitmapView;

        // Check if view has been created
        if (view == null) {
            // Create new view
            bitmapView = new BitmapView(context, paint, activity.thumbWidth, activity.thumbHeight);
        }
        else {
            // A recycled view keeps its size; the thumb dimensions are fixed when it is created.
            bitmapView = ((BitmapView) view);
        }

        // Get current item
        currentItem = getPhoto(position);

        // Store the item as tag
        bitmapView.setTag(currentItem);

        // Set on click listener
        bitmapView.setOnClickListener(this);

        // Set bitmap
        if (currentItem.getBitmap() == null) {
            // Each bitmap is loaded once and cached on its Thumb. A load failure leaves it null,
            // so the next getView tries again.
            try {
                // Check if item is a rendered photo
                if (currentItem.isRendered()) {
                    // Load rendered photo
                    currentItem.setBitmap(FileUtils.loadBitmap(StoragePaths.thumbDir + currentItem.getKey() + "_r.jpg", 0));
                }
                else {
                    // Load original photo
                    currentItem.setBitmap(FileUtils.loadBitmap(StoragePaths.thumbDir + currentItem.getKey() + "_o.jpg", 0));
                }
            } catch (FaceLoadException fle) {
                // Keep bitmap unset
            }
        }

        // This may set a null bitmap when the load failed.
        bitmapView.setBitmap(getPhoto(position).getBitmap());

        return bitmapView;
    }

    /**
     * Click listener
     */
    public final void onClick(View view) {
        // The tag holds the Thumb bound in getView, so a recycled view reports its current item.
        Intent intent;

        // Get clicked item data
        clickedItem = ((Thumb) (view.getTag()));

        // Check if item is not dummy
        if (clickedItem != null && !clickedItem.getKey().equals("-1")) {
            // Store selected key
            SessionStore.getInstance(activity.getApplicationContext()).setPhotoId(clickedItem.getKey());

            // Original or rendered photo
            if (clickedItem.isRendered()) {
                // The key and photo type are stored before ResultActivity starts; the share tasks
                // read them later to choose between the "_r" and "_o" file.
                SessionStore.getInstance(activity.getApplicationContext()).setMode("rendered");
            }
            else {
                SessionStore.getInstance(activity.getApplicationContext()).setMode("original");
            }

            // Open result activity
            intent = new Intent(activity, ResultActivity.class);
            // Request code 0 lets the home activity recognise this return in onActivityResult.
            activity.startActivityForResult(intent, 0);
        }
    }
}
