package com.dallero.jot.fragments;

import android.app.Fragment;

public class PageFragment extends Fragment {
    public static PageFragment newInstance() { return new PageFragment(); }
    public void updatePhotoView() { }
}
