package hawks.globaltronic.car;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseTestReset;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the tests that talk to the servers from stubs/servers.sh: hands data to the tracking-API
 * stand-in, reads the Parse server with its master key and waits for asynchronous work.
 */
public abstract class Servers {
    static final String NHAPI = "http://127.0.0.1:18080";
    static final String PARSE = "https://127.0.0.1:1337/parse";

    @After
    public void resetLibraries() {
        ParseTestReset.reset();
        ImageLoader.getInstance().destroy();
    }

    /** Replaces the stand-in's data: users, vehicles, trips and alarms. */
    static void nhapiData(JSONObject data) throws Exception {
        request("PUT", NHAPI + "/data", data.toString(), false);
    }

    static JSONObject user(String name, String password, String id) throws Exception {
        return new JSONObject().put("name", name).put("password", password).put("id", id);
    }

    static JSONObject data(JSONObject... users) throws Exception {
        return new JSONObject().put("users", new JSONArray(java.util.Arrays.asList(users)))
                .put("vehicles", new JSONArray()).put("trips", new JSONArray()).put("alarms", new JSONArray());
    }

    /** Signs in through Login as that user of the stand-in's data. */
    static Login signIn(String name, String password) throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextUsuario)).setText(name);
        ((EditText) login.findViewById(R.id.editTextClave)).setText(password);
        login.findViewById(R.id.buttonIngresar).performClick();
        waitFor("an answer to the sign-in", () -> ShadowToast.getTextOfLatestToast() != null);
        return login;
    }

    /** The objects of a Parse class that match a where clause, read with the master key. */
    static JSONArray parseFind(String className, JSONObject where) throws Exception {
        String url = PARSE + "/classes/" + className + "?where=" + URLEncoder.encode(where.toString(), "UTF-8");
        return new JSONObject(request("GET", url, null, true)).getJSONArray("results");
    }

    /** Creates an object of a Parse class with the master key and returns its id. */
    static String parseCreate(String className, JSONObject fields) throws Exception {
        return new JSONObject(request("POST", PARSE + "/classes/" + className, fields.toString(), true)).getString("objectId");
    }

    /** Opens each operation on a Parse class to all, but those named, which are closed to all. */
    static void closeOperations(String className, String... closed) throws Exception {
        JSONObject permissions = new JSONObject().put("protectedFields", new JSONObject().put("*", new JSONArray()));
        for (String operation : new String[] {"find", "get", "count", "create", "update", "delete", "addField"}) {
            permissions.put(operation, List.of(closed).contains(operation) ? new JSONObject() : new JSONObject().put("*", true));
        }
        request("PUT", PARSE + "/schemas/" + className, new JSONObject().put("classLevelPermissions", permissions).toString(), true);
    }

    static String request(String method, String url, String body, boolean master) throws Exception {
        return requestBytes(method, url, body == null ? null : body.getBytes(StandardCharsets.UTF_8), master);
    }

    static String requestBytes(String method, String url, byte[] body, boolean master) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("X-Parse-Application-Id", "rastreo-auto");
        if (master) connection.setRequestProperty("X-Parse-Master-Key", "rastreo-auto-master");
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString("UTF-8");
        }
    }

    /** The texts of each row above the footer, joined per row. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(adapter.getView(i, null, list), row);
            rows.add(row.toString().trim());
        }
        return rows;
    }

    static void texts(View view, StringBuilder into) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) into.append(((TextView) view).getText()).append(' ');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
