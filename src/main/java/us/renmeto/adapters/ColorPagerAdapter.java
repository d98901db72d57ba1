/*
 * Feeds a ViewPager from two parallel lists, fragment classes and titles, which addFragment grows
 * together so one position indexes both. getItem builds a new fragment by class name when the
 * pager asks for one, and FragmentPagerAdapter then keeps it in the fragment manager.
 */
package us.renmeto.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab pages: one fragment class and title each.
 */
public final class ColorPagerAdapter extends FragmentPagerAdapter {
    private final AppCompatActivity activity;
    private final List<Class<?>> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public ColorPagerAdapter(AppCompatActivity activity) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
    }

    public void addFragment(Class<?> fragmentClass, String title) {
        fragments.add(fragmentClass);
        titles.add(title);
        // Tells an attached pager that the count changed, so pages added after setAdapter still
        // appear.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Fragment.instantiate calls the public no-argument constructor, so each page class needs
        // one.
        return Fragment.instantiate(activity, fragments.get(position).getName());
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
