/*
 * Supplies a new PhotoPageFragment for each position of the photo pager. The count is read live
 * from the activity's photoFiles list. Because getItemPosition always returns POSITION_NONE, every
 * page is rebuilt after notifyDataSetChanged, so additions and deletions show up.
 */
package com.garnevan.camera;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    final PhotoViewActivity activity;

    public PhotoPagerAdapter(PhotoViewActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public int getItemPosition(Object object) {
        // Causes adapter to reload all Fragments when notifyDataSetChanged is called
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        return new PhotoPageFragment(activity, position);
    }

    @Override
    public int getCount() {
        return activity.photoFiles.size();
    }
}
