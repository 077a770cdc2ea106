/*
 * Supplies list rows that each show one string from the given list in the txtname view of
 * item_pet_foster_parent.
 */
package com.renvarix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class PetFosterParentAdapter extends ArrayAdapter<String> {
    private int[] selectedTabPosition;
    private List<String> faqListItem;
    private TextView tabText;
    private Context context;

    public PetFosterParentAdapter(Context context, List<String> itemArray) {
        super(context, R.layout.item_pet_foster_parent, itemArray);
        this.context = context;
        this.faqListItem = itemArray;
    }
    
    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is never reused, so scrolling binds
        // fresh views; tabText holds only the view from the latest call.
        View layoutTab = LayoutInflater.from(getContext()).inflate(R.layout.item_pet_foster_parent,
                parent, false);
        tabText = (TextView) layoutTab.findViewById(R.id.txtname);
        tabText.setText(faqListItem.get(position));
        return layoutTab;
    }
}
