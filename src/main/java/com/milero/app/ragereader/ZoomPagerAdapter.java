/*
 * Pages through the shared list adapter, one ZoomPageFragment per item. It registers an observer
 * so the pager refreshes when that adapter's data changes.
 */
package com.milero.app.ragereader;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class ZoomPagerAdapter extends FragmentStatePagerAdapter {

    private DataSetObserver observer;

    public ZoomPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);

        observer = new ZoomPagerDataObserver(this);
        // Registration lasts until detach is called; until then the shared adapter keeps notifying
        // this pager.
        MainApp.instance.getAdapter().registerDataSetObserver(observer);
    }

    /**
     * Stops following the shared adapter; the pager screen calls it when it is destroyed.
     */
    void detach() {
        MainApp.instance.getAdapter().unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return MainApp.instance.getAdapter().getCount();
    }

    @Override
    public Fragment getItem(int position) {

        Bundle args = new Bundle();
        // Each fragment gets only its position and reads its item itself when it resumes.
        args.putInt("PAGER_POS", position);

        Fragment fragment = new ZoomPageFragment();
        fragment.setArguments(args);

        return fragment;
    }

}
