/*
 * Shows a title-less dialog whose layout text names appName and whose button opens the store
 * listing for packageId. It follows the same flow as AdDialog, without the image.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galrino.cimodrama.R;

import java.util.Objects;

public class ChatProblemDialog extends Dialog {

    String title, appName, packageId;
    public Context context;
    Button downloadButton;
    TextView titleView, messageView;

    public ChatProblemDialog(Context context, String title, String appName, String packageId) {
        super(context);
        this.context = context;
        this.title = title;
        this.appName = appName;
        this.packageId = packageId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because the platform rejects
        // feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_chat_prob);

        downloadButton = (Button) findViewById(R.id.btnDownload);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.text_1);

        Objects.toString(titleView);
        titleView.setText(title);
        // appName must be non-null here, since String.replace throws NullPointerException for a
        // null replacement; every "App" in the layout text is swapped.
        String text = messageView.getText().toString().replace("App", appName);
        messageView.setText(text);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads packageId at click time and starts the view intent through
                // the context given to the constructor.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageId));
                context.startActivity(i);
            }
        });

    }

}
