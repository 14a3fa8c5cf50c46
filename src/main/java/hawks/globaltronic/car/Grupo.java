package hawks.globaltronic.car;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list section header whose title comes from the "GroupName" field of a JSON object.
 */
public class Grupo implements Item {

    String nombre;

    public Grupo(JSONObject jsonObject)
    {
        try {
            // If the key is missing, the exception is printed and nombre stays null.
            nombre=jsonObject.getString("GroupName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getNombre() {
        return nombre;
    }

    @Override
    public boolean isSection(){

        return true;

    }
}
