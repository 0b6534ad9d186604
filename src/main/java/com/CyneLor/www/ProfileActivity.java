package com.CyneLor.www;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

/**
 * Shows the signed-in member: name, member id (e-mail) and picture, or the initials when the
 * member has no picture.
 */
public class ProfileActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.AppTheme_Dialog);
		setContentView(R.layout.activity_profile);

		CyneLor cr = (CyneLor) getApplicationContext();
		((TextView) findViewById(R.id.name)).setText(cr.getFirstName() + " " + cr.getLastName());
		((TextView) findViewById(R.id.memberID)).setText(cr.getID());
		TextView initials = (TextView) findViewById(R.id.initials);
		ImageView picture = (ImageView) findViewById(R.id.picture);
		if (cr.getIsPicture().equals("0")) {
			initials.setText(getInitial(cr.getFirstName()) + getInitial(cr.getLastName()));
			picture.setVisibility(View.GONE);
		} else {
			initials.setVisibility(View.GONE);
			Picasso.with(this).load("https://s3.amazonaws.com/crpictures/" + Shared.getMD5(cr.getMemberID() + "12cr06") + ".jpg").into(picture);
		}
	}

	private String getInitial(String name) {
		return name.trim().isEmpty() ? "" : name.trim().substring(0, 1).toUpperCase();
	}

	public void close(View view) {
		finish();
	}
}
