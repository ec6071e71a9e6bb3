/*
 * Shows one item of the shared adapter as an image inside a zoomable WebView, with the item's
 * title, choosing the item by the pager position in its arguments. Each onResume rebuilds the
 * page: it turns the spinner on, sets loading, installs a ZoomPageChromeClient that clears both
 * when loading finishes, and loads generated HTML. onDestroyView turns the spinner off if the page
 * never finished loading.
 */
package com.milero.app.ragereader;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.milero.app.dolan.R;
import com.milero.app.ragereader.util.SdkVersion;

public class ZoomPageFragment extends Fragment {

    private WebView webView;
    private TextView titleView;
    private int pagerPosition;
    /**
     * True from onResume until the chrome client sees 100% progress; package-visible so that
     * client can clear it.
     */
    boolean loading;

    /**
     * The viewport lets the user pinch-zoom up to 3x.
     */
    private static String buildHtml(String imageUrl, int screenWidth) {
        StringBuilder html = new StringBuilder();
        html.append("<html>");
        html.append("<head>");
        html.append("<meta name=\"viewport\" content=\"width=device-width, user-scalable=yes, maximum-scale=3\"/>");
        html.append("</head>");
        html.append("<body style='margin:0;padding:0'>");
        html.append("<center>");
        if (SdkVersion.isKitKatOrNewer()) {
            // No width attribute here; the image keeps its own size.
            html.append("<img src=\"");
            html.append(imageUrl);
            html.append("\"/>");
        } else {
            html.append("<img src=\"");
            html.append(imageUrl);
            html.append("\" width=");
            html.append(screenWidth);
            html.append("/>");
        }

        html.append("</center>");
        html.append("</body>");
        html.append("</html>");

        return html.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Without arguments the position stays 0, so the first item is shown.
            pagerPosition = getArguments().getInt("PAGER_POS");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View layout = inflater.inflate(R.layout.zoom_web, container, false);
        webView = (WebView) layout.findViewById(R.id.webview);
        titleView = (TextView) layout.findViewById(R.id.web_title);

        return layout;
    }

    @Override
    public void onDestroyView() {
        if (loading) {
            // Hides the spinner only if the page never finished, because otherwise the chrome
            // client has already hidden it.
            getActivity().setProgressBarIndeterminateVisibility(false);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set before the load starts, so the chrome client can clear both once progress reaches
        // 100.
        getActivity().setProgressBarIndeterminateVisibility(true);
        loading = true;

        webView.setWebChromeClient(new ZoomPageChromeClient(this));
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);

        String imageUrl = MainApp.instance.getAdapter().getItem(pagerPosition).getUrl();
        String title = MainApp.instance.getAdapter().getItem(pagerPosition).getTitle();

        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        // Converts pixels to density-independent units, rounded to the nearest whole number, for
        // the HTML width.
        int screenWidth = Math.round(metrics.widthPixels / metrics.density);

        String html = buildHtml(imageUrl, screenWidth);

        webView.loadData(html, "text/html", "utf-8");
        titleView.setText(title);
    }

}
