/*
 * Shows in-app product details in a spinner, with one single-text row layout for both the closed
 * view and the dropdown. Each row shows the product title with a fixed parenthesised suffix
 * removed, then a dash and the price.
 */
package de.ixtalia.timedcall.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.ixtalia.timedcall.R;

import java.util.List;

import org.onepf.oms.appstore.googleUtils.SkuDetails;

public class SkuDetailArrayAdapter extends ArrayAdapter<SkuDetails> {

    public SkuDetailArrayAdapter(Context context, int resource, int textViewResourceId, List<SkuDetails> objects) {

        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return getSpecialOneRowView(position, convertView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return getSpecialOneRowView(position, convertView);
    }

    private View getSpecialOneRowView(int position, View convertView) {

        View spinView = convertView;
        // A recycled row is reused and only a missing one is inflated, but the text view is looked
        // up on every call.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            spinView = inflater.inflate(R.layout.single_text_row_layout, null);
        }
        TextView typeText = (TextView) spinView.findViewById(R.id.typeText);
        SkuDetails skuDetails = getItem(position);
        // replaceAll removes every occurrence of the literal suffix but not the space before it,
        // so a title ending in it keeps a trailing space before the dash.
        String title = skuDetails.getTitle().replaceAll("\\(TimedCall\\)", "");
        typeText.setText(title + " - " + skuDetails.getPrice());
        return spinView;
    }

}
