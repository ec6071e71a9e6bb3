/*
 * Watches a zoom page's web view load. When progress reaches 100 while the fragment still counts
 * as loading, it clears that flag and hides the activity's progress spinner.
 */
package com.milero.app.ragereader;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ZoomPageChromeClient extends WebChromeClient{
    final ZoomPageFragment fragment;

    ZoomPageChromeClient(ZoomPageFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onProgressChanged(WebView view, int progress) {
      if(progress >= 100 && fragment.loading){
        fragment.loading = false;
        Activity activity = fragment.getActivity();
        if (activity != null){
         activity.setProgressBarIndeterminateVisibility(false);
        }
      }
    }
}
