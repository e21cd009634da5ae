/*
 * Same list as CookingVideosFragment, but type() "text" requests and opens written recipes.
 */
package fragments;

/** AlCookingActivity's second tab: the category's written recipes (see CookingVideosFragment). */
public class WrittenRecipesFragment extends CookingVideosFragment {

    @Override
    protected String type() {
        return "text";
    }
}
