/*
 * An abstract support-library Fragment base that adds no behaviour of its own.
 */
package com.lormedex.os9conceptlockscreen.universalimageloader;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
}
