/*
 * parse splits the method on "|", and each of the first four rules goes with the page to
 * LinkParser.extract, whose match PoemParser.plain turns into plain text. A null method, or a rule
 * that is empty or missing, gives "" for that field.
 */
package parsers;

import app.videolist.LinkParser;

import c8.PoemParser;

/**
 * Reads a recipe page by the servers' cooking rule (the "cookmethod" entry's MethodString):
 * {@code COOK_TIME|SERVINGS|INGREDIENTS|PREPARATION}, four extraction rules ({@code LEFT(*)RIGHT},
 * as in {@link LinkParser}); what each finds is made plain text, one line per list item.
 */
public class RecipeParser {

    public static class Recipe {
        public String cookTime = "";
        public String servings = "";
        public String ingredients = "";
        public String preparation = "";
    }

    public static Recipe parse(String method, String page) {
        Recipe recipe = new Recipe();
        // The -1 limit keeps trailing empty pieces, so positions stay fixed: "a||b|" gives four
        // rules, with the second and fourth empty.
        String[] rules = method == null ? new String[0] : method.split("\\|", -1);
        recipe.cookTime = field(page, rules, 0);
        recipe.servings = field(page, rules, 1);
        recipe.ingredients = field(page, rules, 2);
        recipe.preparation = field(page, rules, 3);
        return recipe;
    }

    private static String field(String page, String[] rules, int index) {
        return index < rules.length && !rules[index].isEmpty()
                ? PoemParser.plain(LinkParser.extract(page, rules[index])) : "";
    }
}
