/*
 * One page of the photo pager, showing the photo at its position in PhotoViewActivity.photoFiles.
 * The photo is decoded to fit within the activity's maxWidth and maxHeight. The position travels
 * in the fragment arguments, so a page the system recreates finds the same photo. The activity is
 * taken from getActivity when the view is built.
 */
package com.garnevan.camera;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class PhotoPageFragment extends Fragment {
    private ImageView photoView;
    PhotoViewActivity activity;
    private int position;

    /**
     * For the system, which recreates a saved page this way (after a rotation, say): the activity
     * and the position come back in onCreateView.
     */
    public PhotoPageFragment() {
    }

    public PhotoPageFragment(PhotoViewActivity activity, int position) {
        this.activity = activity;
        this.position = position;
        Bundle arguments = new Bundle();
        arguments.putInt("position", position);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootLayout = (ViewGroup) inflater.inflate(
                R.layout.pager_item, container, false);
        // Replaces any activity given to the constructor; a recreated fragment would otherwise
        // have none.
        activity = (PhotoViewActivity) getActivity();
        position = getArguments().getInt("position");

        String photoPath = activity.photoFiles.get(position).getAbsolutePath();

        photoView = (ImageView) rootLayout.findViewById(R.id.iv_photo);
        // Decoded on the calling thread each time the page's view is created.
        Bitmap photo = PhotoViewActivity.decodeBitmap(photoPath, activity.maxWidth, activity.maxHeight);
        photoView.setImageBitmap(photo);

        return rootLayout;
    }
}
