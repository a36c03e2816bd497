/*
 * Supplies the tabs of a FragmentStatePagerAdapter. The position constants in Config decide which
 * fragment each tab shows and which string resource gives its title, and Config.tabsSize sets how
 * many tabs there are.
 */
package IxbeNex;

import My_Fragments.localMusicFragment;
import My_Fragments.mainFragment;
import My_Fragments.searchFragment;
import My_Fragments.userLibraryFragment;

import TheConfig.Config;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import app.BraroTro.R;

public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

    public SectionsPagerAdapter(FragmentManager fm,Context ctx) {
        super(fm);
        cxt=ctx;
    }
    @Override
    public Fragment getItem(int position) {
            // The positions are checked in this order, so if two Config positions were equal the
            // first branch wins. A position that matches none of them gives a null fragment.
            if (position == Config.MyLibPos)
                return userLibraryFragment.getInstance();
            else if (position == Config.ExplorerPos) {
                return mainFragment.getInstance();
            } else if (position == Config.SearchPos) {
                return searchFragment.getInstance();
            }else if (position == Config.LocalMusic) {
                return localMusicFragment.getInstance();
            }
        return null;
    }

    @Override
    public int getCount() {
        return Config.tabsSize;
    }
    /**
     * Context kept from the constructor, used only to read the title strings.
     */
    public Context cxt;
    @Override
    public CharSequence getPageTitle(int position) {
            if (position == Config.MyLibPos)
                return cxt.getString(R.string.myLibTitle);
            else if (position == Config.ExplorerPos) {
                return cxt.getString(R.string.explorTitle);
            } else if (position == Config.SearchPos) {
                return cxt.getString(R.string.search);
            }else if (position == Config.LocalMusic) {
                return cxt.getString(R.string.myMusicTitle);
            }
        // Positions that match no Config constant get an empty title.
        return "";
    }
}
