package cn.seldato.skin.manager.base;

import androidx.fragment.app.Fragment;

/**
 * Base of the skinned fragments. A fragment inflates through a clone of its activity's
 * LayoutInflater, which keeps the activity's SkinInflaterFactory, so its views follow the skin of
 * the hosting SkinBaseFragmentActivity.
 */
public class SkinBaseFragment extends Fragment {
}
