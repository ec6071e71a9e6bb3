/*
 * Passes each change in the shared list adapter on to the zoom pager adapter, so its page count
 * and pages refresh.
 */
package com.milero.app.ragereader;

import android.database.DataSetObserver;

class ZoomPagerDataObserver extends DataSetObserver
{
   final ZoomPagerAdapter adapter;
   
   ZoomPagerDataObserver(ZoomPagerAdapter adapter){
      this.adapter = adapter;
   }

   @Override
   public void onChanged() {
     adapter.notifyDataSetChanged();
     super.onChanged();
   }
}
