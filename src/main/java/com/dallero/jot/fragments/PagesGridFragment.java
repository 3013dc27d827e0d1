/*
 * Shows the app's saved page images as a three-column grid backed by a MediaStore cursor, and lets
 * the user open, share or delete them. Loading starts in onStart only when storage and camera
 * permissions are held. Otherwise they are requested, and a denial shows an error dialog that
 * either opens the app's system settings or closes the activity. A long click enters a contextual
 * action mode. While isSelectingItems is set, clicks toggle selection in the adapter, and share or
 * delete act on the selected positions through the adapter's item ids. Both confirm dialogs report
 * to the same listener methods and are told apart by fragment tag.
 */
package com.dallero.jot.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dallero.jot.R;
import com.dallero.jot.activities.PagePagerActivity;
import com.dallero.jot.activities.ScanActivity;
import com.dallero.jot.activities.SettingsActivity;
import com.dallero.jot.managers.ImageManager;
import com.dallero.jot.utils.Constants;
import com.dallero.jot.views.adapters.PagesGridAdapter;
import com.dallero.jot.views.widgets.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class PagesGridFragment extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, View.OnClickListener, ActionMode.Callback,
        ConfirmDialogFragment.ConfirmDialogFragmentListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader ids and permission request codes are separate namespaces, so both constants can be 1.
     */
    private static final int IMAGES_LOADER_ID = 1;
    private static final int MY_PERMISSIONS_REQUEST = 1;

    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    private PagesGridAdapter mAdapter;
    private View mEmptyView;

    private ActionMode mActionMode;
    /**
     * True exactly while the contextual action mode is open. It is set on the first long click and
     * cleared only in onDestroyActionMode.
     */
    private boolean isSelectingItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isSelectingItems = false;
        // The span count of 3 must match the column count passed to GridSpacingItemDecoration, or
        // the spacing is computed for the wrong number of columns.
        mLayoutManager = new GridLayoutManager(getActivity(), 3);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pages_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        mToolbar = view.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(mToolbar);
        // The support action bar is null-checked because getSupportActionBar can return null.
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
            activity.getSupportActionBar().setLogo(R.drawable.ic_jot_logo);
        }

        mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(mLayoutManager);
        Resources resources = getResources();
        // Dividing xdpi by 160 converts dp to pixels, and multiplying by 2 gives 2dp. For example,
        // an xdpi of 480 gives 3 * 2 = 6 pixels.
        float spacingValue = resources.getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT * 2;
        int spacing = Math.round(spacingValue);
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3, spacing, false));

        // Starts with no cursor. Data arrives in onLoadFinished once permissions allow the loader
        // to run.
        mAdapter = new PagesGridAdapter(getActivity(), null);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemLongClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

        mEmptyView = view.findViewById(R.id.emptyView);

        view.findViewById(R.id.fab).setOnClickListener(this);

    }

    @Override
    public void onStart() {
        super.onStart();

        // This runs on every start, including the return from the system settings screen, so
        // permissions granted there are picked up and the grid reloads.
        if (haveNecessaryPermissions()) {
            setUpLoader();
        } else {
            askForPermissions();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_pages_grid, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_settings) {
            startSettingsActivity();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] columns = new String[] {
                MediaStore.Images.Media._ID,
                MediaStore.Images.ImageColumns.MINI_THUMB_MAGIC,
                MediaStore.Images.ImageColumns.TITLE,
                MediaStore.Images.ImageColumns.DISPLAY_NAME,
        };

        // Only images whose bucket display name equals this string are listed.
        String[] selectionArgs = {Constants.PICTURES_FOLDER};

        String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?";

        // Newest images come first, so adapter positions follow descending DATE_ADDED.
        String order = MediaStore.Images.ImageColumns.DATE_ADDED + " DESC";

        return new CursorLoader(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, selection, selectionArgs, order);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
        // Called after every cursor swap so the empty view tracks the current row count.
        updateViews();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the old cursor when the loader resets.
        mAdapter.swapCursor(null);
    }

    /* Helpers
     */

    private void setUpLoader() {
        // An existing loader is destroyed so initLoader builds a fresh one and re-queries. Calling
        // initLoader alone would reuse the old loader and its cached result.
        Loader<Cursor> loader = getLoaderManager().getLoader(IMAGES_LOADER_ID);
        if (loader != null) {
            getLoaderManager().destroyLoader(IMAGES_LOADER_ID);
        }
        getLoaderManager().initLoader(IMAGES_LOADER_ID, null, this);
    }

    private void updateViews() {

        int count = mAdapter.getItemCount();

        if (count == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void showDeleteDialog() {

        Bundle args = new Bundle();

        // More than one selected page switches the title and message to the plural strings.
        if (mAdapter.getSelectedItemCount() > 1) {
            args.putInt("TITLE_ID",
                    R.string.activity_pages_grid_delete_pages_title);
            args.putInt("MESSAGE_ID",
                    R.string.activity_pages_grid_delete_pages_description);
        } else {
            args.putInt("TITLE_ID",
                    R.string.activity_pages_grid_delete_page_title);
            args.putInt("MESSAGE_ID",
                    R.string.activity_pages_grid_delete_page_description);
        }

        args.putInt("POSITIVE_ID", R.string.general_delete);

        ConfirmDialogFragment fragment = ConfirmDialogFragment.newInstance();
        fragment.setArguments(args);
        fragment.setOnConfirmDialogFragmentListener(this);
        // The tag "DeleteDialogFragment" is what onConfirmDialogPositiveClick matches to run the
        // deletion.
        fragment.show(getFragmentManager(), "DeleteDialogFragment");
    }

    private void showShareDialog() {

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // Every shared item is declared as PNG.
        intent.setType("image/png");

        ArrayList<Uri> items = new ArrayList<>();

        SparseBooleanArray selectedItems = mAdapter.getSelectedItems();

        for (int i = 0; i < selectedItems.size(); i++) {

            // Keys of the selection array are adapter positions. Each is mapped to the adapter's
            // item id, which is then used as the MediaStore row id in the content URI.
            int position = selectedItems.keyAt(i);

            long id = mAdapter.getItemId(position);
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

            items.add(uri);
        }

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, items);
        startActivity(Intent.createChooser(intent, getString(R.string.general_share)));

        // Finishing the action mode triggers onDestroyActionMode, which clears the selection and
        // leaves selection mode.
        mActionMode.finish();
    }

    /* Listeners
     */

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In selection mode a click toggles that position, and deselecting the last page ends the
        // mode. Otherwise the click opens the pager at that page.
        if (isSelectingItems) {
            mAdapter.toggleSelection(position);

            if (mAdapter.getSelectedItemCount() == 0) {
                mActionMode.finish();
            } else {
                // The mode title shows the current selection count, for example "3".
                mActionMode.setTitle(mAdapter.getSelectedItemCount() + "");
                mActionMode.invalidate();
            }

        } else {
            startPagePagerActivity(id);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // A long click during selection is ignored. True is returned in both cases to report the
        // long click as handled.
        if (!isSelectingItems) {
            isSelectingItems = true;
            // onCreateActionMode titles the mode "1", which matches the single toggle made just
            // below.
            mActionMode = mToolbar.startActionMode(this);
            mAdapter.toggleSelection(position);
        }

        return true;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.fab:
                startScanActivity();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false means the menu is left unchanged, so invalidate calls from onItemClick
        // only refresh the title.
        return false;
    }

    /* Intents
     */

    private void startScanActivity() {
        Intent intent = new Intent(getActivity(), ScanActivity.class);
        startActivity(intent);
    }

    private void startSettingsActivity() {
        Intent intent = new Intent(getActivity(), SettingsActivity.class);
        startActivity(intent);
    }

    private void startPagePagerActivity(long id) {

        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

        Intent intent = new Intent(getActivity(), PagePagerActivity.class);
        // The pager receives the tapped page as a content URI under the key "initial_uri".
        intent.putExtra("initial_uri", uri);

        startActivity(intent);
    }

    /* ActionMode.Callback
     */

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {

        // The mode always opens with exactly one page selected, so the title starts at "1".
        getActivity().getMenuInflater().inflate(R.menu.menu_action_pages_grid, menu);

        mode.setTitle("1");
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_share:
                showShareDialog();
                return true;

            case R.id.action_delete:
                showDeleteDialog();
                return true;

            default:
                break;
        }

        // False tells the action mode that the item was not handled.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Resetting both fields makes the next plain click open a page instead of toggling
        // selection.
        mAdapter.clearSelections();
        isSelectingItems = false;
    }

    /* ConfirmDialogFragment
     */

    @Override
    public void onConfirmDialogPositiveClick(DialogFragment dialog) {

        // The positive answer deletes pages for the delete dialog and opens system app settings
        // for the permission error dialog.
        if (dialog.getTag().equals("DeleteDialogFragment")) {
            deleteSelectedPages();
        } else if (dialog.getTag().equals("ErrorDialogFragment")) {
            startDeviceSettingsActivity();
        }

    }

    @Override
    public void onConfirmDialogNegativeClick(DialogFragment dialog) {

        // Declining the permission error dialog closes the activity. Declining the delete dialog
        // leaves the selection and action mode as they are.
        if (dialog.getTag().equals("ErrorDialogFragment")) {
            getActivity().finish();
        }

    }

    /* Helpers
     */

    private void deleteSelectedPages() {

        // Each selected position is turned into a content URI and deleted one at a time, then the
        // action mode is ended.
        SparseBooleanArray selectedItems = mAdapter.getSelectedItems();

        for (int i = 0; i < selectedItems.size(); i++) {

            int position = selectedItems.keyAt(i);

            long id = mAdapter.getItemId(position);
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

            ImageManager.deleteImage(getActivity(), uri);
        }

        mActionMode.finish();
    }

    private boolean haveNecessaryPermissions() {

        // Below Android M, permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { return true; }

        int readStorageState = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE);

        int writeStorageState = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int cameraState = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA);

        // All three permissions must be granted. If any one is missing, the loader is not started
        // and a request is made.
        return readStorageState == PackageManager.PERMISSION_GRANTED &&
                writeStorageState == PackageManager.PERMISSION_GRANTED &&
                cameraState == PackageManager.PERMISSION_GRANTED;
    }

    private void showPermissionErrorDialog() {

        Bundle args = new Bundle();

        args.putInt("MESSAGE_ID",
                R.string.activity_pages_grid_permissions_denied);
        args.putInt("TITLE_ID",
                R.string.dialog_error_title);
        args.putInt("POSITIVE_ID",
                R.string.general_open_settings);

        ConfirmDialogFragment fragment = ConfirmDialogFragment.newInstance();
        fragment.setArguments(args);
        fragment.setOnConfirmDialogFragmentListener(this);
        fragment.show(getFragmentManager(), "ErrorDialogFragment");
    }

    /**
     * Only reached when haveNecessaryPermissions returned false, which cannot happen below M.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void askForPermissions() {

        // Only permissions not yet granted are requested, so the result array may be shorter than
        // three.
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {

            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        requestPermissions(listPermissionsNeeded.toArray(
                new String[listPermissionsNeeded.size()]), MY_PERMISSIONS_REQUEST);
    }

    private void startDeviceSettingsActivity() {

        // The "package:" URI opens this app's own details page in system settings, where the user
        // can grant the permissions.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getActivity().getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Starts the settings screen in its own task rather than on top of this activity's stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Every permission must now be held, as the request may grant some and refuse others. An
        // interrupted request, which returns an empty array, leaves them missing too.
        if (requestCode == MY_PERMISSIONS_REQUEST && haveNecessaryPermissions()) {
            setUpLoader();
        } else {
            showPermissionErrorDialog();
        }
    }
}
