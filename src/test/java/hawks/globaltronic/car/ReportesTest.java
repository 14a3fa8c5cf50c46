/*
 * Tests the reportes activity in its three modes, chosen by the tipo extra. Reportes is a trip
 * report for one track that adds one day per tap on the footer button, Alertas is an alert list
 * that steps back over empty days, and Push lists the user's alerts between a begin and an end
 * time. Each test starts from a signed-in user with two vehicles, plus another user's vehicle
 * whose data must never appear. The helpers build trips and alarms with times in epoch seconds and
 * read rows back as joined text.
 */
package hawks.globaltronic.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportesTest extends Servers {
    /**
     * Every trip made by trip() belongs to this track, the signed-in user's first vehicle.
     */
    static final String TRACK = "T-4001";
    private final SimpleDateFormat header = new SimpleDateFormat("EEEE dd-MMMM");
    private JSONObject data;

    @Before
    public void signedIn() throws Exception {
        // The second user owns T-4002, so alarms on that vehicle test that other users' data is
        // left out.
        data = data(user("rosa", "r-4001", "4001"), user("pablo", "p-4002", "4002"));
        data.getJSONArray("vehicles")
                .put(vehicle(TRACK, "4001", "Hilux roja"))
                .put(vehicle("T-4011", "4001", "Corsa gris"))
                .put(vehicle("T-4002", "4002", "Fiesta azul"));
        nhapiData(data);
        signIn("rosa", "r-4001");
    }

    /**
     * Shared with ComunidadTest; its fields are uppercase and the year is a string.
     */
    static JSONObject vehicle(String track, String owner, String name) throws Exception {
        return new JSONObject().put("TrackID", track).put("owner", owner).put("name", name)
                .put("color", "ROJO").put("model", "HILUX").put("make", "TOYOTA").put("year", "2018");
    }

    /**
     * Local midnight, daysAgo days back, in epoch seconds; Calendar.add carries across month and
     * year ends, so dayStart(1) on the first of March is the last day of February at 00:00.
     */
    static long dayStart(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_YEAR, -daysAgo);
        return c.getTimeInMillis() / 1000;
    }

    /** A time of today that has already passed. */
    static long earlierToday() {
        // Halfway between today's midnight and now: at 10:00 this gives 05:00, so the time falls
        // today and has already passed.
        return (dayStart(0) + System.currentTimeMillis() / 1000) / 2;
    }

    String day(int daysAgo) {
        return header.format(new java.util.Date(dayStart(daysAgo) * 1000));
    }

    static JSONObject trip(long on, String from, String to, String km) throws Exception {
        // The trip ends 1800 seconds after it starts, the same 30 minutes that TimeOn states.
        return new JSONObject().put("TrackID", TRACK).put("DateTimeOn", on).put("DateTimeOff", on + 1800)
                .put("PlaceOn", from).put("PlaceOff", to).put("TimeOn", "00:30:00").put("Km", km);
    }

    static JSONObject alarm(String track, long time, String type, String desc) throws Exception {
        // Fixed coordinates, which the alert test later expects to find in the geo Uri.
        return new JSONObject().put("TrackID", track).put("GPSTime", time).put("Lat", "10.5").put("Lng", "-66.9")
                .put("Addr", "Av. Bolívar").put("AlarmDesc", desc).put("AlarmType", type);
    }

    static ActivityController<reportes> open(Intent intent) {
        return Robolectric.buildActivity(reportes.class, intent).setup();
    }

    static ListView list(reportes activity) {
        return activity.findViewById(R.id.listViewReportes);
    }

    static Button footerButton(ListView list) {
        return list.findViewById(R.id.buttonfooter);
    }

    @Test
    public void tripsOfTodayThenEachDayBefore() throws Exception {
        data.getJSONArray("trips").put(trip(earlierToday(), "Plaza Altamira", "La Castellana", "12.4"))
                .put(trip(dayStart(1) + 3600, "Chacao", "El Hatillo", "21.0"));
        nhapiData(data);
        reportes activity = open(new Intent().putExtra("tipo", "Reportes").putExtra("termid", TRACK)).get();
        ListView list = list(activity);
        // Three entries: today's header, today's trip and the footer.
        waitFor("today's trip", () -> list.getAdapter().getCount() == 3);
        List<String> rows = rows(list);
        assertEquals(day(0), rows.get(0));
        assertTrue(rows.get(1), rows.get(1).contains("Plaza Altamira") && rows.get(1).contains("La Castellana")
                && rows.get(1).contains("00:30:00") && rows.get(1).contains("12.4km"));
        Button more = footerButton(list);
        // The button names the next day to load, here yesterday.
        assertEquals(activity.getString(R.string.load_button_report) + " " + day(1), more.getText().toString());

        more.performClick();
        // Two more entries, yesterday's header and trip, bring the count to five; rows() leaves
        // out the footer, so yesterday's header is row 2.
        waitFor("yesterday's trip", () -> list.getAdapter().getCount() == 5);
        rows = rows(list);
        assertEquals(day(1), rows.get(2));
        assertTrue(rows.get(3), rows.get(3).contains("Chacao") && rows.get(3).contains("21.0km"));

        more.performClick();
        // A day with no trips still adds its header, so the count rises by one and the button
        // moves on to three days back.
        waitFor("the empty day's header", () -> list.getAdapter().getCount() == 6);
        assertEquals(day(2), rows(list).get(4));
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals(activity.getString(R.string.load_button_report) + " " + day(3), more.getText().toString());
    }

    @Test
    public void failedRequestShowsTheMessageAndKeepsTheButton() throws Exception {
        reportes activity = open(new Intent().putExtra("tipo", "Reportes").putExtra("termid", TRACK)).get();
        ListView list = list(activity);
        Button more = footerButton(list);
        waitFor("today's answer", () -> more.getVisibility() == View.VISIBLE);

        // A copy of the data with trips set to null, which the test expects to make the next
        // request fail.
        nhapiData(new JSONObject(data.toString()).put("trips", JSONObject.NULL));
        more.performClick();
        waitFor("the failure", () -> activity.getString(R.string.text_toast_fail_connection).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the button stays so the user can retry, and the footer's progress bar
        // is hidden.
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.progressBarfooter).getVisibility());

        nhapiData(data);
        more.performClick();
        // This test's data has no trips, so the retry adds only yesterday's header after today's,
        // giving three entries with the footer.
        waitFor("a header from the next answer", () -> list.getAdapter().getCount() == 3);
        assertEquals("the retry loads the day that the button names", day(1), rows(list).get(1));
    }

    @Test
    public void failedFirstRequestEndsTheLoadingWithTheMessage() throws Exception {
        nhapiData(new JSONObject(data.toString()).put("trips", JSONObject.NULL));
        reportes activity = open(new Intent().putExtra("tipo", "Reportes").putExtra("termid", TRACK)).get();
        waitFor("the failure", () -> activity.getString(R.string.text_toast_fail_connection).equals(ShadowToast.getTextOfLatestToast()));
        // A failed first request must also hide the activity's own progress bar, not only show the
        // toast.
        assertEquals(View.GONE, activity.findViewById(R.id.progressreportes).getVisibility());
    }

    @Test
    public void tripReportIsRestoredWhenTheActivityIsRecreated() throws Exception {
        ActivityController<reportes> controller = open(new Intent().putExtra("tipo", "Reportes").putExtra("termid", TRACK));
        // Destroys and rebuilds the activity, so the list must be looked up again on the new
        // instance.
        controller.recreate();
        ListView list = list(controller.get());
        waitFor("today's answer", () -> footerButton(list).getVisibility() == View.VISIBLE);
        assertEquals(day(0), rows(list).get(0));
    }

    @Test
    public void alertsNewestFirstWithMapAndCatalogueText() throws Exception {
        data.getJSONArray("alarms").put(alarm(TRACK, earlierToday() - 60, "7", "Door"))
                .put(alarm(TRACK, earlierToday(), "3", "Exceso de velocidad"))
                .put(alarm("T-4002", earlierToday(), "3", "De otro"));
        nhapiData(data);
        // The alert catalogue in the grupos preferences gives type 7 the text Puerta abierta,
        // which replaces the alarm's own description.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("grupos", Context.MODE_PRIVATE).edit()
                .putString("JsonAlertas", new JSONArray().put(new JSONObject().put("alertID", "7").put("desc_es", "Puerta abierta")).toString())
                .commit();
        reportes activity = open(new Intent().putExtra("tipo", "Alertas").putExtra("termid", TRACK)).get();
        ListView list = list(activity);
        assertEquals(1, list.getFooterViewsCount());
        // Two alerts, since the third belongs to T-4002, plus the footer.
        waitFor("the alerts", () -> list.getAdapter().getCount() == 2 + list.getFooterViewsCount());
        // Each row loads a map image, and its progress bar turning GONE marks that load as done.
        waitFor("both maps", () -> list.getChildCount() >= 2
                && list.getChildAt(0).findViewById(R.id.progressBarAlert).getVisibility() == View.GONE
                && list.getChildAt(1).findViewById(R.id.progressBarAlert).getVisibility() == View.GONE);
        View newest = list.getChildAt(0);
        // The alarm at earlierToday() comes first and the one 60 seconds earlier comes second;
        // type 3 is not in the catalogue and keeps its own description.
        assertEquals("Exceso de velocidad", ((TextView) newest.findViewById(R.id.textViewAlerta)).getText().toString());
        assertEquals("Puerta abierta", ((TextView) list.getChildAt(1).findViewById(R.id.textViewAlerta)).getText().toString());
        assertTrue(((android.widget.ImageView) newest.findViewById(R.id.mapImageView)).getDrawable() != null);

        View magnifier = newest.findViewById(R.id.imageViewAumentar);
        magnifier.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        Intent geo = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The geo Uri carries the alarm's latitude and longitude.
        assertTrue(geo.getDataString(), geo.getDataString().startsWith("geo:10.5,-66.9?q="));

        activity.onBackPressed();
        assertEquals("si", shadowOf(activity).getResultIntent().getStringExtra("Badge"));
    }

    @Test
    public void emptyDaysAreSteppedBackUpToFiveInARow() throws Exception {
        // Alarms three and ten days back leave days 0 to 2 and days 4 to 9 empty.
        data.getJSONArray("alarms").put(alarm(TRACK, dayStart(3) + 3600, "3", "Hace tres días"))
                .put(alarm(TRACK, dayStart(10) + 3600, "3", "Hace diez días"));
        nhapiData(data);
        reportes activity = open(new Intent().putExtra("tipo", "Alertas").putExtra("termid", TRACK)).get();
        ListView list = list(activity);
        Button more = footerButton(list);
        View noAlerts = list.findViewById(R.id.textViewalertadias);
        SimpleDateFormat shortDay = new SimpleDateFormat("MM/dd/yyyy");
        String load = activity.getString(R.string.load_button_report) + " ";
        // The first load steps back over today and the two days before it to reach the alert three
        // days back, and the button then names day 4 in the short date format.
        waitFor("the alert three days back", () -> rows(list).size() == 1 && more.getVisibility() == View.VISIBLE);
        assertTrue(rows(list).get(0).contains("Hace tres días"));
        assertEquals(load + shortDay.format(new java.util.Date(dayStart(4) * 1000)), more.getText().toString());

        more.performClick();
        // Days 4 to 8 are five empty days in a row, which stop the stepping and show the no-alerts
        // text; the button then names day 9.
        waitFor("five empty days", () -> noAlerts.getVisibility() == View.VISIBLE);
        assertEquals(1, rows(list).size());
        assertEquals(load + shortDay.format(new java.util.Date(dayStart(9) * 1000)), more.getText().toString());

        more.performClick();
        // The next tap steps over day 9 and finds the alert of day 10.
        waitFor("the alert ten days back", () -> rows(list).size() == 2);
        assertTrue(rows(list).get(1).contains("Hace diez días"));
    }

    @Test
    public void pushListsTheUsersAlertsOfThePeriod() throws Exception {
        // The period runs from midnight two days back to yesterday's midnight.
        long begin = dayStart(2);
        long end = dayStart(1);
        // Of these alarms, the one on T-4002 belongs to the other user and the one at end + 100
        // lies after the period, so two remain.
        data.getJSONArray("alarms").put(alarm(TRACK, begin + 100, "3", "Exceso de velocidad"))
                .put(alarm("T-4011", begin + 200, "5", "Motor encendido"))
                .put(alarm("T-4002", begin + 150, "3", "De otro usuario"))
                .put(alarm(TRACK, end + 100, "3", "Fuera del periodo"));
        nhapiData(data);
        reportes activity = openPush(begin, end);
        ListView list = list(activity);
        waitFor("the period's alerts", () -> rows(list).size() == 2);
        List<String> rows = rows(list);
        // Newest first: T-4011 at begin + 200 comes before the track's alarm at begin + 100, and
        // each row names its vehicle.
        assertTrue(rows.get(0), rows.get(0).contains("Corsa gris") && rows.get(0).contains("Motor encendido"));
        assertTrue(rows.get(1), rows.get(1).contains("Hilux roja") && rows.get(1).contains("Exceso de velocidad"));
    }

    @Test
    public void pushSignsInAgainWhenTheSessionExpired() throws Exception {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // The new sign-in sends the stored password, whatever it holds, as the user typed it.
        data.getJSONArray("users").getJSONObject(0).put("password", "r&4001");
        // Overwrites the session that signIn left with this password, an expiry 60 seconds in the
        // past and a stale token.
        app.getSharedPreferences("Usuario", Context.MODE_PRIVATE).edit().putString("clave", "r&4001")
                .putString("expiretime", String.valueOf(System.currentTimeMillis() / 1000 - 60))
                .putString("logintoken", "caducado").commit();
        data.getJSONArray("alarms").put(alarm(TRACK, dayStart(2) + 100, "3", "Exceso de velocidad"));
        nhapiData(data);
        reportes activity = openPush(dayStart(2), dayStart(1));
        // The list's fragment is added only once the new sign-in has answered.
        waitFor("the alert after signing in again", () -> list(activity) != null && list(activity).getAdapter() != null
                && rows(list(activity)).size() == 1);
        // The stale token has been replaced by the new sign-in.
        assertNotEquals("caducado", app.getSharedPreferences("Usuario", Context.MODE_PRIVATE).getString("logintoken", null));
    }

    static reportes openPush(long begin, long end) {
        return open(new Intent().putExtra("tipo", "Push")
                .putExtra("beginTime", String.valueOf(begin)).putExtra("endTime", String.valueOf(end))).get();
    }
}
