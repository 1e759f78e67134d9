package com.obrilor.video.fragment;

import android.support.v4.app.Fragment;

/** Base of the support-library fragments of the tabs and pages. */
public class FSBaseFragment extends Fragment {
}
