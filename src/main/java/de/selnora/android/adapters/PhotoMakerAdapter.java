/*
 * Feeds an adapter view whose first slot is a fixed add-photo image and whose later slots show the
 * given image paths through Universal Image Loader. Each position past 0 maps to image index
 * position minus one. For example, with 3 paths getCount gives 4, and position 3 shows the third
 * path.
 */
package de.selnora.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.selnora.android.R;

import java.util.ArrayList;

public class PhotoMakerAdapter extends BaseAdapter {

    private ArrayList<String> mImages;

    public PhotoMakerAdapter(ArrayList<String> images) {
        // The list is copied, so later changes to the caller's list do not reach this adapter.
        mImages = new ArrayList<String>(images);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return mImages == null ? 1 : mImages.size() + 1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // The add slot at position 0 has no item, so null is returned for it.
        return (position == 0 || mImages == null) ? null : mImages.get(position - 1);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // A fresh row is inflated on every call; convertView is not reused.
        View view = inflater.inflate(R.layout.photo_maker_item, parent, false);

        ImageView imgPhoto = (ImageView) view.findViewById(R.id.imgPhotoMakerPhoto);
        if (position == 0) {
            imgPhoto.setImageResource(R.drawable.photo_maker_add);
        } else {
            // Position 0 is the add button, so images start at index position - 1
            ImageLoader.getInstance().displayImage(mImages.get(position - 1), imgPhoto);
        }

        return view;
    }

}
