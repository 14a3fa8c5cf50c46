/*
 * Holds one notice for the Avisos screen, including the Parse object it came from so the screen
 * can remove it from the user's relations.
 */
package hawks.globaltronic.car;

import com.parse.ParseObject;

import java.util.Date;

public class Aviso {


    private String text,URL;
    private Date createAt;
    private Boolean leido=true;
    private String objectID;
    private ParseObject object;
    public Aviso(String text, Date createAt,Boolean leido,String URL,String objectID,ParseObject object ){
        this.text=text;
        this.createAt=createAt;
        this.leido=leido;
        this.URL=URL;
        this.objectID=objectID;
        this.object=object;
    }

    public ParseObject getObject() {
        return object;
    }

    public String getObjectID() {
        return objectID;
    }

    public String getURL() {
        return URL;
    }
    public Boolean getLeido(){
        return leido;
    }
    /**
     * The only mutable field: marked unread on load if it is in the unread relation, and read
     * again when tapped.
     */
    public void setLeido(Boolean leido){
        this.leido=leido;
    }
    public String  getText(){
        return text;
    }
    public Date getCreateAt(){
        return createAt;
    }
}
