package com.garvevik.navy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery42455 extends AndromoActivity implements ItemClickListener {
    int themeColor = -1;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    PhotoAdapter adapter;

    /** An int ID for storage permission requests in the onRequestPermissionsResult callback. */
    int permissionRequestCode;

    private static boolean canSetWallpaper = !MarketLauncher.isWallpaperBlocked();
    private static boolean canShare = true;

    private static AndromoActivity.FeatureHelper featureHelper = new AndromoActivity.FeatureHelper();

    private int selectedIndex = -1;
    private boolean wallpaperPending = false;    // Tracks whether a wallpaper was recently set
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();    // Handles wallpaper setting

    private int columnWidth = 0;
    private int columnCount = 0;

    // The index of the list type to display (currently grid only)
    private int layoutType = 1;



    /**
     * Copies the photo at the given position to the user's public pictures directory and
     * returns a URI linking to it.
     * @return A URI of wallpaper image in the public storage directory.
     */
    private Uri copyWallpaperToStorage(int id, boolean overwrite) {
        String assetPath = photoAssetPath(id);
        if (assetPath != "") {
            String fileName;
            String fileExtension;
            String newFilePath = null;

            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                // The copy keeps the asset's file name and extension. In overwrite mode the base
                // name becomes "wallpaper" and the extension is kept.
                fileName = assetUri.getLastPathSegment();
                // A name without a dot gets the ".jpg" extension.
                fileExtension = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : ".jpg";
                if (overwrite) {
                    if (fileName != null && !"".equals(fileName)) {
                        fileExtension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : ".jpg";
                        fileName = "wallpaper";
                    }
                    else {
                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    }
                }
                else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExtension = ".jpg";
                    }
                }

                // Save the image wherever it can be most easily accessed by the user
                File wallpaperDirectory;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // Files go under a subfolder of the public Pictures directory. Before API 8
                    // the same folder is built by hand from the external storage root.
                    wallpaperDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "U.S. Navy Wallpapers");
                }
                else {
                    wallpaperDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "U.S. Navy Wallpapers");
                }

                if (!wallpaperDirectory.exists()) { wallpaperDirectory.mkdirs();  }

                String directoryPath = wallpaperDirectory.getAbsolutePath();
                if (directoryPath != null) { newFilePath = uniqueFileName(directoryPath, fileName, fileExtension); }

                Uri newFileUri = null;
                File newFile = null;

                if(newFilePath != null) {
                    newFileUri = Uri.parse(newFilePath);
                    if (newFileUri != null) {
                        newFile = new File(newFileUri.getPath());
                        }
                    }

                if (newFile != null) {
                    try {
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), newFile);
                        // Asks the media scanner to index the new file so gallery apps can see it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newFileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed copy is reported and gives no URI.
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return null;
                    }
                }

                return newFileUri;
            }
        }

        return null;
    }


    /**
     * Looks up the MediaStore entry for the specified file, inserting one if the file exists
     * but is not yet indexed.
     * @param theContext A Context used to access the ContentResolver.
     * @param file A file to index.
     * @return A MediaStore URI that references the specified file or null on error.
     */
    private static Uri insertMediaImage(Context theContext, File file) {
        String filePath = file.getAbsolutePath();

        final String[] imageColumns = {MediaStore.Images.Media._ID};
        final String imageOrderBy = null;
        final String imageWhere = MediaStore.Images.Media.DATA + "=? ";
        final String[] imageArguments = {filePath};
        // Looks up the image by its absolute path in the DATA column. If a row exists, its _ID is
        // appended to the external images URI.
        Cursor imageCursor = theContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, imageWhere, imageArguments, imageOrderBy);

        if (imageCursor != null && imageCursor.moveToFirst()) {
            int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            imageCursor.close();
            return uri;
        }
        else {
            if (imageCursor != null) { imageCursor.close(); }
            // Only files that exist get a new MediaStore row. A missing file gives null.
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return theContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            else {
                return null;
            }
        }
    }

    /**
     * Generates an unused numbered file name in the specified directory.
     * @param directoryPath The directory to search.
     * @param baseName The base string for the file name.
     * @param extension The desired file extension.
     * @return A file URI string for a file name that does not yet exist.
     */
    private static String uniqueFileName(String directoryPath, String baseName, String extension) {
        int counter = 0;
        String proposedName = baseName + extension;
        File proposedFile = new File(directoryPath, proposedName);
        while (proposedFile.exists()) {
            counter++;
            proposedName = baseName + counter + extension;
            proposedFile = new File(directoryPath, proposedName);
        }
        return "file://" + directoryPath + File.separator + proposedName;
    }

    /**
     * Does a basic file copy from an asset to the specified file path and closes the file handles.
     * @param sourceFileDescriptor An AssetFileDescriptor for the input file.
     * @param destinationFile The destination file path.
     * @throws IOException
     */
    private static void copyAssetToFile(AssetFileDescriptor sourceFileDescriptor, File destinationFile) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        byte[] buf = new byte[8192];
        int len;
        try {
            in = new BufferedInputStream(sourceFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destinationFile));
            // Copies in 8 KB chunks until read returns -1 at end of stream. Errors are printed and
            // rethrown so the caller can react.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);

            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }


    /**
     * A helper that stores the complete filename and path for the specified photo.
     * @param position The position number of the photo.
     * @return The filename of the photo.
     */
    private String photoAssetPath(int position) {
        String fileName = "";
        // Positions match the adapter's thumbnail list, so both arrays must keep the same order.
        // An empty entry gives an empty path, which callers treat as "no photo".
        String[] assetPaths = getResources().getStringArray(R.array.Gallery42455_photo_files);

        if(!"".equals(assetPaths[position])) {
            fileName = "Gallery42455/gallery_0/" + assetPaths[position];
        }
        return fileName;
    }


    /**
     * Attempts to set the desired photo as the user's device wallpaper.
     * @param position The photo's position within the photos array.
     */
    @SuppressLint("NewApi")
    private void setWallpaper(final int position) {
        if (canSetWallpaper) {
            // From API 9, or when WallpaperCompat asks for it, the chooser path is used. Otherwise
            // the asset stream is written directly through WallpaperManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.useChooser()) {
                setWallpaperViaChooser(position);
            }
            else {
                String assetPath = photoAssetPath(position);
                if(assetPath != ""){
                    try {
                        WallpaperManager myWallpaperManager = WallpaperManager.getInstance(this);
                        // The flag is set before setStream so the ACTION_WALLPAPER_CHANGED
                        // broadcast triggers the success toast. It is cleared again on failure.
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(assetPath);
                        try { myWallpaperManager.setStream(is); } finally { is.close(); }
                        getActivityTitleForAnalytics();
                    } catch (IOException e){
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Sets the photo at the given position as wallpaper through a "set as" chooser.
     *
     * If no activity can handle the chooser, a workaround is started where available;
     * otherwise the wallpaper is set directly.
     */
    @SuppressLint("NewApi")
    private void setWallpaperViaChooser(int position) {
        if (canSetWallpaper) {
            String assetPath = photoAssetPath(position);
            if (assetPath != "") {
                // The chooser targets get a MediaStore URI, so the asset is first copied into
                // public pictures storage and then indexed.
                Uri wallpaperUri = copyWallpaperToStorage(position, canSetWallpaper);

                // insertMediaImage returns an existing MediaStore row for the path, or inserts
                // one. With a null result, or a failed copy, no chooser is shown.
                Uri mediaStoreUri = wallpaperUri != null ? insertMediaImage(this, new File(wallpaperUri.getPath())) : null;

                if (mediaStoreUri != null) {

                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

                    intent.setDataAndType(mediaStoreUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent choosedIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // FLAG_ACTIVITY_NEW_TASK lets the chooser start as its own task.
                    choosedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();

                    try {
                        startActivity(choosedIntent);
                    } catch (ActivityNotFoundException e) {
                        // Start a workaround method for devices without the wallpaper attacher
                        if (WallpaperCompat.hasWorkaround()) {
                            WallpaperCompat.startWorkaround(this);
                        } else {
                            try {
                                if (assetPath != "") {
                                    WallpaperManager myWallpaperManager = WallpaperManager.getInstance(this);
                                    wallpaperPending = true;
                                    InputStream is = getResources().getAssets().open(assetPath);
                                    try { myWallpaperManager.setStream(is); } finally { is.close(); }
                                    getActivityTitleForAnalytics();
                                }
                            } catch (NullPointerException ne) {
                            } catch (IOException ioe) {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        }
    }


    @Override
    protected void setContentView() {

        setContentView(R.layout.photo_index_main);

    }


    /**
     * Handles grid view clicks and launches the appropriate content activity.
     * @param position The position of the list item that was clicked.
     */
    @Override
    public final void onItemClick(int position) {
        // Call up the content class directly
        Class<?> contentClass = null;
        try
        {
            // The content activity is loaded by name. If the class is absent the click does
            // nothing.
            contentClass = Class.forName("com.garvevik.navy.Gallery42455_Content");
            Intent intent = new Intent(this, contentClass);
            // CLEAR_TOP reuses an existing content activity in the stack instead of stacking
            // another copy. index_position tells it which photo to show.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException ocnfe)
        {
        }
    }


    /**
     * Context menu event handlers for the "set wallpaper" and "share photo" features.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu item id carries the photo index and the group id carries the action.
        // onCreateContextMenu uses group 1 for wallpaper and group 3 for sharing, so the case
        // values here must match it.
        int photoIndex = item.getItemId();
        if (photoIndex == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1: // Set as wallpaper
                if (canSetWallpaper) {
                    // Request code 2 is the only code onRequestPermissionsResult handles.
                    // pendingPosition is stored first so the grant callback knows which photo to
                    // use.
                    permissionRequestCode = 2;
                    pendingPosition = photoIndex;

                    if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    switch (which){
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery42455.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                                            break;
                                    }
                                }
                            };

                            String message = getString(R.string.file_save_permission_request);
                            // Set up the alertview for the dialog box
                            new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();

                        }
                        else {
                            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);

                        }
                    }
                    else {
                        // Storage write permission is already granted, so the wallpaper is set
                        // right away with no prompt.
                        setWallpaper(pendingPosition);
                    }
                }
                break;
            case 2:
                break;
            case 3: // Share photo
                if (canShare) {
                    Intent intent = null;
                    if (canShare) {
                        intent = new Intent(Intent.ACTION_SEND);
                        String fileType = "image/jpeg";

                        intent.setType(fileType);

                        String assetPath = photoAssetPath(photoIndex);

                        if (assetPath != "") {
                            // The share URI path is the asset-relative path. FileAssetProvider
                            // strips the leading "/" and opens that asset, so the prefix must stay
                            // aligned with the provider's authority.
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.garvevik.navy.provider.FileAssetProvider/" + assetPath));
                            intent = Intent.createChooser(intent, getString(R.string.share_using));
                        } else {
                            intent = null;
                        }
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }


    /**
     * Sets the pending photo as wallpaper once the storage permission has been granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the wallpaper storage request (code 2) is handled here. All other codes go to the
        // superclass.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Nothing happens on denial or on an empty result array, which can occur when the request
        // is interrupted.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setWallpaper(pendingPosition);
        }
    }


    // A BroadcastReceiver that displays a notice after attempting to set the current wallpaper
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if(wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }




    /**
     * The position of the photo waiting to be set as wallpaper.
     */
    private int pendingPosition;

    /**
     * Handles the creation of the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Listens for system wallpaper changes so a success toast can follow a wallpaper request.
        // It is unregistered in onDestroy, and the two calls must stay paired.
        registerReceiver(wallpaperReceiver, filter);


        if (themeColor == -1) {
            themeColor = ActivityHelper.getThemeColor(this);
        }
        setToolbarTitle(R.string.Gallery42455_activity_title);

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {

            Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Columns aim for a third of the shorter screen side. For a 1000x1600 display that is
            // min(333, 533) = 333, giving 1000/333 = 3 columns.
            columnWidth = Math.min(display.getWidth()/3, display.getHeight()/3);
            columnCount = display.getWidth()/columnWidth;
            // If the width does not divide evenly, the count is rounded up: 1000/333.0 is about
            // 3.003, so the grid gets 4 columns. An exact fit such as 1080/360 stays at 3.
            if(columnCount < (display.getWidth()/(double)columnWidth) ) columnCount++;
            // Recomputes the width from the final count so the columns fill the screen exactly:
            // 1000/4 = 250 pixels each.
            columnWidth = display.getWidth()/columnCount;


            recyclerView.setHasFixedSize(true);

            // Set the layout manager depending on the selected layout type
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }


            recyclerView.setLayoutManager(layoutManager);

            adapter = new PhotoAdapter(this, columnWidth, this);

            if(layoutType == 1){
                GridSpacingDecoration itemDecoration = new GridSpacingDecoration(this, 4.0F);
                recyclerView.addItemDecoration(itemDecoration);
            }

            recyclerView.setAdapter(adapter);

        }

        // Add any banner/content ads for the screen and start loading them


        LinearLayout ad = findViewById(R.id.contentAdLayout);
        AdBanner.load(this, ad);

    }


    /**
     * Called when the activity pauses.
     */
    @Override
    public void onPause() { super.onPause(); }


    /**
     * Called when the activity resumes.
     */
    @Override
    public void onResume() { super.onResume(); }


    /** Called when the activity starts. */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Called when the activity stops.
     */
    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Called when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate. Skipping it leaks the receiver after
        // the activity is destroyed.
        unregisterReceiver(wallpaperReceiver);
    }


    /**
     * Called when delayed ad loading is triggered; loads the content ads.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout ad = findViewById(R.id.contentAdLayout);
        AdBanner.load(this, ad);

    }


    /**
     * Prepares the optionsmenu to show the relevant options.
     * Not currently used.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Called when an item from the options menu has been selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);

    }


    /** Called when the user presses the back button */
    @Override
    public void onBackPressed() { super.onBackPressed(); }


    @Override
    protected String getActivityTitleForAnalytics() { return getString(R.string.Gallery42455_activity_title); }


    @Override
    protected String getActivityTypeForAnalytics() { return "Photo Index"; }


    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }


    @Override
    protected boolean isDetailActivity() { return false; }


    @Override
    protected boolean isParentReachable() {
        return featureHelper.isEnabled(this, "material");
    }


    /**
     * This activity uses the Toolbar.
     * @return true
     */
    @Override
    protected boolean isToolbarEnabled() { return true; }


    /**
     * This activity does not set the custom window color.
     * @return false
     */
    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private ThumbnailCache thumbnailCache = null;
        Resources resources;

        String[] photoFiles;
        int photoFilesRes = R.array.Gallery42455_photo_index_files;
        private int columnWidth;
        private ItemClickListener itemClickListener;

        public PhotoAdapter(Context context, int columnWidth, ItemClickListener itemClickListener) {
            inflater = LayoutInflater.from(context);
            thumbnailCache = ThumbnailCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesRes);
            this.columnWidth = columnWidth;
            this.itemClickListener = itemClickListener;
        }

        @Override
        public final int getItemCount() { return photoFiles.length; }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;

            if(viewHolder != null && viewHolder.thumbnail != null) {

                String assetPath = "Gallery42455/gallery_0/" + photoFiles[position];
                ThumbnailLoadTask thumbnailLoadTask = new ThumbnailLoadTask(viewHolder.thumbnail, assetPath);
                // The tag records which asset the view is waiting for, since recycled views can be
                // rebound to another position before a load finishes.
                viewHolder.thumbnail.setTag(assetPath);

                BitmapDrawable drawable = thumbnailCache.getDrawable(assetPath, thumbnailLoadTask);

                // On a cache hit the drawable is shown at once and the tag is cleared, so the view
                // is no longer marked as waiting.
                if (drawable != null){
                    viewHolder.thumbnail.setImageDrawable(drawable);
                    viewHolder.thumbnail.setTag(null);
                }

            }


        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(v, columnWidth, itemClickListener);
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail;
            private ItemClickListener clickListener;

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int photoIndex = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    // Each action is added only when its feature flag allows it. The item id is
                    // the adapter position that onContextItemSelected reads back.
                    menu.add(1, photoIndex, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, photoIndex, Menu.NONE, R.string.photo_context_menu_share);
                }
            }

            public PhotoViewHolder(View v, int columnWidth, ItemClickListener itemClickListener) {
                super(v);
                clickListener = itemClickListener;
                v.setOnClickListener(this);

                // The context menu listener is attached only when at least one menu action is
                // available.
                if(canSetWallpaper || canShare) {
                    v.setOnCreateContextMenuListener(this);
                }

                thumbnail = v.findViewById(R.id.thumbnail);

                if(thumbnail != null) {
                    // Thumbnails are forced square at the computed column width so the grid cells
                    // stay uniform.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, columnWidth));
                }
            }
        }
    }
}
