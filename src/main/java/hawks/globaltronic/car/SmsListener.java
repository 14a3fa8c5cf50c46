/*
 * Receives incoming SMS broadcasts and matches each sender against the SIM numbers stored for the
 * user's cars. For every message part and every stored car whose sim_code matches the sender, it
 * rebroadcasts the body inside the app. Then, unless the "active" preference is true, it looks for
 * a speed/course/acc block and a coordinate pair. When both are found it posts an immediate text
 * notification with id 0. It also starts a DownloadImagesTask, which later replaces that
 * notification with a map image. The car list is parsed into the array field on each broadcast,
 * and the task reads it back by index.
 */
package hawks.globaltronic.car;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class SmsListener extends BroadcastReceiver {

    /**
     * Reopened on each SMS_RECEIVED; it supplies both the car list and the active flag.
     */
    private SharedPreferences Usuario;
    /**
     * Package-visible so DownloadImagesTask can look up car_name by index. If parsing fails, this
     * field is not reassigned.
     */
    JSONArray array;

    @Override
    public void onReceive(Context context, Intent intent) {
        // One Intent is reused for every rebroadcast, and each match overwrites its MsgBody extra
        // before sending.
        Intent i = new Intent();

        Fabric.with(context, new Crashlytics());
        // Any other action leaves the broadcast unhandled.
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            Usuario = context.getSharedPreferences("Usuario", Context.MODE_PRIVATE);
            //---get the SMS message passed in---

            Bundle bundle = intent.getExtras();
            SmsMessage[] msgs = null;
            try {
                // The "[]" default gives an empty list when nothing is stored, so the inner loop
                // never runs and nothing is shown.
                array = new JSONArray(Usuario.getString("ListCarsSMS", "[]"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (bundle != null) {
                try {

                    //---retrieve the SMS message received---
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    // pdus holds one byte array per message part. A long SMS arrives as several
                    // parts, each handled on its own, so the patterns see only the text of that
                    // part.
                    msgs = new SmsMessage[pdus.length];
                    for (int n = 0; n < msgs.length; n++) {
                        // Every part is checked against every car. A number stored for two cars
                        // yields two rebroadcasts and two notifications, and the second replaces
                        // the first through id 0.
                        for (int nn = 0; nn < array.length(); nn++) {
                            msgs[n] = SmsMessage.createFromPdu((byte[]) pdus[n]);
                            String phone = msgs[n].getOriginatingAddress();

                            try {
                                String simCode = array.optJSONObject(nn).optString("sim_code");
                                // Blank numbers on either side are skipped before
                                // PhoneNumberUtils.compare, which compares loosely rather than as
                                // exact strings.
                                if (phone != null && !phone.trim().isEmpty() && !simCode.trim().isEmpty()
                                        && PhoneNumberUtils.compare(simCode, phone)) {
                                    String str = msgs[n].getMessageBody();
                                    // The action is the fixed prefix plus the package name, and
                                    // setPackage limits delivery to this app's own receivers.
                                    i.setAction("SMSRecived" + context.getPackageName());
                                    i.setPackage(context.getPackageName());
                                    i.putExtra("MsgBody", str);
                                    context.sendBroadcast(i);

                                    //PATRON PARA EL VEHICLO
                                    Pattern pattern = Pattern.compile("speed:([\\d]*)km\\/h,course:([\\d]*),acc:([\\d]*)");
                                    // Example: "speed:45km/h,course:180,acc:1" gives group 1 "45",
                                    // group 2 "180" and group 3 "1". Each digit run may be empty,
                                    // so "speed:km/h,course:,acc:" also matches.
                                    Matcher matcherVehicle = pattern.matcher(str);

                                    //PATRON PARA LA POSICION
                                    Pattern patternLatLon = Pattern.compile("([-\\d.]+|[+\\d.]+),([-\\d.]+|[+\\d.]+)");
                                    // Takes the first comma-joined pair of digit, dot and sign
                                    // runs anywhere in the body, for example "-12.0464,-77.0428".
                                    Matcher matcherLatLon = patternLatLon.matcher(str);

                                    // Notifications appear only while "active" is false or absent.
                                    // When it is true, the body is still rebroadcast but nothing
                                    // is shown here.
                                    if (!Usuario.getBoolean("active", false)) {
                                        // Both find() calls must succeed before any group() call,
                                        // here or in DownloadImagesTask; group() throws
                                        // IllegalStateException without a match. If the vehicle
                                        // pattern fails, the position search is not run.
                                        if (matcherVehicle.find() && matcherLatLon.find()) {

                                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                            //decalre bitmap image for setLargeIcon
                                            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                                            //call notification builder
                                            Notification.Builder mBuilder = new Notification.Builder(context);
                                            // The same decoded icon is handed to
                                            // DownloadImagesTask for the later notification.
                                            mBuilder.setLargeIcon(largeIcon);
                                            mBuilder.setSmallIcon(R.drawable.ic_stat_brand_logo);
                                            mBuilder.setDefaults(Notification.DEFAULT_ALL);
                                            mBuilder.setContentTitle(context.getString(R.string.vehicle_noti) + array.optJSONObject(nn).optString("car_name"));
                                            // A "1" selects the on text; any other value,
                                            // including an empty group, selects the off text.
                                            if (matcherVehicle.group(3).equals("1"))
                                                mBuilder.setContentText(context.getString(R.string.localice_speed) + " " + matcherVehicle.group(1) + "Km/h" + "\n" + context.getString(R.string.vehicle_acc_on));
                                            else
                                                mBuilder.setContentText(context.getString(R.string.localice_speed) + " " + matcherVehicle.group(1) + "Km/h" + "\n" + context.getString(R.string.vehicle_acc_off));
                                            mBuilder.setAutoCancel(true);
                                            mBuilder.setPriority(Notification.PRIORITY_MAX);

                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                mBuilder.setVisibility(Notification.VISIBILITY_PRIVATE);
                                            }

                                            // Posted at once so the alert does not wait for the
                                            // download; the map version later reuses id 0.
                                            Notification noti = mBuilder.build();
                                            //Display notification
                                            notificationManager.notify(0, noti);

                                            // The two branches differ only in the on-state or
                                            // off-state marker icon in the query. The base address
                                            // comes from static_map_url, and %7C is an encoded
                                            // pipe between the icon and the coordinates.
                                            if (matcherVehicle.group(3).equals("1")) {
                                                final DownloadImagesTask downloadImagesTask = new DownloadImagesTask(this, context, nn, matcherVehicle, largeIcon, matcherLatLon, notificationManager);
                                                //DownloadImage
                                                downloadImagesTask.execute(context.getString(R.string.static_map_url) + "?zoom=16&size=400x200&maptype=roadmap&markers=icon:http://markers.example/soapAPI/marker_on.png%7C" + matcherLatLon.group(1) + "," + matcherLatLon.group(2));
                                            } else {
                                                final DownloadImagesTask downloadImagesTask = new DownloadImagesTask(this, context, nn, matcherVehicle, largeIcon, matcherLatLon, notificationManager);
                                                //DownloadImage
                                                downloadImagesTask.execute(context.getString(R.string.static_map_url) + "?zoom=16&size=400x200&maptype=roadmap&markers=icon:http://markers.example/soapAPI/marker_off.png%7C" + matcherLatLon.group(1) + "," + matcherLatLon.group(2));
                                            }
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                // A failure for one car is logged, and the loop moves on to the
                                // next car.
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Anything thrown outside the per-car catch, such as a missing pdus extra,
                    // ends handling of the whole broadcast.
                    Log.e("Exception caught", e.getMessage());
                }
            }
        }
    }

}
