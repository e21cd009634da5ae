/*
 * Builds the achievements screen, listing each catalog achievement as a card split into an
 * unlocked group and a locked group. onCreate reads the title and section from the intent, using
 * defaults when they are missing. It then sets up the toolbar and banner, creates the tracker,
 * looks up the containers and count labels, and calls refreshAchievements. That method compares
 * the full catalog with the tracker's unlocked ids and asks createAchievementCard to build each
 * card in code. Card sizes are scaled through dpToPx.
 */
package com.example.gymfood.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.util.GoogleAdsHelper;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import java.util.ArrayList;

import fitness.AchievementCatalog;
import fitness.AchievementTracker;

/**
 * شاشة الإنجازات
 * تعرض البطاقات المفتوحة والمقفلة (شفافة جزئياً).
 */
public class AchievementsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private String title = "";
    private String section = "";

    /**
     * Supplies the unlocked ids and total points; refreshAchievements reads it, so it is created
     * before that call.
     */
    private AchievementTracker tracker;
    private LinearLayout unlockedContainer;
    private LinearLayout lockedContainer;
    private TextView tvUnlockedCount;
    private TextView tvTotalPoints;
    private GoogleAdsHelper adsHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievements);

        Main0Activity.backState = "no";

        Intent intent = getIntent();
        title   = intent.getStringExtra("title");
        section = intent.getStringExtra("section");
        // getStringExtra returns null when the extra is absent, so each field falls back to a
        // fixed default, while an empty string passed by the caller is kept.
        if (title   == null) title   = "الإنجازات";
        if (section == null) section = "gym_food";

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        tracker = new AchievementTracker(this);
        adsHelper = new GoogleAdsHelper();
        // Any exception while finding the ad layout or loading the banner is swallowed, so the
        // rest of the screen still builds without an ad.
        try {
            RelativeLayout admobLayout = findViewById(R.id.admob_layout);
            adsHelper.loadBanner(this, admobLayout);
        } catch (Exception ignored) {}

        // All four views must be found before refreshAchievements runs, because it writes to each
        // of them.
        unlockedContainer = findViewById(R.id.container_unlocked);
        lockedContainer   = findViewById(R.id.container_locked);
        tvUnlockedCount   = findViewById(R.id.tv_unlocked_count);
        tvTotalPoints     = findViewById(R.id.tv_total_points);

        refreshAchievements();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adsHelper != null) adsHelper.destroyListNativeAds();
    }

    /**
     * Both containers are cleared first, so calling this again rebuilds the lists rather than
     * appending duplicates. The header count takes its numerator from the tracker's id list, so 3
     * ids against a 10-entry catalog shows "3 / 10". The local counter instead counts catalog
     * entries that matched.
     */
    private void refreshAchievements() {
        ArrayList<AchievementCatalog.Achievement> all = AchievementCatalog.getAll();
        ArrayList<String> unlockedIds = tracker.getUnlockedIds();
        int points = tracker.getTotalPoints();

        tvUnlockedCount.setText(unlockedIds.size() + " / " + all.size());
        tvTotalPoints.setText(points + " نقطة");

        unlockedContainer.removeAllViews();
        lockedContainer.removeAllViews();

        int unlocked = 0;
        for (AchievementCatalog.Achievement a : all) {
            // contains scans the id list once per achievement, so the work grows with catalog size
            // times unlocked count.
            boolean isUnlocked = unlockedIds.contains(a.id);
            View card = createAchievementCard(a, isUnlocked);
            if (isUnlocked) {
                unlockedContainer.addView(card);
                unlocked++;
            } else {
                lockedContainer.addView(card);
            }
        }

        // The placeholder depends on the matched counter, not the tracker's list, so ids absent
        // from the catalog still leave the unlocked section showing this message.
        if (unlocked == 0) {
            TextView empty = new TextView(this);
            empty.setText("لم تفتح أي إنجاز بعد - ابدأ التمرين الآن!");
            empty.setGravity(Gravity.CENTER);
            empty.setPadding(16, 16, 16, 16);
            empty.setTextColor(getResources().getColor(R.color.colorTextHint));
            unlockedContainer.addView(empty);
        }
    }

    /**
     * The row is forced right-to-left, so the icon sits at the right edge and the text column
     * fills the rest. Locked cards are drawn at half opacity and still show the title, description
     * and points.
     */
    private View createAchievementCard(AchievementCatalog.Achievement a, boolean isUnlocked) {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.HORIZONTAL);
        card.setGravity(Gravity.CENTER_VERTICAL);
        card.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        card.setBackgroundResource(R.drawable.bg_section_card);
        card.setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12));

        LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        cardLp.setMargins(dpToPx(12), dpToPx(6), dpToPx(12), dpToPx(6));
        card.setLayoutParams(cardLp);

        // Opacity للمقفلة
        if (!isUnlocked) card.setAlpha(0.5f);

        // Icon
        TextView icon = new TextView(this);
        // Locked cards hide the achievement's own icon behind the fixed lock character.
        icon.setText(isUnlocked ? a.icon : "\uD83D\uDD12");  // lock emoji
        icon.setTextSize(32);
        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconLp.setMarginEnd(dpToPx(14));
        icon.setLayoutParams(iconLp);

        // Text column
        LinearLayout textCol = new LinearLayout(this);
        textCol.setOrientation(LinearLayout.VERTICAL);
        textCol.setGravity(Gravity.START);
        // Zero width with weight 1 makes the text column take all horizontal space left after the
        // icon and its end margin.
        LinearLayout.LayoutParams textColLp = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        textCol.setLayoutParams(textColLp);

        TextView tvTitle = new TextView(this);
        tvTitle.setText(a.title);
        tvTitle.setTextSize(14);
        tvTitle.setTextColor(getResources().getColor(R.color.colorTextPrimary));
        tvTitle.setTypeface(null, android.graphics.Typeface.BOLD);
        tvTitle.setGravity(Gravity.START);

        TextView tvDesc = new TextView(this);
        tvDesc.setText(a.description);
        tvDesc.setTextSize(12);
        tvDesc.setTextColor(getResources().getColor(R.color.colorTextSecondary));
        tvDesc.setGravity(Gravity.START);

        TextView tvPoints = new TextView(this);
        tvPoints.setText("✨ " + a.points + " نقطة");
        tvPoints.setTextSize(11);
        tvPoints.setTextColor(getResources().getColor(R.color.colorWarning));
        tvPoints.setGravity(Gravity.START);
        tvPoints.setTypeface(null, android.graphics.Typeface.BOLD);

        textCol.addView(tvTitle);
        textCol.addView(tvDesc);
        textCol.addView(tvPoints);

        card.addView(icon);
        card.addView(textCol);

        return card;
    }

    private int dpToPx(int dp) {
        // Rounds to the nearest pixel: 14 dp at density 2.75 is 38.5, which becomes 39 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button and the event is consumed by
        // returning true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
