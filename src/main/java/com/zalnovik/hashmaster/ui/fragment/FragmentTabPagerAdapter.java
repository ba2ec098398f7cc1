/*
 * A ViewPager adapter that keeps one Fragment per page and reuses it instead of destroying it. All
 * fragment operations made between startUpdate and finishUpdate go into one shared transaction,
 * which finishUpdate commits. A page leaving the pager is only detached, so instantiateItem can
 * find it again by a tag built from the container's view id and the item id. setPrimaryItem tracks
 * the visible fragment in curFragment, so only that fragment shows its menu and has its
 * user-visible hint set.
 */
package com.zalnovik.hashmaster.ui.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Subclasses supply the page fragments through getItem and may override getItemId to give pages
 * ids that differ from their positions.
 */
public abstract class FragmentTabPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private FragmentTransaction curTransaction = null;
    private Fragment curFragment = null;

    public FragmentTabPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
        // Pages are added to the container by its id, and that id is part of every fragment tag,
        // so a container without an id cannot work.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The transaction is created lazily and shared by every add, attach and detach until
        // finishUpdate commits it.
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        final long itemId = getItemId(position);

        // Do we already have this fragment?
        String name = makeFragmentName(container.getId(), itemId);
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            // A fragment detached earlier is still held by the FragmentManager, so attaching it
            // brings back its view without calling getItem again.
            curTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            curTransaction.add(container.getId(), fragment, makeFragmentName(container.getId(), itemId));
        }
        // Any page that is not the current primary one starts hidden from the menu and marked as
        // not visible; setPrimaryItem turns these on for the page that is shown.
        if (fragment != curFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        // The fragment is detached, not removed, so its tag stays findable and instantiateItem can
        // reuse it.
        curTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != curFragment) {
            if (curFragment != null) {
                curFragment.setMenuVisibility(false);
                curFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            curFragment = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            // Pages may change after the state is saved; they are found again by their tags.
            curTransaction.commitAllowingStateLoss();
            curTransaction = null;
            // Running the transaction at once creates the fragment views now, so isViewFromObject
            // can match them to the pager's child views.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // No adapter state is saved; after a restore, the pages are found again in the
        // FragmentManager by their tags.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    public long getItemId(int position) {
        // The id becomes part of the fragment tag, so by default a page's fragment is tied to its
        // position.
        return position;
    }

    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }
}
