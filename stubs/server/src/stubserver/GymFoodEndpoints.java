/*
 * Part of the app's server stand-in: the endpoints of the gym and food part
 * (com.example.gymfood), answered from the data store under gymfood/, for the section "gym_food":
 * - gym_food/get_main_categories.php                       GYM_FOOD_MAIN (main.json)
 * - gym_food/{men|women}/get_categories.php                GYM_FOOD_MEN / GYM_FOOD_WOMEN
 * - gym_food/{men|women}/get_exercises.php?category=       EXERCISES of that category
 * - gym_food/{men|women}/get_programs.php[?category=]      PROGRAMS
 * - gym_food/{men|women}/get_recipes.php                   RECIPES
 * - gym_food/{men|women}/get_diet_plans.php[?type=]        DIET_PLANS whose category is the type
 * - gym_food/foods/get_foods.php[?category=]               FOODS (foods.json)
 * - gym_food/foods/get_supplements.php[?category=]         SUPPLEMENTS
 * - gym_food/shared/get_ramadan_sleep.php[?type=]          RAMADAN_TIPS and/or SLEEP_TIPS (tips.json)
 * - gym_food[?id=]                                         DIETS: the famous diets' list, or the one
 *   diet in full (famous_diets.json); the app adds Constant.GYM_FAMOUS_DIETS, empty, to the section.
 * An empty or absent filter gives the whole list.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class GymFoodEndpoints {

    private static final String SECTION = "gym_food";
    private static final List<String> DIET_SUMMARY = Arrays.asList("id", "enable", "name", "name_en", "image",
            "short_description", "difficulty", "expected_weight_loss", "duration");

    private GymFoodEndpoints() {
    }

    static void register(Map<String, StubServer.Endpoint> m) {
        m.put(SECTION + "/get_main_categories.php", (d, p) -> answer("GYM_FOOD_MAIN", list(d, "main", "categories")));
        for (String g : new String[]{"men", "women"}) {
            String base = SECTION + "/" + g + "/";
            m.put(base + "get_categories.php", (d, p) -> answer("GYM_FOOD_" + g.toUpperCase(), list(d, g, "categories")));
            m.put(base + "get_exercises.php", (d, p) -> answer("EXERCISES", only(list(d, g, "exercises"), p.get("category"))));
            m.put(base + "get_programs.php", (d, p) -> answer("PROGRAMS", only(list(d, g, "programs"), p.get("category"))));
            m.put(base + "get_recipes.php", (d, p) -> answer("RECIPES", list(d, g, "recipes")));
            m.put(base + "get_diet_plans.php", (d, p) -> answer("DIET_PLANS", only(list(d, g, "diet_plans"), p.get("type"))));
        }
        m.put(SECTION + "/foods/get_foods.php", (d, p) -> answer("FOODS", only(list(d, "foods", "foods"), p.get("category"))));
        m.put(SECTION + "/foods/get_supplements.php",
                (d, p) -> answer("SUPPLEMENTS", only(list(d, "foods", "supplements"), p.get("category"))));
        m.put(SECTION + "/shared/get_ramadan_sleep.php", GymFoodEndpoints::tips);
        m.put(SECTION, GymFoodEndpoints::famousDiets);
    }

    private static List<?> list(File data, String file, String key) throws IOException {
        Object all = Json.read(new File(data, "gymfood/" + file + ".json"));
        Object list = all instanceof Map ? ((Map<?, ?>) all).get(key) : null;
        return list instanceof List ? (List<?>) list : new ArrayList<>();
    }

    /** The items whose category is the given one; all of them for an empty or absent one. */
    private static List<Object> only(List<?> items, String category) {
        List<Object> out = new ArrayList<>();
        for (Object item : items) {
            if (category == null || category.isEmpty() || category.equals(((Map<?, ?>) item).get("category"))) out.add(item);
        }
        return out;
    }

    private static String answer(String key, Object value) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put(key, value);
        return Json.write(reply);
    }

    private static String tips(File data, Map<String, String> params) throws IOException {
        String type = params.getOrDefault("type", "");
        Map<String, Object> reply = new LinkedHashMap<>();
        if (!type.equals("sleep")) reply.put("RAMADAN_TIPS", list(data, "tips", "ramadan"));
        if (!type.equals("ramadan")) reply.put("SLEEP_TIPS", list(data, "tips", "sleep"));
        return Json.write(reply);
    }

    private static String famousDiets(File data, Map<String, String> params) throws IOException {
        List<Object> diets = new ArrayList<>();
        String id = params.get("id");
        for (Object o : list(data, "famous_diets", "diets")) {
            Map<?, ?> diet = (Map<?, ?>) o;
            if (id == null) {
                Map<Object, Object> summary = new LinkedHashMap<>(diet);
                summary.keySet().retainAll(DIET_SUMMARY);
                diets.add(summary);
            } else if (id.equals(String.valueOf(diet.get("id")))) {
                diets.add(diet);
            }
        }
        if (id != null && diets.isEmpty()) return null;
        return answer("DIETS", diets);
    }
}
