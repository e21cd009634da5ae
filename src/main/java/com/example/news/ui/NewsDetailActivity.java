/*
 * Shows one news article received in the intent as a serialized NewsArticle, with a banner, an
 * interstitial on back and a single native ad, and lets the user share it as text. onCreate sets
 * ApiConfig.baseUrl from the dev link and finishes at once if no article came. Otherwise it binds
 * the views, fills them from the article and requests one native ad. That ad is kept in nativeAd,
 * shown in nativeAdContainer once loaded and destroyed in onDestroy.
 */
package com.example.news.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.util.Constant;
import com.example.util.GoogleAdsHelper;
import com.example.util.ImageUtils;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import models.NewsArticle;
import config.ApiConfig;

import java.util.List;

public class NewsDetailActivity extends AppCompatActivity {
    TextView titleView;
    TextView contentView;
    TextView timeView;
    TextView channelView;
    Toolbar toolbar;
    ImageView detailImage;
    ImageView channelLogo;
    ImageView videoIcon;
    TextView breakingLabel;
    TextView viewsLabel;
    FrameLayout imageContainer;
    FrameLayout nativeAdContainer;
    NewsArticle article;
    GoogleAdsHelper adsHelper;
    NativeAd nativeAd;
    String devLink;

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.txt_detail_title);
        contentView = (TextView) findViewById(R.id.txt_detail_content);
        timeView = (TextView) findViewById(R.id.txt_detail_time);
        channelView = (TextView) findViewById(R.id.txt_detail_channel);
        breakingLabel = (TextView) findViewById(R.id.txt_detail_breaking);
        viewsLabel = (TextView) findViewById(R.id.txt_detail_views);
        detailImage = (ImageView) findViewById(R.id.img_detail_news);
        channelLogo = (ImageView) findViewById(R.id.img_detail_channel_logo);
        videoIcon = (ImageView) findViewById(R.id.img_detail_video_icon);
        imageContainer = (FrameLayout) findViewById(R.id.image_container);
        nativeAdContainer = (FrameLayout) findViewById(R.id.native_ad_container);
    }

    /**
     * Each optional part is shown only when its field is non-empty and hidden otherwise, so the
     * layout closes up around missing data.
     */
    private void populateViews() {
        titleView.setText(article.getTitle());
        String delta = article.getContent();
        if (!TextUtils.isEmpty(delta)) {
            // Drop the first line of the content when it repeats the title
            int indexOf = delta.indexOf('\n');
            // indexOf > 0 skips content with no newline and content that starts with one. Example:
            // content "Title\nBody" with title "Title" becomes "Body".
            if (indexOf > 0) {
                String trim = delta.substring(0, indexOf).trim();
                String trim2 = article.getTitle().trim();
                if (trim.equals(trim2)) {
                    delta = delta.substring(indexOf).trim();
                }
            }
            contentView.setText(delta);
        }
        timeView.setText(article.getTime());
        channelView.setText(article.getChannelName());
        if (article.isBreaking()) {
            breakingLabel.setVisibility(View.VISIBLE);
        } else {
            breakingLabel.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(article.getViews())) {
            viewsLabel.setText("\ud83d\udc41 " + article.getViews());
            viewsLabel.setVisibility(View.VISIBLE);
        } else {
            viewsLabel.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(article.getImageUrl())) {
            imageContainer.setVisibility(View.VISIBLE);
            ImageUtils.loadImageSmart(article.getImageUrl(), detailImage, R.drawable.top_background);
        } else {
            imageContainer.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(article.getVideoUrl())) {
            videoIcon.setVisibility(View.VISIBLE);
        } else {
            videoIcon.setVisibility(View.GONE);
        }
        // Without a logo URL the placeholder drawable is set directly.
        if (!TextUtils.isEmpty(article.getChannelLogo())) {
            ImageUtils.loadImageSmart(article.getChannelLogo(), channelLogo, R.drawable.top_background);
        } else {
            channelLogo.setImageResource(R.drawable.top_background);
        }
    }

    /**
     * Asks for a batch of one ad; a null or empty result or a failure leaves the container
     * untouched.
     */
    private void loadNativeAd() {
        try {
            adsHelper.loadNativeAdsBatch(this, Constant.DINV, 1, new GoogleAdsHelper.NativeBatchListener() {
                public void onLoaded(List list) {
                    if (list != null) {
                        if (!list.isEmpty()) {
                            nativeAd = (NativeAd) list.get(0);
                            showNativeAd();
                            return;
                        }
                    }
                }

                public void onFailed() {
                }
            });
        } catch (Exception unused) {
        }
    }

    /**
     * The ad layout is bound only if its root is a NativeAdView, and the container is cleared
     * first so it holds one ad view at most. Any exception leaves the ad unshown.
     */
    private void showNativeAd() {
        try {
            if (nativeAd != null) {
                if (nativeAdContainer != null) {
                    View inflate = getLayoutInflater().inflate(R.layout.item_native_ad, nativeAdContainer, false);
                    if (inflate instanceof NativeAdView) {
                        GoogleAdsHelper.NativeAdBinderList.bind(nativeAd, (NativeAdView) inflate);
                        nativeAdContainer.removeAllViews();
                        nativeAdContainer.addView(inflate);
                        nativeAdContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception unused) {
        }
    }

    private void prepareLayout() {
    }

    /**
     * Builds the share text from an optional marker for breaking articles, the title, the content
     * with a repeated title line dropped as in populateViews, a source line and a fixed footer. It
     * then opens the system chooser for a plain-text ACTION_SEND.
     */
    private void shareArticle() {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            if (article.isBreaking()) {
                stringBuilder.append("\ud83d\udea8 ");
            }
            stringBuilder.append(article.getTitle());
            stringBuilder.append("\n\n");
            String delta = article.getContent();
            if (!TextUtils.isEmpty(delta)) {
                int indexOf = delta.indexOf('\n');
                if (indexOf > 0) {
                    CharSequence substring = delta.substring(0, indexOf).trim();
                    String trim = article.getTitle().trim();
                    // The CharSequence still holds a String, so equals compares the text as in
                    // populateViews.
                    if (substring.equals(trim)) {
                        delta = delta.substring(indexOf).trim();
                    }
                }
                stringBuilder.append(delta);
                stringBuilder.append("\n\n");
            }
            if (!TextUtils.isEmpty(article.getChannelName())) {
                stringBuilder.append("\ud83d\udcfa المصدر: ");
                stringBuilder.append(article.getChannelName());
            }
            stringBuilder.append("\n\nمن قسم الأخبار - تطبيق مثال");
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.TEXT", stringBuilder.toString());
            startActivity(Intent.createChooser((Intent) intent, "مشاركة الخبر"));
        } catch (Exception unused) {
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_news_detail);
        // ApiConfig.baseUrl is set before the null check, so it changes even when the screen
        // closes at once.
        article = (NewsArticle) getIntent().getSerializableExtra("news_article");
        this.devLink = getIntent().getStringExtra("dev_link");
        ApiConfig.baseUrl = Main0Activity.baseUrl + this.devLink;
        // finish alone does not stop onCreate, so the return keeps the view code from running
        // without an article.
        if (article == null) {
            finish();
            return;
        }
        adsHelper = new GoogleAdsHelper();
        try {
            adsHelper.loadBanner(this, (RelativeLayout) findViewById(R.id.admob_layout));
            adsHelper.loadInterstitial(this);
        } catch (Exception unused) {
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("تفاصيل الخبر");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        bindViews();
        populateViews();
        prepareLayout();
        loadNativeAd();
        // Show an interstitial once, then let the back press go through
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            // The callback is disabled before the dispatcher is called again, so the second call
            // falls through to the default back handling instead of coming back here.
            public void handleOnBackPressed() {
                try {
                    adsHelper.showInterstitialExtra(NewsDetailActivity.this);
                } catch (Exception unused) {
                }
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
    }

    /**
     * Frees the single native ad held by this screen, if one was loaded.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    /** The share item that onOptionsItemSelected handles. */
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.video_menu2, menu);
        return true;
    }

    /**
     * Home calls onBackPressed, which goes through the dispatcher and its callback, so the
     * interstitial can also show on this path.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (menuItem.getItemId() == R.id.menu_share) {
            shareArticle();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
