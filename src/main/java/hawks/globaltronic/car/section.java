/*
 * A header Item that stores only the fecha string and always reports isSection true, unlike
 * Vehiculo.
 */
package hawks.globaltronic.car;

public class section implements Item {
    private String fecha;

    public section(String fecha) {
        this.fecha = fecha;
    }

    public String getFecha() {
        return fecha;
    }

    @Override
    public boolean isSection() {
        return true;
    }

}
