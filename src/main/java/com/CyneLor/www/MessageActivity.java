/*
 * Shows a dialog-themed screen that lists the signed-in member's messages and lets them send a new
 * one to a chosen recipient. onCreate picks a layout by the application's tier and starts a
 * background download of messages. It fills the recipient spinner from the member list cached on
 * the application object, or, when that cache is absent or more than 120 minutes old, from a
 * members download that then refills the cache. Three AsyncTask classes each show a progress
 * dialog, fetch text through HttpHelper and, on the UI thread, replace the shared fields
 * _SpinnerArray, _IdArray or _Comments, which refreshMembers and refreshList then bind to the
 * spinner and the list. Tapping a message opens ChatActivity, and this screen closes when that
 * activity returns result code 0.
 */
package com.CyneLor.www;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MessageActivity extends AppCompatActivity {

	/**
	 * One map per downloaded message, keyed Message, Sender, SenderId, SendDate, Type, MessageId
	 * and GroupingId; it stays null until a messages download returns text.
	 */
	private List<Map<String, String>> _Comments; 
	/**
	 * Recipient labels shown in the spinner; entry i belongs with _IdArray[i], so the two arrays
	 * are always replaced together.
	 */
	String[] _SpinnerArray;
    /**
     * Member IDs parallel to _SpinnerArray, with -999 standing for the Administrators entry; post
     * reads the ID at the spinner's selected position.
     */
    int[] _IdArray;
    private AdView mAdView;
    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the activity starts; a result code of 0 from ChatActivity also finishes this screen.
     */
    ActivityResultLauncher<Intent> startActivityForResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if(result.getResultCode() == 0) {
                    finish();
                }
            });

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The theme is set before setContentView so that the layouts inflated below pick up the
		// dialog style.
		setTheme(R.style.AppTheme_Dialog);
		Intent intent = getIntent();
		if (intent != null) {
			CyneLor gC = (CyneLor)getApplicationContext();
			// Tier 0 gets the layout holding the adView banner, which the messages download loads
			// later.
			if (gC.getTier() == 0) {
	            setContentView(R.layout.activity_messages_ads);
	        }
	        else {
	        	setContentView(R.layout.activity_messages);
	        }
			
			// Messages are fetched only for a positive member ID; otherwise the list is never
			// bound.
			if (gC.getMemberID() > 0) {
	            String params = "action=getMessages&id=" + String.valueOf(gC.getMemberID());
	            GetDownloadThreadMessages downloadThread = new GetDownloadThreadMessages(this);
	            downloadThread.execute(params);				
			}
			String[][] sa = gC.getMemberArray();
			
			Time time = new Time();
	        time.setToNow();
	        long currentTime = time.toMillis(true);			
			Date checkTime = gC.getMemberCheck();
			long dateLong = checkTime.getTime();
			// Minutes since the member list was last checked; for example, times 9,000,000 ms
			// apart give 150, which exceeds 120 and forces a reload.
			long diff = (currentTime - dateLong)/(1000*60);

			if (diff > 120) {
				sa = null;
				// The check time is reset here, so the next forced reload is due 120 minutes from
				// now even if the download below fails.
				gC.setMemberCheck(new Date());
			}
			
			// Members are downloaded only for a messaging group with no usable cache; the task
			// fills the spinner and the cache when it finishes.
			if (gC.getGroupId() > 0 && gC.getIsMessaging() == 1 && sa == null)
	        {                
                String params = "action=getMembers&group=" + String.valueOf(gC.getGroupId());
                GetDownloadThreadMembers downloadThread = new GetDownloadThreadMembers(this);
                downloadThread.execute(params);                
                
	        }
	        else
	        {
	            // Cached rows hold a label and an ID as text, the shape written by
	            // GetDownloadThreadMembers, and each row is copied into the two parallel arrays.
	            if (gC.getGroupId() > 0 && gC.getIsMessaging() == 1 && sa.length > 0)
	            {
                    _SpinnerArray = new String[sa.length];
                    _IdArray = new int[sa.length];
                    for (int i = 0; i < sa.length; i++)
                    {
                        _SpinnerArray[i] = sa[i][0];
                        _IdArray[i] = Integer.parseInt(sa[i][1]);
                        refreshMembers();
                    }	                
	            }
	            else if (gC.getIsMessaging() == 0)
	            {
	                // Without messaging, the only recipient offered is Administrators, with the ID
	                // -999.
	                _SpinnerArray = new String[1];
	                _IdArray = new int[1];	            	
                    _SpinnerArray[0] = "Administrators";
                    _IdArray[0] = -999;
                    refreshMembers();
	            }
	        }

	        // Keeps the keyboard from opening over the list when the screen appears.
	        this.getWindow().setSoftInputMode(
	              WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	        // Opening the screen counts as reading, so the unread count is cleared.
	        gC.setMessageCount(0);

		}
		
	}
	
	public void close(View view) {
		finish();
	}
	
	@Override protected void onPause() {
		super.onPause();

	    CyneLor gC = (CyneLor)getApplicationContext();
		// The background flag is set before setStateDetails runs, so that call sees the new state.
		gC.setInBackground(true);
		gC.setStateDetails();
	}
	 
	@Override public void onResume() {
	    super.onResume();
	
	    CyneLor gC = (CyneLor)getApplicationContext();
	    gC.setInBackground(false);
	    gC.setStateDetails();
		// Coming back to the screen also clears the unread count and stamps the last message check
		// before setMessageDetails runs.
		gC.setMessageCount(0);
		gC.setLastMessageCheck(getCurrentGMT());
		gC.setMessageDetails();
	}
	
	/**
	 * Formats the current time as GMT wall-clock text and parses that text back in the default
	 * zone, so the Date reads GMT's clock. For example, 17:00 on a device at GMT+2 yields a Date
	 * reading 15:00 local time. If formatting or parsing throws, the plain current time is
	 * returned.
	 */
	public static Date getCurrentGMT() {
	    Date dateTime = new Date();
	    try {
	        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
	        dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
	        dateTime = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss").parse(dateFormatter.format(new Date()));
	    } catch (Exception e)
	    {
	    }
	    return dateTime;  
	}	
	
	/**
	 * Sends the typed text as a type-3 message to the recipient chosen in the spinner, with the
	 * group ID attached.
	 */
	public void post(View v) {
		EditText editText = (EditText) findViewById(R.id.new_comment);
	    String comment = editText.getText().toString().replaceAll("&", "&amp;");
		
		Spinner spinner = (Spinner) findViewById(R.id.target);
	        
		CyneLor gC = (CyneLor)getApplicationContext();
		// The send happens only inside a group with a recipient list, but the text box is
		// cleared either way.
		if (gC.getGroupId() > 0 && _IdArray != null) {
		    // The spinner position indexes _IdArray directly, which holds because refreshMembers
		    // binds the spinner to the parallel _SpinnerArray.
		    int target = _IdArray[spinner.getSelectedItemPosition()];
	        //action=setMessage&id=MemberID&type=TypeID&target=TargetID&value=Message&group=GroupingID
	        String params = "action=setMessage&id=" + String.valueOf(gC.getMemberID()) + "&type=3&target=" 
	                + String.valueOf(target) + "&value=" + Shared.encode(comment) + "&group=" + String.valueOf(gC.getGroupId());
	        GetDownloadThread downloadThread = new GetDownloadThread(this);
	        downloadThread.execute(params);
            
	    }
	    
		editText.setText("");
		
	}
	
	/**
	 * Sends one message request off the UI thread and reads the reply as an integer code.
	 */
	private class GetDownloadThread extends AsyncTask<String, Void, String> {
	     
	    private Activity activity;
	    private ProgressDialog dialog;
	    private Context context;
	  
	    protected String doInBackground(String... param) {
	 		HttpHelper httpHelper = new HttpHelper();
			return httpHelper.DownloadText(param[0], true);
	    }
	  
	    public GetDownloadThread(Activity activity) {
	        this.activity = activity;
	        context = activity;
	        dialog = new ProgressDialog(context);
	    }
	  
	    protected void onPreExecute() {
	        this.dialog.setMessage("Sending Message");
	        this.dialog.show();
	    }
	  
	    protected void onPostExecute(final String success) {
	   
	    	if (success != null && !success.isEmpty()) {
	    		// For example, the reply "1" gives 1, which reloads the messages inside a group,
	    		// while "0" only closes the dialog.
	    		int errorCode = Integer.valueOf(success).intValue();
	    		if (errorCode != 0) {
		    		CyneLor gC = (CyneLor)getApplicationContext();
		    		if (gC.getGroupId() > 0) {
			    		String params = "action=getMessages&id=" + String.valueOf(gC.getMemberID());
			            GetDownloadThreadMessages downloadThread = new GetDownloadThreadMessages(activity);
			            downloadThread.execute(params);	    			
		    		}

	    		}
	            if (dialog.isShowing()) {
	                dialog.dismiss();
	            }
	    	}
	    	else if (success != null) {
	            if (dialog.isShowing()) {
	                dialog.dismiss();
	            }	    		
	    	}
		}  

	}	
		
	/**
	 * Fetches the group's members as XML and rebuilds both spinner arrays. Administrators with
	 * -999 goes at index 0, followed by one "LastName, FirstName" entry per Table element. It then
	 * stores the result as the cached member array.
	 */
	private class GetDownloadThreadMembers extends AsyncTask<String, Void, String> {
	    
	    private Activity activity;
	    private ProgressDialog dialog;
	    private Context context;
	  
	    protected String doInBackground(String... param) {
	 		HttpHelper httpHelper = new HttpHelper();
			return httpHelper.DownloadText(param[0], true);
	    }
	  
	    public GetDownloadThreadMembers(Activity activity) {
	        this.activity = activity;
	        context = activity;
	        dialog = new ProgressDialog(context);
	    }
	  
	    protected void onPreExecute() {
	        this.dialog.setMessage("Downloading Participants");
	        this.dialog.show();
	    }
	  
	    protected void onPostExecute(final String success) {
	   
	    	if (success != null && !success.isEmpty()) {
	    		Document XMLDoc = XMLHelper.getDomElement(success);
	            NodeList comment_nodes = XMLDoc.getElementsByTagName("Table");
	            // The extra slot holds the fixed Administrators entry; for example, 3 Table rows
	            // give arrays of length 4.
	            _SpinnerArray = new String[comment_nodes.getLength() + 1];
                _IdArray = new int[comment_nodes.getLength() + 1];
                _SpinnerArray[0] = "Administrators";
                _IdArray[0] = -999;
	            for (int i = 0; i < comment_nodes.getLength(); i++) {
	                Element e = (Element) comment_nodes.item(i);
	                String entryID = XMLHelper.getValue(e, "MemberID");
	                String lastName = XMLHelper.getValue(e, "LastName");
	                String firstName = XMLHelper.getValue(e, "FirstName");
                    _SpinnerArray[i + 1] = lastName + ", " + firstName;
                    _IdArray[i + 1] = Integer.parseInt(entryID);
	            }
	            
	            if (_SpinnerArray.length > 0) {
	                refreshMembers();
	                // The cache rows pair each label with its ID as text, the same shape onCreate
	                // reads back.
	                String[][] sa = new String[_SpinnerArray.length][2];
	                for (int i = 0; i < _SpinnerArray.length; i++) {
	                    sa[i][0] = _SpinnerArray[i];
	                    sa[i][1] = String.valueOf(_IdArray[i]);
	                }
	                CyneLor gC = (CyneLor)getApplicationContext();
	                gC.setMemberArray(sa);
	                gC.setGroupDetails();
	            }
	            
	    	}	    	
	        // The dialog closes whether or not a reply arrived.
	        if (dialog.isShowing()) {
	            dialog.dismiss();
	        }
		}  

	}
	
	/**
	 * Rebinds the recipient spinner to the current _SpinnerArray; it must run after both parallel
	 * arrays have been replaced.
	 */
	public void refreshMembers() {
		Spinner spinner = (Spinner) findViewById(R.id.target);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, _SpinnerArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}
	
	/**
	 * Binds _Comments to the message list, showing only each entry's Message text, and wires taps
	 * to open ChatActivity with the sender's ID, type and name.
	 */
	public void refreshList() {
		SimpleAdapter adapter = new SimpleAdapter(
				this,
				_Comments,
				android.R.layout.simple_list_item_1,
				new String[] {"Message"},
				new int[] {android.R.id.text1}
		);

		final ListView listView = (ListView) findViewById(R.id.message_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				Map<String, String> choice = (Map<String, String>) parent.getItemAtPosition(position);
				int senderID = Integer.valueOf(choice.get("SenderId"));
				String sender = choice.get("Sender");
				int messageType = Integer.valueOf(choice.get("Type"));

				// Entries whose SenderId is 0 or below open no chat.
				if (senderID > 0) {
					Intent chat = new Intent(getApplicationContext(), ChatActivity.class);
					chat.putExtra("Key", senderID);
					chat.putExtra("Type", messageType);
					chat.putExtra("Sender", sender);
					startActivityForResult.launch(chat);
					// The slide animation applies to the transition into ChatActivity.
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			}
		});

	}
	
	/**
	 * Downloads the member's messages as XML and turns each Table element into a map in _Comments.
	 * It then binds the list and, for tier 0, loads the banner ad.
	 */
	private class GetDownloadThreadMessages extends AsyncTask<String, Void, String> {
	    
	    private Activity activity;
	    private ProgressDialog dialog;
	    private Context context;
	  
	    protected String doInBackground(String... param) {
	 		HttpHelper httpHelper = new HttpHelper();
			return httpHelper.DownloadText(param[0], true);
	    }
	  
	    public GetDownloadThreadMessages(Activity activity) {
	        this.activity = activity;
	        context = activity;
	        dialog = new ProgressDialog(context);
	    }
	  
	    protected void onPreExecute() {
	        this.dialog.setMessage("Downloading Messages");
	        this.dialog.show();
	    }
	  
	    protected void onPostExecute(final String success) {
	   
	    	if (success != null && !success.isEmpty()) {
	    		Document XMLDoc = XMLHelper.getDomElement(success);
	    		// _Comments is replaced rather than appended to, so each download shows only the
	    		// latest set.
	    		_Comments = new ArrayList<Map<String, String>>();
	    		
	            NodeList comment_nodes = XMLDoc.getElementsByTagName("Table");
	            for (int i = 0; i < comment_nodes.getLength(); i++) {
	                Element e = (Element) comment_nodes.item(i);
	                String message = XMLHelper.getValue(e, "Message");
	                String sender = XMLHelper.getValue(e, "Sender");
					String senderID = XMLHelper.getValue(e, "SenderID");
					String sendDate = XMLHelper.getValue(e, "SendDate");
					String messageType = XMLHelper.getValue(e, "Type");
					String messageID = XMLHelper.getValue(e, "MessageID");
					String groupingID = XMLHelper.getValue(e, "GroupingID");

					Calendar calendar = getCalendar(sendDate);
					String dts = new SimpleDateFormat("MMM d, yyyy").format(calendar.getTime());
	                // The display text is the quoted message, a dash, the sender and the send date
	                // formatted as MMM d, yyyy.
	                String comment = "\"" + message + "\" - " + sender + " (" + dts + ")";

					Map<String, String> mp = new HashMap<String, String>();
					mp.put("Message", comment);
					mp.put("Sender", sender);
					mp.put("SenderId", senderID);
					mp.put("SendDate", sendDate);
					mp.put("Type", messageType);
					mp.put("MessageId", messageID);
					mp.put("GroupingId", groupingID);
					_Comments.add(mp);
	            }

	            // With no rows, the list keeps whatever was bound before and no ad is requested.
	            if (_Comments.size() > 0) {
	            	refreshList();
					CyneLor gC = (CyneLor)getApplicationContext();
					if (gC.getTier() == 0) {
						mAdView = findViewById(R.id.adView);
						AdRequest adRequest = new AdRequest.Builder().build();
						mAdView.loadAd(adRequest);
					}
	            }
	            
	    	}
	        if (dialog.isShowing()) {
	            dialog.dismiss();
	        }
		}

        /**
         * Keeps the date part before "T" of a date-T-time value and parses it as yyyy-MM-dd; text
         * that will not parse falls back to the current time.
         */
        private Calendar getCalendar(final String sendDate) {
			String sds = sendDate.substring(0, sendDate.indexOf("T"));

			SimpleDateFormat sdf;
			sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = null;
			try {
				date = sdf.parse(sds);
			} catch (ParseException e) {
				date = new Date();
			}

			Calendar cal = Calendar.getInstance();
			cal.setTime(date);

			return cal;
		}

	}

}
