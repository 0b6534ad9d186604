/*
 * Feeds a list of comments to an Android list view, building one row per CommentData with the
 * author's name, the date, the text, an optional attached picture and a round avatar. getView
 * indents each row by its reply level and shows a delete icon only on the signed-in member's own
 * comments. It wires the delete and reply buttons back to the hosting CommentActivity, so the
 * adapter's context must be that activity or the casts fail. Avatars load through Picasso with
 * CircleTransform, and when a load fails, a disc colored by intToARGB with the author's initial
 * drawn on it replaces the avatar.
 */
package com.CyneLor.www;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

class CommentAdapter implements ListAdapter {

    /**
     * Row source: getCount returns its size and getView reads it by position, so positions run
     * from 0 to size-1.
     */
    ArrayList<CommentData> arrayList;
    /**
     * Used for inflating rows and getting system services, and cast both to the CyneLor
     * application and to CommentActivity for the button callbacks.
     */
    Context context;

    public CommentAdapter(Context context, ArrayList<CommentData> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int pos) {
        // Returns the position itself, boxed, not the CommentData; code that needs the comment
        // must read arrayList directly.
        return pos;
    }

    @Override
    public long getItemId(int pos) {
        // The id is the position, so ids change when the list changes, which matches hasStableIds
        // returning false.
        return pos;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int pos, View v, ViewGroup viewGroup) {
        // Final so the delete and reply listeners created below can capture this row's comment.
        final CommentData data = arrayList.get(pos);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point screenSize = new Point();

        display.getSize(screenSize);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Rows are filled only when a new view is inflated, and a view passed in for reuse is
        // returned unchanged. Because getItemViewType gives every position its own type, a list
        // view only hands back views that were built for the same position.
        if (v == null) {
            //create the view object
            v = layoutInflater.inflate(R.layout.list_comment, null);
            //consume all clicks on the content view so they don't pass through
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            TextView title = (TextView) v.findViewById(R.id.list_name);
            TextView date = (TextView) v.findViewById(R.id.list_date);
            final ImageView image = (ImageView) v.findViewById(R.id.list_image);
            ImageView postImage = (ImageView) v.findViewById(R.id.list_postImage);
            TextView post = (TextView) v.findViewById(R.id.list_post);
            RelativeLayout header = (RelativeLayout) v.findViewById(R.id.list_header);
            RelativeLayout relReply = (RelativeLayout) v.findViewById(R.id.reply_layout);
            ImageView trash = (ImageView) v.findViewById(R.id.list_trash);
            // Full name is cut to its first 40 characters before display.
            String name = data.FirstName + " " + data.LastName;
            if (name.length() > 40) {
                name = name.substring(0, 40);
            }
            // First character of the name, later drawn as the fallback avatar letter; with an
            // empty first name it is the space from the concatenation.
            final String initial = name.length() > 0 ? name.substring(0, 1) : "";

            title.setText(name);
            date.setText(data.PostDate);
            final TextView reply = (TextView) v.findViewById(R.id.reply);
            final EditText replyPost = (EditText) v.findViewById(R.id.new_reply);

            int indent;
            // Level must be an integer string, or parseInt throws. Example: level 0 or below gives
            // an indent of 10, and level 2 gives 10 + 2*30 = 70, applied as the left margin of the
            // header, text and reply area.
            int level = Integer.parseInt(data.Level);
            if (level > 0) {
                indent = 10 + (level * 30);
            } else {
                indent = 10;
            }
            setMargins(header, indent, 0, 0, 0);
            setMargins(post, indent, 5, 10, 0);
            setMargins(relReply, indent, 5, 10, 5);

            CyneLor app = (CyneLor) context.getApplicationContext();
            int memberId = app.getMemberID();
            // The trash icon is shown only when the signed-in member id equals the comment's
            // MemberId, which is also parsed as an integer.
            if (memberId == Integer.parseInt(data.MemberId)) {
                trash.setVisibility(View.VISIBLE);
                // Widens the date's right margin from 10 to 120 when the trash icon is visible in
                // the same header.
                setMargins(date, 0, 0, 120, 0);
                trash.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is built from the root view's context rather than the
                        // adapter's field.
                        AlertDialog.Builder builder = new AlertDialog.Builder(v.getRootView().getContext());
                        builder.setMessage("Your comment and all replies will be removed");
                        builder.setTitle("Delete Comment");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog is dismissed first, then the activity deletes by
                                // PostId; the warning text tells the user that replies go too.
                                dialog.dismiss();
                                ((CommentActivity) context).deletePost(data.PostId);
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                });
            } else {
                trash.setVisibility(View.GONE);
                setMargins(date, 0, 0, 10, 0);
            }

            reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button toggles by its label: "Reply" opens the reply box and relabels it
                    // "Post", and any other label sends the typed text.
                    if (reply.getText().equals("Reply")) {
                        //reset other replies
                        ((CommentActivity)context).ResetAdapters();

                        //show the reply box
                        replyPost.setVisibility(View.VISIBLE);
                        replyPost.requestFocus();
                        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Focus is requested first so the soft keyboard opens attached to the
                        // reply box.
                        imm.showSoftInput(replyPost, InputMethodManager.SHOW_IMPLICIT);
                        reply.setText("Post");
                    } else {
                        // Text is sent as typed, including an empty string, with this comment's
                        // PostId as the parent.
                        String post = replyPost.getText().toString();
                        ((CommentActivity)context).postText(post, data.PostId);
                        ((CommentActivity)context).ResetAdapters();
                    }
                }
            });

            //get the picture
            //--------------------------------------------------------------------------------------
            String fileName = getFileName(data.MemberId);
            // The avatar file name comes from the member id via getFileName. fit() resizes to the
            // ImageView's measured size, and the callback only acts on failure.
            Picasso.with(context)
                    .load("https://s3.amazonaws.com/crpictures/" + fileName)
                    .transform(new CircleTransform())
                    .fit()
                    .into(image, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            //set default picture on error
                            //create a new image with the first letter of the name
                            Bitmap.Config conf = Bitmap.Config.ARGB_8888;
                            // A 40 by 40 pixel ARGB bitmap, drawn on through the Canvas below.
                            Bitmap bmp = Bitmap.createBitmap(80 / 2, 80 / 2, conf); // this creates a MUTABLE bitmap

                            Canvas canvas = new Canvas(bmp);
                            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            // intToARGB can return 5 to 8 hex characters, because each byte may
                            // print as one digit, so leading f's pad it to 8. Example: bytes
                            // 01,02,03 give "44123", which is padded to "fff44123".
                            String hash = intToARGB(Shared.getMD5(initial).hashCode());
                            hash = "ffffffff".substring(hash.length()) + hash;
                            try {
                                hash = "#" + hash;
                                paint.setColor(Color.parseColor(hash));
                            } catch (Exception e) {
                                // Fallback color used if the built string is rejected by
                                // parseColor.
                                paint.setColor(Color.parseColor("#d3d3d3d3"));
                            }

                            // Center (20,20) and radius 20 make the disc fill the 40 pixel bitmap.
                            canvas.drawCircle(80 / 4, 80 / 4, 80 / 4, paint);
                            paint.setTextSize(30);
                            paint.setColor(Color.parseColor("#FFFFFF"));
                            paint.setTextAlign(Paint.Align.CENTER);
                            int xPos = (canvas.getWidth() / 2);
                            // Because ascent is negative, subtracting half of descent plus ascent
                            // moves the baseline so the glyph sits centered vertically around the
                            // middle.
                            int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));
                            canvas.drawText(initial, xPos, yPos, paint);

                            image.setImageBitmap(bmp);
                        }
                    });

            //----------------------------------------------------------------------------------------

            if (data.Post.trim().equals("")) {
                post.setVisibility(View.GONE);
            } else {
                post.setText(data.Post);
            }

            // A blank ImageId hides the picture. Otherwise it loads at the parent list's width,
            // with height 0 telling Picasso to keep the aspect ratio.
            if (data.ImageId.trim().equals("")) {
                postImage.setVisibility(View.GONE);
            } else {
                Picasso.with(context)
                        .load("https://s3.amazonaws.com/crposts/" + data.ImageId)
                        .resize(viewGroup.getWidth(), 0)
                        .into(postImage);
            }
        }

        return v;
    }

    @Override
    public int getItemViewType(int pos) {
        return pos;
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed every value getItemViewType returns, which here are positions 0 to size-1,
        // and a list needs at least one.
        return Math.max(1, arrayList.size());
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty even when arrayList has no items.
        return false;
    }

    public static void setMargins(View v, int l, int t, int r, int b) {
        // Margins only change when the view's layout params support them; other views are left as
        // they are. requestLayout makes the new margins take effect.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * True when Double.parseDouble accepts the string, so "12" and "1.5" pass and "abc" fails.
     */
    private static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    private static String getFileName(String id) {
        // The avatar file name is the Shared.getMD5 digest of the member id with a fixed suffix
        // appended, plus ".jpg".
        String fileName = Shared.getMD5(id + "12cr06");
        return fileName + ".jpg";
    }

    /**
     * Picasso transformation that crops the bitmap to its centered square and returns it masked to
     * a circle with a thin dark outline.
     */
    class CircleTransform implements Transformation {

        /**
         * When true, an extra white ring 4 pixels wide is drawn at a radius of size/2 + 1.
         */
        boolean mCircleSeparator = false;

        public CircleTransform() {
        }

        public CircleTransform(boolean circleSeparator) {
            mCircleSeparator = circleSeparator;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            // Center crop example: a 100x60 source gives size 60 with x = 20 and y = 0.
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            // Picasso expects the transformation to recycle the source once a new bitmap replaces
            // it. createBitmap may return the same object when no crop is needed, and that case is
            // skipped.
            if (squaredBitmap != source) {
                source.recycle();
            }

            Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
            // The cropped square is painted through a shader, so the circle drawn with this paint
            // shows the image clipped to the disc.
            BitmapShader shader = new BitmapShader(squaredBitmap,
                    BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            paint.setShader(shader);

            float r = size / 2f;
            // Radius r - 1 keeps the 1 pixel outline drawn below inside the bitmap.
            canvas.drawCircle(r, r, r - 1, paint);

            // draw a thin translucent border around the circular bitmap
            Paint circlePaint = new Paint();
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setColor(Color.argb(84, 0, 0, 0)); //#54000000
            circlePaint.setAntiAlias(true);
            circlePaint.setStrokeWidth(1);
            canvas.drawCircle(r, r, r - 1, circlePaint);


            //optional border
            if (mCircleSeparator) {
                float r2 = size / 2f + 1;
                Paint circlePaint2 = new Paint();
                circlePaint2.setStyle(Paint.Style.STROKE);
                circlePaint2.setColor(Color.parseColor("#ffffff"));
                circlePaint2.setAntiAlias(true);
                circlePaint2.setStrokeWidth(4);
                canvas.drawCircle(r, r, r2, circlePaint2);
            }

            // The squared copy is no longer needed because its pixels now live in the returned
            // bitmap.
            squaredBitmap.recycle();
            return bitmap;
        }

        @Override
        public String key() {
            // Picasso uses this key to cache transformed results, and every instance returns the
            // same key.
            return "circle";
        }
    }

    /**
     * Builds a hex color string from the low three bytes of i, prefixed with a fixed alpha pair.
     * Bytes are printed without zero padding, so i = 0x0A0B0C gives "44abc".
     */
    public static String intToARGB(int i) {
        return "44" +
                Integer.toHexString((i >> 16) & 0xFF) +
                Integer.toHexString((i >> 8) & 0xFF) +
                Integer.toHexString((i) & 0xFF);
    }
}
