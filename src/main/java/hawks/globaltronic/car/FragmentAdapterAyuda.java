/*
 * Supplies a ViewPager with help pages. Each page is a FragmentAyuda that inflates one layout, and
 * the layout is chosen from the help-set key and the page position. The page count comes from the
 * caller rather than from the chosen set.
 */
package hawks.globaltronic.car;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The PagerAdapter serves the fragments when paging.
 * <p></p>
 * A FragmentManager manages the addition,
 * removal, and visibility etc of the Fragments.
 */
public class FragmentAdapterAyuda  extends FragmentPagerAdapter {

    /**
     * Returned unchanged by getCount. The sets have 10 pages for "BT" (0–9), 12 for "GPS" (0–11)
     * and 18 for "AGPS" (0–17); a position past the set's last case yields null.
     */
    private int items;
    /**
     * Any value other than the three keys leaves every position null.
     */
    private String ayuda;

    /** Construct the PagerAdapter with the Fragment manager.
     *
     * @param ayuda        Help set to show: "BT", "GPS" or "AGPS".
     * @param numFragments Number of pages. */
    public FragmentAdapterAyuda(FragmentManager fragmentManager, String ayuda,int numFragments) {
        super(fragmentManager);
        items = numFragments;
        this.ayuda = ayuda;
    }

    /**
     * Factory method.
     *
     * @param position Position in the ViewPager.
     * @return Fragment corresponding to the position.
     */
    @Override
    public Fragment getItem(int position) {
        // Starts as null so an unknown key or position returns null.
        Fragment fragment = null;
        // Page 3 shows ayuda_10, and pages 4 to 9 show ayuda_4 to ayuda_9.
        if( ayuda.equals("BT")) {
            switch (position) {
                case 0:
                    fragment = FragmentAyuda.newInstance(R.layout.ayuda_1);
                    break;
                case 1:
                    fragment = FragmentAyuda.newInstance(R.layout.ayuda_2);
                    break;
                case 2:
                    fragment = FragmentAyuda.newInstance(R.layout.ayuda_3);
                    break;
                case 3:
                    fragment = FragmentAyuda.newInstance(R.layout.ayuda_10);
                    break;
                case 4:
                    fragment = FragmentAyuda.newInstance(R.layout.ayuda_4);
                    break;
                case 5:
                    fragment = FragmentAyuda.newInstance(R.layout.ayuda_5);
                    break;
                case 6:
                    fragment = FragmentAyuda.newInstance(R.layout.ayuda_6);
                    break;
                case 7:
                    fragment = FragmentAyuda.newInstance(R.layout.ayuda_7);
                    break;
                case 8:
                    fragment = FragmentAyuda.newInstance(R.layout.ayuda_8);
                    break;
                case 9:
                    fragment = FragmentAyuda.newInstance(R.layout.ayuda_9);
                    break;
                default:
                    fragment = null;
                    break;
            }
        } else if( ayuda.equals("GPS")){
            switch (position) {
                case 0:
                    fragment = FragmentAyuda.newInstance(R.layout.localizar_page_two);
                    break;
                case 1:
                    fragment = FragmentAyuda.newInstance(R.layout.seguir_page_two);
                    break;
                case 2:
                    fragment = FragmentAyuda.newInstance(R.layout.alerta_page_two);
                    break;
                case 3:
                    fragment = FragmentAyuda.newInstance(R.layout.inmovilizar_page_two);
                    break;
                case 4:
                    fragment = FragmentAyuda.newInstance(R.layout.habilitar_page_two);
                    break;
                case 5:
                    fragment = FragmentAyuda.newInstance(R.layout.recorrido_page_two);
                    break;
                case 6:
                    fragment = FragmentAyuda.newInstance(R.layout.aviso_page_two);
                    break;
                case 7:
                    fragment = FragmentAyuda.newInstance(R.layout.contacto_page_two);
                    break;
                case 8:
                    fragment = FragmentAyuda.newInstance(R.layout.servicio_page_two);
                    break;
                case 9:
                    fragment = FragmentAyuda.newInstance(R.layout.centrar_page_two);
                    break;
                case 10:
                    fragment = FragmentAyuda.newInstance(R.layout.compartir_page_two);
                    break;
                case 11:
                    fragment = FragmentAyuda.newInstance(R.layout.navegar_page_two);
                    break;
                default:
                    fragment = null;
                    break;
            }
        }else if( ayuda.equals("AGPS")){
            switch (position) {
                case 0:
                    fragment = FragmentAyuda.newInstance(R.layout.localizar_page_two);
                    break;
                case 1:
                    fragment = FragmentAyuda.newInstance(R.layout.seguir_page_two);
                    break;
                case 2:
                    fragment = FragmentAyuda.newInstance(R.layout.alerta_page_two);
                    break;
                case 3:
                    fragment = FragmentAyuda.newInstance(R.layout.inmovilizar_page_two);
                    break;
                case 4:
                    fragment = FragmentAyuda.newInstance(R.layout.habilitar_page_two);
                    break;
                case 5:
                    fragment = FragmentAyuda.newInstance(R.layout.recorrido_page_two);
                    break;
                case 6:
                    fragment = FragmentAyuda.newInstance(R.layout.aviso_page_two);
                    break;
                case 7:
                    fragment = FragmentAyuda.newInstance(R.layout.contacto_page_two);
                    break;
                case 8:
                    fragment = FragmentAyuda.newInstance(R.layout.servicio_page_two);
                    break;
                case 9:
                    fragment = FragmentAyuda.newInstance(R.layout.centrar_page_two);
                    break;
                case 10:
                    fragment = FragmentAyuda.newInstance(R.layout.compartir_page_two);
                    break;
                case 11:
                    fragment = FragmentAyuda.newInstance(R.layout.navegar_page_two);
                    break;
                case 12:
                    fragment = FragmentAyuda.newInstance(R.layout.ayuda_1);
                    break;
                case 13:
                    fragment = FragmentAyuda.newInstance(R.layout.ayuda_2);
                    break;
                case 14:
                    fragment = FragmentAyuda.newInstance(R.layout.ayuda_3);
                    break;
                case 15:
                    fragment = FragmentAyuda.newInstance(R.layout.ayuda_10);
                    break;
                case 16:
                    fragment = FragmentAyuda.newInstance(R.layout.ayuda_4);
                    break;
                case 17:
                    fragment = FragmentAyuda.newInstance(R.layout.ayuda_5);
                    break;
                default:
                    fragment = null;
                    break;
            }
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return items;
    }
}
