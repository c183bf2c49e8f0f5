/*
 * Drives the gallery screens under Robolectric and checks what a user sees: the thumbnail grid and
 * its cache, opening a photo and going Up, the long-press menu that saves a photo as wallpaper or
 * shares it, the storage permission flow, and the two content providers. Most tests start from the
 * launcher intent through startGallery, which waits in finishBackgroundWork until the
 * ThumbnailLoadTask results reach the grid. choose stands in for a long press followed by a tap on
 * a menu item, which it selects by group id. The ThumbnailCache singleton is shared by every
 * activity a test builds.
 */
package com.garvevik.navy;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * The asset folder of the gallery's photos and thumbnails, the same prefix that the photo
     * screen opens from and that the cache keys start with.
     */
    private static final String GALLERY = "Gallery42455/gallery_0/";
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app as the launcher does. */
    private Gallery42455 startGallery() throws Exception {
        // Resolving the launch intent checks that the manifest's launcher entry is Gallery42455
        // before anything is built.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Gallery42455.class.getName(), launch.getComponent().getClassName());
        // setup() runs the activity through create, start, resume and visible, so the base
        // onResume has already posted its ad load.
        Gallery42455 gallery = Robolectric.buildActivity(Gallery42455.class, launch).setup().get();
        // Thumbnails load on the AsyncTask pool after the cells bind, so the grid is only complete
        // once this returns.
        finishBackgroundWork();
        return gallery;
    }

    /** Lets the background loads finish and their results reach the main thread. */
    private static void finishBackgroundWork() throws InterruptedException {
        // AsyncTask.execute goes through the serial executor, which hands each task to this pool,
        // so watching the pool covers both execute and executeOnExecutor.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Polls at most 500 times, 10 ms apart, which is about 5 s. The first pass always runs;
        // after that the loop stops as soon as the pool has no active and no queued task. Each
        // pass idles the main looper, so onPostExecute of finished tasks runs there.
        for (int i = 0; i < 500 && (i == 0 || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle delivers a result posted by a task that finished after the final check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ImageView thumbnail(Gallery42455 gallery, int position) {
        // getChildAt takes a laid-out child index, not an adapter position. The two match here
        // only because every cell is on screen, which the first test asserts.
        return (ImageView) ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(position).findViewById(R.id.thumbnail);
    }

    /** The context menu that a long press on the cell at the position shows. */
    private static ContextMenuBuilder longPress(Gallery42455 gallery, int position) {
        View cell = ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(position);
        // A cell that is not long-clickable would open no menu on a real press, so this is checked
        // first.
        assertTrue(cell.isLongClickable());
        ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
        // createContextMenu lets the view and its listeners fill a real menu builder, giving the
        // same header and items a long press would, without a gesture.
        cell.createContextMenu(menu);
        return menu;
    }

    /**
     * Selects the first item whose group id matches and hands it to onContextItemSelected. Both
     * items share item id 2, so the group is what tells them apart: 1 for wallpaper, 3 for share.
     */
    private static void choose(Gallery42455 gallery, int position, int group) {
        ContextMenuBuilder menu = longPress(gallery, position);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                gallery.onContextItemSelected(menu.getItem(i));
                return;
            }
        }
        fail("no item of group " + group);
    }

    private byte[] asset(String name) throws Exception {
        // The raw bytes of a gallery asset, which saved and shared copies are compared against.
        return app.getAssets().open(GALLERY + name).readAllBytes();
    }

    private static File wallpaperFolder() {
        // The subfolder of the public Pictures directory where saved wallpapers are expected.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "U.S. Navy Wallpapers");
    }

    // Start and thumbnails

    @Test
    public void startShowsTitleAndAThumbnailForEachPhoto() throws Exception {
        Gallery42455 gallery = startGallery();
        assertEquals(app.getString(R.string.Gallery42455_activity_title), ((Toolbar) gallery.findViewById(R.id.toolbar)).getTitle());
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        // 320 px wide: columns of min(320, 470) / 3 = 106 px fit 3.02 times, rounded up to 4.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertTrue(grid.getItemDecorationAt(0) instanceof GridSpacingDecoration);
        // The ad stand-in, handed the ad slot, hides it.
        assertEquals(View.GONE, gallery.findViewById(R.id.contentAdLayout).getVisibility());

        // The index-file array names one thumbnail per cell; a matching child count means every
        // cell was bound.
        String[] thumbnails = app.getResources().getStringArray(R.array.Gallery42455_photo_index_files);
        assertEquals(thumbnails.length, grid.getChildCount());
        ThumbnailCache cache = ThumbnailCache.getInstance(app);
        for (int i = 0; i < thumbnails.length; i++) {
            assertNotNull(thumbnail(gallery, i).getDrawable());
            // Passing a null task makes getDrawable a pure lookup that starts no load. The cell
            // must hold the very object cached under GALLERY plus the thumbnail name.
            assertSame(cache.getDrawable(GALLERY + thumbnails[i], null), thumbnail(gallery, i).getDrawable());
        }

        // Now cached, the thumbnails show as soon as the cells are bound.
        Gallery42455 again = Robolectric.buildActivity(Gallery42455.class).setup().get();
        // Only the main looper is idled, with no pool wait, because cached thumbnails are set
        // while the cells bind.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(thumbnail(gallery, 0).getDrawable(), thumbnail(again, 0).getDrawable());
        // ThumbnailLoadTask sets an image only when the view's tag equals its asset path; here the
        // test expects no tag on a cell filled from the cache.
        assertNull(thumbnail(again, 0).getTag());
    }

    @Test
    public void aLoadFillsTheCacheButLeavesAViewBoundToAnotherAsset() throws Exception {
        ImageView view = new ImageView(app);
        // The tag names thumb_1 while the task loads thumb_2, as for a recycled cell that now
        // shows another asset.
        view.setTag(GALLERY + "thumb_1.jpg");
        ThumbnailLoadTask task = new ThumbnailLoadTask(view, GALLERY + "thumb_2.jpg");
        task.execute();
        finishBackgroundWork();
        assertNull(view.getDrawable());
        // task.get() returns the finished result. onPostExecute cached that exact object even
        // though the view was left empty.
        assertSame(task.get(), ThumbnailCache.getInstance(app).getDrawable(GALLERY + "thumb_2.jpg", null));
    }

    // Opening a photo

    @Test
    public void tapOpensThePhotoAndUpLeadsBack() throws Exception {
        Gallery42455 gallery = startGallery();
        ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(1).performClick();
        // Tapping cell 1 must start the photo screen with index_position 1.
        Intent open = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery42455_Content.class.getName(), open.getComponent().getClassName());
        // The default of -1 makes a missing extra fail this check instead of reading as 0.
        assertEquals(1, open.getIntExtra("index_position", -1));

        // The photo screen is built from the very intent the tap produced.
        Gallery42455_Content content = Robolectric.buildActivity(Gallery42455_Content.class, open).setup().get();
        Drawable photo = ((ImageView) content.findViewById(R.id.photo)).getDrawable();
        // The asserted 540 by 900 is the pixel size of the photo that position 1 opens.
        assertEquals(540, photo.getIntrinsicWidth());
        assertEquals(900, photo.getIntrinsicHeight());
        // Up shows on the photo screen, which has parents and the "material" feature, but the
        // gallery screen shows no Up.
        assertTrue((content.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(0, gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        // Up goes through AndromoActivity.onOptionsItemSelected. That starts the first parent
        // class with CLEAR_TOP and finishes the photo screen.
        shadowOf(content).clickMenuItem(android.R.id.home);
        assertEquals(Gallery42455.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());
        assertTrue(content.isFinishing());
    }

    // Context menu and wallpaper

    @Test
    public void longPressOffersWallpaperAndShare() throws Exception {
        ContextMenuBuilder menu = longPress(startGallery(), 2);
        // Checks the header first, then that the menu has exactly two items in the order
        // wallpaper, share.
        assertEquals(app.getString(R.string.photo_context_menu_title), menu.getHeaderTitle());
        assertEquals(2, menu.size());
        MenuItem wallpaper = menu.getItem(0);
        MenuItem share = menu.getItem(1);
        assertEquals(app.getString(R.string.photo_context_menu_wallpaper), wallpaper.getTitle());
        assertEquals(app.getString(R.string.photo_context_menu_share), share.getTitle());
        assertEquals(1, wallpaper.getGroupId());
        assertEquals(3, share.getGroupId());
        // Both item ids are 2, so code that handles these items has to read the group id to tell
        // them apart.
        assertEquals(2, wallpaper.getItemId());
        assertEquals(2, share.getItemId());
    }

    @Test
    public void wallpaperIsSavedIndexedAndOfferedToSetAs() throws Exception {
        // With the storage permission granted up front, saving goes ahead without any request.
        shadowOf(app).grantPermissions(STORAGE);
        Gallery42455 gallery = startGallery();
        // Wallpaper on cell 0 copies photo_1.jpg into the wallpaper folder as wallpaper.jpg. It
        // also inserts a MediaStore row whose DATA is the saved file's absolute path.
        choose(gallery, 0, 1);
        File saved = new File(wallpaperFolder(), "wallpaper.jpg");
        assertArrayEquals(asset("photo_1.jpg"), Files.readAllBytes(saved.toPath()));
        assertEquals(saved.getAbsolutePath(), shadowOf(app.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.DATA));

        // The photo is offered through a "set as" chooser that wraps ATTACH_DATA on the new
        // MediaStore row's URI.
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.set_as_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));

        // A second save does not overwrite the first. The taken name gets a number, so cell 1's
        // photo_2.jpg lands in wallpaper1.jpg.
        choose(gallery, 1, 1);
        assertArrayEquals(asset("photo_2.jpg"), Files.readAllBytes(new File(wallpaperFolder(), "wallpaper1.jpg").toPath()));
    }

    @Test
    public void withoutSetAsTheWallpaperIsSetDirectlyOrThroughThePicker() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // checkActivities(true) makes startActivity throw when no activity resolves the intent.
        // With nothing registered for "set as", the code has to fall back.
        shadowOf(app).checkActivities(true);
        Gallery42455 gallery = startGallery();
        // Before KitKat the device has no picker to fall back on.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN_MR2);
        // SDK_INT is a static field shared by the whole process. finally puts it back even when
        // choose throws, so the later steps run at the normal level.
        try {
            choose(gallery, 0, 1);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        // Below KitKat hasWorkaround is false, so the photo goes straight to WallpaperManager as
        // the system wallpaper.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        // Two change broadcasts must give exactly one success toast.
        assertEquals(1, ShadowToast.shownToastCount());

        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "android";
        picker.activityInfo.name = "WallpaperPicker";
        // With a picker now resolvable at the restored SDK level, hasWorkaround's path opens
        // ACTION_SET_WALLPAPER instead of setting the bitmap.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        choose(gallery, 0, 1);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(gallery).getNextStartedActivity().getAction());
    }

    @Test
    public void storagePermissionIsAskedForAndAGrantSetsTheWallpaper() throws Exception {
        Gallery42455 gallery = startGallery();
        choose(gallery, 0, 1);
        // Without the grant, choosing wallpaper asks for WRITE_EXTERNAL_STORAGE alone, with
        // request code 2.
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] { STORAGE }, request.requestedPermissions);
        // Discards any activities started so far, so the checks below see only what the permission
        // results cause.
        shadowOf(gallery).clearNextStartedActivities();

        gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
        // A denial and an empty result array, as for an interrupted request, must both start
        // nothing.
        gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[0]);
        assertNull(shadowOf(gallery).getNextStartedActivity());
        // Only a grant carries on to the set-as chooser.
        gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(gallery).getNextStartedActivity().getAction());

        // Once refused, the request comes after the rationale.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        choose(gallery, 1, 1);
        // When a rationale is due, choosing shows the file_save_permission_request dialog first.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_save_permission_request), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No new request is made while the dialog is up.
        assertSame(request, shadowOf(gallery).getLastRequestedPermission());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing the positive button makes a fresh request, with the same request code 2.
        assertTrue(request != shadowOf(gallery).getLastRequestedPermission());
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    // Sharing and the providers

    @Test
    public void shareSendsTheAssetThroughFileAssetProvider() throws Exception {
        Gallery42455 gallery = startGallery();
        // Share on cell 0 wraps an ACTION_SEND of image/jpeg in a share_using chooser.
        choose(gallery, 0, 3);
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(app.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The path after the FileAssetProvider authority is the asset path itself, so cell 0 maps
        // to photo_1.jpg.
        assertEquals("content://com.garvevik.navy.provider.FileAssetProvider/" + GALLERY + "photo_1.jpg", stream.toString());

        // The provider must be exported so that the receiving app can open the URI.
        assertTrue(app.getPackageManager().resolveContentProvider(stream.getAuthority(), 0).exported);
        ContentResolver resolver = app.getContentResolver();
        assertArrayEquals(asset("photo_1.jpg"), resolver.openInputStream(stream).readAllBytes());
        // The typed descriptor's length has to equal the asset's byte count, and so do the bytes
        // read through openInputStream.
        assertEquals(asset("photo_1.jpg").length, resolver.openTypedAssetFileDescriptor(stream, "image/*", null).getLength());
        assertEquals("image/jpeg", resolver.getType(stream));
    }

    @Test
    public void fileAssetProviderQueryAndMissingAsset() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        Uri photo = Uri.parse("content://com.garvevik.navy.provider.FileAssetProvider/" + GALLERY + "photo_2.jpg");
        Cursor cursor = resolver.query(photo, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        // The query returns one row. Display name and DATA are the bare file name, SIZE is the
        // asset's byte length, and the MIME type is image/jpeg.
        assertEquals("photo_2.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(asset("photo_2.jpg").length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
        assertEquals("photo_2.jpg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));

        Uri missing = Uri.parse("content://com.garvevik.navy.provider.FileAssetProvider/" + GALLERY + "none.jpg");
        Cursor missingCursor = resolver.query(missing, null, null, null, null);
        // For an absent asset the query still returns a cursor, but one without a SIZE column, so
        // getColumnIndex gives -1.
        assertEquals(-1, missingCursor.getColumnIndex(OpenableColumns.SIZE));
        try {
            resolver.openInputStream(missing);
            fail();
        } catch (FileNotFoundException e) {
            // Opening the missing asset throws FileNotFoundException whose message is
            // unable_to_open_file formatted with the URI.
            assertEquals(app.getString(R.string.unable_to_open_file, missing), e.getMessage());
        }
    }

    @Test
    public void fileProviderServesASavedWallpaper() throws Exception {
        // As on a device, the public folders lie in the external storage directory.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // Writes photo_3 into the wallpaper folder, as a save would.
        File saved = new File(wallpaperFolder(), "saved.jpg");
        saved.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(saved);
        out.write(asset("photo_3.jpg"));
        out.close();
        // getUriForFile throws IllegalArgumentException unless this authority matches a manifest
        // FileProvider whose paths include the folder.
        Uri uri = FileProvider.getUriForFile(app, "com.garvevik.navy.fileprovider", saved);
        assertEquals("content", uri.getScheme());
        assertArrayEquals(asset("photo_3.jpg"), app.getContentResolver().openInputStream(uri).readAllBytes());
    }
}
