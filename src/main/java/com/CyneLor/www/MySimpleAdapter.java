/*
 * Adds a picture to SimpleAdapter's usual row binding. After the base class fills the row, an
 * AsyncTask downloads a bitmap from the row map's ImageId URL and sets it on the ImageView with id
 * image. Each getView call starts its own download, including for recycled rows. When the URL is
 * malformed or the connection fails, the task passes a null bitmap to the ImageView.
 */
package com.CyneLor.www;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySimpleAdapter extends SimpleAdapter {

    public LayoutInflater inflater = null;
    private Context mContext;

    public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        // The cast expects each data row to be a HashMap whose ImageId value is a URL string.
        final HashMap<String, Object> item = (HashMap<String, Object>) getItem(position);
        final ImageView imageView = view.findViewById(R.id.image);
        DownloadTask downloadTask = new DownloadTask(imageView);
        // A new task runs on every call, so scrolling back over a row fetches its image again.
        downloadTask.execute((String)item.get("ImageId"));
        return view;
    }

    /**
     * Holds the target ImageView so that the bitmap fetched in the background can be set on it
     * from onPostExecute on the UI thread.
     */
    private class DownloadTask extends AsyncTask<String, Void, Boolean> {
        ImageView imageView;
        Bitmap bitmap;
        String url;

        public DownloadTask(ImageView imageV) {
            this.imageView = imageV;
        }

        @Override
        protected Boolean doInBackground(String... arg0) {

            this.url = arg0[0];

            bitmap = loadBitmap(url);
            // The result is always true; a failed download shows up only as a null bitmap.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result){
            super.onPostExecute(result);

            imageView.setImageBitmap(bitmap);
        }

        /**
         * Opens the URL, decodes the stream with BitmapFactory and returns null when decoding
         * yields nothing or an exception is caught.
         */
        public Bitmap loadBitmap(String url) {
            Bitmap bitmap = null;
            try {
                URL urlConnection = new URL(url);
                InputStream in = urlConnection.openConnection().getInputStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }
    }

}
