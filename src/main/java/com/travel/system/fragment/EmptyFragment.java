package com.travel.system.fragment;

import android.support.v4.app.Fragment;

/** The blank page behind the upload tab, which opens the upload menu instead. */
public class EmptyFragment extends Fragment {
}
