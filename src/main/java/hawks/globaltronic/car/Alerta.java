/*
 * Turns one alarm record from a JSON object into a list row, converting GPSTime seconds to a Date
 * and keeping the other values as strings. The description can be replaced from an alert table
 * stored as a JSON array string under JsonAlertas in the grupos preferences.
 */
package hawks.globaltronic.car;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Alerta implements  Item {
    private SharedPreferences coleccionGrupos;
    private String nombreVehiculo;
    private String Latitude;
    private String Longitude;
    private Date GpsTime;
    private String Direction;
    private String AlarmInfo;
    private String Speed;

    @Override
    public boolean isSection() {
        return false;
    }

    public Alerta(JSONObject obj, Context context)
    {
        try {
            coleccionGrupos=context.getSharedPreferences("grupos",Context.MODE_PRIVATE);
         Latitude=obj.getString("Lat");
        Longitude=obj.getString("Lng");
        // GPSTime holds seconds as text; multiplying by 1000 gives the milliseconds Date expects,
        // e.g. "120" becomes 120000 ms.
        GpsTime=new Date(Long.valueOf(obj.getString("GPSTime"))*1000);
        Direction=obj.getString("Addr");
        AlarmInfo=obj.getString("AlarmDesc");
            // "nada" is the default for an absent key, so the lookup runs only if a table was
            // stored; every entry whose alertID equals AlarmType overwrites AlarmInfo, so the last
            // match wins.
            if(!coleccionGrupos.getString("JsonAlertas","nada").equals("nada")) {
                JSONArray arr=new JSONArray(coleccionGrupos.getString("JsonAlertas","nada"));
                for(int s=0;s<arr.length();s++) {
                    if(arr.getJSONObject(s).getString("alertID").equals(obj.getString("AlarmType"))){
                        Log.e("lala", "encontro la alerta");
                        AlarmInfo=arr.getJSONObject(s).getString("desc_es");
                    }
                }
            }
        nombreVehiculo=obj.optString("VehicleName","null");
            Speed="0";

        }catch (JSONException e){
            // A missing key stops parsing: fields set before it keep their values and later ones
            // stay null.
            e.printStackTrace();
        }
   }
    public String getNombreVehiculo() {
        return nombreVehiculo;
    }

    public String getLatitude() {
        return Latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public Date getGpsTime() {
        return GpsTime;
    }

    public String getDirection() {
        return Direction;
    }

    public String getAlarmInfo() {
        return AlarmInfo;
    }

    public String getSpeed() {
        return Speed;
    }
}
