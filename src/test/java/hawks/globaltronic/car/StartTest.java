/*
 * Robolectric tests of the startup path and the help screens. The first test checks that the
 * splash screen launches Login, finishes itself, and that Login's form is visible. The second
 * opens the ayuda activity once per help set and checks that the set's pager has the expected page
 * count and that every page shows a different text.
 */
package hawks.globaltronic.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.robohorse.pagerbullet.PagerBullet;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensLoginWhoseFormShows() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Login is built from the very intent the splash started.
        Login login = Robolectric.buildActivity(Login.class, next).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.editTextUsuario).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.editTextClave).getVisibility());
        assertTrue(login.findViewById(R.id.buttonIngresar).isShown());
    }

    @Test
    public void helpShowsTheSetsPages() {
        String[] sets = {"BT", "GPS", "AGPS"};
        // Expected page counts for each set, matched by index with sets.
        int[] pages = {10, 12, 18};
        for (int s = 0; s < sets.length; s++) {
            Intent intent = new Intent().putExtra("tipo", sets[s]);
            ActivityController<ayuda> controller = Robolectric.buildActivity(ayuda.class, intent).setup();
            PagerBullet pager = controller.get().findViewById(R.id.viewPagerAyuda);
            assertEquals(pages[s], pager.getAdapter().getCount());
            Set<CharSequence> names = new HashSet<>();
            for (int p = 0; p < pages[s]; p++) {
                // Jumping without smooth scrolling lets the pager build each page and its
                // neighbours at once. The set removes the duplicates this collects.
                pager.setCurrentItem(p, false);
                for (int c = 0; c < pager.getChildCount(); c++) {
                    names.add(((TextView) pager.getChildAt(c)).getText());
                }
            }
            // Distinct texts must equal the page count, so no two pages repeat a text; the set
            // name labels a failure.
            assertEquals(sets[s], pages[s], names.size());
            // Each set's activity is torn down before the next one is built.
            controller.pause().stop().destroy();
        }
    }
}
