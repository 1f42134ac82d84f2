package com.welvatro.hm_FrameWork;

/**
 * Base of the app's activities: the same base as {@link HemaFragmentActivity}, under the name most screens use.
 */
public abstract class HemaActivity extends HemaFragmentActivity {
}
