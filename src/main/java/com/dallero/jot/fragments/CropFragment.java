/*
 * Shows the scanned frame from ScanHolder with its quad in a CropView so the user can adjust the
 * corners. Done straightens the page, keeps it in ScanHolder, saves it as a PNG and, once saved,
 * goes back to the pages grid.
 */
package com.dallero.jot.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dallero.jot.R;
import com.dallero.jot.activities.PagesGridActivity;
import com.dallero.jot.managers.JotScanner;
import com.dallero.jot.tasks.BaseTask;
import com.dallero.jot.tasks.SaveBitmapTask;
import com.dallero.jot.utils.ImageUtils;
import com.dallero.jot.utils.ScanHolder;
import com.dallero.jot.views.widgets.CropView;

import org.opencv.core.Mat;

public class CropFragment extends Fragment implements BaseTask.OnTaskCompleteListener {

    private CropView mCropView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crop, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // The quad is in the normalized (portrait) frame's coordinates, and matToBitmap turns
        // landscape frames to portrait the same way, so the two match.
        ScanHolder holder = ScanHolder.getHolder();
        mCropView = view.findViewById(R.id.cropView);
        mCropView.setImageBitmap(ImageUtils.matToBitmap(holder.getStartingMat()));
        mCropView.setQuad(holder.getQuad());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_crop, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            savePage();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void savePage() {
        Mat page = JotScanner.scan(ScanHolder.getHolder().getStartingMat(), mCropView.getQuad());
        Bitmap bitmap = ImageUtils.matToBitmap(page);
        ScanHolder.getHolder().setResultBitmap(bitmap);

        SaveBitmapTask task = new SaveBitmapTask(getActivity());
        task.setOnTaskCompleteListener(this);
        task.execute(bitmap);
    }

    @Override
    public void onTaskCompleted(BaseTask task, Object result) {
        // Back to the grid, which shows the new page first.
        Intent intent = new Intent(getActivity(), PagesGridActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }
}
