/*
 * Tests the car market screen Compra against a Parse server. Before each test the Comunidad class
 * is emptied and refilled, one object per batch call so creation order is fixed. Each car shares
 * one uploaded picture. One test checks the order, pictures and model search of the list, and the
 * other checks a failed count query.
 */
package hawks.globaltronic.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CompraTest extends Servers {

    /** The market holds, oldest first: 20 Hilux, then two offers; and a Corolla of another app. */
    @Before
    public void market() throws Exception {
        JSONArray requests = new JSONArray();
        // limit=1000 raises Parse's default page of 100, so every old car is deleted.
        JSONArray old = new JSONObject(request("GET", PARSE + "/classes/Comunidad?limit=1000", null, true)).getJSONArray("results");
        for (int i = 0; i < old.length(); i++) {
            requests.put(new JSONObject().put("method", "DELETE").put("path", "/parse/classes/Comunidad/" + old.getJSONObject(i).getString("objectId")));
        }
        byte[] png = CompraTest.class.getResourceAsStream("/auto.png").readAllBytes();
        // Parse returns the stored file name, which each car's File field then points to.
        String picture = new JSONObject(requestBytes("POST", PARSE + "/files/auto.png", png, true)).getString("name");
        // Years 2000 to 2019 and prices 10000 to 10019, so the last Hilux created is the 2019 one
        // at 10019.
        for (int i = 0; i < 20; i++) requests.put(car("toyota", "hilux", 2000 + i, 10000 + i, false, "Rastreo Auto", picture));
        requests.put(car("toyota", "corolla", 2015, 9000, true, "Rastreo Auto", picture));
        requests.put(car("chevrolet", "corsa", 2010, 4000, true, "Rastreo Auto", picture));
        // Belongs to another app, so it must appear neither in the list nor in searches.
        requests.put(car("toyota", "corolla", 2016, 9500, false, "Otra App", picture));
        for (int i = 0; i < requests.length(); i++) {
            // One request per call, in order, gives each car a later creation time than the one
            // before.
            request("POST", PARSE + "/batch", new JSONObject().put("requests", new JSONArray().put(requests.get(i))).toString(), true);
        }
    }

    private static JSONObject car(String brand, String model, int year, int price, boolean offer, String app, String picture) throws Exception {
        JSONObject body = new JSONObject().put("brand", brand).put("model", model).put("color", "blanco").put("year", year)
                .put("price", price).put("offer", offer).put("app", app)
                .put("picture", new JSONObject().put("__type", "File").put("name", picture));
        return new JSONObject().put("method", "POST").put("path", "/parse/classes/Comunidad").put("body", body);
    }

    @Test
    public void listsOffersFirstAndSearchesByModel() throws Exception {
        Compra compra = Robolectric.buildActivity(Compra.class).setup().get();
        ListView list = compra.findViewById(R.id.listViewBuyCar);
        // 22 cars of this app match, yet the list is expected to hold 20: the two offers, then
        // Hilux newest first.
        waitFor("the cars", () -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        List<String> rows = rows(list);
        // Offers come first, newest first, so the Corsa precedes the Corolla created before it.
        // Rows start with "Oferta", capitalize brand and model, and show the price as a double.
        assertEquals("Oferta Chevrolet Corsa 2010 4000.0 $", rows.get(0));
        assertEquals("Oferta Toyota Corolla 2015 9000.0 $", rows.get(1));
        assertEquals("Toyota Hilux 2019 10019.0 $", rows.get(2));
        assertEquals(View.GONE, compra.findViewById(R.id.textViewMensajeCompraNoVehiculos).getVisibility());
        // Each row shows its picture, fetched over https from the Parse server: no "no image" text.
        waitFor("the shown rows", () -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            waitFor("the picture of row " + i, () -> row.findViewById(R.id.progressBarBuyCar).getVisibility() == View.GONE);
            assertNotNull(((ImageView) row.findViewById(R.id.imageViewItemCar)).getDrawable());
            assertEquals(View.GONE, row.findViewById(R.id.textViewMensajeBuyCar).getVisibility());
        }

        SearchView search = compra.findViewById(R.id.busqueda_compra);
        // "Cor" matches the Corsa and the 2015 Corolla. The 2016 Corolla belongs to the other app
        // and is left out.
        search.setQuery("Cor", true);
        waitFor("the search", () -> list.getAdapter().getCount() == 2);
        rows = rows(list);
        assertTrue(rows.get(0).contains("Corsa"));
        assertTrue(rows.get(1).contains("Corolla 2015"));

        search.setQuery("Mustang", true);
        // A search with no match shows the no-cars message and empties the list.
        waitFor("no cars", () -> compra.findViewById(R.id.textViewMensajeCompraNoVehiculos).getVisibility() == View.VISIBLE);
        waitFor("an empty list", () -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void aFailedCountEndsTheLoadingWithTheMessage() throws Exception {
        // Makes count queries on Comunidad fail. The finally block runs even when an assertion
        // fails.
        closeOperations("Comunidad", "count");
        try {
            Compra compra = Robolectric.buildActivity(Compra.class).setup().get();
            waitFor("the message", () -> compra.getString(R.string.text_toast_fail_connection).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, compra.findViewById(R.id.progressCompras).getVisibility());
        } finally {
            closeOperations("Comunidad");
        }
    }
}
