/*
 * Tests the notice list against the live servers. Before each test a fresh user signs in and three
 * Aviso objects are made through the Parse REST API. All three go into the user's "avisos"
 * relation and the two newest into "avisosNoLeidos". The tests open Avisos and check row order,
 * unread marks, reading, deleting and a user that cannot be fetched. relation writes the
 * relations, and related reads them back.
 */
package hawks.globaltronic.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseInstallation;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AvisosTest extends Servers {
    private String userId;
    private final List<String> ids = new ArrayList<>();

    /** Signs in and gives the user three notices, oldest first; the two newest are unread. */
    @Before
    public void noticesOfTheUser() throws Exception {
        // The nanoTime suffix gives each run its own user, so no relations carry over from earlier
        // runs.
        String name = "avisos" + System.nanoTime();
        nhapiData(data(user(name, "a-1", name)));
        signIn(name, "a-1");
        // The id of the "Usuario" object that the sign-in pointed the installation at.
        userId = ParseInstallation.getCurrentInstallation().getParseObject("user").getObjectId();
        String[][] notices = {{"Mantenimiento del sistema el domingo", null}, {"Nueva tarifa", "http://example.com/tarifa"}, {"Bienvenido", null}};
        for (String[] notice : notices) {
            JSONObject fields = new JSONObject().put("text", notice[0]);
            if (notice[1] != null) fields.put("url", notice[1]);
            ids.add(parseCreate("Aviso", fields));
            // The pause gives each notice a distinct creation time for the newest-first order. ids
            // then holds, in order, Mantenimiento, Nueva tarifa and Bienvenido.
            Thread.sleep(5);
        }
        relation("AddRelation", "avisos", ids.toArray(new String[0]));
        // Nueva tarifa and Bienvenido start unread.
        relation("AddRelation", "avisosNoLeidos", ids.get(1), ids.get(2));
    }

    private void relation(String op, String key, String... avisos) throws Exception {
        JSONArray objects = new JSONArray();
        // Builds the Parse REST relation body, such as
        // {"avisos":{"__op":"AddRelation","objects":[pointer, …]}}.
        for (String id : avisos) objects.put(new JSONObject().put("__type", "Pointer").put("className", "Aviso").put("objectId", id));
        request("PUT", PARSE + "/classes/Usuario/" + userId,
                new JSONObject().put(key, new JSONObject().put("__op", op).put("objects", objects)).toString(), true);
    }

    private List<String> related(String key) throws Exception {
        JSONObject user = new JSONObject().put("__type", "Pointer").put("className", "Usuario").put("objectId", userId);
        // $relatedTo returns the Aviso objects held in the given relation of this user.
        JSONArray found = parseFind("Aviso", new JSONObject().put("$relatedTo", new JSONObject().put("object", user).put("key", key)));
        List<String> result = new ArrayList<>();
        for (int i = 0; i < found.length(); i++) result.add(found.getJSONObject(i).getString("objectId"));
        return result;
    }

    private Avisos openList() throws Exception {
        Avisos avisos = Robolectric.buildActivity(Avisos.class).setup().get();
        ListView list = avisos.findViewById(R.id.listViewAvisos);
        // Waits until all three rows are laid out, so row can index them.
        waitFor("the notices", () -> list.getAdapter() != null && list.getChildCount() == 3);
        return avisos;
    }

    private static View row(Avisos avisos, int position) {
        // getChildAt counts only the rows on screen, so a position matches a list row only while
        // all rows fit unscrolled, as the three here do.
        return ((ListView) avisos.findViewById(R.id.listViewAvisos)).getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsNewestFirstWithUnreadMarked() throws Exception {
        Avisos avisos = openList();
        assertEquals("Bienvenido", text(row(avisos, 0), R.id.textViewMensajeAviso));
        assertEquals("Nueva tarifa", text(row(avisos, 1), R.id.textViewMensajeAviso));
        assertEquals("Mantenimiento del sistema el domingo", text(row(avisos, 2), R.id.textViewMensajeAviso));
        assertTrue(text(row(avisos, 0), R.id.textViewMensajeFecha).length() > 0);
        // Rows 0 and 1, Bienvenido and Nueva tarifa, are the unread ones.
        assertEquals(View.VISIBLE, row(avisos, 0).findViewById(R.id.imageViewNoLeido).getVisibility());
        assertEquals(View.VISIBLE, row(avisos, 1).findViewById(R.id.imageViewNoLeido).getVisibility());
        assertEquals(View.INVISIBLE, row(avisos, 2).findViewById(R.id.imageViewNoLeido).getVisibility());
    }

    @Test
    public void readingOneShowsItsTextAndPageAndMarksItRead() throws Exception {
        Avisos avisos = openList();
        ListView list = avisos.findViewById(R.id.listViewAvisos);
        // Row 1 is Nueva tarifa, the only notice with a url.
        list.performItemClick(row(avisos, 1), 1, 1);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Nueva tarifa", ((TextView) dialog.findViewById(R.id.textViewMensajeCompleto)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs the work posted to the main thread, so the started page is recorded.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent page = shadowOf(avisos).getNextStartedActivity();
        assertEquals("http://example.com/tarifa", page.getDataString());
        // The unread mark goes away on screen right after reading.
        assertEquals(View.INVISIBLE, row(avisos, 1).findViewById(R.id.imageViewNoLeido).getVisibility());

        list.performItemClick(row(avisos, 2), 2, 2);
        // Bienvenido has no url, so its dialog hides the neutral button.
        assertEquals(View.GONE, ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());

        avisos.onBackPressed();
        assertEquals("si", shadowOf(avisos).getResultIntent().getStringExtra("BadgeAvisos"));
        // Only id 2, which was not opened, is left unread on the server.
        waitFor("the read mark on the server", () -> !related("avisosNoLeidos").contains(ids.get(1)));
        assertEquals(List.of(ids.get(2)), related("avisosNoLeidos"));
    }

    @Test
    public void deletingOneRemovesItFromTheRelations() throws Exception {
        Avisos avisos = openList();
        // Row 0 is Bienvenido, which is newest and unread.
        row(avisos, 0).findViewById(R.id.bottom_wrapper).performClick();
        ListView list = avisos.findViewById(R.id.listViewAvisos);
        waitFor("the row to go", () -> list.getChildCount() == 2);
        assertEquals("Nueva tarifa", text(row(avisos, 0), R.id.textViewMensajeAviso));

        avisos.onBackPressed();
        waitFor("the deletion on the server", () -> !related("avisos").contains(ids.get(2)));
        assertEquals(2, related("avisos").size());
        // Deleting id 2 removes it from both relations, so only Nueva tarifa stays unread.
        assertEquals(List.of(ids.get(1)), related("avisosNoLeidos"));
    }

    @Test
    public void aUserThatCannotBeFetchedEndsTheLoadingWithTheError() throws Exception {
        // The user is deleted on the server. The installation then gets a pointer with no data, so
        // the activity's fetch of it fails.
        request("DELETE", PARSE + "/classes/Usuario/" + userId, null, true);
        ParseInstallation.getCurrentInstallation().put("user", ParseObject.createWithoutData("Usuario", userId));
        Avisos avisos = Robolectric.buildActivity(Avisos.class).setup().get();
        waitFor("the loading to end", () -> avisos.findViewById(R.id.progressAvisos).getVisibility() == View.GONE);
        assertEquals(avisos.getString(R.string.text_toast_fail_connection), ShadowToast.getTextOfLatestToast());
    }
}
