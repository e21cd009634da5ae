/*
 * Shows a title-less dialog that advertises another app. onCreate inflates the layout and fills in
 * the title. It rewrites the layout's message text with the app name and loads the promo image
 * from imageUrl. It also wires the download button to open the store listing for packageId through
 * the caller's context.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.galrino.cimodrama.R;
import com.squareup.picasso.Picasso;

public class AdDialog extends Dialog {

    String title, appName, packageId, imageUrl;
    public Context context;
    Button downloadButton;
    TextView titleView, messageView;
    ImageView adImage;

    public AdDialog(Context context, String title, String appName, String packageId, String imageUrl) {
        super(context);
        this.context = context;
        this.title = title;
        this.appName = appName;
        this.packageId = packageId;
        this.imageUrl = imageUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_chat);
        downloadButton = (Button) findViewById(R.id.btnDownload);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.text_1);
        adImage = (ImageView) findViewById(R.id.ad_img);

        titleView.setText(title);
        // replace swaps every occurrence of "App" in the layout's own text, so the wording comes
        // from the layout and only that word is customised; e.g. "Get App now" with appName "Foo"
        // becomes "Get Foo now".
        String text = messageView.getText().toString().replace("App", appName);
        messageView.setText(text);
        // The bundled ct_app drawable shows while the image loads and replaces it if loading
        // fails.
        Picasso.get().load(imageUrl).placeholder(R.drawable.ct_app)
                .error(R.drawable.ct_app).into(adImage);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageId));
                context.startActivity(i);
            }
        });

    }

}
