/*
 * Checks two rules directly: NutritionCalculator's body-fat input checks and AchievementTracker's
 * handling of an achievement unlocked twice. It runs under Robolectric because the tracker needs
 * the application context.
 */
package com.example.gymfood;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fitness.AchievementTracker;
import fitness.NutritionCalculator;

/** Rules the calculator and the progress screen rest on. */
@RunWith(RobolectricTestRunner.class)
public class GymFoodRulesTest {

    @Test
    public void bodyFatNeedsAWaistAboveTheNeckAndForAWomanTheHip() {
        // -1 marks rejected input: a waist equal to the neck (40 and 40) is not above it, so no
        // value is computed.
        assertEquals(-1, NutritionCalculator.calculateBodyFat(40, 40, 180, "male", 0), 0);
        // For a female, a hip of 0 is rejected even though the waist is above the neck.
        assertEquals(-1, NutritionCalculator.calculateBodyFat(80, 34, 165, "female", 0), 0);
        // With a hip of 100 the same measurements give about 31.4, compared to within 0.05.
        assertEquals(31.4, NutritionCalculator.calculateBodyFat(80, 34, 165, "female", 100), 0.05);
    }

    @Test
    public void anAchievementUnlockedTwiceCountsItsPointsOnce() {
        AchievementTracker tracker = new AchievementTracker(RuntimeEnvironment.getApplication());
        tracker.unlockAchievement("weight_first_log", "متتبع التقدم", 10);
        // The second unlock of the same id adds nothing, so the total stays at 10 points and only
        // one id is stored.
        tracker.unlockAchievement("weight_first_log", "متتبع التقدم", 10);
        assertEquals(10, tracker.getTotalPoints());
        assertEquals(1, tracker.getUnlockedIds().size());
    }
}
