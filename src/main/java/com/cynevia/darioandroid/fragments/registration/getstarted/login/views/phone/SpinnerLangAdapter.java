/*
 * Spinner adapter for country models. The closed spinner shows only the selected dial prefix.
 * Drop-down rows show the flag, full name and prefix, plus a check mark on the row marked by
 * setSelectedPosition. Both view methods inflate a new view on every call and ignore convertView.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login.views.phone;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynevia.darioandroid.R;

import java.util.List;

public class SpinnerLangAdapter extends ArrayAdapter<LangItemModel> {

    private List<LangItemModel> items;
    private int groupId;
    private LayoutInflater inflater;
    private int selectedPosition;

    /**
     * groupId is the layout used for drop-down rows; the collapsed view always uses
     * spinner_lang_layout_top.
     */
    public SpinnerLangAdapter(Context context, int groupId, int id, List<LangItemModel> list) {
        super(context, id, list);
        this.items = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.groupId = groupId;

    }


    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.spinner_lang_layout_top, parent, false);
        TextView txt = (TextView) view.findViewById(R.id.txt);
        // Prefix only, for example "+972 ".
        txt.setText(items.get(position).getPhonePrefix());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = inflater.inflate(groupId, parent, false);
        ImageView imageView = (ImageView) view
                .findViewById(R.id.img);
        imageView.setImageResource(items.get(position).getImageId());

        TextView txt = (TextView) view.findViewById(R.id.txt);
        TextView txt2 = (TextView) view.findViewById(R.id.txt2);
        // Relies on fullText having been set; LoginSettingsPhoneItemView never calls setFullText,
        // so its rows get a null name.
        txt.setText(items.get(position).getFullText());
        txt2.setText(items.get(position).getPhonePrefix());


        View imageViewChecked = view.findViewById(R.id.lang_item_checked_image);
        // selectedPosition starts at 0, so until setSelectedPosition is called the first row
        // carries the check mark.
        imageViewChecked.setVisibility(position == selectedPosition ?
                View.VISIBLE : View.GONE);
        return view;

    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
