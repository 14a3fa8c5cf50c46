/*
 * Builds a vehicle status snapshot from one JSON record: online and located flags, position,
 * mileage, name, speed, tracker id, ignition state, heading and GPS time. Values stay strings as
 * received, except the flags and times. Only name, position and ignition state can change
 * afterwards.
 */
package hawks.globaltronic.car;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Car {
    private Boolean isValid;
    /**
     * Defaults to true; ACC changes it only when exactly "1" or "0", so any other value leaves it
     * on.
     */
    private Boolean isOn=true;
    private String Latitude;
    private String Longitude;
    private String Mileage;
    private String Name;
    private String Speed;
    private  String TrackType;
    private String StarNumber;
    private String TermID;
    private String TermStatus;
    private String alarmString;
    private String Direction;
    private Date ReceiveTime;
    private Date GpsTime;
    private Boolean Located=true;

    public Car(JSONObject obj){
        try {
            alarmString = "";

            // Only the string "1" counts as online.
            isValid = obj.getString("onLine").equals("1");
            // getBoolean accepts a JSON boolean or the strings "true"/"false"; anything else
            // throws and skips every field below.
            Located = obj.getBoolean("Located");

            TrackType = obj.getString("TrackType");
            Latitude = obj.getString("Lat");
            Longitude = obj.getString("Lng");
            Mileage = obj.getString("Mileage");
            Name = obj.getString("VehicleName");
            Speed = obj.getString("Speed");
            // StarNumber and alarmString are fixed empty strings, and TermStatus is never
            // assigned, so getTermStatus returns null.
            StarNumber = "";
            TermID = obj.getString("TrackID");
            if (obj.getString("ACC").equals("1")) {
                isOn = true;
            }
            if (obj.getString("ACC").equals("0")) {
                isOn = false;
            }
            Direction = obj.getString("Direction");

            // Both times come from GPSTime seconds times 1000, e.g. "60" gives 60000 ms; each gets
            // its own Date object.
            ReceiveTime = new Date(Long.parseLong(obj.getString("GPSTime")) * 1000);
            GpsTime = new Date(Long.parseLong(obj.getString("GPSTime")) * 1000);
        } catch(JSONException e){
                // A missing key leaves that field and all later ones at their defaults or null.
                e.printStackTrace();
            }
        }


    public void setName(String name) {
        Name = name;
    }




    public String getAlarmString() {
        return alarmString;
    }

    public Date getGpsTime() {
        return GpsTime;
    }


    public Boolean getIsValid() {
        return isValid;
    }

    public String getLatitude() {
        return Latitude;
    }

    public String getDirection() {
        return Direction;
    }

    public String getLongitude() {
        return Longitude;
    }

    public String getMileage() {
        return Mileage;
    }

    public String getName() {
        return Name;
    }

    public String getTrackType() {
        return TrackType;
    }

    public Date getReceiveTime() {
        return ReceiveTime;
    }

    public String getSpeed() {
        return Speed;
    }

    public String getStarNumber() {
        return StarNumber;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public String getTermID() {
        return TermID;
    }

    public String getTermStatus() {
        return TermStatus;
    }

    public Boolean getIsOn() {
        return isOn;
    }

    public void setIsOn(Boolean isOn) {
        this.isOn = isOn;
    }

    public  Boolean getLocated(){ return Located;}
}
