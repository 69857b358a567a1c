/*
 * Builds the main screen in onCreate: it binds the layout and wires the drawer, the scroll buttons
 * and the navigation items to small listener objects that call back into this activity. It gives
 * three WebViews the same client and script interface. Banner data arrives later: BannerConfigTask
 * reports through bannerCallback, which calls showOpenPopup, showMainBanners or hidePopups.
 * showMainBanners in turn starts a BitmapDownloadTask whose images end up in showBannerImages. The
 * popup and button views sit in package-private fields so the listener and task classes can reach
 * them, and hide and scroll steps are posted to the main-looper handler.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.common.ToastHelper;
import com.WellaVik.mVaccine.webs.BuildInfo;
import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.binding.MainBinding;
import com.WellaVik.mVaccine.webs.binding.MainBtnUpDownBinding;
import com.WellaVik.mVaccine.webs.binding.OpenBannerBinding;
import com.WellaVik.mVaccine.webs.binding.OpenBannerLayout2Binding;
import com.WellaVik.mVaccine.webs.enums.Enums;
import com.WellaVik.mVaccine.webs.remote.BannerConfigTask;
import com.WellaVik.mVaccine.webs.remote.BitmapDownloadTask;
import com.WellaVik.mVaccine.webs.util.BaseActivity;
import com.WellaVik.mVaccine.webs.util.ConnectionInfo;
import com.WellaVik.mVaccine.webs.util.Constants2;
import com.WellaVik.mVaccine.webs.views.BannerPagerAdapter;
import com.WellaVik.mVaccine.webs.views.ScalePageTransformer;
import com.WellaVik.mVaccine.webs.views.ScrollViewUpDown;
import com.WellaVik.mVaccine.webs.views.mVaccineAppbar;

import java.util.ArrayList;
import java.util.List;

// Main screen: app bar with the drawer menu, the main web page, banners, open popups and scroll buttons.
public class MainActivity extends BaseActivity {

    String logTag = MainActivity.class.getSimpleName();

    // Name under which the popup pages reach WebCloseInterface2.
    private static final String JS_INTERFACE = "mVaccine";

    /**
     * Read by onBack and onNavigationItemClick, which both close its START-side drawer.
     */
    DrawerLayout drawerLayout;
    ScrollViewUpDown scrollView;
    // Scroll-to-top and scroll-to-bottom buttons.
    View mainView;
    View secondView;
    // Open popups: a web page (types 1 and 3) and the banner popup with a web page (types 2 and 4).
    View primaryPopup;
    View secondaryPopup;
    // The web page box of the first popup and its dimmed background, closed by the page's close().
    View loadingView;
    View loadingBackground;

    private mVaccineAppbar appBar;
    private MainBinding binding;
    private OpenBannerBinding openBanner;
    private OpenBannerLayout2Binding openBanner2;
    private MainBtnUpDownBinding upDown;
    private LinearLayout bannerWrapper;
    private ViewPager bannerPager;
    /**
     * A single instance serves both the config task and every image download, so every banner
     * report comes back into this activity.
     */
    private final MainBannerCallback bannerCallback = new MainBannerCallback(this);
    /**
     * Bound to the main looper, so the hide and scroll tasks posted by this activity and its
     * listeners run on the UI thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mvaccine_main);

        drawerLayout = findViewById(R.id.main_drawer_layout);
        appBar = findViewById(R.id.mvaccineAppbarBase);
        binding = MainBinding.bind(findViewById(R.id.main));
        openBanner = OpenBannerBinding.bind(findViewById(R.id.mvaccineOpenBannerLayout));
        openBanner2 = OpenBannerLayout2Binding.bind(findViewById(R.id.mvaccineOpenBannerLayout2));
        // Passing true attaches the up/down button layout straight to bgMainLayout, with no
        // separate addView.
        upDown = MainBtnUpDownBinding.inflate(getLayoutInflater(), findViewById(R.id.bgMainLayout), true);

        setAppbar(appBar);
        setTitleMode(mVaccineAppbar.APPBAR_MAIN);
        setNavigationMode(mVaccineAppbar.NAV_MODE_HAMBURGER, new MainDrawerOpenListener(this));

        // These fields must be set before any listener or callback fires, since onBack,
        // MainScrollListener and the hide tasks read them.
        scrollView = binding.scrollView;
        scrollView.setScrollViewUpDownListener(new MainScrollListener(this));
        mainView = upDown.upButton;
        secondView = upDown.downButton;
        primaryPopup = openBanner.getRoot();
        secondaryPopup = openBanner2.getRoot();
        loadingView = openBanner.openPopupLayout;
        loadingBackground = openBanner.container;

        // The same version string fills both the main screen text and the drawer's info line.
        String version = BuildInfo.VERSION_NAME;
        binding.vaccineVersionText.setText(version);
        ((TextView) findViewById(R.id.navInfotv)).setText(version);

        // One shared listener instance for the up, down and popup-cancel buttons.
        MainClickListener clickListener = new MainClickListener(this);
        upDown.upButton.setOnClickListener(clickListener);
        upDown.downButton.setOnClickListener(clickListener);
        openBanner2.popupCancelBtn.setOnClickListener(clickListener);

        NavigationClickListener navigationListener = new NavigationClickListener(this);
        // All five drawer items share one listener instance.
        for (int id : new int[]{R.id.navAlarm, R.id.navInfo, R.id.navUpgrade, R.id.navVoc, R.id.navClose}) {
            findViewById(id).setOnClickListener(navigationListener);
        }

        // All three WebViews get identical settings, so the popup pages can call the script
        // interface just as the main page can.
        setupWebView(binding.webMainView);
        setupWebView(openBanner.webView);
        setupWebView(openBanner2.webOpenPopup2View);
        // Only the main page loads here; the two popup views get their URLs in showOpenPopup.
        binding.webMainView.loadUrl(Constants2.mainWebViewUrl);

        bannerWrapper = findViewById(R.id.mainBtmBannerWrapper);
        // The pager is created in code and starts with the default adapter, which stays until
        // downloaded images replace it.
        bannerPager = new ViewPager(this);
        bannerPager.setPageTransformer(false, new ScalePageTransformer(bannerPager));
        bannerPager.setAdapter(new BannerPagerAdapter(this));
        bannerWrapper.addView(bannerPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Registered with this activity as lifecycle owner, so back presses reach onBack only
        // while the screen is started.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBack();
            }
        });

        // Started last, after every view the callback touches is bound, because its results call
        // showOpenPopup and showMainBanners.
        new BannerConfigTask(bannerCallback).execute();
    }

    /**
     * Enables JavaScript and DOM storage and exposes a new WebCloseInterface2 under JS_INTERFACE;
     * each view gets its own interface object, all tied to this activity.
     */
    private void setupWebView(WebView webView) {
        webView.setWebViewClient(new MainWebViewClient(this));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.addJavascriptInterface(new WebCloseInterface2(this, this), JS_INTERFACE);
    }

    // Back closes an open popup first, then the drawer, then the screen.
    private void onBack() {
        // Checking popups first means back hides a popup instead of closing the drawer or leaving
        // the screen.
        if (primaryPopup.getVisibility() == View.VISIBLE || secondaryPopup.getVisibility() == View.VISIBLE) {
            handler.post(new HideMenuAnimTask(this));
        } else if (drawerLayout.isDrawerOpen(android.view.Gravity.START)) {
            drawerLayout.closeDrawer(android.view.Gravity.START);
        } else {
            finish();
        }
    }

    /**
     * Up is posted as a ScrollToTopTask, while down scrolls at once with fullScroll(FOCUS_DOWN);
     * unknown ids do nothing.
     */
    void onClick(View v) {
        int id = v.getId();
        if (id == R.id.upBtn) {
            handler.post(new ScrollToTopTask(this));
        } else if (id == R.id.downBtn) {
            scrollView.fullScroll(View.FOCUS_DOWN);
        } else if (id == R.id.popupCancelBtn) {
            handler.post(new HideMenuAnimTask(this));
        }
    }

    void onNavigationItemClick(View v) {
        int id = v.getId();
        // The drawer closes before any branch runs, so it is shut when the user comes back from
        // the opened screen.
        drawerLayout.closeDrawer(android.view.Gravity.START);
        if (id == R.id.navAlarm) {
            startActivity(new Intent(this, SettingAlarmActivity.class));
        } else if (id == R.id.navInfo) {
            startActivity(new Intent(this, SettingInfoActivity.class));
        } else if (id == R.id.navUpgrade) {
            AppScanHelper.openLocation(getString(R.string.mvaccine_market_url));
        } else if (id == R.id.navVoc) {
            sendQuestionMail();
        }
    }

    // Customer questions go by mail, with the device and app versions in the body.
    private void sendQuestionMail() {
        // ACTION_SENDTO with a mailto: URI limits the chooser to mail apps, addressed from the
        // string resource.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.setting_mail_address)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.setting_mail_title));
        // The body opens with two empty lines, followed by the model, the SDK level and the app
        // version, one per line.
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n"
                + getString(R.string.setting_mail_device) + Build.MODEL + "\n"
                + getString(R.string.setting_mail_sdk_version) + Build.VERSION.SDK_INT + "\n"
                + getString(R.string.setting_mail_app_version) + BuildInfo.VERSION_NAME);
        // NEW_TASK starts the mail app in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void showPopup(View popup) {
        popup.setVisibility(View.VISIBLE);
        // The scale animation is attached after the view becomes visible, so the popup grows in.
        popup.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_bigger));
    }

    void showButton(View button) {
        // Animates only on a change from hidden to visible, so repeated scroll reports do not
        // restart the animation of a button already shown.
        if (button.getVisibility() != View.VISIBLE) {
            button.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_bigger));
            button.setVisibility(View.VISIBLE);
        }
    }

    /* Banners and popups, as the banner config and image tasks report them (MainBannerCallback) */

    void showBannerImages(Enums type, List<Bitmap> images) {
        // The type is ignored; a new adapter replaces the old one, so the pager rebuilds every
        // page from the downloaded images.
        bannerPager.setAdapter(new BannerPagerAdapter(this, images.size(), images));
    }

    // Which open popup to show: 1..4 as the banner config gives it, 0 none.
    void showOpenPopup(int popupType) {
        String url;
        // For example, type 3 picks openPopUpSpecialWebViewUrl and shows the first popup, while
        // type 4 picks openPopUp2SpecialWebViewUrl for the second.
        if (popupType == 1 || popupType == 3) {
            url = popupType == 1 ? Constants2.openPopUpWebViewUrl : Constants2.openPopUpSpecialWebViewUrl;
            // The page box is made visible again on each open, since the page's close() hides it.
            loadingView.setVisibility(View.VISIBLE);
            openBanner.webView.loadUrl(url);
            showPopup(primaryPopup);
        } else if (popupType == 2 || popupType == 4) {
            url = popupType == 2 ? Constants2.openPopUp2WebViewUrl : Constants2.openPopUp2SpecialWebViewUrl;
            openBanner2.webOpenPopup2View.loadUrl(url);
            // The "more" button gets a fresh listener on every show, carrying the same URL as the
            // page and the label's current text.
            openBanner2.ADMore.setOnClickListener(new LinkActionClickListener(this, url,
                    openBanner2.ADLabel.getText().toString(), Constants2.FIREBASE_EVENT_CLICK_OPEN_POPUP));
            showPopup(secondaryPopup);
        } else {
            // 0 and any value outside 1..4 hide both popups.
            hidePopups();
        }
    }

    // Shows the main banners: the images of ToastHelper.mainBanners, or the default ones.
    void showMainBanners(boolean isVisible) {
        // The wrapper is shown even when no banners are stored; it then keeps the default pages
        // set in onCreate.
        bannerWrapper.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (isVisible && ToastHelper.mainBanners.size() > 0) {
            List<String> sources = new ArrayList<>();
            // Each banner's getPort() value is passed to the download task as one image source, in
            // list order.
            for (ConnectionInfo banner : ToastHelper.mainBanners) {
                sources.add(banner.getPort());
            }
            // The images come back through bannerCallback.showImages tagged MAIN_BANNER.
            new BitmapDownloadTask(Enums.MAIN_BANNER, bannerCallback).execute(sources.toArray(new String[0]));
        }
    }

    void hidePopups() {
        // Both popups hide at once with no animation; unlike onBack, nothing goes through
        // HideMenuAnimTask.
        primaryPopup.setVisibility(View.GONE);
        secondaryPopup.setVisibility(View.GONE);
    }
}
