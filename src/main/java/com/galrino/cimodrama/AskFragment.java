/*
 * Collects a content request from the user and sends it either as an email or through a support
 * chat link. The section spinner decides which sub-choice card is shown and, together with the
 * drama and cinema-or-programs spinners, keeps the shared string flags and selectedItem up to
 * date. Each listener treats the item that was selected when the listener was constructed as
 * "nothing chosen yet". Both send buttons read those fields on click, show at most one
 * required-field message, and only then build the request text from selectedItem and the trimmed
 * input. onCreate attaches the listeners before either button is wired, and the click handlers
 * depend on the state those listeners write.
 */
package com.galrino.cimodrama;

import app.util.AdManager;
import app.util.AppConfig;
import app.util.AppLauncher;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.google.android.material.appbar.CollapsingToolbarLayout;

public class AskFragment extends AppCompatActivity {

    CollapsingToolbarLayout collapsingToolbar;
    Toolbar toolbar;

    AdManager adHelper;

    /**
     * The message strings are filled in by the listeners only when their spinner sits on its
     * starting item. mainType holds the section label and selectedItem holds the label used in the
     * request subject and body; both stay null until a listener writes them.
     */
    String requiredSectionMsg , requiredDramaMsg, requiredMovieMsg,mainType,selectedItem,askText;
    CardView seriesCard,movieCard;
    Button sendAskButton,sendAskViaAppButton;
    EditText askInput;
    TextView requiredSectionView,requiredSeriesView,requiredAskView,requiredMovieView;
    Spinner mainSpinner, movieSpinner, sectionSpinner;
    private Menu optionsMenu;


