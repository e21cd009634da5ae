/*
 * Reacts to a tap in the emotion grid by storing the chosen emotion on the diary screen. It then
 * shows the intensity controls, hides any earlier response and scrolls to the bottom.
 */
package com.example.raha.ui;

import android.view.View;
import android.widget.AdapterView;

class EmotionItemClickListener implements AdapterView.OnItemClickListener {

    final RahaDiaryActivity activity;

    EmotionItemClickListener(RahaDiaryActivity act) {
        this.activity = act;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter stays null until the emotions download finishes, so taps before that do
        // nothing.
        if (activity.emotionAdapter == null) return;
        activity.emotionAdapter.setSelectedPosition(position);
        activity.selectedEmotion = activity.emotionAdapter.getSelectedEmotion();
        if (activity.selectedEmotion != null) {
            activity.intensitySection.setVisibility(View.VISIBLE);
            activity.responseSection.setVisibility(View.GONE);
            // The scroll is posted so it runs after the newly shown intensity section has been
            // laid out. Otherwise getBottom would not yet include that section.
            activity.scroll.post(() -> scrollToBottom(this));
        }
    }

    public static void scrollToBottom(EmotionItemClickListener listener) {
        listener.activity.scroll.smoothScrollTo(0, listener.activity.scroll.getChildAt(0).getBottom());
    }
}
