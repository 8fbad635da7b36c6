/*
 * Configures ShowListBaseFragment for folder type 0. It lists files from RecordDirs.getAppDir,
 * reads the sort order stored in AppPrefs for that type, and uses its own layout and storage key.
 * The onCreateView override only delegates to the base class.
 */
package lhg.app.callrecorderpastmaster;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ShowFolderGeneralFragment extends ShowListBaseFragment
{

    @Override
    public int getSortMode()
    {
        return new AppPrefs(getActivity()).getSortOrder(getFolderType());
    }

    @Override
    public String getStorageKey()
    {
        return "ShowFolderGeneral";
    }

    @Override
    public int getFolderType()
    {
        // The same value is passed to getSortOrder, so this type and the favorite list's type 1
        // keep separate sort orders.
        return 0;
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.show_folder_fragment_general_layout;
    }

    @Override
    public int getRecyclerViewId()
    {
        return R.id.listview;
    }

    @Override
    public String getFolderPath()
    {
        return RecordDirs.getAppDir(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
