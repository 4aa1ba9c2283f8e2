/*
 * Shows an array of image URIs as swipeable pages, each with a loading spinner and a caption built
 * from the image path. onCreateView builds the ViewPager, its adapter and the display options
 * shared by every page. updateImages must be called after that, because it uses mPager; it
 * supplies the URIs and picks the page to show. Until then the adapter reports no pages. Each
 * page's bitmap is loaded asynchronously through the shared ImageLoader instance. Captions come
 * from matching a PhotoGallery folder pattern chosen by comparing the device language with the
 * app's default language.
 */
package de.selnora.android.activity.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import de.selnora.android.AppConfig;
import de.selnora.android.R;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Slide show fragment that displays a set of images.
 */
public class PhotoPagerFragment extends Fragment {

    // +++++++++++++++++++++++ FIELDS ++++++++++++++++++++++
	
    /** The image view pager. */
    private ViewPager mPager;
 
    /** A reference to the images to display. */
    private String[] mImages;
    
    /** The options for the image loading. */
    private DisplayImageOptions mOptions;
 
    /** The assets path where the images are stored. */
    private static final String ASSETS_PHOTO_GALLERY_IMAGES = "PhotoGallery";
    
    // +++++++++++++++++++++++ METHODS ++++++++++++++++++++++
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    	// The inflated root is itself the ViewPager and is returned as the fragment's view. It is
    	// inflated without a parent, so it is not attached here.
    	mPager = (ViewPager)inflater.inflate(R.layout.fragment_pager, null, false);
    	mPager.setAdapter(new ImagePageAdapter());
    	// These options apply to every page: the view is cleared before each load, images are
    	// cached on disk and scaled exactly to the view, decoded as RGB_565 (two bytes per pixel),
    	// rotated by their EXIF data, and faded in over 300 ms.
    	mOptions = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300)).build();
      
    	return mPager;
    }
    
    /**
     * Updates the images to display.
     * @param images - The images.
     * @param index - The position to display.
     */
    public void updateImages(String[] images, int index) {
    	// images must not be null. The copy keeps later changes to the caller's array from
    	// reaching the adapter.
    	mImages = images.clone();
    	((ImagePageAdapter)mPager.getAdapter()).notifyDataSetChanged();
    	// notifyDataSetChanged runs first so the pager knows the new page count. setCurrentItem
    	// clamps the index into that range, so with 3 images an index of 5 shows page 2.
    	mPager.setCurrentItem(index);
    }
    
    /**
     * Adapter that shows one image per page.
     */
    private class ImagePageAdapter extends PagerAdapter {
    	
    	@Override
        public int getCount() {
    		// Reports zero pages until updateImages has supplied an array.
    		return (mImages != null) ? mImages.length : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's root layout as its key object, so a page matches
            // when the view is that same layout.
            return view.equals(object);
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
           // Removes the root layout that instantiateItem added for this position.
           container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = getLayoutInflater(new Bundle()).inflate(R.layout.fragment_pager_item, view, false);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            TextView txtView = (TextView) imageLayout.findViewById(R.id.photo_title);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
            // The spinner is shown when loading starts and hidden once the bitmap is displayed.
            ImageLoader.getInstance().displayImage(mImages[position], imageView, mOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    spinner.setVisibility(View.GONE);
                }
            });
            txtView.setText(getFileName(mImages[position]));
            view.addView(imageLayout, 0);
            return imageLayout;
        }
        
        /**
         * Returns the file name of the image. This is used to display more readable name.
         * @param filePath - The path to the file.
         * @return The converted file name.
         */
        private String getFileName(String filePath) {
        	
        	// avoidDefaultLanguage is true when the app's default language id does not contain the
        	// device's language code. For example, default "de" on an "en" device searches under
        	// PhotoGallery-en first.
        	String languageId = AppConfig.getInstance(getActivity()).getDefaultLanguage();
        	boolean avoidDefaultLanguage = !(languageId.contains(Locale.getDefault().getLanguage()));
            
        	Pattern pattern = null;
            if(avoidDefaultLanguage) {
            	// \d* strips leading digits, and the greedy group runs up to the last dot. For
            	// "PhotoGallery-en/03_old-town.jpg" the group is "_old-town".
            	pattern = Pattern.compile("PhotoGallery-"+Locale.getDefault().getLanguage()+"/\\d*(.*)\\.");
            } else {
            	pattern = Pattern.compile("PhotoGallery/\\d*(.*)\\.");
            }
            
        	Matcher matcher = pattern.matcher(filePath);
        	String fileName = null;
        	
            if(matcher.find()) {
            	String tempString = matcher.group(1);
            	// Dashes and underscores become spaces, so "_old-town" becomes " old town",
            	// keeping the leading space.
            	tempString = tempString.replaceAll("-|_", " ");
            	fileName = tempString;
            } else {
            	// If the language-specific folder does not match, the plain PhotoGallery folder is
            	// tried. This is also what the else branch above already used, so that case runs
            	// the same pattern twice.
            	pattern = Pattern.compile("PhotoGallery/\\d*(.*)\\.");
            	matcher = pattern.matcher(filePath);
            	if(matcher.find()) {
                	String tempString = matcher.group(1);
                	tempString = tempString.replaceAll("-|_", " ");
                	fileName = tempString;
                }
            }
            // Returns null when neither pattern matches the path.
            return fileName;
        }
    }
}
