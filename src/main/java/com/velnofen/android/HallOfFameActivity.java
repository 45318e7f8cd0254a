/*
 * Shows the hall-of-fame entries as a horizontal row of embedded YouTube players. onCreate picks
 * the phone or tablet layout, measures the screen and shows a preloader. It then registers a
 * result listener on the shared Util instance and, when online, starts a GetHallOfFame fetch.
 * listResult builds one card per entry through addItemHallOfFame, stacks the cards two to a
 * vertical column inside viewContentVideos, and removes the preloader. When offline, a no-internet
 * popup replaces the preloader and either closes the screen or retries the fetch.
 */
package com.velnofen.android;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.velnofen.android.asyncs.GetHallOfFame;
import com.velnofen.android.classes.HallOfFame;
import com.velnofen.android.components.HallOfFameItemFragment;
import com.velnofen.android.components.PopupNoInternetFragment;
import com.velnofen.android.components.PreloaderFragment;
import com.velnofen.android.listeners.ListenerGetHallOfFame;
import com.velnofen.android.listeners.ListenerPopupButtons;
import com.velnofen.android.util.Util;

import java.util.ArrayList;

public class HallOfFameActivity extends AppCompatActivity {
    LinearLayout viewContentVideos;
    /**
     * Screen size in pixels, filled in onCreate; heightScreen also sets the height of every column
     * built in listResult.
     */
    int widthScreen = 0;
    int heightScreen = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hall_of_fame);


        if(Util.getInstance().device == Util.DeviceType.PHONE) {
            setContentView(R.layout.activity_hall_of_fame);
        }else if(Util.getInstance().device == Util.DeviceType.TABLET) {
            setContentView(R.layout.activity_hall_of_fame_tablet);
        }
        viewContentVideos = (LinearLayout)findViewById(R.id.viewContentVideos);

        findViewById(R.id.btnBack).setOnClickListener(listenerBtnBack);
        findViewById(R.id.btnTuner).setOnClickListener(listenerBtnTuner);


        Display display = getWindowManager().getDefaultDisplay();
        Point updatedSize= new Point();
        display.getSize(updatedSize);
        widthScreen = updatedSize.x;
        heightScreen = updatedSize.y;

        // Cards are sized from 80% of the screen width, so a 1080-pixel-wide screen gives 864.
        int sizeWidth = (widthScreen * 80)/100;

        // preloader
        final PreloaderFragment preloader = new PreloaderFragment();
        // The preloader stays in frameLayout until listResult or the offline branch removes it.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout,preloader).disallowAddToBackStack().commit();
        Util.getInstance().stopBackgroundMusic();

        Util.getInstance().listenerGetHallOfFame = new ListenerGetHallOfFame() {
            @Override
            public void listResult(ArrayList<HallOfFame> list) {
                // On a phone each card takes the full 80% width and half of that as height, so 864
                // gives 864 by 432. On a tablet two cards share the width and the height comes
                // from the content area: a viewContentVideos 1000 pixels high gives 500 - 90 =
                // 410.
                int sizeWidthItem = sizeWidth/1;
                int sizeHeightItem = sizeWidthItem/2;
                if(Util.getInstance().device == Util.DeviceType.TABLET) {
                    sizeWidthItem = sizeWidth / 2;
                    // getHeight() returns the measured height, which is 0 until the view has gone
                    // through its first layout pass.
                    sizeHeightItem = viewContentVideos.getHeight()/2 - 90;
                }
                ArrayList<View> items = new ArrayList<>();
                for(int i = 0;i < list.size();i++) {
                    int topMargin = 0;
                    // Odd indexes are the second card in each column, so they get a 20-pixel gap
                    // below the first card.
                    if(i%2 != 0){
                        topMargin = 20;
                    }
                    items.add(addItemHallOfFame(list.get(i), topMargin, 0, sizeWidthItem, sizeHeightItem));
                    // Items are grouped in pairs into one vertical column. With an odd count the
                    // last item gets a column of its own.
                    if(items.size() == 2 || i == list.size() - 1){
                        LinearLayout viewContent = new LinearLayout(HallOfFameActivity.this);
                        viewContent.setOrientation(LinearLayout.VERTICAL);
                        for(int j = 0;j < items.size();j++){
                            viewContent.addView(items.get(j));
                        }

                        // Each column is one card wide and as tall as the screen, with 40 pixels
                        // before it. For example, five entries give columns of 2, 2 and 1 cards.
                        LinearLayout.LayoutParams lp =
                                new LinearLayout.LayoutParams(sizeWidthItem,heightScreen);
                        lp.leftMargin = 40;
                        lp.topMargin = 0;
                        viewContentVideos.addView(viewContent, lp);
                        // Emptying the pending list starts the next column.
                        items.clear();
                    }
                }

                // commitAllowingStateLoss lets the removal go through even if the activity state
                // was already saved when the result arrives; a plain commit would throw in that
                // case.
                getSupportFragmentManager().beginTransaction().remove(preloader).commitAllowingStateLoss();
            }
        };

        if(Util.getInstance().isOnline()) {
            // The listener above is registered before this fetch starts, so the result has
            // somewhere to go.
            new GetHallOfFame().execute("halloffame");
        }else {
            // Offline: the preloader is removed and a no-internet popup takes its place in
            // frameLayout.
            getSupportFragmentManager().beginTransaction().remove(preloader).commit();
            final PopupNoInternetFragment popup = new PopupNoInternetFragment();
            popup.setContext(HallOfFameActivity.this);
            popup.setListener(new ListenerPopupButtons() {
                @Override
                public void btnLeft() {
                    finish();
                }

                @Override
                public void btnRight() {
                    // A retry happens only once the device is online again; otherwise the click
                    // does nothing and the popup stays.
                    if(Util.getInstance().isOnline()) {
                        getSupportFragmentManager().beginTransaction().remove(popup).commit();
                        new GetHallOfFame().execute("halloffame");
                    }
                }
            });
            getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout,popup).disallowAddToBackStack().commit();
        }
    }
    /**
     * Builds one card: it inflates the item view against viewContentVideos, points the WebView at
     * the YouTube embed page for the entry's video id with rel=0, and sizes the WebView's
     * container. The card is returned rather than attached, and listResult adds it to a column.
     */
    private View addItemHallOfFame(final HallOfFame hallOfFame,final int topMargin, final int leftMargin, int sizeWidthItem, int sizeHeightItem) {
        final View itemHallOfFameFragment = new HallOfFameItemFragment().getView(this,((ViewGroup)findViewById(R.id.viewContentVideos)));
        WebView webView = (WebView)itemHallOfFameFragment.findViewById(R.id.webView);
        webView.loadUrl("https://www.youtube.com/embed/"+hallOfFame.getVideo()+"?rel=0");
        webView.clearCache(true);
        webView.clearHistory();
        // The embedded player page needs JavaScript to run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        // The container is 20 dp taller than the item height, with the dp converted to pixels for
        // this screen; for example, 432 pixels plus 20 dp.
        int videoHeight = (sizeHeightItem + Util.convertDpToPixel(20,this));
        LinearLayout viewContentWebView = (LinearLayout)itemHallOfFameFragment.findViewById(R.id.viewContentWebView);
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(sizeWidthItem, videoHeight);
        lp.topMargin = topMargin;
        viewContentWebView.setLayoutParams(lp);

        return itemHallOfFameFragment;
    }
    /*
    LISTENERS
     */

    View.OnClickListener listenerBtnBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    View.OnClickListener listenerBtnTuner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens TunnerActivity on top of this screen, which stays underneath it.
            Intent intent = new Intent().setClass(HallOfFameActivity.this, TunnerActivity.class);
            startActivity(intent);
        }
    };
    protected void onResume() {
        super.onResume();
        // Logs a screen view named "Hall of Fame" every time the screen comes back to the
        // foreground.
        Util.getInstance().saveAnalyticsScreen(this,"Hall of Fame");
    }
}
