package fragments;

import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments.
 */
public class BaseFragment extends Fragment {
    /**
     * Filled on first use by the fragment itself.
     */
    public LayoutInflater layoutInflater;
}
