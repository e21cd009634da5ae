/*
 * Supplies LevelFragment's two hooks, so the same list loads the topics and sends "topic" as the
 * lesson type.
 */
package fragments;

/**
 * AllEnglishActivity's "حسب المحتوى" tab: the topics of the English lessons
 * ({dev_link}/get_topics.php), each opening EnglishVideosActivity with the lessons of that topic.
 */
public class ContentFragment extends LevelFragment {

    @Override
    protected String listPath() {
        return "/get_topics.php";
    }

    @Override
    protected String videosType() {
        return "topic";
    }
}
