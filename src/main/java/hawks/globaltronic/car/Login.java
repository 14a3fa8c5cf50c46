/*
 * Signs a user in through the tracking API and ties this device's Parse installation to that user.
 * A click on the button reads both fields and calls login, which sends the request built by
 * appLogin. On a zero ErrorCode the reply's session data is saved to the "Usuario" preferences
 * before linkInstallation runs. linkInstallation finds or makes the user's Parse object, points
 * the installation at it and toasts the outcome. Every failure ends in a toast and stores nothing
 * past the step that failed.
 */
package hawks.globaltronic.car;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in to the tracking API, keeps the session in the "Usuario" preferences and points the
 * installation's "user" at the user's Parse object.
 */
public class Login extends AppCompatActivity {
    private SharedPreferences coleccionGrupos;
    private EditText usuario;
    private EditText clave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The application context keeps the preferences from holding on to this activity;
        // MODE_PRIVATE keeps the file to this app.
        coleccionGrupos = getApplicationContext().getSharedPreferences("Usuario", Context.MODE_PRIVATE);
        usuario = findViewById(R.id.editTextUsuario);
        clave = findViewById(R.id.editTextClave);
        Button ingresar = findViewById(R.id.buttonIngresar);
        ingresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at click time, so the latest typed values are sent.
                login(usuario.getText().toString(), clave.getText().toString());
            }
        });
    }

    /**
     * The tracking API's sign-in request: the user name in the URL, the password in a form body.
     * reportes makes it too, when the stored session has expired.
     */
    static void appLogin(Context context, String user, String password, JsonHttpResponseHandler handler) {
        String loginUrl = "";
        try {
            // The user name is URL-encoded, so a name with spaces or '&' cannot break the query
            // string. UTF-8 is required on every Java platform, so the catch below is not expected
            // to run.
            loginUrl = context.getString(R.string.NHAPI_URL) + "?method=appLogin&UserName=" + URLEncoder.encode(user, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AsyncHttpClient httpClient = new AsyncHttpClient();
        // 40000 ms, so a slow server gets 40 seconds before the handler's failure path runs.
        httpClient.setTimeout(40000);
        // Sending the password as a form field keeps it out of the URL.
        httpClient.post(loginUrl, new RequestParams("Password", password), handler);
    }

    private void login(final String user, final String password) {
        appLogin(this, user, password, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // ErrorCode is compared as a string, and only "0" counts as success. A missing
                    // ErrorCode throws JSONException and ends in the connection-failure toast
                    // instead.
                    if (!response.getString("ErrorCode").equals("0")) {
                        Toast.makeText(getApplicationContext(), R.string.login_wrong, Toast.LENGTH_LONG).show();
                        return;
                    }
                    JSONObject loginUser = response.getJSONObject("Content").getJSONObject("LoginUser");
                    final String userId = loginUser.getString("UserID");
                    // commit writes synchronously, so the session is stored before
                    // linkInstallation starts. A missing LoginToken or ExpireTime throws first,
                    // and then nothing is stored.
                    coleccionGrupos.edit()
                            .putString("usuario", user)
                            .putString("clave", password)
                            .putString("userid", userId)
                            .putString("logintoken", loginUser.getString("LoginToken"))
                            .putString("expiretime", loginUser.getString("ExpireTime"))
                            .commit();
                    linkInstallation(userId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), R.string.text_toast_fail_connection, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Reached when the request fails or the reply is not a JSON object.
                Toast.makeText(getApplicationContext(), R.string.text_toast_fail_connection, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Finds the user's "Usuario" object by its "userid", or creates it, and saves the installation
     * pointing at it.
     */
    private void linkInstallation(final String userId) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Usuario");
        query.whereEqualTo("userid", userId);
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                // Any null result, whether no object matched or the query failed, leads to a new
                // unsaved "Usuario" object holding the id. Parse saves it together with the
                // installation that points at it.
                if (object == null) {
                    object = new ParseObject("Usuario");
                    object.put("userid", userId);
                }
                ParseInstallation current = ParseInstallation.getCurrentInstallation();
                current.put("user", object);
                current.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        // login_ok is shown only when the installation save reports no error.
                        Toast.makeText(getApplicationContext(), e == null ? R.string.login_ok : R.string.text_toast_fail_connection, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }
}
