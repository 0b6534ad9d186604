/*
 * Binds a list of string maps to rows showing ChallengeName and Status, with edit and report
 * icons. Both icons store the row position in the CyneLor application object before launching
 * SetActivity or ActivityDataActivity. The report path reads the challenge from
 * cr.getActivityData() at that same position, so that list must be in the same order as this
 * adapter's list. The context must be an Activity, because both listeners cast it to one.
 */
package com.CyneLor.www;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class defines the way that a particular list is populated with items
 */

public class ListAdapter extends BaseAdapter implements android.widget.ListAdapter {
    /**
     * The empty list is replaced by the constructor's argument.
     */
    private List<Map<String, String>> list = new ArrayList<>();
    private Context context;

    public ListAdapter(ArrayList<Map<String, String>> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int pos) {
        return list.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Unlike LeaderboardAdapter, recycled rows are re-bound on every call, so text and
        // listeners always match the current position.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.adapter_list, null);
        }

        //Handle TextView and display string from your list
        TextView nameTxt = view.findViewById(R.id.list_item_string);
        nameTxt.setText(list.get(position).get("ChallengeName"));

        TextView totalTxt = view.findViewById(R.id.list_subitem_string);
        totalTxt.setText(list.get(position).get("Status"));

        // Handle ImageView
        ImageView editImage = view.findViewById(R.id.imgEdit);
        // Handle ImageView
        ImageView reportImage = view.findViewById(R.id.imgReport);

        // A fresh listener is attached on each bind, replacing the one left on a recycled view,
        // and it captures the current position.
        editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CyneLor cr = (CyneLor) context.getApplicationContext();
                Intent myIntent = new Intent(context, SetActivity.class);
                cr.setActivityPos(position);
                Activity activity = (Activity) context;
                activity.startActivity(myIntent);
                activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
            }
        });

        reportImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CyneLor cr = (CyneLor) context.getApplicationContext();
                Intent myIntent = new Intent(context, ActivityDataActivity.class);
                cr.setActivityPos(position);
                Map<String, String> activity = cr.getActivityData().get(position);
                // ChallengeID must be numeric or Integer.valueOf throws. It is passed as an
                // Integer extra, while the other values are passed as strings.
                myIntent.putExtra("Activity", Integer.valueOf(activity.get("ChallengeID")));
                myIntent.putExtra("StartDate", activity.get("StartDate"));
                myIntent.putExtra("EndDate", activity.get("EndDate"));
                myIntent.putExtra("DataFrequency", activity.get("DataFrequency"));
                Activity activity2 = (Activity) context;
                activity2.startActivity(myIntent);
                activity2.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
            }
        });
        //END OF INLINE LISTENER METHOD

        return view;
    }
}
