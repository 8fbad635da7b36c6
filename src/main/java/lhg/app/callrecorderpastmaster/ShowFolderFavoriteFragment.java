/*
 * Configures ShowListBaseFragment for folder type 1. It lists files from
 * RecordDirs.getFavoriteDir, reads the sort order stored in AppPrefs for that type, and uses its
 * own layout and storage key. The onCreateView override only delegates to the base class.
 */
package lhg.app.callrecorderpastmaster;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ShowFolderFavoriteFragment extends ShowListBaseFragment
{

    @Override
    public int getSortMode()
    {
        return new AppPrefs(getActivity()).getSortOrder(getFolderType());
    }

    @Override
    public String getStorageKey()
    {
        return "ShowFolderFavorite";
    }

    @Override
    public int getFolderType()
    {
        // The same value is passed to getSortOrder, so this type and the general list's type 0
        // keep separate sort orders.
        return 1;
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.show_folder_fragment_favorite_layout;
    }

    @Override
    public int getRecyclerViewId()
    {
        return R.id.listview;
    }

    @Override
    public String getFolderPath()
    {
        return RecordDirs.getFavoriteDir(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
