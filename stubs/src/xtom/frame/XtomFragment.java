/*
 * A small working replacement of the outside library xtom.frame, written from its callers.
 */
package xtom.frame;

import android.support.v4.app.Fragment;

/**
 * Base fragment of the framework.
 */
public class XtomFragment extends Fragment {
}
