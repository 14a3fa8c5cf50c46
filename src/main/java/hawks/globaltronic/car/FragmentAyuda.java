package hawks.globaltronic.car;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class FragmentAyuda extends Fragment {

    /**
     * The same key is used for the creation arguments and the saved state.
     */
    private static final String LAYOUT_ID = "firstLayout";
    private int firsLayout;

    public static FragmentAyuda newInstance(int firstLayout) {
        FragmentAyuda test = new FragmentAyuda();
        Bundle args = new Bundle();
        args.putInt(LAYOUT_ID, firstLayout);
        test.setArguments(args);
        return test;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(LAYOUT_ID)) {
            firsLayout = getArguments().getInt(LAYOUT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(firsLayout,container,false);
    }

    /**
     * Restoring the layout here comes after onCreateView has already inflated it. The value only
     * matters for later view creations.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            firsLayout = savedInstanceState.getInt(LAYOUT_ID);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(LAYOUT_ID, firsLayout);

        super.onSaveInstanceState(outState);
    }
}
