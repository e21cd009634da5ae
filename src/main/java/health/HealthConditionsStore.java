/*
 * Holds a fixed table of health conditions keyed by id, each with an emoji and an Arabic name. Two
 * fixed key lists choose which conditions appear for men and which for women, and in what order.
 * The user's ticked keys are kept as a string set in the SharedPreferences file "gym_health".
 */
package health;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The health conditions the user can tick on HealthConditionsActivity (a list for men and one for
 * women), each with an icon and a name, and the saved selection.
 */
public final class HealthConditionsStore {

    private static final Map<String, String[]> CONDITIONS = new LinkedHashMap<>();

    static {
        CONDITIONS.put("diabetes", new String[]{"🩸", "السكري"});
        CONDITIONS.put("hypertension", new String[]{"❤️", "ارتفاع ضغط الدم"});
        CONDITIONS.put("heart", new String[]{"🫀", "أمراض القلب"});
        CONDITIONS.put("cholesterol", new String[]{"🧈", "ارتفاع الكوليسترول"});
        CONDITIONS.put("kidney", new String[]{"🫘", "أمراض الكلى"});
        CONDITIONS.put("joints", new String[]{"🦴", "آلام المفاصل والظهر"});
        CONDITIONS.put("asthma", new String[]{"🫁", "الربو"});
        CONDITIONS.put("thyroid", new String[]{"🦋", "اضطرابات الغدة الدرقية"});
        CONDITIONS.put("gout", new String[]{"🦶", "النقرس"});
        CONDITIONS.put("anemia", new String[]{"🩹", "فقر الدم"});
        CONDITIONS.put("pcos", new String[]{"🌸", "تكيس المبايض"});
        CONDITIONS.put("pregnancy", new String[]{"🤰", "الحمل"});
        CONDITIONS.put("breastfeeding", new String[]{"🍼", "الرضاعة"});
    }

    private HealthConditionsStore() {
    }

    public static List<String> getMaleConditions() {
        // The two lists share their first eight keys; the men's list adds gout, and the women's
        // adds anemia, pcos, pregnancy and breastfeeding. Each call returns a new fixed-size list.
        return Arrays.asList("diabetes", "hypertension", "heart", "cholesterol", "kidney", "joints",
                "asthma", "thyroid", "gout");
    }

    public static List<String> getFemaleConditions() {
        return Arrays.asList("diabetes", "hypertension", "heart", "cholesterol", "kidney", "joints",
                "asthma", "thyroid", "anemia", "pcos", "pregnancy", "breastfeeding");
    }

    public static String getTitle(String key) {
        // Element 0 is the emoji, so this returns the icon. The key must be in CONDITIONS: get
        // returns null for any other key, and indexing that null throws.
        return CONDITIONS.get(key)[0];
    }

    public static String getDescription(String key) {
        // Element 1 is the Arabic name.
        return CONDITIONS.get(key)[1];
    }

    public static Set<String> loadSelected(Context context) {
        // The set from getStringSet is copied because the stored instance must not be modified;
        // with nothing saved, the result is an empty set.
        return new HashSet<>(context.getSharedPreferences("gym_health", Context.MODE_PRIVATE)
                .getStringSet("selected", new HashSet<>()));
    }

    public static void saveSelected(Context context, Set<String> selected) {
        // The caller's set is copied before it is stored, so later edits to it do not reach the
        // editor; apply writes to disk in the background.
        context.getSharedPreferences("gym_health", Context.MODE_PRIVATE).edit()
                .putStringSet("selected", new HashSet<>(selected)).apply();
    }
}
