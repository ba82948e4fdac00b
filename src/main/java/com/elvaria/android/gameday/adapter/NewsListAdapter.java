/*
 * Fills each two-line list row with one article. The base adapter inflates or reuses the row, then
 * the headline goes in the top line and the creation date, formatted like "March 4, 2016", in the
 * second line, which is hidden when the article has no date.
 */
package com.elvaria.android.gameday.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvaria.android.application.util.SLUIDateUtil;
import com.elvaria.android.model.news.Article;

/**
 * Fan guide rows: the article's headline and, below it, the date it was written.
 */
public class NewsListAdapter extends ArrayAdapter<Article> {

    public NewsListAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base call writes the item's toString into text1, and the next line overwrites it
        // with the headline.
        View row = super.getView(position, convertView, parent);
        Article article = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(article.getHeadline());
        TextView date = (TextView) row.findViewById(android.R.id.text2);
        String created = TextUtils.isEmpty(article.getCreationDate()) ? null
                : SLUIDateUtil.formatDateTimeToLocal(article.getCreationDate(), "MMMM d, yyyy");
        date.setText(created);
        date.setVisibility(TextUtils.isEmpty(created) ? View.GONE : View.VISIBLE);
        return row;
    }
}
