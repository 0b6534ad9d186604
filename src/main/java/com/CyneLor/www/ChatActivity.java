/*
 * Shows the message thread for one target in a dialog-themed screen, lets the member post to it,
 * and hands a result back to the caller when closed. onCreate reads the target id and type from
 * the intent extras and starts a background download whose XML reply fills _Comments. refreshList
 * turns _Comments into chat bubbles for the list view. post sends a new message in the background
 * and prepends it to _Comments; the list is redrawn once the server answers with a non-zero
 * number. Both tasks are inner classes, so their UI-thread callbacks write _Comments and call
 * refreshList directly.
 */
package com.CyneLor.www;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ChatActivity extends AppCompatActivity {

    /**
     * Each entry maps the keys Message, Sender, SenderId, SendDate, Type, MessageId and GroupingId
     * to text. Each download and each post replaces the whole list rather than editing it.
     */
    private List<Map<String,String>> _Comments = new ArrayList<Map<String,String>>();
    /**
     * Set only when the extras carry a Key above zero, so posts go to target 0 otherwise.
     */
    private int _TargetId;
    private AdView mAdView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView inflates the layout, or the dialog style
        // would not reach the views.
        setTheme(R.style.AppTheme_Dialog);
        int targetId=0, type=0;
        if(getIntent()!=null){
            CyneLor cr = (CyneLor) getApplicationContext();
            // Tier 0 gets the layout that holds the ad view. The download task later looks up
            // R.id.adView under the same tier test, so the two checks must stay in step.
            if(cr.getTier()==0) {
                setContentView(R.layout.activity_chat_ads);
            }else{
                setContentView(R.layout.activity_chat);
            }
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // getInt returns 0 for a missing key, so without a Key no download is started
                // below.
                targetId = extras.getInt("Key");
                type = extras.getInt("Type");
                TextView txv = (TextView) findViewById(R.id.recipient);
                txv.setText("Recipient: " + extras.getString("Sender"));
                setTitle("CANCEL");
            }
            if (targetId>0){
                _TargetId = targetId;
                String param = "action=getMessage&id=" + cr.getMemberID()  + "&type=" + type + "&target=" + targetId;
                new GetDownloadThreadMessages(this).execute(param);
            }
            // Keeps the keyboard closed when the screen opens, even though it has a text field.
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Returns RESULT_OK with data "back", which lets the caller tell it apart from close, which
     * returns RESULT_CANCELED with "close". The slide animation follows finish so that it applies
     * to this exit.
     */
    public void back(View view) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("back"));
        setResult(RESULT_OK,intent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void close(View view) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("close"));
        setResult(RESULT_CANCELED,intent);
        finish();
    }

    /**
     * Flags the app as in the background; onResume clears the flag, so the pair brackets the time
     * this screen is visible.
     */
    @Override
    protected void onPause() {
        super.onPause();
        CyneLor cr = (CyneLor) getApplicationContext();
        cr.setInBackground(true);
        cr.setStateDetails();
    }


    @Override
    public void onResume(){
        super.onResume();
        CyneLor cr = (CyneLor) getApplicationContext();
        cr.setInBackground(false);
        cr.setStateDetails();
    }

    public void post(View view) {
        EditText editText = (EditText) findViewById(R.id.new_comment);
        String msgtext = editText.getText().toString();
        msgtext = msgtext.replaceAll("&", "&amp;");
        CyneLor cr = (CyneLor) getApplicationContext();
        // Nothing is sent or added unless the member has a group id above zero, but the input
        // field is cleared either way.
        if(cr.getGroupId()>0) {
            // Posts always go out with type 3, whatever type opened the screen. '&' is rewritten
            // to "&amp;", and the value is then URL-encoded.
            String param = "action=setMessage&id=" + cr.getMemberID() + "&type=3&target=" + _TargetId + "&value=" + Shared.encode(msgtext);
            new GetDownloadThread(this).execute(param);
            // The new message is put first, ahead of all existing entries. Its Sender, SendDate
            // and MessageId stay empty until the thread is downloaded again. It shows '&' as typed.
            List<Map<String,String>> listSort = new ArrayList<Map<String,String>>();
            Map<String, String> item;
            item = new HashMap<String, String>();
            item.put("Message", msgtext.replace("&amp;", "&"));
            item.put("Sender", "");
            item.put("SenderId", String.valueOf(cr.getMemberID()));
            item.put("SendDate", "");
            item.put("Type", "3");
            item.put("MessageId", "");
            item.put("GroupingId", String.valueOf(_TargetId));
            listSort.add(item);
            for(Iterator<Map<String,String>> itm = _Comments.iterator(); itm.hasNext();){
                listSort.add(itm.next());
            }
            _Comments = listSort;
        }
        editText.setText("");
    }

    /**
     * Builds a new adapter from scratch on each call instead of updating the old one. An entry
     * counts as the member's own when its SenderId, parsed as an int, equals the member id; for
     * example "42" against member 42 gives myMessage true.
     */
    public void refreshList()
    {
        CyneLor cr = (CyneLor) getApplicationContext();
        List<ChatBubble> listmessages = new ArrayList<ChatBubble>();
        for (Iterator<Map<String,String>> ch = _Comments.iterator(); ch.hasNext();){
            Map<String,String> message = ch.next();
            String msg = message.get("Message");
            boolean myMessage = false;
            if(Integer.valueOf(message.get("SenderId"))==cr.getMemberID()){
                myMessage = true;
            }
            listmessages.add(new ChatBubble(msg, myMessage));
        }
        MessageAdapter myadapter;
        ListView myList = (ListView)findViewById(R.id.message_listview);
        myadapter = new MessageAdapter(this, R.layout.left_chat_bubble, listmessages);
        // Together with stack-from-bottom, this keeps the view scrolled to the last row whenever
        // the adapter changes.
        myList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        myList.setAdapter(myadapter);
        myList.setStackFromBottom(true);
    }

    /**
     * Sends one request string in the background and expects a reply that is plain integer text.
     * The progress dialog is shown before the request and dismissed once a non-null reply arrives.
     */
    private class GetDownloadThread extends AsyncTask<String, Void, String> {
        private Activity activity;
        private ProgressDialog dialog;
        private Context context;

        @Override
        protected String doInBackground(String... params) {
            HttpHelper stu = new HttpHelper();
            String response = stu.DownloadText(params[0], true);
            return response;
        }

        public GetDownloadThread(Activity act) {
            this.activity = act;
            this.context = act;
            dialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage("Sending Message");
            this.dialog.show();
        }

        @Override
        protected void onPostExecute(final String success) {
            if (success != null) {
                if (!success.isEmpty()) {
                    // A reply of "0" leaves the list as it was. Any other number redraws it, which
                    // is when the entry prepended by post first appears.
                    int val = Integer.valueOf(success);
                    if (val != 0) {
                        refreshList();
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }else{
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        }
    }

    /**
     * Downloads the thread as XML and rebuilds _Comments from it, one entry per Table element. Any
     * entries that post added locally are dropped.
     */
    private class GetDownloadThreadMessages extends AsyncTask<String, Void, String> {
        private Activity activity;
        private ProgressDialog dialog;
        private Context context;

        @Override
        protected String doInBackground(String... params) {
            HttpHelper stu = new HttpHelper();
            String response = stu.DownloadText(params[0], true);
            return response;
        }

        public GetDownloadThreadMessages(Activity act) {
            this.activity = act;
            this.context = act;
            dialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage("Downloading Messages");
            this.dialog.show();
        }

        @Override
        protected void onPostExecute(final String success) {
            if (success != null && !success.isEmpty()) {
                final String response = success;
                final Document doc = XMLHelper.getDomElement(response);
                Map<String, String> item;
                _Comments = new ArrayList<Map<String, String>>();
                NodeList nl = doc.getElementsByTagName("Table");
                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    String message = XMLHelper.getValue(e, "Message");
                    String sender = XMLHelper.getValue(e, "Sender");
                    // The reply's tags end in "ID" but are stored under keys ending in "Id", the
                    // spelling that post and refreshList use.
                    String senderId = XMLHelper.getValue(e, "SenderID");
                    String date = XMLHelper.getValue(e, "SendDate");
                    String type = XMLHelper.getValue(e, "Type");
                    String messageID = XMLHelper.getValue(e, "MessageID");
                    String groupID = XMLHelper.getValue(e, "GroupingID");
                    getCalendar(date);
                    item = new HashMap<String, String>();
                    item.put("Message", message);
                    item.put("Sender", sender);
                    item.put("SenderId", senderId);
                    item.put("SendDate", date);
                    item.put("Type", type);
                    item.put("MessageId", messageID);
                    item.put("GroupingId", groupID);
                    _Comments.add(item);
                }
                // With no Table elements, the list view and ad are left as they were, even though
                // _Comments is now empty.
                if (_Comments.size() > 0) {
                    refreshList();
                    // Show ads only on the free tier
                    CyneLor cr = (CyneLor) getApplicationContext();
                    if(cr.getTier()==0) {
                        mAdView = (AdView) findViewById(R.id.adView);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mAdView.loadAd(adRequest);
                    }

                }
            }
            // Runs for null and empty replies too, so the dialog closes whatever comes back.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * Keeps the text before the first "T" of a timestamp shaped like yyyy-MM-ddThh:mm:ss and
         * parses it as that day at midnight in the default time zone. Text that fails to parse
         * falls back to the current time.
         */
        private Calendar getCalendar(String groupdate) {
            int pos1 = groupdate.indexOf("T");
            String date = groupdate.substring(0, pos1);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date dated;
            try {
                dated = formatter.parse(date);
            } catch (ParseException e) {
                dated = new Date();
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(dated);
            return cal;
        }

    }

}
