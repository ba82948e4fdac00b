package com.elvaria.android.gameday.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.elvaria.android.event.view.StatGroupView;
import com.elvaria.android.model.stats.StatItem;

public class GamedayStatGroupView extends StatGroupView {
    public GamedayStatGroupView(Context ctx) {
        super(ctx);
    }
    public GamedayStatGroupView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }
    public GamedayStatGroupView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
    }
    @Override
    protected String createNameForItem(StatItem item){

        StringBuilder name = new StringBuilder();

        // A literal "null" string is treated as a missing name, the same as an empty one.
        if (!TextUtils.isEmpty(item.firstName) && !item.firstName.equalsIgnoreCase("null")){
            name.append(formatName(item.firstName));
        }
        if (!TextUtils.isEmpty(item.lastName) && !item.lastName.equalsIgnoreCase("null")){
            //add a space in between first name and last name
            if (name.length()>0){
                name.append(" ");
            }
            name.append(formatName(item.lastName));
        }

        return name.toString();
    }

    private String formatName(String inName){

        // HTML is decoded first, so entities such as &amp; are not treated as letters when case is
        // checked.
        inName = Html.fromHtml(inName).toString();

        String outName = "";

        String[] names = inName.split(" ");


        //Check if firstname and lastname are all uppercase or lower case, if so, capitalize the first letter and lower the rest
        for (String  name : names){
            // Only single-case words are recapitalised. "SMITH" and "smith" both become "Smith",
            // but mixed case such as "McDonald" is kept. Consecutive spaces give empty tokens, so
            // those spaces survive.
            if (!name.isEmpty() && ((name.toUpperCase().equals(name)) || (name.toLowerCase().equals(name)))){
                name = name.substring(0,1).toUpperCase() + name.substring(1).toLowerCase();
            }
            outName += " " + name;
        }


        // Removes the leading space that the loop adds before the first word.
        return outName.trim();
    }

}
