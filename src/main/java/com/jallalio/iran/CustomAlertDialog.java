/*
 * Builds, styles and shows a promotional AlertDialog whose header is an image loaded from assets,
 * with a fixed message and two buttons. The positive button opens a web link through an
 * ACTION_VIEW intent, and the negative one shows a short toast. Window size, background, button
 * colors and fonts are applied only after show(), because the dialog's window content and buttons
 * exist only from then on. At the end, a flag in the "DialogPreference" store is set to true.
 */
package com.jallalio.iran;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

public class CustomAlertDialog {

    /**
     * Key of the boolean that the method writes as true after each display.
     */
    private static final String PREF_DIALOG_DISPLAYED = "dialogDisplayed";
    /**
     * Used to build and show the dialog, so it must be a context that can host a window, such as
     * an Activity; it also supplies assets, resources and preferences.
     */
    private Context context;

    public CustomAlertDialog(Context context) {
        this.context = context;
    }

    public void showAlertDialog() {
        SharedPreferences preferences = context.getSharedPreferences("DialogPreference", Context.MODE_PRIVATE);
        preferences.getBoolean(PREF_DIALOG_DISPLAYED, false);

            AlertDialog.Builder builder;

            // From API 21 the device-default light dialog theme is used; older versions fall back
            // to the context's own theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
            } else {
                builder = new AlertDialog.Builder(context);
            }

            int borderColor = Color.parseColor("#FFFF0012"); // Frame border color
            // Holds a 2 px red border, 40 px corners and a white fill; it becomes the window
            // background only after show().
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setStroke(2, borderColor);
            gradientDrawable.setCornerRadius(40f); // Corner radius
            gradientDrawable.setColor(Color.parseColor("#FFFFFFFF"));// Set the background color

            ImageView customHeaderView = new ImageView(context);

            // If the asset cannot be opened, the stack trace is printed and the header stays an
            // empty ImageView, so the dialog is still shown.
            try {
                InputStream inputStream = context.getAssets().open("dialog3.png");
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                customHeaderView.setImageBitmap(bitmap);
                inputStream.close();

                // Set the scale type to fit the image within the ImageView
                customHeaderView.setScaleType(ImageView.ScaleType.FIT_XY);

                // Enable adjustment of the ImageView bounds
                customHeaderView.setAdjustViewBounds(true);
            } catch (IOException e) {
                e.printStackTrace();
            }

            AlertDialog alertDialog = builder
                    .setCustomTitle(customHeaderView)
                    .setMessage(    "تابع قناتنا على التلغرام وزيارة موقعنا على الانترنت ExampleBrand لتحميل البرنامج والالعاب المهكرة مجانا ")
                    .setPositiveButton("انضم الأن ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Open the channel link
                            String channelLink = "https://t.me/ExampleBrand ";
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(channelLink));
                            context.startActivity(intent);
                        }
                    })
                    .setNegativeButton("الغاء ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(context, "اهلا بكم ", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .create();
            // Back presses and outside taps do not dismiss the dialog, so only the two buttons
            // close it.
            alertDialog.setCancelable(false);
            alertDialog.show();

            // Copying the current attributes first means only the width changes; 560 is raw
            // pixels, so the visible size varies with screen density.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
            layoutParams.width = 560 ; // Set the desired width in pixels
            alertDialog.getWindow().setAttributes(layoutParams);

            // Get the buttons from the dialog
            Button likeButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button closeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

            // Change the text color of the buttons
            likeButton.setTextColor(Color.parseColor("#0091EA"));
            closeButton.setTextColor(Color.parseColor("#D500F9"));

            alertDialog.getWindow().setBackgroundDrawable(gradientDrawable);
            alertDialog.getWindow().setGravity(android.view.Gravity.CENTER);

            int textColor = Color.parseColor("#FFFFFFFF"); // Title text color
            int messageColor = Color.parseColor("#FF000000"); // Text color for the message


            // Framework ids are resolved by name at runtime; getIdentifier gives 0 when no match
            // exists, findViewById then returns null, and the null check skips the styling.
            int titleId = context.getResources().getIdentifier("alertTitle", "id", "android");
            TextView titleView = (TextView) alertDialog.findViewById(titleId);
            if (titleView != null) {
                titleView.setTextColor(textColor);
                titleView.setGravity(android.view.Gravity.CENTER); // Center align the title text
            }

            int messageId = context.getResources().getIdentifier("message", "id", "android");
            TextView messageView = (TextView) alertDialog.findViewById(messageId);
            if (messageView != null) {
                messageView.setTextColor(messageColor);
                messageView.setGravity(android.view.Gravity.CENTER); // Center align the message text
            }
            // The font is loaded outside any try block, so "font.ttf" must be present in assets
            // for the method to finish.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "font.ttf");

            // No null check is needed here, since both buttons were obtained after show().
            likeButton.setTypeface(typeface);
            closeButton.setTypeface(typeface);
            if (messageView != null) {
                messageView.setTypeface(typeface);
            }

            // Mark the dialog as displayed
            preferences.edit().putBoolean(PREF_DIALOG_DISPLAYED, true).apply();
        }
}
