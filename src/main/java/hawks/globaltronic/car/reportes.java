/*
 * Activity that shows one of three fragments in a single container, chosen by the "tipo" intent
 * extra: a day-by-day trip report for one terminal, a day-by-day alarm list for one terminal, or
 * an alarm list for a user over a given time range. Credentials come from the "Usuario" shared
 * preferences. For "Push", the stored expiry is compared with the current time in seconds; if it
 * has passed, a fresh login runs first and its results are stored before the fragment is added.
 * The trip and alarm fragments first request today from midnight to now. After that, a footer
 * button walks a Calendar back one day per request and appends rows to an ArrayAdapter. Three
 * adapters draw the rows: alarms with a static map image, pushed alarms with a live MapView, and
 * trips between date separators.
 */
package hawks.globaltronic.car;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.gc.materialdesign.views.ProgressBarIndeterminate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import cz.msebera.android.httpclient.Header;

import io.fabric.sdk.android.Fabric;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the fragment container and decides, once in onCreate, which fragment fills it; tipo also
 * drives the pause and back behaviour below.
 */
public class reportes extends AppCompatActivity {
    /**
     * The "Usuario" preferences, read for userid, logintoken, expiretime, usuario and clave, and
     * written with refreshed login values and the alert start time.
     */
    private SharedPreferences coleccionGrupos;
    /**
     * Static, so it is shared by every instance of the activity and by FragmentPush. It is written
     * by the re-login callback and by FragmentPush's lifecycle methods, and read when FragmentPush
     * builds its URL.
     */
    private static String LoginToken;
    private String termid;
    /**
     * Expected to be "Reportes", "Alertas" or "Push". Each onCreate branch tests it, and so do
     * onPause and onBackPressed.
     */
    private String tipo;
    /**
     * Set only when a re-login succeeds, then handed to FragmentPush from the posted Runnable.
     */
    private String UserID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation, title and fullscreen are all set before setContentView, because window
        // features such as FEATURE_NO_TITLE have to be requested before content is added.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_reportes);
        // MODE_PRIVATE preferences on the application context, so the same file is read wherever
        // it is opened by this name.
        coleccionGrupos = getApplicationContext().getSharedPreferences("Usuario",
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editorApp = coleccionGrupos.edit();


        // Starts Crashlytics through Fabric before any fragment work, so crashes in the branches
        // below are reported.
        Fabric.with(this, new Crashlytics());
        final Intent intent = getIntent();
        termid = intent.getStringExtra("termid");
        tipo = intent.getStringExtra("tipo");
        final FragmentManager fm = getSupportFragmentManager();
        // One transaction is begun here and shared by all three branches. The tipo values are
        // mutually exclusive, so at most one branch commits it. In the expired-token Push case the
        // commit happens later, inside the posted Runnable.
        final FragmentTransaction ft = fm.beginTransaction();
        // Any exception in the branches is swallowed. A null tipo or a non-numeric "expiretime"
        // (the "nada" default) therefore ends onCreate with an empty container and no message.
        try {
            if (tipo.equals("Reportes")) {
                // Built through the constructor that takes a context, not through a factory. The
                // token falls back to "nada" when none is stored.
                ft.add(R.id.layoutreporte, new FragmentReportes(reportes.this, termid, coleccionGrupos.getString("logintoken", "nada")));
                ft.commit();
            }
            if (tipo.equals("Alertas")) {
                Fragment fragmentAlertas = FragmentAlertas.newInstance(termid, coleccionGrupos.getString("logintoken", "nada"));
                // Stores the current time in epoch milliseconds under "timeAlertBegin" before the
                // alert fragment is added. commit() writes it synchronously.
                final Calendar calendar = Calendar.getInstance();
                Date date = calendar.getTime();
                long time = date.getTime();
                editorApp.putString("timeAlertBegin", String.valueOf(time));
                editorApp.commit();
                ft.add(R.id.layoutreporte, fragmentAlertas);
                ft.commit();
            }

            if (tipo.equals("Push")) {
                final String beginTime = intent.getStringExtra("beginTime");
                final String endTime = intent.getStringExtra("endTime");
                // Seconds since the epoch, because the stored "expiretime" is compared in seconds.
                // For example, now at 1,700,000,000 against a stored 1,700,003,600 is still valid,
                // so the fragment is added at once.
                long currentTime = new Date().getTime() / 1000;
                long expireTime = Long.valueOf(coleccionGrupos.getString("expiretime", "nada"));
                if (currentTime < expireTime) {
                    // beginTime and endTime come unchanged from the launching intent and go
                    // straight into FragmentPush's request.
                    ft.add(R.id.layoutreporte, FragmentPush.newInstance(coleccionGrupos.getString("userid", "nada"), coleccionGrupos.getString("logintoken", "nada"), beginTime, endTime));
                    ft.commit();
                } else {
                    // token expired: log in again before showing the push report
                    Login.appLogin(reportes.this, coleccionGrupos.getString("usuario", "nada"), coleccionGrupos.getString("clave", "nada"), new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            final SharedPreferences.Editor editor = coleccionGrupos.edit();
                            try {
                                // Only ErrorCode "0" is treated as a successful login. Any other
                                // code leaves the container empty with no toast.
                                String errorCode = response.getString("ErrorCode");
                                if (errorCode.equals("0")) {
                                    // UserID, LoginToken and ExpireTime are all read from
                                    // Content.LoginUser. A missing key throws JSONException, which
                                    // is only printed.
                                    UserID = response.getJSONObject("Content").getJSONObject("LoginUser") .getString("UserID");
                                    LoginToken = response.getJSONObject("Content").getJSONObject("LoginUser") .getString("LoginToken");
                                    String expireTime = response.getJSONObject("Content").getJSONObject("LoginUser") .getString("ExpireTime");

                                    // Persisting the new values lets the next "Push" launch pass
                                    // the expiry check without logging in again.
                                    editor.putString("userid", UserID);
                                    editor.putString("logintoken", LoginToken);
                                    editor.putString("expiretime", expireTime);
                                    editor.commit();
                                    // The fragment add and commit run as a later message on this
                                    // Handler's looper. They reuse the transaction begun in
                                    // onCreate, which has not been committed on this path.
                                    final Handler handler = new Handler();
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {

                                            // Uses the freshly returned UserID and LoginToken
                                            // fields rather than rereading preferences.
                                            Fragment fragmentPush = FragmentPush.newInstance(UserID, LoginToken, beginTime, endTime);
                                            ft.add(R.id.layoutreporte, fragmentPush);
                                            ft.commit();
                                        }
                                    });
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();

                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            // On a failed login only a toast appears. The transaction is never
                            // committed, so the screen stays empty.
                            Toast.makeText(getApplicationContext(), R.string.text_toast_fail_connection, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A "Push" screen closes as soon as it leaves the foreground, so coming back never shows the
     * same pushed list again. Other types pause normally.
     */
    @Override
    protected void onPause() {
        if (tipo.equals("Push")) {
            finish();
        }
        super.onPause();
    }

    /**
     * For "Alertas", the caller receives RESULT_OK and the original intent with "Badge" set to
     * "si". Other types finish without setting a result, so the caller gets the default
     * RESULT_CANCELED. finish() is called directly instead of super.onBackPressed().
     */
    @Override
    public void onBackPressed() {
        if (tipo.equals("Alertas")) {
            Intent intent = getIntent();
            intent.putExtra("Badge", "si");
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Trip report for one terminal. The constructor with arguments keeps a context and
     * pre-inflates the footer. When the framework recreates the fragment through the empty
     * constructor, onCreate rebuilds those fields from the arguments.
     */
    @SuppressLint("ValidFragment")
    public static class FragmentReportes extends Fragment {
        private AdapterRecorrido adapterRecorrido;
        private ListView listarecorrido;
        private LinearLayout listFooterView;
        private Context context;
        private String Logintoken;
        /**
         * The day the next request covers. It starts at now and moves back one calendar day after
         * each answered request, so the footer label always names the day the next click will
         * load.
         */
        private Calendar d;
        private String termid;
        private ProgressBar progress;

        public FragmentReportes() {
        }

        /**
         * Stores termid and the token both in fields and in the arguments Bundle, so a recreated
         * instance can recover them in onCreate.
         */
        @SuppressLint("ValidFragment")
        public FragmentReportes(Context context, String termid, String Logintoken) {
            this.context = context;
            this.Logintoken = Logintoken;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.listFooterView = (LinearLayout) inflater.inflate(R.layout.footerlistview, null);
            this.d = Calendar.getInstance();
            this.termid = termid;
            Bundle args = new Bundle();
            args.putString("termid", termid);
            args.putString("LoginToken", Logintoken);
            setArguments(args);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A null context means this instance came from the empty constructor during
            // recreation. The fields and a fresh footer are then rebuilt from the arguments and
            // the attached activity.
            if (context == null) {
                context = getActivity();
                termid = getArguments().getString("termid");
                Logintoken = getArguments().getString("LoginToken");
                listFooterView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.footerlistview, null);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.reportesview, container, false);
            listarecorrido = rootView.findViewById(R.id.listViewReportes);
            // The same list backs AdapterRecorrido. Section headers are added to it directly, trip
            // rows go through adapter.add, and the notifyDataSetChanged that follows a batch
            // redraws both.
            final ArrayList<Item> items = new ArrayList<>();
            // dt formats section headers and button labels with the weekday name and day-month. dg
            // and dh work as a pair: dg writes the date alone, and dh parses it back with a time
            // appended, giving local midnight or end of day.
            final DateFormat dt = new SimpleDateFormat("EEEE dd-MMMM");
            final DateFormat dg = new SimpleDateFormat("MM/dd/yyyy");
            final DateFormat dh = new SimpleDateFormat("MM/dd/yyyy H:m:s");
            final AsyncHttpClient client = new AsyncHttpClient();
            d = Calendar.getInstance();
            // A one-element array so that the anonymous handlers, which can only capture final
            // locals, can share the footer progress bar.
            final ProgressBar[] progressfoot = new ProgressBar[1];
            Date parse = null;
            final ProgressBarIndeterminate progress = rootView.findViewById(R.id.progressreportes);
            try {
                // Example: at 14:30, dg yields today's date, " 00:00:00" is appended, and dh
                // parses that back to today at local midnight. If parsing failed, parse would stay
                // null and building the URL below would throw.
                parse = dh.parse(dg.format(d.getTime()) + " 00:00:00");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Today's header goes in before any request, so the first batch of trip rows appears
            // under it.
            items.add(new section(dt.format(d.getTime())));
            // The footer is added before setAdapter because older Android versions reject
            // addFooterView once an adapter is set.
            listarecorrido.addFooterView(listFooterView);
            adapterRecorrido=new AdapterRecorrido(context, items);
            final Button boton = listFooterView.findViewById(R.id.buttonfooter);
            progressfoot[0] = listFooterView.findViewById(R.id.progressBarfooter);
            // The load-more button stays hidden until the first response, because its click
            // listener is only attached inside onSuccess.
            boton.setVisibility(View.GONE);
            listarecorrido.setAdapter(adapterRecorrido);
            // BeginTime is local midnight and EndTime is now, both in epoch seconds. At 14:30 that
            // span is 52,200 seconds. ReportType is fixed at 1.
            final String URL = getString(R.string.NHAPI_URL) + "?method=getReportDrivingInfoByTrackID&TrackID=" + termid + "&BeginTime=" + parse.getTime() / 1000 + "&EndTime=" + d.getTime().getTime() / 1000 + "&ReportType=1&LoginToken=" + Logintoken;

            // A 40-second timeout, used for every request in this file.
            client.setTimeout(40000);
            client.get(URL, null, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    progress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(int statusCode, final Header[] headers, JSONObject response) {
                    // The listener is attached on each successful first response. Every click
                    // loads the single day held in d, from 00:00:00 to 23:59:59, and then moves d
                    // back a day.
                    boton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Date parse = null;
                            Date parse2 = null;
                            try {
                                parse = dh.parse(dg.format(d.getTime()) + " 00:00:00");
                                parse2 = dh.parse(dg.format(d.getTime()) + " 23:59:59");
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // Unlike the first request, EndTime here is the day's 23:59:59, so a
                            // full past day is covered.
                            String URL = getString(R.string.NHAPI_URL) + "?method=getReportDrivingInfoByTrackID&TrackID=" + termid + "&BeginTime=" + parse.getTime() / 1000 + "&EndTime=" + parse2.getTime() / 1000 + "&ReportType=1&LoginToken=" + Logintoken;
                            AsyncHttpClient client = new AsyncHttpClient();
                            client.setTimeout(40000);
                            client.get(URL, null, new JsonHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    super.onStart();
                                    boton.setVisibility(View.GONE);
                                    progressfoot[0].setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    try {
                                        String errorCode = response.getString("ErrorCode");
                                        if (errorCode.equals("0")) {
                                            // The header for day d is added before its rows.
                                            // adapter.add appends to the same list, so the rows
                                            // follow their header.
                                            items.add(new section(dt.format(d.getTime())));
                                            JSONArray recorridos = response.getJSONObject("Content").getJSONArray("DrivingInfo");
                                            for (int i = 0; i < recorridos.length(); i++) {
                                                try {
                                                    adapterRecorrido.add(new Recorrido(recorridos.getJSONObject(i)));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            adapterRecorrido.notifyDataSetChanged();
                                            progressfoot[0].setVisibility(View.GONE);
                                            boton.setVisibility(View.VISIBLE);
                                            // After the day is loaded, d moves back one day, so
                                            // the label shows the next day to fetch. For example,
                                            // after loading a Monday, the button reads the load
                                            // label followed by Sunday's formatted date.
                                            d.add(Calendar.DAY_OF_YEAR, -1);
                                            boton.setText(getString(R.string.load_button_report) + " " + dt.format(d.getTime()));
                                        } else {
                                            // A non-zero ErrorCode still adds the header and steps
                                            // d back. A day without trips therefore shows only its
                                            // date and never blocks paging.
                                            items.add(new section(dt.format(d.getTime())));
                                            d.add(Calendar.DAY_OF_YEAR, -1);
                                            boton.setText(getString(R.string.load_button_report) + " " + dt.format(d.getTime()));
                                            boton.setVisibility(View.VISIBLE);
                                            progressfoot[0].setVisibility(View.GONE);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    super.onFailure(statusCode, headers, throwable, errorResponse);
                                    // d is not moved on failure, so the next click asks for the
                                    // same day again.
                                    Toast.makeText(context, R.string.text_toast_fail_connection, Toast.LENGTH_SHORT).show();
                                    boton.setVisibility(View.VISIBLE);
                                    progressfoot[0].setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                    // The first response adds no header here, because today's header was already
                    // added in onCreateView.
                    try {
                        String errorCode = response.getString("ErrorCode");
                        if (errorCode.equals("0")) {
                            JSONArray recorridos = response.getJSONObject("Content").getJSONArray("DrivingInfo");
                            for (int i = 0; i < recorridos.length(); i++) {
                                try {
                                    adapterRecorrido.add(new Recorrido(recorridos.getJSONObject(i)));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            adapterRecorrido.notifyDataSetChanged();
                            boton.setVisibility(View.VISIBLE);
                            progress.setVisibility(View.GONE);
                            // Moves d from today to yesterday, which is the first day the footer
                            // button will load.
                            d.add(Calendar.DAY_OF_YEAR, -1);
                            boton.setText(getString(R.string.load_button_report) + " " + dt.format(d.getTime()));
                        } else {
                            // A non-zero ErrorCode on the first request still steps back to
                            // yesterday and shows the button, leaving today's header with no rows.
                            boton.setVisibility(View.VISIBLE);
                            progress.setVisibility(View.GONE);
                            d.add(Calendar.DAY_OF_YEAR, -1);
                            boton.setText(getString(R.string.load_button_report) + " " + dt.format(d.getTime()));
                            progressfoot[0].setVisibility(View.GONE);
                        }
                    } catch (Exception e) {

                        // Any exception while reading the first response shows the connection
                        // toast and makes the button visible again.
                        Toast.makeText(context, R.string.text_toast_fail_connection, Toast.LENGTH_SHORT).show();
                        boton.setVisibility(View.VISIBLE);
                        progressfoot[0].setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // On first-request failure, the click listener attached in onSuccess has never
                    // been set, and the button stays hidden.
                    Toast.makeText(context, R.string.text_toast_fail_connection, Toast.LENGTH_SHORT).show();
                    progress.setVisibility(View.GONE);
                }
            });
            return rootView;
        }
    }


    /**
     * Alarm list for one terminal. It starts with today and then goes back day by day. When a day
     * comes back with a non-zero ErrorCode, it clicks itself to try earlier days, up to a fixed
     * limit.
     */
    public static class FragmentAlertas extends Fragment {
        private AdapterAlerta adapterAlertas;
        private ListView listaAlertas;
        private LinearLayout listFooterView;
        private String termid;
        private String LoginToken;
        /**
         * The day the next click will request. It moves back after each answered request and
         * forward one day on errors.
         */
        private Calendar d;
        private ProgressBar progress;

        public static FragmentAlertas newInstance(String termid, String LoginToken) {
            FragmentAlertas f = new FragmentAlertas();
            Bundle args = new Bundle();
            args.putString("termid", termid);
            args.putString("LoginToken", LoginToken);
            f.setArguments(args);
            return f;
        }

        /**
         * Runs after onCreateView. The framework keeps the arguments Bundle across recreation, so
         * onCreate already supplies the same values before the first request is built.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (savedInstanceState != null) {
                LoginToken = savedInstanceState.getString("LoginToken");
                termid = savedInstanceState.getString("termid");
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Reads termid and token only when the arguments carry a termid. Without one, both
            // stay null and end up as "null" text in the URL.
            if (getArguments() != null && getArguments().containsKey("termid")) {
                LoginToken = getArguments().getString("LoginToken");
                termid = getArguments().getString("termid");
            }
        }

        /**
         * Saves the two strings that onActivityCreated reads back.
         */
        @Override
        public void onSaveInstanceState(Bundle outState) {
            outState.putString("LoginToken", LoginToken);
            outState.putString("termid", termid);
            super.onSaveInstanceState(outState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.reportesview, container, false);
            listFooterView = (LinearLayout) inflater.inflate(R.layout.footerlistview, null);
            listaAlertas = rootView.findViewById(R.id.listViewReportes);

            // Backing list for AdapterAlerta. Rows are only added through adapterAlertas.add.
            final ArrayList<Alerta> items = new ArrayList<>();
            // dt serves both for building the midnight and end-of-day strings and for the button
            // label. dh parses them back with the time appended.
            final DateFormat dt = new SimpleDateFormat("MM/dd/yyyy");
            final DateFormat dh = new SimpleDateFormat("MM/dd/yyyy H:m:s");
            // Counts consecutive clicked days that came back with a non-zero ErrorCode. It is an
            // array so the nested handlers can change it, and it resets to 0 after a day with
            // alarms or after the limit is hit.
            final int[] dias = {0};
            final AsyncHttpClient client = new AsyncHttpClient();
            Date parse = null;

            final ProgressBarIndeterminate progress = rootView.findViewById(R.id.progressreportes);
            d = Calendar.getInstance();
            // Footer text that is hidden on each click and shown only when the search gives up
            // after five empty days.
            final TextView mensaje = listFooterView.findViewById(R.id.textViewalertadias);
            try {
                parse = dh.parse(dt.format(d.getTime()) + " 00:00:00");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            listaAlertas.addFooterView(listFooterView);
            final Button boton = listFooterView.findViewById(R.id.buttonfooter);
            boton.setVisibility(View.GONE);
            try {
                adapterAlertas = new AdapterAlerta(getActivity(), items);
            } catch (Exception e) {

            }
            listaAlertas.setAdapter(adapterAlertas);
            // Same midnight-to-now window as the trip report, but without ReportType.
            final String URL = getString(R.string.NHAPI_URL) + "?method=getReportAlarmInfoByTrackID&TrackID=" + termid + "&BeginTime=" + parse.getTime() / 1000 + "&EndTime=" + d.getTime().getTime() / 1000 + "&LoginToken=" + LoginToken;


            client.setTimeout(40000);
            client.get(URL, null, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    progress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(int statusCode, final Header[] headers, JSONObject response) {

                    // Each click, whether by the user or from performClick, requests the full day
                    // in d and then either shows the results or continues searching backward.
                    boton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hides the give-up message before each new day is searched.
                            mensaje.setVisibility(View.GONE);
                            Date parse = null;
                            Date parse2 = null;
                            try {
                                parse = dh.parse(dt.format(d.getTime()) + " 00:00:00");
                                parse2 = dh.parse(dt.format(d.getTime()) + " 23:59:59");
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            String URL = getString(R.string.NHAPI_URL) + "?method=getReportAlarmInfoByTrackID&TrackID=" + termid + "&BeginTime=" + parse.getTime() / 1000 + "&EndTime=" + parse2.getTime() / 1000 + "&LoginToken=" + LoginToken;
                            // A fresh holder for each click. It is filled in onStart, so it is set
                            // before onSuccess or onFailure reads it.
                            final ProgressBar[] progressfoot = new ProgressBar[1];
                            AsyncHttpClient client = new AsyncHttpClient();
                            client.setTimeout(40000);
                            client.get(URL, null, new JsonHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    super.onStart();
                                    boton.setVisibility(View.GONE);
                                    progressfoot[0] = listFooterView.findViewById(R.id.progressBarfooter);
                                    progressfoot[0].setVisibility(View.VISIBLE);

                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    JSONArray Alertas = new JSONArray();
                                    try {
                                        String errorCode = response.getString("ErrorCode");
                                        if (errorCode.equals("0")) {
                                            Alertas = response.getJSONObject("Content").getJSONArray("Alarms");

                                            // Iterates from the last element down, so within a day
                                            // the final entry of "Alarms" is listed first.
                                            for (int i = Alertas.length() - 1; i >= 0; i--) {
                                                try {
                                                    adapterAlertas.add(new Alerta(Alertas.getJSONObject(i), getActivity()));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // Steps d back to the next day to offer, then resets
                                            // the empty-day counter because this day had alarms.
                                            d.add(Calendar.DAY_OF_YEAR, -1);
                                            adapterAlertas.notifyDataSetChanged();
                                            dias[0] = 0;
                                            progressfoot[0].setVisibility(View.GONE);
                                            progress.setVisibility(View.GONE);
                                            boton.setVisibility(View.VISIBLE);
                                            boton.setText(getString(R.string.load_button_report) + " " + dt.format(d.getTime()));
                                        } else {
                                            // nothing that day: step back one more day, up to five in a row
                                            dias[0]++;
                                            d.add(Calendar.DAY_OF_YEAR, -1);
                                            if (dias[0] < 5) {
                                                // performClick runs the listener right away, issuing
                                                // a request for the earlier day. Traced from an
                                                // empty today: the clicks fetch 1, 2, 3, 4 and 5
                                                // days back, dias reaches 5 on the fifth, and the
                                                // search stops with the button labelled six days
                                                // back.
                                                boton.performClick();
                                            } else {
                                                progressfoot[0].setVisibility(View.GONE);
                                                dias[0] = 0;
                                                boton.setVisibility(View.VISIBLE);
                                                progress.setVisibility(View.GONE);
                                                mensaje.setVisibility(View.VISIBLE);
                                                boton.setText(getString(R.string.load_button_report) + " " + dt.format(d.getTime()));
                                                boton.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // Any exception in this handler moves d one day later and
                                        // hides both progress bars. The button stays hidden from
                                        // onStart.
                                        d.add(Calendar.DAY_OF_YEAR, 1);
                                        progress.setVisibility(View.GONE);
                                        progressfoot[0].setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    super.onFailure(statusCode, headers, throwable, errorResponse);
                                    try {
                                        Toast.makeText(getActivity(), R.string.text_toast_fail_connection, Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                    }
                                    // On network failure, d moves one day later and the progress
                                    // bars are hidden. The button stays hidden from onStart, and a
                                    // toast appears if the fragment is still attached.
                                    d.add(Calendar.DAY_OF_YEAR, 1);
                                    progress.setVisibility(View.GONE);
                                    progressfoot[0].setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                    // Handles only the initial midnight-to-now request for today.
                    try {
                        String errorCode = response.getString("ErrorCode");
                        if (errorCode.equals("0")) {
                            JSONArray Alertas = new JSONArray();
                            try {
                                Alertas = response.getJSONObject("Content").getJSONArray("Alarms");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Same reverse order as in the click handler, so the last element of
                            // "Alarms" appears first.
                            for (int i = Alertas.length() - 1; i >= 0; i--) {
                                try {
                                    adapterAlertas.add(new Alerta(Alertas.getJSONObject(i), getActivity()));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            adapterAlertas.notifyDataSetChanged();
                            boton.setVisibility(View.VISIBLE);
                            progress.setVisibility(View.GONE);
                            d.add(Calendar.DAY_OF_YEAR, -1);
                            boton.setText(getString(R.string.load_button_report) + " " + dt.format(d.getTime()));
                        } else {
                            // A non-zero ErrorCode for today starts the backward search at once: d
                            // moves to yesterday and the click handler takes over. Today does not
                            // count toward the five-day limit.
                            d.add(Calendar.DAY_OF_YEAR, -1);
                            boton.performClick();
                        }
                    } catch (Exception e) {
                        try {
                            Toast.makeText(getActivity(), R.string.text_toast_fail_connection, Toast.LENGTH_SHORT).show();
                        } catch (Exception ee) {

                        }
                        boton.setVisibility(View.VISIBLE);
                        // The error path moves d forward one day and shows the button.
                        d.add(Calendar.DAY_OF_YEAR, 1);
                        progress.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    try {
                        Toast.makeText(getActivity(), R.string.text_toast_fail_connection, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                    boton.setVisibility(View.VISIBLE);
                    // Same adjustment as the error path: the button becomes visible and d moves
                    // forward a day.
                    d.add(Calendar.DAY_OF_YEAR, 1);
                    progress.setVisibility(View.GONE);
                }
            });

            return rootView;
        }

    }

    /**
     * Alarm list for a user over a range given by the caller. It makes one request with no footer
     * paging, and its token lives in the activity's static LoginToken field.
     */
    public static class FragmentPush extends Fragment {
        private AdapterAlertaPush adapterAlertas;
        private ListView listaAlertas;
        private LinearLayout listFooterView;
        private String userid;
        private String Logintoken;
        /**
         * Kept as strings and inserted into the URL exactly as received, so they must already be
         * in the form the service expects.
         */
        private String beginTime, endTime;
        private Calendar d;
        private Context context;
        private ProgressBar progress;

        public static FragmentPush newInstance(String userid, String Logintoken, String beginTime, String endTime) {
            FragmentPush f = new FragmentPush();
            Bundle args = new Bundle();
            args.putString("userid", userid);
            args.putString("LoginToken", Logintoken);
            args.putString("beginTime", beginTime);
            args.putString("endTime", endTime);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (savedInstanceState != null) {
                userid = savedInstanceState.getString("userid");
                // Writes the activity's static LoginToken, so every FragmentPush instance reads
                // and writes this one shared value.
                reportes.LoginToken = savedInstanceState.getString("LoginToken");
                beginTime = savedInstanceState.getString("beginTime");
                endTime = savedInstanceState.getString("endTime");
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Arguments are read only when they carry "userid". Otherwise the fields stay null and
            // the static token keeps its previous value.
            if (getArguments() != null && getArguments().containsKey("userid")) {
                userid = getArguments().getString("userid");
                reportes.LoginToken = getArguments().getString("LoginToken");
                beginTime = getArguments().getString("beginTime");
                endTime = getArguments().getString("endTime");
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            outState.putString("userid", userid);
            // Saves the shared static token, not a per-fragment copy.
            outState.putString("LoginToken", reportes.LoginToken);
            outState.putString("beginTime", beginTime);
            outState.putString("endTime", endTime);
            super.onSaveInstanceState(outState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.reportesview, container, false);

            listFooterView = (LinearLayout) inflater.inflate(R.layout.footerlistview, null);
            d = Calendar.getInstance();
            listaAlertas = rootView.findViewById(R.id.listViewReportes);

            final ArrayList<Alerta> items = new ArrayList<>();
            final AsyncHttpClient client = new AsyncHttpClient();
            final ProgressBarIndeterminate progress = rootView.findViewById(R.id.progressreportes);
            try {
                adapterAlertas = new AdapterAlertaPush(getActivity(), items);
            } catch (Exception e) {

            }
            listaAlertas.setAdapter(adapterAlertas);
            // A single request by UserID with the caller's raw BeginTime and EndTime and the
            // static token.
            final String URL = getString(R.string.NHAPI_URL) + "?method=getReportAlarmInfoByUserID&UserID=" + userid + "&BeginTime=" + beginTime + "&EndTime=" + endTime + "&LoginToken=" + reportes.LoginToken;


            client.setTimeout(40000);
            client.get(URL, null, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    progress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(int statusCode, final Header[] headers, JSONObject response) {
                    try {
                        String errorCode = response.getString("ErrorCode");
                        if (errorCode.equals("0")) {
                            JSONArray Alertas = new JSONArray();
                            try {
                                Alertas = response.getJSONObject("Content").getJSONArray("Alarms");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Adds alarms in reverse, so the last element of "Alarms" is listed
                            // first.
                            for (int i = Alertas.length() - 1; i >= 0; i--) {
                                try {
                                    adapterAlertas.add(new Alerta(Alertas.getJSONObject(i), getActivity()));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            adapterAlertas.notifyDataSetChanged();
                            progress.setVisibility(View.GONE);
                        } else {
                            progress.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), R.string.sin_alertas, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        try {
                            Toast.makeText(getActivity(), R.string.text_toast_fail_connection, Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    try {
                        Toast.makeText(getActivity(), R.string.text_toast_fail_connection, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                    progress.setVisibility(View.GONE);
                }
            });

            return rootView;
        }

    }

    /**
     * Alarm rows for the per-terminal list. Each row shows date, text and a static map image
     * fetched through Universal Image Loader, and a touch opens the position in an external map
     * app.
     */
    public static class AdapterAlerta extends ArrayAdapter<Alerta> {
        private Context context;
        private ArrayList<Alerta> items;
        private DateFormat dateGps;
        private DisplayImageOptions options;

        public AdapterAlerta(Context context, ArrayList<Alerta> items) {
            super(context, 0, items);
            this.context = context;
            this.items = items;
            // Twelve-hour time with an AM/PM marker, month abbreviation first, in the default
            // locale.
            dateGps = new SimpleDateFormat("MMM dd yyyy hh:mma");
            // Images are neither scaled nor resampled, follow EXIF orientation, fade in over 300
            // ms and are cached in memory and on disk, so recycled rows with the same URL avoid a
            // new download.
            this.options = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.NONE)
                    .considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(300))
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Alerta alerta = items.get(position);

            // A holder is built only for a freshly inflated view. Recycled views keep their tagged
            // holder, which is read back a few lines below.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).
                        inflate(R.layout.cardalertas_reporte, parent, false);
                ViewHolder newHolder = new ViewHolder();
                newHolder.fecha = convertView.findViewById(R.id.textviewFecha);
                newHolder.alerta = convertView.findViewById(R.id.textViewAlerta);
                newHolder.mMap = convertView.findViewById(R.id.mapImageView);
                newHolder.aumentar=convertView.findViewById(R.id.imageViewAumentar);
                newHolder.progressBar=convertView.findViewById(R.id.progressBarAlert);
                convertView.setTag(newHolder);
            }
            // Latitude and longitude are parsed from strings with Double.valueOf. A non-numeric
            // value throws out of getView.
            final LatLng position2 = new LatLng(Double.valueOf(alerta.getLatitude()), Double.valueOf(alerta.getLongitude()));
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.aumentar.setVisibility(View.VISIBLE);
            // Builds a geo URI with the point as both centre and labelled query at zoom 16.
            // Example: 10.5, -66.9 labelled "Speed" becomes
            // "geo:10.5,-66.9?q=10.5%2C-66.9(Speed)&z=16". Returning false does not consume the
            // touch, and the listener runs for each touch event delivered to the view.
            holder.aumentar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        final double latitude=position2.latitude;
                        final double longitude=position2.longitude;
                        String label =alerta.getAlarmInfo();
                        String uriBegin = "geo:" + latitude + "," + longitude;
                        String query = latitude + "," + longitude + "(" + label + ")";
                        String encodedQuery = Uri.encode(query);
                        String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";
                        Uri uri = Uri.parse(uriString);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        // Any failure to start the map activity, such as no app handling geo URIs,
                        // shows the "map app not installed" toast.
                        Toast.makeText(getContext(),R.string.error_map_app_not_instale,Toast.LENGTH_LONG).show();
                    }
                    return false;
                }
            });

            // The static map request centres a roadmap at zoom 17 on the alarm point, 640×500
            // pixels, with a custom marker icon. The base URL and key both come from string
            // resources.
            String URLStatic=context.getString(R.string.static_map_url) + "?zoom=17&size=640x500&maptype=roadmap&markers=icon:http://assets.example/soapAPI/ic_marker_noalarm2.png%7C"+position2.latitude +","+position2.longitude+"&key="+context.getString(R.string.api_static_map);
            // The row's progress bar is hidden when loading completes or fails. A cancelled load
            // leaves it as it was.
            ImageLoader.getInstance().displayImage(URLStatic, holder.mMap, options,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);

                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        super.onLoadingCancelled(imageUri, view);
                    }
                });
            // Formats the alarm's GPS time with dateGps.
            holder.fecha.setText(dateGps.format(alerta.getGpsTime()));
            holder.alerta.setText(alerta.getAlarmInfo());


            return convertView;
        }

        class ViewHolder {
            public ImageView mMap;
            public ImageView aumentar;
            public TextView fecha;
            public TextView alerta;
            public ProgressBar progressBar;

        }
    }

    /**
     * Rows for the user-wide push list. Each row carries the vehicle name and a live MapView
     * instead of a static image, and has the same tap-to-open geo URI behaviour.
     */
    public static class AdapterAlertaPush extends ArrayAdapter<Alerta> {
        private Context context;
        private ArrayList<Alerta> items;
        private DateFormat dateGps;

        public AdapterAlertaPush(Context context, ArrayList<Alerta> items) {
            super(context, 0, items);
            this.context = context;
            this.items = items;
            dateGps = new SimpleDateFormat("MMM dd yyyy hh:mma");

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // As in AdapterAlerta, a holder is built only for new views and read from the tag for
            // recycled ones.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).
                        inflate(R.layout.cardalertas, parent, false);

                holder = new ViewHolder();
                holder.fecha = convertView.findViewById(R.id.textviewFecha);
                holder.alerta = convertView.findViewById(R.id.textViewAlerta);
                holder.mMap = convertView.findViewById(R.id.mapImageView);
                holder.name = convertView.findViewById(R.id.textViewnomCar);
                holder.aumentar=convertView.findViewById(R.id.imageViewAumentar);

                convertView.setTag(holder);
            }
            final Alerta alerta = items.get(position);
            // Same parsing as AdapterAlerta: non-numeric coordinates throw a NumberFormatException
            // out of getView.
            final LatLng position2 = new LatLng(Double.valueOf(alerta.getLatitude()), Double.valueOf(alerta.getLongitude()));
            holder = (ViewHolder) convertView.getTag();
            holder.aumentar.setVisibility(View.VISIBLE);
            holder.aumentar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        final double latitude=position2.latitude;
                        final double longitude=position2.longitude;
                        String label =alerta.getAlarmInfo();
                        String uriBegin = "geo:" + latitude + "," + longitude;
                        String query = latitude + "," + longitude + "(" + label + ")";
                        String encodedQuery = Uri.encode(query);
                        String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";
                        Uri uri = Uri.parse(uriString);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        // A failure to launch the map app shows the connection toast here, unlike
                        // AdapterAlerta's map-app message.
                        Toast.makeText(getContext(),R.string.text_toast_fail_connection,Toast.LENGTH_LONG).show();
                    }
                    return false;
                }
            });
            // The name field is shown for every row, because rows in this list come from different
            // vehicles.
            holder.name.setVisibility(View.VISIBLE);

            // The null check covers a layout without mapImageView. MapView requires onCreate
            // before getMapAsync, and null is passed because there is no saved map state per row.
            if (holder.mMap != null) {
                holder.mMap.onCreate(null);
                holder.mMap.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {


                        // Initialises the Maps SDK before BitmapDescriptorFactory is used for the
                        // marker icon.
                        MapsInitializer.initialize(getContext());
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                        googleMap.addMarker(new MarkerOptions().position(position2).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_alarm)));
                        // Centres on the alarm at zoom 16 without animation and turns off the map
                        // toolbar and zoom buttons, so the row stays a simple preview.
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position2, 16));
                        googleMap.getUiSettings().setMapToolbarEnabled(false);
                        googleMap.getUiSettings().setZoomControlsEnabled(false);

                    }
                });
            }
            holder.fecha.setText(dateGps.format(alerta.getGpsTime()));
            holder.alerta.setText(alerta.getAlarmInfo());
            holder.name.setText(alerta.getNombreVehiculo());


            return convertView;
        }

        class ViewHolder {
            public MapView mMap;
            public TextView name;
            public TextView fecha;
            public TextView alerta;
            public ImageView aumentar;
        }
    }

    /**
     * Draws a mixed list of date headers and trips, choosing the layout by isSection().
     * convertView is never reused: a new view is inflated on every call, so header and trip
     * layouts can't be mixed up.
     */
    public static class AdapterRecorrido extends ArrayAdapter<Item> {
        private Context context;
        private ArrayList<Item> items;
        private LayoutInflater vi;

        public AdapterRecorrido(Context context, ArrayList<Item> items) {
            super(context, 0, items);
            this.context = context;
            this.items = items;
            vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The same twelve-hour, month-first pattern used for alarm times, built fresh on every
            // call.
            final SimpleDateFormat format = new SimpleDateFormat("MMM dd yyyy hh:mma");
            final Item i = items.get(position);
            // A null item returns the passed convertView unchanged, which may itself be null.
            if (i != null) {
                if (i.isSection()) {
                    section si = (section) i;
                    // Header rows clear their click and long-click listeners and turn off long
                    // click, so they act as plain separators.
                    convertView = vi.inflate(R.layout.itemseparator, null);

                    convertView.setOnClickListener(null);
                    convertView.setOnLongClickListener(null);
                    convertView.setLongClickable(false);

                    final TextView sectionView = convertView.findViewById(R.id.textViewFecha);
                    sectionView.setText(si.getFecha());
                } else {
                    Recorrido recorrido = (Recorrido) i;
                    convertView = vi.inflate(R.layout.itemrecorrido, null);
                    final TextView fechainicio = convertView.findViewById(R.id.textViewtimeOn);
                    final TextView fechafin = convertView.findViewById(R.id.textViewTimeof);
                    final TextView placeon = convertView.findViewById(R.id.textViewPlaceOn);
                    final TextView placeoff = convertView.findViewById(R.id.textViewPlaceOff);
                    final TextView timeOn = convertView.findViewById(R.id.textViewTimeOn);
                    final TextView Distance = convertView.findViewById(R.id.textViewDistance);
                    // Trip rows are also set to ignore clicks and long clicks, so the list is
                    // display-only.
                    convertView.setOnClickListener(null);
                    convertView.setOnLongClickListener(null);
                    convertView.setLongClickable(false);
                    // Each TextView is null-checked because the layout may lack some of them. Any
                    // exception from the getters or formatting hides the trip block and shows the
                    // "no data" view instead.
                    try {
                        if (fechainicio != null)
                            fechainicio.setText(format.format(recorrido.getDateTimeOn()));
                        if (fechafin != null)
                            fechafin.setText(format.format(recorrido.getDateTimeOff()));
                        if (placeon != null)
                            placeon.setText(recorrido.getPlaceOn());
                        if (placeoff != null)
                            placeoff.setText(recorrido.getPlaceOff());
                        if (timeOn != null)
                            timeOn.setText(recorrido.getTimeOn());
                        // Distance is shown as the raw getKm() value with "km" appended, with no
                        // rounding.
                        if (Distance != null)
                            Distance.setText(recorrido.getKm() + "km");
                    } catch (Exception e) {
                        convertView.findViewById(R.id.relativrecorrido).setVisibility(View.GONE);
                        convertView.findViewById(R.id.textviewnohay).setVisibility(View.VISIBLE);
                    }

                }
            }
            return convertView;
        }

    }

}
