/*
 * Tests the sell flow of the Comunidad activity against the local tracking and Parse servers. Each
 * test loads a user who owns vehicle T-6001, opens the activity for a track id, taps sell and
 * works the dialog that appears. The camera is played by catching the capture intent, writing a
 * JPEG where it points and answering RESULT_OK, and the upload must finish before anything is
 * published. Outcomes are read from toasts, dialogs and the seller's Comunidad objects on Parse.
 */
package hawks.globaltronic.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComunidadTest extends Servers {
    /**
     * Unique to each test instance and used as the user name, the user id and the vehicle owner,
     * so publications() finds only objects this test made.
     */
    private final String seller = "vendedor" + System.nanoTime();

    /**
     * The device's media provider, which Android asks to scan the file that a camera intent names
     * under an old target; it answers with the file's own Uri.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Treats arg as a file path and answers with its file Uri; the other operations are
            // left as null or 0.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void vehicles() throws Exception {
        // Registered before open() so that the camera flow finds a provider under the media
        // store's authority.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
        // Name and id are both the seller; the password is never typed, because open() passes the
        // user in the intent.
        JSONObject data = data(user(seller, "v-1", seller));
        // The vehicle holds an uppercase colour, model and make and the year as a string, which
        // the publishing test expects to be recased and converted.
        data.getJSONArray("vehicles").put(ReportesTest.vehicle("T-6001", seller, "Hilux roja"));
        nhapiData(data);
    }

    private Comunidad open(String trackid) {
        return Robolectric.buildActivity(Comunidad.class,
                new Intent().putExtra("user", seller).putExtra("trackid", trackid)).setup().get();
    }

    private static Dialog sellDialog(Comunidad comunidad) throws Exception {
        comunidad.findViewById(R.id.button_sell).performClick();
        // The latest dialog may first be a loading dialog, so the wait lasts until the one shown
        // is the sell form.
        waitFor("the sell dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.buttonPublicar) != null
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Plays the camera: writes a photo where the app asked and answers RESULT_OK. */
    private static void takePhoto(Comunidad comunidad, Dialog sell) throws Exception {
        sell.findViewById(R.id.imageViewVenta).performClick();
        Intent camera = shadowOf(comunidad).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a black 1600 by 1200 JPEG to the path the app chose, as a camera would.
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
        // Many camera apps answer with no intent when they were given the output file.
        shadowOf(comunidad).receiveResult(camera, Activity.RESULT_OK, null);
        // The upload message turning GONE marks the photo as uploaded.
        waitFor("the upload", () -> sell.findViewById(R.id.textViewMensajeUploadFoto).getVisibility() == View.GONE);
    }

    private static void publish(Dialog sell, String price) {
        ((EditText) sell.findViewById(R.id.editTextPrecio)).setText(price);
        sell.findViewById(R.id.buttonPublicar).performClick();
    }

    private static boolean noLoadingDialogShown() {
        return ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.findViewById(R.id.textViewDialogLoading) != null);
    }

    private JSONArray publications() throws Exception {
        // Read with the master key, so it works whatever the class permissions are at the time.
        return parseFind("Comunidad", new JSONObject().put("user", seller));
    }

    @Test
    public void publishingSavesThePublication() throws Exception {
        Comunidad comunidad = open("T-6001");
        Dialog sell = sellDialog(comunidad);
        // Shown with only the first letter capitalised, so ROJO becomes Rojo.
        assertEquals("Rojo", ((TextView) sell.findViewById(R.id.textViewColorVenta)).getText().toString());
        assertEquals("Hilux", ((TextView) sell.findViewById(R.id.textViewModeloVenta)).getText().toString());
        assertEquals("Toyota", ((TextView) sell.findViewById(R.id.textViewMarcaVenta)).getText().toString());
        assertEquals("2018", ((TextView) sell.findViewById(R.id.textViewAnoVenta)).getText().toString());

        takePhoto(comunidad, sell);
        publish(sell, "15000.5");
        waitFor("the publication", () -> publications().length() == 1);
        JSONObject saved = publications().getJSONObject(0);
        // Saved in lower case, with the year string 2018 stored as a number and the typed 15000.5
        // stored as a double that keeps its fraction.
        assertEquals(2018, saved.getInt("year"));
        assertEquals("rojo", saved.getString("color"));
        assertEquals("hilux", saved.getString("model"));
        assertEquals("toyota", saved.getString("brand"));
        assertEquals(comunidad.getString(R.string.app_name), saved.getString("app"));
        assertEquals(false, saved.getBoolean("offer"));
        assertEquals("T-6001", saved.getString("trackid"));
        assertEquals(15000.5, saved.getDouble("price"), 0);
        // Fetched without the master key; any non-empty body counts as the stored photo.
        String picture = saved.getJSONObject("picture").getString("url");
        assertTrue(Servers.request("GET", picture, null, false).length() > 0);
    }

    @Test
    public void aFailedSaveIsShownAndTwoTapsOnSellLeaveNoLoadingDialog() throws Exception {
        // Another user's object makes sure the Comunidad class exists before its permissions
        // change, and it belongs to neither this seller nor this app.
        parseCreate("Comunidad", new JSONObject().put("user", "otro").put("app", "Otra App"));
        Comunidad comunidad = open("T-6001");
        // Together with the tap inside sellDialog, sell is tapped twice, and each tap may open a
        // loading dialog.
        comunidad.findViewById(R.id.button_sell).performClick();
        Dialog sell = sellDialog(comunidad);
        waitFor("both loading dialogs to close", ComunidadTest::noLoadingDialogShown);
        takePhoto(comunidad, sell);
        // From here on only the master key can create Comunidad objects, so the app's save fails.
        closeOperations("Comunidad", "create");
        try {
            publish(sell, "15000");
            waitFor("the answer", ComunidadTest::noLoadingDialogShown);
            assertEquals("Error en la conexión, intente mas tarde..", ShadowToast.getTextOfLatestToast());
        } finally {
            // Reopens every operation even if an assertion failed, so later tests can publish.
            closeOperations("Comunidad");
        }
    }

    @Test
    public void existingPublicationIsOfferedForDeletion() throws Exception {
        parseCreate("Comunidad", new JSONObject().put("user", seller).put("trackid", "T-6001")
                .put("app", "Rastreo Auto").put("model", "hilux"));
        Comunidad comunidad = open("T-6001");
        comunidad.findViewById(R.id.button_sell).performClick();
        // An existing publication brings up a notice titled Aviso instead of the sell form; its
        // positive button deletes the object.
        waitFor("the notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Aviso".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the deletion", () -> publications().length() == 0);
    }

    @Test
    public void checksRefuseToPublish() throws Exception {
        Comunidad comunidad = open("T-6001");
        Dialog sell = sellDialog(comunidad);
        // The checks run on the click itself, so each toast is read at once, in this order: a
        // photo, then a price, then a price above 1, so that 1 itself is refused.
        publish(sell, "15000");
        assertEquals("Tiene que capturar una imagen del vehículo para publicar.", ShadowToast.getTextOfLatestToast());
        takePhoto(comunidad, sell);
        publish(sell, "");
        assertEquals("Tiene que ingresar un precio para el vehículo.", ShadowToast.getTextOfLatestToast());
        publish(sell, "1");
        assertEquals("El precio tiene que ser mayor a 1.", ShadowToast.getTextOfLatestToast());

        // A track id with no vehicle in the data is refused at the sell tap, and nothing is saved.
        Comunidad unknown = open("T-NINGUNO");
        unknown.findViewById(R.id.button_sell).performClick();
        waitFor("the refusal", () -> "Error en los datos del vehículo.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, publications().length());
    }
}
