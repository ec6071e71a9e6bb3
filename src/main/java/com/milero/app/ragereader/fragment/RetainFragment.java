/*
 * A fragment with no UI, retained across configuration changes. It carries a parser, a pending
 * update page, a source index and loading and check flags, so a recreated activity can pick them
 * up again. find and create both use the same fixed tag, so one lookup locates what the other
 * added.
 */
package com.milero.app.ragereader.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.milero.app.ragereader.PageItem;
import com.milero.app.ragereader.util.RedditParser;

public class RetainFragment extends Fragment {
    // data object we want to retain
    public RedditParser parser = null;
    /**
     * Holds an update page that has not been shown yet.
     */
    public PageItem pendingUpdate = null;
    public int sourceIndex;
    public boolean loading = false;
    public boolean rateChecked = false;
    public boolean versionChecked = false;

    // this method is only called once for this fragment
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retain this fragment
        setRetainInstance(true);
    }

    /**
     * Returns null when no fragment has been added under the tag. Otherwise the fragment is cast
     * to this class.
     */
    public static RetainFragment find(FragmentManager manager) {
        Fragment fragment = manager.findFragmentByTag("RetainFragment");
        if (fragment == null) {
            return null;
        }
        return (RetainFragment) fragment;
    }

    public static RetainFragment create(FragmentManager manager) {
        RetainFragment fragment = new RetainFragment();
        // commit() is asynchronous, so find() may not see this fragment until the transaction has
        // run. Callers should keep the returned instance.
        manager.beginTransaction().add(fragment, "RetainFragment").commit();
        return fragment;
    }
}
