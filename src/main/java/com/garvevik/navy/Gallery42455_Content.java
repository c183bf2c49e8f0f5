/*
 * Shows one full-size gallery photo. onCreate first lets AndromoActivity set the layout, toolbar
 * and Up. It then reads index_position from the launching intent and uses it to pick a name from
 * the photo file array. It decodes that asset from Gallery42455/gallery_0/ into the photo view.
 * The other overrides only answer the base class's questions: which layout, which parents Up leads
 * to, and whether Up may show.
 */
package com.garvevik.navy;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows one photo of the gallery, the one at the index_position extra.
 */
public class Gallery42455_Content extends AndromoActivity {

    private static AndromoActivity.FeatureHelper featureHelper = new AndromoActivity.FeatureHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery42455_activity_title);

        // A launch without the extra gets 0, which shows the first photo.
        int position = getIntent().getIntExtra("index_position", 0);
        String[] photoFiles = getResources().getStringArray(R.array.Gallery42455_photo_files);
        try {
            InputStream in = getAssets().open("Gallery42455/gallery_0/" + photoFiles[position]);
            try {
                ((ImageView) findViewById(R.id.photo)).setImageDrawable(Drawable.createFromStream(in, null));
            } finally {
                // In finally, so the stream closes whether or not decoding throws.
                in.close();
            }
        } catch (IOException e) {
            // If the asset cannot be opened, the photo view stays empty and the screen still
            // opens.
            e.printStackTrace();
        }
    }

    @Override
    protected void setContentView() { setContentView(R.layout.photo_content_main); }

    @Override
    protected String getActivityTitleForAnalytics() { return getString(R.string.Gallery42455_activity_title); }

    @Override
    protected String getActivityTypeForAnalytics() { return "Photo"; }

    @Override
    public String[] getParentClassNamesArray() { return getResources().getStringArray(R.array.activity_001_classes); }

    @Override
    protected boolean isDetailActivity() { return true; }

    /**
     * The base onCreate shows Up only when this is true and activity_001_classes is non-empty.
     */
    @Override
    protected boolean isParentReachable() { return featureHelper.isEnabled(this, "material"); }

    @Override
    protected boolean isToolbarEnabled() { return true; }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }
}
