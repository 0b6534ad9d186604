/*
 * Renders ChatBubble items as list rows. It inflates the right-hand bubble layout for the user's
 * own messages and the left-hand one for other messages, then shows the bubble's content in
 * txt_msg. Every position is reported as its own view type, so a recycled row handed back to
 * getView was inflated for that same position and keeps the right bubble side.
 */
package com.CyneLor.www;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class MessageAdapter extends ArrayAdapter<ChatBubble> {
    private Activity activity;
    private List<ChatBubble> messages;

    /**
     * Caches the txt_msg lookup on the row through setTag, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        private TextView msg;

        public ViewHolder(View v) {
            msg = (TextView) v.findViewById(R.id.txt_msg);
        }
    }

    public MessageAdapter(Activity context, int resource,
                          List<ChatBubble> objects) {
        super(context, resource, objects);
        activity = context;
        messages = objects;
    }

    @Override
    public int getViewTypeCount() {
        // return the total number of view types; a list needs at least one
        return Math.max(1, getCount());
    }

    /**
     * Returning the position ties each recycled row to the bubble layout it was first inflated
     * with.
     */
    @Override
    public int getItemViewType(int position) {
        // return a value between 0 and (getViewTypeCount - 1)
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ChatBubble message = getItem(position);
        int layoutResource = 0;
        if (message.myMessage()) {
            layoutResource = R.layout.right_chat_bubble;
        } else {
            layoutResource = R.layout.left_chat_bubble;
        }

        // A recycled row already carries its holder and layout, so only the text is updated below.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(layoutResource, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        holder.msg.setText(message.getContent());

        return convertView;
    }
}
