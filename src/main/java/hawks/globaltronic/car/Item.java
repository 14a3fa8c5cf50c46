package hawks.globaltronic.car;

/**
 * Lets list code tell section headers from other items.
 */
public interface Item {
    public boolean isSection();
}
