/*
 * Holds one vehicle as an Item whose isSection is false; section is the other Item shown, with
 * true. The first constructor takes a name, SMS number and id and marks the vehicle as SMS-based.
 * The second reads TrackID, TrackType and VehicleName from a JSON object. Speed text and the on
 * and online flags start at defaults and are changed only through setters.
 */
package hawks.globaltronic.car;

import org.json.JSONException;
import org.json.JSONObject;

public class Vehiculo implements Item{
    private String nombre, id, numberSMS;
    private boolean isOn = false;
    /**
     * Kept as text, defaulting to "0" until setSpeed is called.
     */
    private String Speed = "0";
    private boolean isOnline = false;
    /**
     * Boxed, so setSMS(null) makes getSMS return null. Only the first constructor sets it true.
     */
    private Boolean SMS = false;
    private String TrackType;

    public Vehiculo(String nombre, String numberSMS, String id) {
        this.nombre = nombre;
        this.numberSMS = numberSMS;
        SMS = true;
        this.id = id;
    }

    public Vehiculo(JSONObject vehicle){
        // Keys are read in order, and a missing one throws at that key. For example, with no
        // TrackType, id is set but TrackType and nombre stay null.
        try {
            this.id = vehicle.getString("TrackID");
            this.TrackType= vehicle.getString("TrackType");
            this.nombre = vehicle.getString("VehicleName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public boolean isSection() {
        return false;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }


    public void setOn(boolean on) {
        isOn = on;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public void setSMS(Boolean SMS) {
        this.SMS = SMS;
    }

    public void setNumberSMS(String numberSMS) {
        this.numberSMS = numberSMS;
    }

    public void setTrackType(String trackType) {
        TrackType = trackType;
    }

    public Boolean getSMS() {
        return SMS;
    }

    public String getNumberSMS() {
        return numberSMS;
    }

    public boolean isOn() {
        return isOn;
    }

    public String getTrackType() {
        return TrackType;
    }

    /**
     * Same effect as setOn; both write isOn.
     */
    public void setIsOn(boolean on) {
        isOn = on;
    }

    public String getSpeed() {
        return Speed;
    }

    public void setSpeed(String speed) {
        Speed = speed;
    }

    public boolean isOnline() {
        return isOnline;
    }

    /**
     * Same effect as setOnline; both write isOnline.
     */
    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public String getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }
}