    /**
     * The three flags use the strings "yes" and "no". "yes" means the matching spinner shows the
     * item it had when its listener was built, which the send handlers treat as a missing choice.
     * All three start at "no", so a click before any spinner callback passes the section check.
     */
    String sectionSelected = "no";
    String dramaSelected = "no";
    String movieSelected = "no";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_ask);
        toolbar = (Toolbar) findViewById(R.id.toolbar);


        // Ad setup is wrapped so that any exception from it is dropped and the rest of the screen
        // is still built, just without ads.
        try{
            adHelper = new AdManager();
            RelativeLayout ll = (RelativeLayout) findViewById(R.id.admob_layout);
            adHelper.loadBanner(this, ll);
            adHelper.loadInterstitial(this);
        }catch (Exception ed){

        }

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        // The font is loaded from the app's assets and applied to both the expanded and the
        // collapsed title.
        Typeface tf = Typeface.createFromAsset(getAssets(), "Hacen.ttf");

        // Setting custom font
        collapsingToolbar.setExpandedTitleTypeface(tf);
        collapsingToolbar.setCollapsedTitleTypeface(tf);


        collapsingToolbar.setCollapsedTitleGravity(Gravity.LEFT);

        collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar_ask);
        collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar_ask);
        toolbar.setTitle("اخبرنا بطلبك");

        // Making the toolbar the action bar is what lets the home arrow reach
        // onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        if ((getSupportActionBar()) != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        sectionSpinner = (Spinner) findViewById(R.id.spinner_section);
        mainSpinner = (Spinner) findViewById(R.id.spinner_main);
        movieSpinner = (Spinner) findViewById(R.id.spinner_movie);
        seriesCard = (CardView) findViewById(R.id.card_series);
        movieCard= (CardView) findViewById(R.id.card_movie);
        sendAskButton = (Button) findViewById(R.id.send_ask) ;
        sendAskViaAppButton= (Button) findViewById(R.id.send_ask_ingo) ;
        askInput = (EditText) findViewById(R.id.input_ask);
        requiredSectionView = (TextView) findViewById(R.id.required_sec);
        requiredSeriesView = (TextView) findViewById(R.id.required_ser);
        requiredAskView = (TextView) findViewById(R.id.required_ask);
        requiredMovieView=(TextView)findViewById(R.id.required_mov);

        // Each listener is constructed here and reads its initialSelection field at that moment.
        // Whatever item each spinner shows at this point therefore becomes its "not chosen" item;
        // building a listener later could fix a different item.
        sectionSpinner.setOnItemSelectedListener(new SectionSpinnerListener());
        mainSpinner.setOnItemSelectedListener(new MainSpinnerListener());
        movieSpinner.setOnItemSelectedListener(new MovieSpinnerListener());

        askInput.getText().toString();


        // Exactly one send button is visible. The chat button is shown when chat is enabled and
        // the link is not the sentinel "no"; otherwise the email button is shown. The chat
        // button's label ends with the app name.
        if(AppConfig.chatEnabled && !AppConfig.supportChatLink.equals("no")){
            sendAskButton.setVisibility(View.GONE);
            sendAskViaAppButton.setVisibility(View.VISIBLE);
            sendAskViaAppButton.setText("الدعم الفني مع تطبيق" + AppConfig.appName);
        }else{
            sendAskButton.setVisibility(View.VISIBLE);
            sendAskViaAppButton.setVisibility(View.GONE);
        }

        sendAskButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Trimming means input made only of spaces counts as empty and falls through to
                // the final branch.
                askText = askInput.getText().toString().trim();


                // All four messages are hidden first. After the checks below at most one is
                // visible, and the old message of a corrected field disappears.
                requiredSectionView.setVisibility(View.GONE);
                requiredSeriesView.setVisibility(View.GONE);
                requiredMovieView.setVisibility(View.GONE);
                requiredAskView.setVisibility(View.GONE);

                // Checks run in a fixed order: section, then the drama sub-choice only when the
                // section label is drama, then the cinema-or-programs sub-choice, then the text.
                // Example: the section is set to drama, the drama spinner is still on its starting
                // item (flag "yes"), and text is typed. The drama message shows and nothing is
                // sent.
                if (sectionSelected.equals("yes")) {
                    requiredSectionView.setVisibility(View.VISIBLE);
                    requiredSectionView.setText(requiredSectionMsg);
                }else if (mainType.equals("دراما") && dramaSelected.equals("yes")){
                    requiredSeriesView.setVisibility(View.VISIBLE);
                    requiredSeriesView.setText(requiredDramaMsg);
                }else if (mainType.equals("سينما أو برامج") && movieSelected.equals("yes")) {
                    requiredMovieView.setVisibility(View.VISIBLE);
                    requiredMovieView.setText(requiredMovieMsg);
                }
                else if(!askText.isEmpty() || askText.length() !=0 || !askText.equals("")) {

                    // The recipient array, subject and body go into ACTION_SEND extras. The
                    // subject and body both embed selectedItem, so for a section without a
                    // sub-spinner they carry the section label itself.
                    String to[] = {"requests@mail.example"};

                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setData(Uri.parse("mailto:"));

                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "طلب " + selectedItem);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "ارجو منكم تنفيذ طلبي من قسم ال" + selectedItem + " والطلب هو:  ** " + askText +" ** ");
                    // The chooser lets the user pick which app sends the message instead of
                    // opening one directly.
                    startActivity(Intent.createChooser(emailIntent, "ارسال بريد الكتروني"));
                }
                else
                {
                    requiredAskView.setVisibility(View.VISIBLE);
                    requiredAskView.setText("لم تقم بكتابة طلبك");

                }
            }
        });


        // Same validation order as the email button; only the final delivery differs.
        sendAskViaAppButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                askText = askInput.getText().toString().trim();


                requiredSectionView.setVisibility(View.GONE);
                requiredSeriesView.setVisibility(View.GONE);
                requiredMovieView.setVisibility(View.GONE);
                requiredAskView.setVisibility(View.GONE);

                if (sectionSelected.equals("yes")) {
                    requiredSectionView.setVisibility(View.VISIBLE);
                    requiredSectionView.setText(requiredSectionMsg);
                }else if (mainType.equals("دراما") && dramaSelected.equals("yes")){
                    requiredSeriesView.setVisibility(View.VISIBLE);
                    requiredSeriesView.setText(requiredDramaMsg);
                }else if (mainType.equals("سينما أو برامج") && movieSelected.equals("yes")) {
                    requiredMovieView.setVisibility(View.VISIBLE);
                    requiredMovieView.setText(requiredMovieMsg);
                }
                else if(!askText.isEmpty() || askText.length() !=0 || !askText.equals("")) {


                    // Underscores surround the request text here, where the email body uses
                    // asterisks.
                    String msg =  "ارجو منكم تنفيذ طلبي من قسم ال" + selectedItem + " والطلب هو:  __ " + askText +" __ ";

                    // The message is appended to supportChatLink without any encoding, and the
                    // combined string is passed to AppLauncher.
                    AppLauncher.openAppInStoreWithFallback(AskFragment.this , AppConfig.supportChatLink+msg);

                }
                else
                {
                    requiredAskView.setVisibility(View.VISIBLE);
                    requiredAskView.setText("لم تقم بكتابة طلبك");

                }
            }
        });

    }


    /**
     * Controls which sub-choice card is visible and records the section label. Picking the
     * starting item again hides both cards and flags the section as missing.
     */
    public class SectionSpinnerListener implements AdapterView.OnItemSelectedListener{
        /**
         * Field initializers run when the listener is constructed in onCreate, which fixes the
         * item treated as "no section chosen".
         */
        String initialSelection = String.valueOf(sectionSpinner.getSelectedItem());
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String newSelection = String.valueOf(sectionSpinner.getSelectedItem());
            if (initialSelection.equals(newSelection)) {
                seriesCard.setVisibility(View.GONE);
                movieCard.setVisibility(View.GONE);
                sectionSelected = "yes";
                requiredSectionMsg="يجب اختيار القسم";
            }else{
                // Switching sections does not reset dramaSelected or movieSelected, so an earlier
                // sub-choice carries over; selectedItem follows the shown sub-spinner.
                sectionSelected = "no";
                // The label comes from the adapter at the reported position. The branches below
                // compare it with the two section labels that have sub-spinners.
                mainType = parent.getItemAtPosition(position).toString();
                if (mainType.equals("دراما")){
                    seriesCard.setVisibility(View.VISIBLE);
                    movieCard.setVisibility(View.GONE);
                    selectedItem = String.valueOf(mainSpinner.getSelectedItem());
                }else if (mainType.equals("سينما أو برامج")){
                    movieCard.setVisibility(View.VISIBLE);
                    seriesCard.setVisibility(View.GONE);
                    selectedItem = String.valueOf(movieSpinner.getSelectedItem());
                }else{
                    seriesCard.setVisibility(View.GONE);
                    movieCard.setVisibility(View.GONE);
                    // Sections without a sub-spinner use the section name; the other two take
                    // their sub-spinner's current item.
                    selectedItem = mainType;

                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Tracks the drama sub-choice. Its flag only affects the send handlers while mainType equals
     * the drama label.
     */
    public class MainSpinnerListener implements AdapterView.OnItemSelectedListener{
        String initialSelection = String.valueOf(mainSpinner.getSelectedItem());
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String newSelection = String.valueOf(mainSpinner.getSelectedItem());
            if (initialSelection.equals(newSelection)) {
                // Returning to the starting item sets the flag and the message but leaves
                // selectedItem at its previous value.
                dramaSelected = "yes";
                requiredDramaMsg="يجب اختيار قسم دراما محدد";
            }
            else {
                dramaSelected = "no";
                // A real choice overwrites selectedItem, replacing the section label or an earlier
                // sub-choice.
                selectedItem = parent.getItemAtPosition(position).toString();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Mirrors MainSpinnerListener for the cinema-or-programs spinner, writing movieSelected and
     * requiredMovieMsg instead.
     */
    public class MovieSpinnerListener implements AdapterView.OnItemSelectedListener{
        String initialSelection = String.valueOf(movieSpinner.getSelectedItem());
        @Override
        public void onItemSelected(AdapterView<?> parent, View view2, int position, long id) {
            String newSelection = String.valueOf(movieSpinner.getSelectedItem());
            if (initialSelection.equals(newSelection)) {
                movieSelected = "yes";
                requiredMovieMsg="يجب اختيار قسم سينما محدد";
            }
            else {
                movieSelected = "no";
                selectedItem = parent.getItemAtPosition(position).toString();

            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_back, menu);
        // Keeps a reference to the inflated menu in optionsMenu.
        this.optionsMenu = menu;

        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow arrives as android.R.id.home and behaves like the back
            // button; any other item goes to the superclass.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
