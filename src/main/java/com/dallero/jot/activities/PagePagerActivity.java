/*
 * Shows the saved pages one at a time in a swipeable pager, in the grid's order (newest first),
 * opening at the page whose content URI the grid passes as "initial_uri". The toolbar title is
 * the current page's file name, and the edit action opens the current page in EditActivity.
 */
package com.dallero.jot.activities;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.dallero.jot.R;
import com.dallero.jot.fragments.EditFragment;
import com.dallero.jot.utils.Constants;
import com.dallero.jot.views.adapters.PagesPagerAdapter;
import com.dallero.jot.views.widgets.HackyViewPager;

public class PagePagerActivity extends BackArrowActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final int IMAGES_LOADER_ID = 1;

    private HackyViewPager mViewPager;
    private PagesPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_pager);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);

        mViewPager = findViewById(R.id.viewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setTitle(mAdapter.getPageTitle(position));
            }
        });

        getSupportLoaderManager().initLoader(IMAGES_LOADER_ID, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_page_pager, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_edit:
                startEditActivity();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The grid's query, plus the file path that each page shows.
        String[] columns = new String[] {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
        };
        String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?";
        String[] selectionArgs = {Constants.PICTURES_FOLDER};
        String order = MediaStore.Images.ImageColumns.DATE_ADDED + " DESC";

        return new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, selection, selectionArgs, order);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (mAdapter == null) {
            // First load: open at the page the grid asked for.
            mAdapter = new PagesPagerAdapter(this, getFragmentManager(), data);
            mViewPager.setAdapter(mAdapter);
            Uri uri = getIntent().getParcelableExtra("initial_uri");
            mViewPager.setCurrentItem(mAdapter.getPositionForId(ContentUris.parseId(uri)), false);
        } else {
            // Reload after a change (e.g. an edit): every page redraws from its file.
            mAdapter.swapCursor(data);
        }
        // The activity's title, which the toolbar shows, so that onPostCreate keeps it.
        setTitle(mAdapter.getPageTitle(mViewPager.getCurrentItem()));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only happens as the activity goes away, so the pages keep the old cursor.
    }

    private void startEditActivity() {
        long id = mAdapter.getIdForPosition(mViewPager.getCurrentItem());

        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra(EditFragment.EXTRA_PAGE_URI,
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
        startActivity(intent);
    }
}
