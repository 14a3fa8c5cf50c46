/*
 * Downloads a static map image for one tracker SMS off the UI thread, then posts it as a
 * big-picture notification. doInBackground passes the first URL to download_Image, which returns
 * null on any failure. onPostExecute builds the notification only for a non-null bitmap. It reads
 * the car name from the receiver's array at the stored index, and the speed, ignition flag and
 * coordinates from two matchers that the receiver has already run find() on. Posting with id 0
 * replaces the receiver's earlier text notification that used the same id.
 */
package hawks.globaltronic.car;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;

//AsyncTask Download images in Backround
class DownloadImagesTask extends AsyncTask<String, Void, Bitmap> {
    /**
     * Must already hold a successful find(): group(1) is the speed digits and group(3) the
     * ignition flag, where "1" selects the on text.
     */
    final Matcher speedMatcher;
    final Context context;
    final int position;
    /**
     * Large icon carried over from the receiver's first notification; the downloaded map arrives
     * separately as result.
     */
    final Bitmap bitmap;
    /**
     * Also already matched; groups 1 and 2 are the latitude and longitude text.
     */
    final Matcher positionMatcher;
    final NotificationManager notificationManager;
    /**
     * Used only to read its array field, so that list must still hold an entry at position when
     * onPostExecute runs.
     */
    final SmsListener smsListener;

    DownloadImagesTask(SmsListener smsListener, Context context, int position, Matcher speedMatcher, Bitmap bitmap, Matcher positionMatcher, NotificationManager notificationManager) {
        this.smsListener = smsListener;
        this.context = context;
        this.position = position;
        this.speedMatcher = speedMatcher;
        this.bitmap = bitmap;
        this.positionMatcher = positionMatcher;
        this.notificationManager = notificationManager;
    }

    //Download Map Image Url Backround
    protected Bitmap doInBackground(String... urls) {
        // Only urls[0] is fetched; any further arguments are ignored.
        return download_Image(urls[0]);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPostExecute(Bitmap result) {
        Notification.Builder mBuilder = new Notification.Builder(context);

        //Display notification
        if (result != null) {
            // Configure notification
            Notification.BigPictureStyle bigPicStyle = new Notification.BigPictureStyle();
            // A null result skips this whole branch, so the earlier text-only notification stays
            // as it was. optString gives an empty string when car_name is absent.
            bigPicStyle.setBigContentTitle(context.getString(R.string.vehicle_noti) + smsListener.array.optJSONObject(position).optString("car_name"));
            bigPicStyle.bigPicture(result);
            // The content text is set again further down without the space and line break, and
            // that later call is the one the built notification keeps.
            if (speedMatcher.group(3).equals("1"))
                mBuilder.setContentText(context.getString(R.string.localice_speed) + " " + speedMatcher.group(1) + "Km/h" + "\n" + context.getString(R.string.vehicle_acc_on));
            else
                mBuilder.setContentText(context.getString(R.string.localice_speed) + " " + speedMatcher.group(1) + "Km/h" + "\n" + context.getString(R.string.vehicle_acc_off));

            mBuilder.setStyle(bigPicStyle);
            mBuilder.setLargeIcon(bitmap);
            mBuilder.setSmallIcon(R.drawable.ic_stat_brand_logo);
            // Zero turns off default sound, vibration and lights, so this follow-up is silent,
            // unlike the receiver's first alert with DEFAULT_ALL.
            mBuilder.setDefaults(0);
            mBuilder.setContentTitle(context.getString(R.string.vehicle_noti) + smsListener.array.optJSONObject(position).optString("car_name"));
            try {
                // The pattern also accepts text such as "1.2.3", which makes Double.valueOf throw.
                // The catch then skips the map button but still posts the notification.
                double lat = Double.valueOf(positionMatcher.group(1));
                double lon = Double.valueOf(positionMatcher.group(2));

                String label = lat + "," + lon + "(" + "Localizacion" + ")";//Add states in the form of... lat,long(Label1)
                String uriBegin = "geo:" + lat + "," + lon;
                // Example: lat -12.05 and lon -77.04 give "geo:-12.05,-77.04?q=" plus the encoded
                // label, then "&z=16".
                String query = uriBegin + "?q=" + Uri.encode(label) + "&z=16";

                Uri uriMap = Uri.parse(query);
                Intent intent = new Intent(Intent.ACTION_VIEW, uriMap);

                // FLAG_CANCEL_CURRENT cancels any existing PendingIntent that matches request code
                // 0 and this intent before creating a new one.
                PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                mBuilder.addAction(R.drawable.ic_zoom_in, context.getString(R.string.see_in_map), pIntent);

            } catch (Exception ex) {
                // This runs for any exception in the block, including number parsing, not only a
                // missing map app.
                Toast.makeText(context, R.string.error_map_app_not_instale, Toast.LENGTH_LONG).show();
            }
            if (speedMatcher.group(3).equals("1"))
                mBuilder.setContentText(context.getString(R.string.localice_speed) + speedMatcher.group(1) + "km/h" + context.getString(R.string.vehicle_acc_on));
            else
                mBuilder.setContentText(context.getString(R.string.localice_speed) + speedMatcher.group(1) + "Km/h" + context.getString(R.string.vehicle_acc_off));
            mBuilder.setAutoCancel(true);
            // PRIORITY_MAX and the builder constructor without a channel are deprecated, which the
            // suppression on this method covers.
            mBuilder.setPriority(Notification.PRIORITY_MAX);

            // The visibility setter exists only from Lollipop on. VISIBILITY_PRIVATE hides the
            // content on a secure lock screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setVisibility(Notification.VISIBILITY_PRIVATE);
            }

            Notification noti = mBuilder.build();
            notificationManager.notify(0, noti);
        }
    }

    //Download Image from URL
    private Bitmap download_Image(String url) {

        // Stays null if the URL is malformed, the connection fails or BitmapFactory cannot decode
        // the stream. onPostExecute then posts nothing.
        Bitmap bm = null;
        try {
            URL imageUrl = new URL(url);
            URLConnection con = imageUrl.openConnection();
            con.connect();
            InputStream is = con.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }
}
