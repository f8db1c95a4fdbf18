/*
 * Five-star rating control: it inflates a layout holding five star images and wraps each one in a
 * RatingStar that tracks whether it is filled and swaps its background to match. Every star tap
 * goes through onClick into toggleRating, which fills or clears stars around the tapped one and
 * updates the integer rating that getRating returns. setRating lets a caller preset the stars and
 * value.
 */
package com.galladex.android.apps.mobile.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galladex.android.apps.mobile.R;

import java.util.ArrayList;

public class SavoRatingBar extends RelativeLayout implements View.OnClickListener{

    /**
     * When true, tapping the first star cannot take the rating below 1.
     */
    private boolean restrictUnrate;
    private ArrayList<RatingStar> ratingStars;
    /**
     * Count of filled stars as last set by toggleRating or setRating, from 0 to 5.
     */
    private int rating;

    public SavoRatingBar(Context context) {
        super(context);
        init();
    }

    public SavoRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SavoRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setRestrictUnrateEnable(boolean isRestricted) {
        restrictUnrate = isRestricted;
    }


    private void init() {
        // The layout must contain the five rating_star ids looked up below, and their order in the
        // list sets star positions 1 to 5.
        inflate(getContext(), R.layout.view_savo_rating_bar, this);
        ratingStars = new ArrayList<>();
        ratingStars.add(new RatingStar((ImageView) findViewById(R.id.rating_star_1)));
        ratingStars.add(new RatingStar((ImageView) findViewById(R.id.rating_star_2)));
        ratingStars.add(new RatingStar((ImageView) findViewById(R.id.rating_star_3)));
        ratingStars.add(new RatingStar((ImageView) findViewById(R.id.rating_star_4)));
        ratingStars.add(new RatingStar((ImageView) findViewById(R.id.rating_star_5)));

        for (RatingStar star : ratingStars) {
            star.ratingStarImage.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        toggleRating(id);
    }

    private class RatingStar {

        public ImageView ratingStarImage = null;
        /**
         * Kept alongside the drawable so toggleRating can read a star's state without inspecting
         * its background.
         */
        public Boolean isFilled;

        public RatingStar(ImageView ratingStarImage) {

            this.ratingStarImage = ratingStarImage;
            this.isFilled = false;

        }

        public void fillStar(Boolean isFilled) {

            ratingStarImage.setBackgroundResource(isFilled ? R.drawable.rating_blue_filled : R.drawable.rating_blue_hollow);
            this.isFilled = isFilled;

        }
    }

    /**
     * Tapping a hollow star fills every star before it and then the star itself. Tapping a filled
     * star clears every star after it and then the star itself. Example: with four stars filled,
     * tapping the third (index 2) clears index 3 and then the third star, giving rating 2. Tapping
     * a hollow fourth star (index 3) fills indices 0 to 2 and then itself, giving rating 4.
     */
    private void toggleRating(int viewId) {
        RatingStar clickedStar = null;
        for (RatingStar star : ratingStars) {
            // Stars are matched by view id, so each star image in the layout needs a distinct id.
            if (viewId == star.ratingStarImage.getId()) {
                clickedStar = star;
                break;
            }
        }

        if(clickedStar != null){
            for (RatingStar star : ratingStars) {

                // clickedStar.isFilled stays the same on every pass because the loop never changes
                // the clicked star itself. Its own toggle waits until after the loop.
                if(clickedStar.isFilled){
                    if(ratingStars.indexOf(star) > ratingStars.indexOf(clickedStar)) {
                        star.fillStar(false);
                    }
                    rating = ratingStars.indexOf(clickedStar);
                }else {
                    if(ratingStars.indexOf(star) < ratingStars.indexOf(clickedStar)) {
                        star.fillStar(true);
                    }
                    rating = ratingStars.indexOf(clickedStar) + 1;
                }

            }

            // When restrictUnrate is set, tapping the first star keeps it filled and forces the
            // rating to 1, replacing the 0 that the filled branch above would leave.
            if(restrictUnrate && ratingStars.indexOf(clickedStar) == 0){
                clickedStar.fillStar(true);
                rating = 1;
            }else {
                clickedStar.fillStar(!clickedStar.isFilled);
            }

        }

    }

    /**
     * Fills each star whose 1-based position is at most rating, so rating 3 fills stars 1 to 3.
     * Stars past that position keep their current state.
     */
    public void setRating(int rating){
        this.rating = rating;

        for (RatingStar star : ratingStars) {
            if(rating >= ratingStars.indexOf(star) + 1){
                star.fillStar(true);
            }
        }
    }

    public int getRating(){
        return rating;
    }

}
