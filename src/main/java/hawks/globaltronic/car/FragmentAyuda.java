package hawks.globaltronic.car;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Shows one layout, whose resource id arrives through the fragment arguments from newInstance and
 * is also written to saved state.
 */
public class FragmentAyuda extends Fragment {

    /**
     * The same key is used in the arguments bundle and in the saved-state bundle.
     */
    private static final String LAYOUT_ID = "firstLayout";
    private int firstLayout;

    /**
     * Keeping the id in the arguments lets the fragment be re-created with the same layout.
     */
    public static FragmentAyuda newInstance(int firstLayout) {
        FragmentAyuda fragment = new FragmentAyuda();
        Bundle args = new Bundle();
        args.putInt(LAYOUT_ID, firstLayout);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the argument, firstLayout stays 0.
        if (getArguments() != null && getArguments().containsKey(LAYOUT_ID)) {
            firstLayout = getArguments().getInt(LAYOUT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the pager adds the view itself.
        return inflater.inflate(firstLayout,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so the restored id changes the field but not
        // the view already inflated.
        if (savedInstanceState != null) {
            firstLayout = savedInstanceState.getInt(LAYOUT_ID);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(LAYOUT_ID, firstLayout);

        super.onSaveInstanceState(outState);
    }
}
