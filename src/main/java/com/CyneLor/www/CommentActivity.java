package com.CyneLor.www;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

/**
 * The posts of one challenge summary (extra "Key" = SummaryID), with their replies in thread
 * order. The member adds posts and replies and deletes their own posts.
 */
public class CommentActivity extends AppCompatActivity {

	private String _summaryId;
	private ArrayList<CommentData> _comments = new ArrayList<CommentData>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.AppTheme_Dialog);
		setContentView(R.layout.activity_comments);
		_summaryId = getIntent().getStringExtra("Key");
		loadPosts();
	}

	private String getAuthorization() {
		return "~~" + ((CyneLor) getApplicationContext()).getAuthorization();
	}

	private void loadPosts() {
		CyneLor cr = (CyneLor) getApplicationContext();
		new ServerTask(this, "Downloading Posts") {
			@Override
			void onReply(String result) {
				_comments = new ArrayList<CommentData>();
				Document doc = XMLHelper.getDomElement(result);
				NodeList nl = doc.getElementsByTagName("Table");
				for (int i = 0; i < nl.getLength(); i++) {
					Element e = (Element) nl.item(i);
					_comments.add(new CommentData(XMLHelper.getValue(e, "PostId"), XMLHelper.getValue(e, "Post"), XMLHelper.getValue(e, "MemberId"),
							XMLHelper.getValue(e, "FirstName"), XMLHelper.getValue(e, "LastName"), XMLHelper.getValue(e, "Approved"),
							XMLHelper.getValue(e, "PostDate"), XMLHelper.getValue(e, "ImageId"), XMLHelper.getValue(e, "ChallengeId"),
							XMLHelper.getValue(e, "ReplyId"), XMLHelper.getValue(e, "Level")));
				}
				ResetAdapters();
			}
		}.execute("action=getPosts&id=" + cr.getMemberID() + "&challenge=" + _summaryId + getAuthorization());
	}

	/** Sends a change to the posts, then reloads the list. */
	private void send(String message, String request) {
		new ServerTask(this, message) {
			@Override
			void onReply(String result) {
				loadPosts();
			}
		}.execute(request + getAuthorization());
	}

	/** Posts the box's text as a new top post. */
	public void post(View view) {
		EditText editText = (EditText) findViewById(R.id.new_comment);
		postText(editText.getText().toString(), "0");
		editText.setText("");
	}

	/** Posts text as a reply to postId ("0" for a top post); blank text is not sent. */
	public void postText(String text, String postId) {
		if (text.trim().equals("")) {
			return;
		}
		CyneLor cr = (CyneLor) getApplicationContext();
		send("Posting", "action=setPost&id=" + cr.getMemberID() + "&challenge=" + _summaryId + "&reply=" + postId + "&value=" + Shared.encode(text.replaceAll("&", "&amp;")));
	}

	/** Deletes the member's own post with all its replies. */
	public void deletePost(String postId) {
		CyneLor cr = (CyneLor) getApplicationContext();
		send("Deleting", "action=deletePost&id=" + cr.getMemberID() + "&post=" + postId);
	}

	/** A fresh adapter closes every open reply box. An empty list gets no adapter: it says so instead. */
	public void ResetAdapters() {
		ListView listView = (ListView) findViewById(R.id.comment_listview);
		TextView empty = (TextView) findViewById(R.id.no_posts);
		if (_comments.isEmpty()) {
			listView.setAdapter(null);
			empty.setVisibility(View.VISIBLE);
		} else {
			empty.setVisibility(View.GONE);
			listView.setAdapter(new CommentAdapter(this, _comments));
		}
	}

	public void close(View view) {
		finish();
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CyneLor cr = (CyneLor) getApplicationContext();
		cr.setInBackground(true);
		cr.setStateDetails();
	}

	/** Opening the board counts as reading it, so the post badge is cleared. */
	@Override
	public void onResume() {
		super.onResume();
		CyneLor cr = (CyneLor) getApplicationContext();
		cr.setInBackground(false);
		cr.setStateDetails();
		cr.setPostCount(0);
		cr.setLastPostCheck(MessageActivity.getCurrentGMT());
		cr.setMessageDetails();
	}
}
