package tmpupd;
import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
@RunWith(RobolectricTestRunner.class)
public class ScratchUpdTest {
    @Test public void ppf() {
        android.app.Activity a = Robolectric.buildActivity(com.galrino.cimodrama.update.PlayProtectFixActivity.class).setup().get();
        System.out.println("PPF " + ((android.widget.TextView) a.findViewById(com.galrino.cimodrama.R.id.ppf_device_tip)).getText());
        System.out.println("TITLE " + ((androidx.appcompat.app.AppCompatActivity) a).getSupportActionBar().getTitle());
        android.graphics.Typeface t = android.graphics.Typeface.createFromAsset(a.getAssets(), "cairo.ttf");
        System.out.println("FONT " + t);
    }
}
