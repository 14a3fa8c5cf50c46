/*
 * Holds one trip of the driving report, read from a JSON entry. Start and end times become Dates,
 * and places, time and distance stay strings.
 */
package hawks.globaltronic.car;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One trip of the driving report, parsed from a "DrivingInfo" entry; never a section header.
 */
public class Recorrido implements Item {
    private Date DateTimeOn;
    private Date DateTimeOff;
    private String PlaceOn;
    private String PlaceOff;
    private String TimeOn;
    private String Km;

    public Recorrido(JSONObject obj) {
        try {
            // Times arrive as seconds since the epoch, like GPSTime.
            DateTimeOn = new Date(Long.parseLong(obj.getString("DateTimeOn")) * 1000);
            DateTimeOff = new Date(Long.parseLong(obj.getString("DateTimeOff")) * 1000);
            PlaceOn = obj.getString("PlaceOn");
            PlaceOff = obj.getString("PlaceOff");
            TimeOn = obj.getString("TimeOn");
            Km = obj.getString("Km");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isSection() {
        return false;
    }

    public Date getDateTimeOn() {
        return DateTimeOn;
    }

    public Date getDateTimeOff() {
        return DateTimeOff;
    }

    public String getPlaceOn() {
        return PlaceOn;
    }

    public String getPlaceOff() {
        return PlaceOff;
    }

    public String getTimeOn() {
        return TimeOn;
    }

    public String getKm() {
        return Km;
    }
}
