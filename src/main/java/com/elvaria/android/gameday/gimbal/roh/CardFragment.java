/*
 * Shows one player card. newInstance copies a CardModel's fields into string arguments, and
 * onCreate reads them back into fields. onCreateView fills the layout's text views and loads the
 * player image as a drawable resource named by the card's image field. Keeping the values in the
 * arguments lets them survive when the system re-creates the fragment.
 */
package com.elvaria.android.gameday.gimbal.roh;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvaria.android.gameday.R;

public class CardFragment extends Fragment{
    String mFirstname;
    String mLastname;
    String mNumber;
    String mPosition;
    String mYears;
    String mBio;
    String mImageAndroid;
    public static CardFragment newInstance(CardModel card) {
        CardFragment f = new CardFragment();
        Bundle args = new Bundle();
        args.putString("firstname", card.getFirstname());
        args.putString("lastname", card.getLastname());
        args.putString("number", card.getNumber());
        args.putString("position", card.getPosition());
        args.putString("years", card.getYears());
        args.putString("bio", card.getBio());
        args.putString("imageAndroid", card.getImageAndroid());
        f.setArguments(args);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no arguments are present, each field falls back to its own key name as placeholder
        // text.
        mFirstname = getArguments() != null ? getArguments().getString("firstname") : "firstname";
        mLastname = getArguments() != null ? getArguments().getString("lastname") : "lastname";
        mNumber = getArguments() != null ? getArguments().getString("number") : "number";
        mPosition = getArguments() != null ? getArguments().getString("position") : "position";
        mYears = getArguments() != null ? getArguments().getString("years") : "years";
        mBio = getArguments() != null ? getArguments().getString("bio") : "bio";
        mImageAndroid = getArguments() != null ? getArguments().getString("imageAndroid") : "imageAndroid";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pager_list, container, false);
        TextView firstname = (TextView)v.findViewById(R.id.firstname);
        firstname.setText(mFirstname);
        TextView lastname = (TextView)v.findViewById(R.id.lastname);
        lastname.setText(mLastname);
        TextView number = (TextView)v.findViewById(R.id.number);
        // A number of "12" shows as "#12"; an empty number shows nothing rather than a lone "#".
        if (!mNumber.isEmpty()) {
            number.setText("#" + mNumber);
        }
        else {
            number.setText("");
        }
        TextView position = (TextView)v.findViewById(R.id.position);
        position.setText("Position(s): " + mPosition);
        TextView years = (TextView)v.findViewById(R.id.years);
        years.setText("Years: " + mYears);
        TextView bio = (TextView)v.findViewById(R.id.bio);
        bio.setText(mBio + "\n\n\n");

        // Example: an image value of "player_12" resolves to "drawable/player_12" in the app
        // package. getIdentifier returns 0 when no such drawable exists, and then the image view
        // is cleared with null.
        String uri = "drawable/" + mImageAndroid;
        int imageResource = getResources().getIdentifier(uri, null, getActivity().getPackageName());
        Drawable image = imageResource != 0 ? getResources().getDrawable(imageResource) : null;
        ImageView playerImage = (ImageView)v.findViewById(R.id.player_image);
        playerImage.setImageDrawable(image);
        return v;
    }

}
