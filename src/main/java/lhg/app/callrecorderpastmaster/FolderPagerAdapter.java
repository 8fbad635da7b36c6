/*
 * Gives a view pager its pages by position, taken from a fragment list and a parallel title list
 * passed in at construction. The page count comes only from the fragment list, so the title list
 * needs at least as many entries, or getPageTitle throws for the later positions.
 */
package lhg.app.callrecorderpastmaster;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter over a fixed list of fragments and their page titles.
 */
public class FolderPagerAdapter extends FragmentPagerAdapter
{
    ArrayList<Fragment> fragments;
    ArrayList<String> titles;

    public FolderPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentsArg, ArrayList<String> titlesArg)
    {
        super(fm);
        this.fragments = fragmentsArg;
        this.titles = titlesArg;
    }

    @Override
    public int getCount()
    {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position)
    {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return titles.get(position);
    }

}
