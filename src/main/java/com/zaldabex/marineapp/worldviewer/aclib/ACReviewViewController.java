/*
 * Drives a review form for one map marker, prefilled from the current captain's earlier review of
 * that marker if the local database has one. init binds the inflated layout and sends every star
 * tap and both buttons to one click handler. It then loads the earlier review and draws the
 * starting state through viewwillAppear. Star taps change only in-memory ratings and highlights,
 * while text watchers keep send disabled until both title and review text are long enough. Send
 * packs text and ratings into a static map and hands it to ActiveCaptain; the static callbacks
 * read that same map and captain id, so a send must come before either of them runs.
 */
package com.zaldabex.marineapp.worldviewer.aclib;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;
import com.google.android.material.textfield.TextInputLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

/**
 * Acts as the click listener for every star and for the back and send buttons it registers in
 * init.
 */
public class ACReviewViewController implements View.OnClickListener {

    /**
     * Header text, the back and send buttons, and the five overall-rating stars; only the chosen
     * star gets the selected drawable, and the stars below it are not filled in.
     */
    private TextView title, back, send, titlestarone, titlestartwo,
            titlestarthree, titlestarfour, titlestarfive;
    /**
     * Title and review inputs; their text is read directly when sending, and their lengths decide
     * whether send is enabled.
     */
    private EditText titletext, reviewtextview;
    private TextInputLayout floatingUsernameLabel;
    /**
     * mainstarview holds the overall stars and substarview the six category rows; the marker type
     * decides which are shown.
     */
    private LinearLayout substarview, mainstarview;
    /**
     * Six category rows of five stars each, kept in layout order, so index i stands for rating
     * i+1; e.g. a stored rating of 4 selects index 3.
     */
    private ArrayList<TextView> segment1, segment2, segment3, segment4, segment5,
            segment6;
    /**
     * Static, so each new controller replaces the details controller kept by earlier ones.
     */
    private static ACDetailsViewController acdet;
    private TextInputLayout floatingreviewLabel;
    /**
     * Static so the static success callback can read the payload from the most recent send;
     * onClick recreates it on each send tap.
     */
    private static HashMap<String, String> rvData;
    private ActiveCaptain ac;
    /**
     * The caller must set these before init: titlestr feeds the header, markerid the old-review
     * lookup and the payload, and typeofmarkerstr must parse as an int for viewwillAppear and
     * postReview.
     */
    public String markerid, typeofmarkerstr, titlestr;
    /**
     * Read from the config in init; the static success callback also stores it as the review row's
     * CaptainID.
     */
    private static String captainId;
    /**
     * Text of the earlier review; oldReviewforUpdate resets each to the empty string, which
     * viewwillAppear treats as no stored value.
     */
    private String starval, titleval, reviewval, currentval, holdingval,
            windval, wakeval, sceneryval, shoppingval;
    private MainActivity main;
    /**
     * Ratings sent with the review. viewwillAppear sets them to 1 to 5, or leaves the category
     * ones untouched (0 on a new controller) when the category rows are hidden; star taps
     * overwrite them.
     */
    private int mainratingvalue, segment1value, segment2value, segment3value,
            segment4value, segment5value, segment6value;

    /**
     * Keeps the activity, whose acreview dialog the back button dismisses, and the details
     * controller.
     */
    public ACReviewViewController(MainActivity mainActivity,
            ACDetailsViewController acdets) {
        main = mainActivity;
        acdet = acdets;
    }

