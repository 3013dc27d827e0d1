package com.dallero.jot.fragments;

import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dallero.jot.R;

/**
 * One page of the pager: shows the image file named by the _data argument.
 */
public class PageFragment extends Fragment {

    private ImageView mPhotoView;

    public static PageFragment newInstance() {
        return new PageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mPhotoView = view.findViewById(R.id.photoView);
        updatePhotoView();
    }

    /**
     * Decodes the page's file again, e.g. after it was edited.
     */
    public void updatePhotoView() {
        String path = getArguments().getString(MediaStore.Images.Media.DATA);
        mPhotoView.setImageBitmap(BitmapFactory.decodeFile(path));
    }
}