    /**
     * Binds the inflated layout and returns it unchanged. The old review must be loaded before
     * viewwillAppear runs at the end, and viewwillAppear must run after every star list is built
     * because it indexes into them.
     */
    public View init(View inflator, ActiveCaptain aci) {

        title = (TextView) inflator.findViewById(R.id.acreviewtitle);
        // titlestr is read here, so it has to be set before init is called.
        title.setText(titlestr);
        titletext = (EditText) inflator.findViewById(R.id.reviewtitleinsert);
        reviewtextview = (EditText) inflator
                .findViewById(R.id.reviewedit);
        // These layouts show the length errors; the watchers below are attached through their
        // getEditText.
        floatingUsernameLabel = (TextInputLayout) inflator
                .findViewById(R.id.title_text_input_layout);
        floatingreviewLabel = (TextInputLayout) inflator
                .findViewById(R.id.review_text_input_layout);
        // Back and send both route through onClick, dispatched by view id.
        back = (TextView) inflator.findViewById(R.id.acreback);
        back.setOnClickListener(this);
        send = (TextView) inflator.findViewById(R.id.acresend);
        send.setOnClickListener(this);

        ac = aci;
        // captainId must be loaded before oldReviewforUpdate, which looks the review up by marker
        // and captain.
        captainId = ACConfig
                .getCfg(ACConfigField.ACCFG_FIELD_USRID);
        
        // Only fills the string fields; nothing is drawn until viewwillAppear.
        oldReviewforUpdate();

        titlestarone = (TextView) inflator.findViewById(R.id.titlestar1);
        titlestarone.setOnClickListener(this);
        titlestartwo = (TextView) inflator.findViewById(R.id.titlestar2);
        titlestartwo.setOnClickListener(this);
        titlestarthree = (TextView) inflator.findViewById(R.id.titlestar3);
        titlestarthree.setOnClickListener(this);
        titlestarfour = (TextView) inflator.findViewById(R.id.titlestar4);
        titlestarfour.setOnClickListener(this);
        titlestarfive = (TextView) inflator.findViewById(R.id.titlestar5);
        titlestarfive.setOnClickListener(this);

        substarview = (LinearLayout) inflator.findViewById(R.id.substarview);
        mainstarview = (LinearLayout) inflator.findViewById(R.id.mainstarview);

        // Each category row follows one pattern: find five stars, register this controller on
        // each, and keep them in order in a list.
        TextView currentone = (TextView) inflator
                .findViewById(R.id.seg1star1);
        currentone.setOnClickListener(this);
        TextView currenttwo = (TextView) inflator
                .findViewById(R.id.seg1star2);
        TextView currentthree = (TextView) inflator
                .findViewById(R.id.seg1star3);
        TextView currentfour = (TextView) inflator
                .findViewById(R.id.seg1star4);
        TextView currentfive = (TextView) inflator
                .findViewById(R.id.seg1star5);
        currenttwo.setOnClickListener(this);
        currentthree.setOnClickListener(this);
        currentfour.setOnClickListener(this);
        currentfive.setOnClickListener(this);

        segment1 = new ArrayList<>(Arrays.asList(currentone, currenttwo,
                currentthree, currentfour, currentfive));

        TextView holdingone = (TextView) inflator
                .findViewById(R.id.seg2star1);
        holdingone.setOnClickListener(this);
        TextView holdingtwo = (TextView) inflator
                .findViewById(R.id.seg2star2);
        TextView holdingthree = (TextView) inflator
                .findViewById(R.id.seg2star3);
        TextView holdingfour = (TextView) inflator
                .findViewById(R.id.seg2star4);
        TextView holdingfive = (TextView) inflator
                .findViewById(R.id.seg2star5);
        holdingtwo.setOnClickListener(this);
        holdingthree.setOnClickListener(this);
        holdingfour.setOnClickListener(this);
        holdingfive.setOnClickListener(this);
        segment2 = new ArrayList<>(Arrays.asList(holdingone,
                holdingtwo, holdingthree, holdingfour, holdingfive));

        TextView windone = (TextView) inflator
                .findViewById(R.id.seg3star1);
        windone.setOnClickListener(this);
        TextView windtwo = (TextView) inflator.findViewById(R.id.seg3star2);
        TextView windthree = (TextView) inflator.findViewById(R.id.seg3star3);
        TextView windfour = (TextView) inflator.findViewById(R.id.seg3star4);
        TextView windfive = (TextView) inflator.findViewById(R.id.seg3star5);
        windtwo.setOnClickListener(this);
        windthree.setOnClickListener(this);
        windfour.setOnClickListener(this);
        windfive.setOnClickListener(this);
        segment3 = new ArrayList<>(Arrays.asList(windone, windtwo,
                windthree, windfour, windfive));

        TextView wakesone = (TextView) inflator.findViewById(R.id.seg4star1);
        wakesone.setOnClickListener(this);
        TextView wakestwo = (TextView) inflator.findViewById(R.id.seg4star2);
        TextView wakesthree = (TextView) inflator.findViewById(R.id.seg4star3);
        TextView wakesfour = (TextView) inflator.findViewById(R.id.seg4star4);
        TextView wakesfive = (TextView) inflator.findViewById(R.id.seg4star5);
        wakestwo.setOnClickListener(this);
        wakesthree.setOnClickListener(this);
        wakesfour.setOnClickListener(this);
        wakesfive.setOnClickListener(this);
        segment4 = new ArrayList<>(Arrays.asList(wakesone, wakestwo,
                wakesthree, wakesfour, wakesfive));

        TextView sceneryone = (TextView) inflator
              .findViewById(R.id.seg5star1);
        sceneryone.setOnClickListener(this);
        TextView sceneryrtwo = (TextView) inflator
                .findViewById(R.id.seg5star2);
        TextView sceneryrthree = (TextView) inflator
                .findViewById(R.id.seg5star3);
        TextView sceneryfour = (TextView) inflator
                .findViewById(R.id.seg5star4);
        TextView sceneryfive = (TextView) inflator
                .findViewById(R.id.seg5star5);
        sceneryrtwo.setOnClickListener(this);
        sceneryrthree.setOnClickListener(this);
        sceneryfour.setOnClickListener(this);
        sceneryfive.setOnClickListener(this);
        segment5 = new ArrayList<>(Arrays.asList(sceneryone,
                sceneryrtwo, sceneryrthree, sceneryfour, sceneryfive));

        TextView shoppingone = (TextView) inflator
                .findViewById(R.id.seg6star1);
        shoppingone.setOnClickListener(this);
        TextView shoppingtwo = (TextView) inflator
                .findViewById(R.id.seg6star2);
        TextView shoppingthree = (TextView) inflator
                .findViewById(R.id.seg6star3);
        TextView shoppingfour = (TextView) inflator
                .findViewById(R.id.seg6star4);
        TextView shoppingfive = (TextView) inflator
                .findViewById(R.id.seg6star5);
        shoppingtwo.setOnClickListener(this);
        shoppingthree.setOnClickListener(this);
        shoppingfour.setOnClickListener(this);
        shoppingfive.setOnClickListener(this);
        segment6 = new ArrayList<>(Arrays.asList(shoppingone,
                shoppingtwo, shoppingthree, shoppingfour, shoppingfive));


        // Title watcher. A length of 1 to 10 shows the error and disables send, so exactly 10
        // characters still counts as too short. An empty title, or 11 or more characters, clears
        // the error and lets checkMinimumChar decide about send.
        floatingUsernameLabel.getEditText().addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence sequence, int start,
                            int before, int count) {
                        // Example: typing the 11th character reaches the else branch, and
                        // checkMinimumChar then enables send only if the review also has at least
                        // 10 characters.
                        if (sequence.length() > 0 && sequence.length() <= 10) {
                            floatingUsernameLabel
                                    .setError("Title should be atleast 10 characters ");
                            floatingUsernameLabel.setErrorEnabled(true);
                            // Grey text marks send as disabled; blue, set in other places, marks
                            // it enabled.
                            send.setTextColor(android.graphics.Color.LTGRAY);
                            send.setEnabled(false);
                        } else {
                            floatingUsernameLabel.setErrorEnabled(false);
                            // This branch never disables send itself, so emptying the field leaves
                            // send as it was.
                            checkMinimumChar("checkMinimumCharacters");
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable arg0) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1,
                            int arg2, int arg3) {
                    }
                });

        // The review watcher mirrors the title watcher, with the same 1 to 10 error range, and
        // drives the same send button.
        floatingreviewLabel.getEditText().addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence sequence, int start,
                            int before, int count) {
                        if (sequence.length() > 0 && sequence.length() <= 10) {
                            floatingreviewLabel
                                    .setError("Comment should be atleast 10 characters");
                            floatingreviewLabel.setErrorEnabled(true);
                            send.setTextColor(android.graphics.Color.LTGRAY);
                            send.setEnabled(false);

                        } else {
                            floatingreviewLabel.setErrorEnabled(false);
                            checkMinimumChar("checkMinimumCharacters");

                        }
                    }

                    @Override
                    public void afterTextChanged(Editable arg0) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1,
                            int arg2, int arg3) {
                    }
                });

        // Runs last with the watchers already registered, so its setText calls on stored title and
        // review text run those watchers too.
        viewwillAppear();
        return inflator;
    }
    /**
     * Loads the captain's earlier review of markerid into the string fields. A non-empty result is
     * read by fixed position, so it must hold at least 17 entries. A null entry keeps the empty
     * default.
     */
    private void oldReviewforUpdate() {
        starval="";
        titleval="";
         reviewval="";
         currentval="";
         holdingval="";
         windval="";
         wakeval="";
         sceneryval="";
         shoppingval="";
        ArrayList<String> dataForOldReview = new ArrayList<>();
        // The empty list created above is replaced by the query result; an empty result leaves
        // every field empty, and viewwillAppear then shows defaults.
        dataForOldReview=AcDatabase.reviewFromDBForMarker(markerid,captainId);
        if(dataForOldReview.size()>0)
        {
            if(dataForOldReview.get(6)!= null)
            {
                // Position 6 holds the overall rating, 7 the title, 8 the review, and 11 to 16 the
                // six category ratings in the order of segment1 to segment6.
                starval= dataForOldReview.get(6);
            }
            if(dataForOldReview.get(7)!= null)
            {
                titleval= dataForOldReview.get(7);
            }
            if(dataForOldReview.get(8)!= null)
            {
                reviewval= dataForOldReview.get(8);
            }
            if(dataForOldReview.get(11)!= null)
            {
                currentval= dataForOldReview.get(11);
            }
            if(dataForOldReview.get(12)!= null)
            {
                holdingval= dataForOldReview.get(12);
            }
            if(dataForOldReview.get(13)!= null)
            {
                windval= dataForOldReview.get(13);
            }
            if(dataForOldReview.get(14)!= null)
            {
                wakeval= dataForOldReview.get(14);
            }
            if(dataForOldReview.get(15)!= null)
            {
                sceneryval= dataForOldReview.get(15);
            }
            if(dataForOldReview.get(16)!= null)
            {
                shoppingval= dataForOldReview.get(16);
            }
            
        }
    }
    /**
     * Draws the starting state. send begins disabled, the marker type picks the visible rating
     * areas, and stored values or defaults select one star per row and prefill the text.
     */
    private void viewwillAppear() {

        // Disabled first; a stored current rating, title or review enables it again below.
        send.setEnabled(false);
        // Type 0 hides only the category rows, and type 3 hides both rating areas; INVISIBLE keeps
        // their space in the layout. In both cases the category values are not set here, so a new
        // controller sends them as "0".
        if (Integer.parseInt(typeofmarkerstr) == 0) {
            substarview.setVisibility(View.INVISIBLE);
        } else if (Integer.parseInt(typeofmarkerstr) == 3) {
            substarview.setVisibility(View.INVISIBLE);
            mainstarview.setVisibility(View.INVISIBLE);
        } else {

            // A stored rating must parse as 1 to 5, because it is used as value minus 1 into the
            // five-star list; e.g. "2" selects index 1. Only this first category also enables send
            // when a stored value exists.
            if (currentval != null && !(currentval.equalsIgnoreCase(""))) {

            	send.setTextColor(android.graphics.Color.BLUE);
                send.setEnabled(true);
                segment1value = Integer.parseInt(currentval);
                segment1.get(Integer.parseInt(currentval) - 1).setBackgroundResource(
                        R.drawable.ratingselected);
            } else {
                // No stored value: the middle star, index 2, is highlighted and the rating
                // defaults to 3.
                TextView star3 = segment1.get(2);
                star3.setBackgroundResource(R.drawable.ratingselected);
                segment1value = 3;

            }

            // The remaining categories repeat the stored-or-default-3 rule without touching send.
            if (holdingval != null && !(holdingval.equalsIgnoreCase(""))) {

                segment2value = Integer.parseInt(holdingval);
                segment2.get(Integer.parseInt(holdingval) - 1)
                        .setBackgroundResource(R.drawable.ratingselected);
            } else {
                TextView star3 = segment2.get(2);
                star3.setBackgroundResource(R.drawable.ratingselected);

                segment2value = 3;

            }

            if (windval != null && !(windval.equalsIgnoreCase(""))) {
                segment3value = Integer.parseInt(windval);
                segment3.get(Integer.parseInt(windval) - 1)
                        .setBackgroundResource(R.drawable.ratingselected);
            } else {
                TextView star3 = segment3.get(2);
                star3.setBackgroundResource(R.drawable.ratingselected);

                segment3value = 3;

            }
            if (wakeval != null && !(wakeval.equalsIgnoreCase(""))) {
                segment4value = Integer.parseInt(wakeval);
                segment4.get(Integer.parseInt(wakeval) - 1)
                        .setBackgroundResource(R.drawable.ratingselected);
            } else {
                TextView star3 = segment4.get(2);
                star3.setBackgroundResource(R.drawable.ratingselected);
                segment4value = 3;

            }

            if (sceneryval != null && !(sceneryval.equalsIgnoreCase(""))) {
                segment5value = Integer.parseInt(sceneryval);
                segment5.get(Integer.parseInt(sceneryval) - 1)
                        .setBackgroundResource(R.drawable.ratingselected);
            } else {
                TextView star3 = segment5.get(2);
                star3.setBackgroundResource(R.drawable.ratingselected);

                segment5value = 3;

            }
            if (shoppingval != null && !(shoppingval.equalsIgnoreCase(""))) {
                segment6value = Integer.parseInt(shoppingval);
                segment6.get(Integer.parseInt(shoppingval) - 1)
                        .setBackgroundResource(R.drawable.ratingselected);
            } else {
                TextView star3 = segment6.get(2);
                star3.setBackgroundResource(R.drawable.ratingselected);
                segment6value = 3;

            }
        }

        // A prefilled title enables send first, but setText then runs the title watcher, which
        // disables send again if the stored title has 1 to 10 characters.
        if (titleval != null && !(titleval.equalsIgnoreCase(""))) {
        	send.setTextColor(android.graphics.Color.BLUE);
            send.setEnabled(true);
            titletext.setText(titleval);
        }
        // The review follows the same rule, and its prefilled text colour is set to black.
        if (reviewval != null && !(reviewval.equalsIgnoreCase(""))) {
        	send.setTextColor(android.graphics.Color.BLUE);
            send.setEnabled(true);
            reviewtextview.setText(reviewval);
            reviewtextview.setTextColor(android.graphics.Color.BLACK);
        }


        // Overall rating: a stored 1 to 5 selects that star. Any other number leaves
        // mainratingvalue unchanged (0 on a new controller) with no star highlighted, and an empty
        // value defaults to 3. This runs for every marker type, even type 3 where these stars are
        // hidden.
        if (starval != null && !(starval.equalsIgnoreCase(""))) {

            if (Integer.parseInt(starval) == 1) {
                mainratingvalue = 1;
                // The one-star highlight is applied only on API level 16 or later, while the value
                // is set on every level.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    titlestarone.setBackgroundResource(R.drawable.acstarselect);
                }
            } else if (Integer.parseInt(starval) == 2) {
                mainratingvalue = 2;
                titlestartwo.setBackgroundResource(R.drawable.acstarselect);

            } else if (Integer.parseInt(starval) == 3) {
                mainratingvalue = 3;
                titlestarthree.setBackgroundResource(R.drawable.acstarselect);

            } else if (Integer.parseInt(starval) == 4) {
                mainratingvalue = 4;
                titlestarfour.setBackgroundResource(R.drawable.acstarselect);

            } else if (Integer.parseInt(starval) == 5) {
                mainratingvalue = 5;
                titlestarfive.setBackgroundResource(R.drawable.acstarselect);
            }
        } else {
        	
        	titlestarthree.setBackgroundResource(R.drawable.acstarselect);
        	mainratingvalue =3;
        }
    }

    /**
     * One handler for all registered views, dispatched on view id. Each star tap selects exactly
     * one star in its row and resets the other four, matching what viewwillAppear draws.
     */
    @Override
    public void onClick(View button) {
        int id = button.getId();
        if (id == R.id.acreback) {
            // Closes the activity's review dialog without saving anything.
            main.acreview.dismiss();
        } else if (id == R.id.acresend) {
            // A fresh map for each send, so a later success callback reads this send's values.
            rvData = new HashMap<String, String>();
            postReview();
            // Disabled after posting so a second tap cannot resend; only a text edit that passes
            // checkMinimumChar enables it again.
            send.setTextColor(android.graphics.Color.LTGRAY);
            send.setEnabled(false);
        } else if (id == R.id.titlestar1) {
            // Overall stars: only the tapped star uses the selected drawable, and the other four
            // are reset to the plain star.
            titlestarone.setBackgroundResource(R.drawable.acstarselect);
            titlestartwo.setBackgroundResource(R.drawable.acstar);
            titlestarthree.setBackgroundResource(R.drawable.acstar);
            titlestarfour.setBackgroundResource(R.drawable.acstar);
            titlestarfive.setBackgroundResource(R.drawable.acstar);
            mainratingvalue = 1;
        } else if (id == R.id.titlestar2) {
            titlestarone.setBackgroundResource(R.drawable.acstar);
            titlestartwo.setBackgroundResource(R.drawable.acstarselect);
            titlestarthree.setBackgroundResource(R.drawable.acstar);
            titlestarfour.setBackgroundResource(R.drawable.acstar);
            titlestarfive.setBackgroundResource(R.drawable.acstar);
            mainratingvalue = 2;
        } else if (id == R.id.titlestar3) {
            titlestarone.setBackgroundResource(R.drawable.acstar);
            titlestartwo.setBackgroundResource(R.drawable.acstar);
            titlestarthree.setBackgroundResource(R.drawable.acstarselect);
            titlestarfour.setBackgroundResource(R.drawable.acstar);
            titlestarfive.setBackgroundResource(R.drawable.acstar);
            mainratingvalue = 3;
        } else if (id == R.id.titlestar4) {
            titlestarone.setBackgroundResource(R.drawable.acstar);
            titlestartwo.setBackgroundResource(R.drawable.acstar);
            titlestarthree.setBackgroundResource(R.drawable.acstar);
            titlestarfour.setBackgroundResource(R.drawable.acstarselect);
            titlestarfive.setBackgroundResource(R.drawable.acstar);
            mainratingvalue = 4;
        } else if (id == R.id.titlestar5) {
            titlestarone.setBackgroundResource(R.drawable.acstar);
            titlestartwo.setBackgroundResource(R.drawable.acstar);
            titlestarthree.setBackgroundResource(R.drawable.acstar);
            titlestarfour.setBackgroundResource(R.drawable.acstar);
            titlestarfive.setBackgroundResource(R.drawable.acstarselect);
            mainratingvalue = 5;
        } else if (id == R.id.seg1star1) {
           // Category rows: the tapped index gets the selected drawable and the other four the
           // plain one, then the row's value becomes index plus 1.
           segment1.get(0).setBackgroundResource(R.drawable.ratingselected);
            segment1.get(1).setBackgroundResource(R.drawable.ratingtextview);
            segment1.get(2).setBackgroundResource(R.drawable.ratingtextview);
            segment1.get(3).setBackgroundResource(R.drawable.ratingtextview);
            segment1.get(4).setBackgroundResource(R.drawable.ratingtextview);
            
            segment1value = 1;
        } else if (id == R.id.seg1star2) {
            segment1.get(1).setBackgroundResource(R.drawable.ratingselected);
            segment1.get(0).setBackgroundResource(R.drawable.ratingtextview);
            segment1.get(2).setBackgroundResource(R.drawable.ratingtextview);
            segment1.get(3).setBackgroundResource(R.drawable.ratingtextview);
            segment1.get(4).setBackgroundResource(R.drawable.ratingtextview);
            segment1value = 2;
        } else if (id == R.id.seg1star3) {
            segment1.get(2).setBackgroundResource(R.drawable.ratingselected);
            segment1.get(1).setBackgroundResource(R.drawable.ratingtextview);
            segment1.get(0).setBackgroundResource(R.drawable.ratingtextview);
            segment1.get(3).setBackgroundResource(R.drawable.ratingtextview);
            segment1.get(4).setBackgroundResource(R.drawable.ratingtextview);
            segment1value = 3;
        } else if (id == R.id.seg1star4) {
            segment1.get(3).setBackgroundResource(R.drawable.ratingselected);
            segment1.get(1).setBackgroundResource(R.drawable.ratingtextview);
            segment1.get(2).setBackgroundResource(R.drawable.ratingtextview);
            segment1.get(0).setBackgroundResource(R.drawable.ratingtextview);
            segment1.get(4).setBackgroundResource(R.drawable.ratingtextview);
            segment1value = 4;
        } else if (id == R.id.seg1star5) {
            segment1.get(4).setBackgroundResource(R.drawable.ratingselected);
            segment1.get(1).setBackgroundResource(R.drawable.ratingtextview);
            segment1.get(2).setBackgroundResource(R.drawable.ratingtextview);
            segment1.get(3).setBackgroundResource(R.drawable.ratingtextview);
            segment1.get(0).setBackgroundResource(R.drawable.ratingtextview);
            segment1value = 5;
        } else if (id == R.id.seg2star1) {
            segment2.get(0).setBackgroundResource(R.drawable.ratingselected);
            segment2.get(1).setBackgroundResource(R.drawable.ratingtextview);
            segment2.get(2).setBackgroundResource(R.drawable.ratingtextview);
            segment2.get(3).setBackgroundResource(R.drawable.ratingtextview);
            segment2.get(4).setBackgroundResource(R.drawable.ratingtextview);
            segment2value = 1;
        } else if (id == R.id.seg2star2) {
            segment2.get(1).setBackgroundResource(R.drawable.ratingselected);
            segment2.get(0).setBackgroundResource(R.drawable.ratingtextview);
            segment2.get(2).setBackgroundResource(R.drawable.ratingtextview);
            segment2.get(3).setBackgroundResource(R.drawable.ratingtextview);
            segment2.get(4).setBackgroundResource(R.drawable.ratingtextview);
            segment2value = 2;
        } else if (id == R.id.seg2star3) {
            segment2.get(2).setBackgroundResource(R.drawable.ratingselected);
            segment2.get(1).setBackgroundResource(R.drawable.ratingtextview);
            segment2.get(0).setBackgroundResource(R.drawable.ratingtextview);
            segment2.get(3).setBackgroundResource(R.drawable.ratingtextview);
            segment2.get(4).setBackgroundResource(R.drawable.ratingtextview);
            segment2value = 3;
        } else if (id == R.id.seg2star4) {
            segment2.get(3).setBackgroundResource(R.drawable.ratingselected);
            segment2.get(1).setBackgroundResource(R.drawable.ratingtextview);
            segment2.get(2).setBackgroundResource(R.drawable.ratingtextview);
            segment2.get(0).setBackgroundResource(R.drawable.ratingtextview);
            segment2.get(4).setBackgroundResource(R.drawable.ratingtextview);
            segment2value = 4;
        } else if (id == R.id.seg2star5) {
            segment2.get(4).setBackgroundResource(R.drawable.ratingselected);
            segment2.get(1).setBackgroundResource(R.drawable.ratingtextview);
            segment2.get(2).setBackgroundResource(R.drawable.ratingtextview);
            segment2.get(3).setBackgroundResource(R.drawable.ratingtextview);
            segment2.get(0).setBackgroundResource(R.drawable.ratingtextview);
            segment2value = 5;
        } else if (id == R.id.seg3star1) {
            segment3.get(0).setBackgroundResource(R.drawable.ratingselected);
            segment3.get(1).setBackgroundResource(R.drawable.ratingtextview);
            segment3.get(2).setBackgroundResource(R.drawable.ratingtextview);
            segment3.get(3).setBackgroundResource(R.drawable.ratingtextview);
            segment3.get(4).setBackgroundResource(R.drawable.ratingtextview);
            segment3value = 1;
        } else if (id == R.id.seg3star2) {
            segment3.get(1).setBackgroundResource(R.drawable.ratingselected);
            segment3.get(0).setBackgroundResource(R.drawable.ratingtextview);
            segment3.get(2).setBackgroundResource(R.drawable.ratingtextview);
            segment3.get(3).setBackgroundResource(R.drawable.ratingtextview);
            segment3.get(4).setBackgroundResource(R.drawable.ratingtextview);
            segment3value = 2;
        } else if (id == R.id.seg3star3) {
            segment3.get(2).setBackgroundResource(R.drawable.ratingselected);
            segment3.get(1).setBackgroundResource(R.drawable.ratingtextview);
            segment3.get(0).setBackgroundResource(R.drawable.ratingtextview);
            segment3.get(3).setBackgroundResource(R.drawable.ratingtextview);
            segment3.get(4).setBackgroundResource(R.drawable.ratingtextview);
            segment3value = 3;
        } else if (id == R.id.seg3star4) {
            segment3.get(3).setBackgroundResource(R.drawable.ratingselected);
            segment3.get(1).setBackgroundResource(R.drawable.ratingtextview);
            segment3.get(2).setBackgroundResource(R.drawable.ratingtextview);
            segment3.get(0).setBackgroundResource(R.drawable.ratingtextview);
            segment3.get(4).setBackgroundResource(R.drawable.ratingtextview);
            segment3value = 4;
        } else if (id == R.id.seg3star5) {
            segment3.get(4).setBackgroundResource(R.drawable.ratingselected);
            segment3.get(1).setBackgroundResource(R.drawable.ratingtextview);
            segment3.get(2).setBackgroundResource(R.drawable.ratingtextview);
            segment3.get(3).setBackgroundResource(R.drawable.ratingtextview);
            segment3.get(0).setBackgroundResource(R.drawable.ratingtextview);
            segment3value = 5;
        } else if (id == R.id.seg4star1) {
            segment4.get(0).setBackgroundResource(R.drawable.ratingselected);
            segment4.get(1).setBackgroundResource(R.drawable.ratingtextview);
            segment4.get(2).setBackgroundResource(R.drawable.ratingtextview);
            segment4.get(3).setBackgroundResource(R.drawable.ratingtextview);
            segment4.get(4).setBackgroundResource(R.drawable.ratingtextview);
            segment4value = 1;
        } else if (id == R.id.seg4star2) {
            segment4.get(1).setBackgroundResource(R.drawable.ratingselected);
            segment4.get(0).setBackgroundResource(R.drawable.ratingtextview);
            segment4.get(2).setBackgroundResource(R.drawable.ratingtextview);
            segment4.get(3).setBackgroundResource(R.drawable.ratingtextview);
            segment4.get(4).setBackgroundResource(R.drawable.ratingtextview);
            segment4value = 2;
        } else if (id == R.id.seg4star3) {
            segment4.get(2).setBackgroundResource(R.drawable.ratingselected);
            segment4.get(1).setBackgroundResource(R.drawable.ratingtextview);
            segment4.get(0).setBackgroundResource(R.drawable.ratingtextview);
            segment4.get(3).setBackgroundResource(R.drawable.ratingtextview);
            segment4.get(4).setBackgroundResource(R.drawable.ratingtextview);
            segment4value = 3;
        } else if (id == R.id.seg4star4) {
            segment4.get(3).setBackgroundResource(R.drawable.ratingselected);
            segment4.get(1).setBackgroundResource(R.drawable.ratingtextview);
            segment4.get(2).setBackgroundResource(R.drawable.ratingtextview);
            segment4.get(0).setBackgroundResource(R.drawable.ratingtextview);
            segment4.get(4).setBackgroundResource(R.drawable.ratingtextview);
            segment4value = 4;
        } else if (id == R.id.seg4star5) {
            segment4.get(4).setBackgroundResource(R.drawable.ratingselected);
            segment4.get(1).setBackgroundResource(R.drawable.ratingtextview);
            segment4.get(2).setBackgroundResource(R.drawable.ratingtextview);
            segment4.get(3).setBackgroundResource(R.drawable.ratingtextview);
            segment4.get(0).setBackgroundResource(R.drawable.ratingtextview);
            segment4value = 5;
        } else if (id == R.id.seg5star1) {
            segment5.get(0).setBackgroundResource(R.drawable.ratingselected);
            segment5.get(1).setBackgroundResource(R.drawable.ratingtextview);
            segment5.get(2).setBackgroundResource(R.drawable.ratingtextview);
            segment5.get(3).setBackgroundResource(R.drawable.ratingtextview);
            segment5.get(4).setBackgroundResource(R.drawable.ratingtextview);
            segment5value = 1;
        } else if (id == R.id.seg5star2) {
            segment5.get(1).setBackgroundResource(R.drawable.ratingselected);
            segment5.get(0).setBackgroundResource(R.drawable.ratingtextview);
            segment5.get(2).setBackgroundResource(R.drawable.ratingtextview);
            segment5.get(3).setBackgroundResource(R.drawable.ratingtextview);
            segment5.get(4).setBackgroundResource(R.drawable.ratingtextview);
            segment5value = 2;
        } else if (id == R.id.seg5star3) {
            segment5.get(2).setBackgroundResource(R.drawable.ratingselected);
            segment5.get(1).setBackgroundResource(R.drawable.ratingtextview);
            segment5.get(0).setBackgroundResource(R.drawable.ratingtextview);
            segment5.get(3).setBackgroundResource(R.drawable.ratingtextview);
            segment5.get(4).setBackgroundResource(R.drawable.ratingtextview);
            segment5value = 3;
        } else if (id == R.id.seg5star4) {
            segment5.get(3).setBackgroundResource(R.drawable.ratingselected);
            segment5.get(1).setBackgroundResource(R.drawable.ratingtextview);
            segment5.get(2).setBackgroundResource(R.drawable.ratingtextview);
            segment5.get(0).setBackgroundResource(R.drawable.ratingtextview);
            segment5.get(4).setBackgroundResource(R.drawable.ratingtextview);
            segment5value = 4;
        } else if (id == R.id.seg5star5) {
            segment5.get(4).setBackgroundResource(R.drawable.ratingselected);
            segment5.get(1).setBackgroundResource(R.drawable.ratingtextview);
            segment5.get(2).setBackgroundResource(R.drawable.ratingtextview);
            segment5.get(3).setBackgroundResource(R.drawable.ratingtextview);
            segment5.get(0).setBackgroundResource(R.drawable.ratingtextview);
            segment5value = 5;
        } else if (id == R.id.seg6star1) {
            segment6.get(0).setBackgroundResource(R.drawable.ratingselected);
            segment6.get(1).setBackgroundResource(R.drawable.ratingtextview);
            segment6.get(2).setBackgroundResource(R.drawable.ratingtextview);
            segment6.get(3).setBackgroundResource(R.drawable.ratingtextview);
            segment6.get(4).setBackgroundResource(R.drawable.ratingtextview);
            segment6value = 1;
        } else if (id == R.id.seg6star2) {
            segment6.get(1).setBackgroundResource(R.drawable.ratingselected);
            segment6.get(0).setBackgroundResource(R.drawable.ratingtextview);
            segment6.get(2).setBackgroundResource(R.drawable.ratingtextview);
            segment6.get(3).setBackgroundResource(R.drawable.ratingtextview);
            segment6.get(4).setBackgroundResource(R.drawable.ratingtextview);
            segment6value = 2;
        } else if (id == R.id.seg6star3) {
            segment6.get(2).setBackgroundResource(R.drawable.ratingselected);
            segment6.get(1).setBackgroundResource(R.drawable.ratingtextview);
            segment6.get(0).setBackgroundResource(R.drawable.ratingtextview);
            segment6.get(3).setBackgroundResource(R.drawable.ratingtextview);
            segment6.get(4).setBackgroundResource(R.drawable.ratingtextview);
            segment6value = 3;
        } else if (id == R.id.seg6star4) {
            segment6.get(3).setBackgroundResource(R.drawable.ratingselected);
            segment6.get(1).setBackgroundResource(R.drawable.ratingtextview);
            segment6.get(2).setBackgroundResource(R.drawable.ratingtextview);
            segment6.get(0).setBackgroundResource(R.drawable.ratingtextview);
            segment6.get(4).setBackgroundResource(R.drawable.ratingtextview);
            segment6value = 4;
        } else if (id == R.id.seg6star5) {
            segment6.get(4).setBackgroundResource(R.drawable.ratingselected);
            segment6.get(1).setBackgroundResource(R.drawable.ratingtextview);
            segment6.get(2).setBackgroundResource(R.drawable.ratingtextview);
            segment6.get(3).setBackgroundResource(R.drawable.ratingtextview);
            segment6.get(0).setBackgroundResource(R.drawable.ratingtextview);
            segment6value = 5;
        }
    }

    /**
     * Can only enable send, never disable it. type must match ignoring case, and both fields need
     * at least 10 characters; e.g. a 12-character title with a 9-character review leaves send as
     * it was.
     */
    public void checkMinimumChar(String type) {
        if (type.equalsIgnoreCase("checkMinimumCharacters")) {
            int reviewtextviewwritecharmincount = reviewtextview.getText()
                    .toString().length();
            int titletextwritecharmincount = titletext.getText().toString()
                    .length();

            // The empty-string test is already covered by the length of at least 10.
            if (reviewtextviewwritecharmincount >= 10
                    && titletextwritecharmincount >= 10
                    && !reviewtextview.getText().toString().equals("")) {
            	send.setTextColor(android.graphics.Color.BLUE);
                send.setEnabled(true);
            }
        }
    }

    /**
     * Needs rvData to exist, which onClick creates just before calling. Ratings are written as
     * decimal text, and the marker type is parsed again to pick the call into ActiveCaptain. The
     * static callbacks below read this same map.
     */
    public void postReview() {
        rvData.put("MID", markerid);
        rvData.put("TITLE", titletext.getText().toString());
        rvData.put("DESC", reviewtextview.getText().toString());
        // With type 3 the overall stars are hidden, yet this still sends 3 or the stored overall
        // rating.
        rvData.put("STAR", String.format("%d", mainratingvalue));

        // Example: a type 0 marker on a new controller sends CURRENT through SHOP as "0", since
        // viewwillAppear skipped the category defaults.
        rvData.put("CURRENT", String.format("%d", segment1value));
        rvData.put("HOLD", String.format("%d", segment2value));
        rvData.put("WIND", String.format("%d", segment3value));
        rvData.put("WAKES", String.format("%d", segment4value));
        rvData.put("SCENERY", String.format("%d", segment5value));
        rvData.put("SHOP", String.format("%d", segment6value));
        // A non-numeric typeofmarkerstr throws NumberFormatException here, after rvData is filled.
        int typeofmarker = Integer.parseInt(typeofmarkerstr);
        ac.reviewWritingOfMarkerType(typeofmarker, rvData);
    }

    /**
     * Stores one review row built from the decoded rID and cTxt entries of the given map, the
     * static captainId, today's date and the last sent rvData, so it needs a prior postReview in
     * this process. It then notifies the details controller and shows a confirmation.
     */
    public static void reviewSubmitWithResul(
            HashMap<String, String> requestAndData) {

        HashMap<String, String> reviewValues = new HashMap<>();
        ContentValues reviewFields = new ContentValues();

        // Today's local date as year, month and day separated by dashes.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String strDate = sdf.format(new Date());
        String decodedRid = null;
        String decodedCptxt = null;
        // Both entries are URL-decoded as UTF-8, which every Java runtime supports, so the catch
        // is not expected to run; if it did, both values would stay null and be stored as null.
        try {
            decodedRid = URLDecoder.decode(requestAndData.get("rID"), "UTF-8");
            decodedCptxt = URLDecoder.decode(requestAndData.get("cTxt"),
                    "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Keys name the stored fields; LastUpdate, Response and eBCBlog are stored as null.
        reviewValues.put("ID", decodedRid);
        reviewValues.put("MarkerID", rvData.get("MID"));
        reviewValues.put("CaptainID", captainId);
        reviewValues.put("LastUpdate", null);
        reviewValues.put("CaptainText", decodedCptxt);
        reviewValues.put("Date", strDate);
        // Stars and the six category ratings are copied as the decimal text written by postReview.
        reviewValues.put("Stars", rvData.get("STAR"));

        reviewValues.put("Title", rvData.get("TITLE"));
        reviewValues.put("Review", rvData.get("DESC"));
        reviewValues.put("Response", null);
        reviewValues.put("eBCBlog", null);
        reviewValues.put("Current", rvData.get("CURRENT"));

        reviewValues.put("Holding", rvData.get("HOLD"));
        reviewValues.put("Wind", rvData.get("WIND"));
        reviewValues.put("Wake", rvData.get("WAKES"));
        reviewValues.put("Scenery", rvData.get("SCENERY"));
        reviewValues.put("Shopping", rvData.get("SHOP"));

        // A single row goes through the bulk-insert path, started and ended for the same review
        // table.
        AcDatabase.insertFast(AcDatabase
                .startBulkInserts(AcDatabase.TableType.TT_REVIEW), reviewValues);

        AcDatabase.end(AcDatabase.TableType.TT_REVIEW);
        // Tells the details controller a review was added before the confirmation is shown.
        ACDetailsViewController.newReviewCreated();
        // acsucess is shared with reviewFailedWithResult, so each call sets its title, message and
        // Ok action again before show; here Ok closes the review form.
        MainActivity.acsucess.setTitle("ActiveCaptain");
        MainActivity.acsucess.setMessage("Review submitted");
        MainActivity.acsucess.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        MainActivity.acreview.dismiss();
                    }
                });
        MainActivity.acsucess.show();
    }

    /**
     * Shows a failure message whose Ok action does nothing, leaving the review form open with its
     * text and ratings. Send stays disabled from the tap in onClick until an edit runs
     * checkMinimumChar with both fields long enough.
     */
    public static void reviewFailedWithResult(
            HashMap<String, String> requestAndData) {

        MainActivity.acsucess.setTitle("ActiveCaptain");
        MainActivity.acsucess.setMessage("Review Unable to submit");
        MainActivity.acsucess.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
        MainActivity.acsucess.show();
    }

}
