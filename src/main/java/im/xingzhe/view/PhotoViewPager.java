/*
 * Shows a swipeable set of images from URLs with a row of page dots, rebuilding its pager, adapter
 * and dots on each setImages call. The adapter reads pageCount, zoomable, the display options and
 * the listeners from the outer view, so those fields are state shared by all pages. Zoomable mode
 * uses center-fitted PhotoView pages with a tap callback; otherwise pages are plain center-cropped
 * image views. The page change listener keeps exactly one dot enabled for the selected page.
 */
package im.xingzhe.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import im.xingzhe.R;
import im.xingzhe.lib.widget.LockableViewPager;
import im.xingzhe.util.ImageLoader3;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewPager extends RelativeLayout {
    private LockableViewPager viewPager = null;
    private LinearLayout dotContainer = null;

    private DisplayImageOptions displayOptions = null;

    private PhotoPagerAdapter adapter = null;
    private ItemClickListener itemClickListener = null;
    /**
     * -1 marks the display density as not yet read; dpToPx fills it on first use.
     */
    private float density = -1;
    /**
     * Page count shared with the adapter's getCount and the dot updates, set from the URL array
     * length.
     */
    private int pageCount = 0;

    /**
     * Read by the adapter each time a page is created, so it takes effect through setImages.
     */
    private boolean zoomable = false;

    /**
     * Placeholder for loading, empty and failed images; it is baked into the display options
     * inside setImages, so set it before that call.
     */
    @DrawableRes
    private int defaultDrawable = R.drawable.event_thumb_default;

    public PhotoViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PhotoViewPager(Context context) {
        this(context, null);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Dots exist only when there is more than one page, so single-image pagers skip the
            // update.
            if(pageCount > 1 && position < pageCount) {
                updateDots(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Each call replaces the previous pager and dots entirely; the old page listener is detached
     * first so a removed pager no longer drives the dots.
     */
    public void setImages(Context context, String[] urls, boolean zoomable) {
        pageCount = urls.length;
        this.zoomable = zoomable;

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultDrawable)
                .showImageForEmptyUri(defaultDrawable)
                .showImageOnFail(defaultDrawable)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();

        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
            removeView(viewPager);
        }
        if (dotContainer != null) {
            removeView(dotContainer);
            dotContainer = null;
        }

        adapter = new PhotoPagerAdapter(context, urls);
        viewPager = new LockableViewPager(context);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(adapter);
        LayoutParams viewLayoutParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(viewLayoutParam);
        addView(viewPager);

        // No dot row for zero or one image; otherwise the dots are centered along the top with the
        // first dot enabled.
        if(pageCount > 1) {
            dotContainer = new LinearLayout(context);

            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(ALIGN_PARENT_TOP);
            layoutParams.addRule(CENTER_HORIZONTAL);
            dotContainer.setLayoutParams(layoutParams);

            for (int i = 0; i < pageCount; i++) {
                ImageView dotView = new ImageView(context);
                dotView.setImageResource(R.drawable.intro_dot_bg);
                dotView.setEnabled(i == 0);

                // Dots are 6 dp square, but the margins 8, 16, 8, 0 are raw pixels.
                LinearLayout.LayoutParams dotLayoutParams = new LinearLayout.LayoutParams((int) dpToPx(6),
                        (int) dpToPx(6));
                dotLayoutParams.setMargins(8, 16, 8, 0);
                dotContainer.addView(dotView, dotLayoutParams);
            }

            addView(dotContainer);
        }
    }

    /**
     * Ignored until setImages has created the pager; getCurIndex likewise reports 0 before then.
     */
    public void setCurIndex(int index) {
        if(viewPager != null)
            viewPager.setCurrentItem(index);
    }

    public int getCurIndex() {
        return viewPager != null ? viewPager.getCurrentItem() : 0;
    }

    public void setDefaultDrawable(@DrawableRes int resId) {
        this.defaultDrawable = resId;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private void updateDots(int index) {
        if(dotContainer != null) {
            for (int i = 0; i < pageCount; i++) {
                // Enables only the dot at index and disables the rest, e.g. index 2 of 4 pages
                // leaves dots 0, 1 and 3 disabled.
                dotContainer.getChildAt(i).setEnabled(i == index);
            }
        }
    }

    private float dpToPx(float dp) {
        if(density == -1) {
            density = getResources().getDisplayMetrics().density;
        }
        // Adds 0.5 so the caller's int cast rounds to nearest: with density 2, 6 dp gives 12.5 and
        // casts to 12; with density 1.5 it gives 9.5 and casts to 9.
        return dp * density + 0.5f;
    }

    private class PhotoPagerAdapter extends PagerAdapter {
        private Context context = null;
        private String[] urls = null;

        public PhotoPagerAdapter(Context context, String[] urls) {
            this.context = context;
            this.urls = urls;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is the image view itself, as returned by instantiateItem, so it can
            // be removed directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Reads the outer pageCount rather than urls.length; positions past the array still
            // get a page but no image load.
            return pageCount;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            ImageView imgView = null;
            if (zoomable) {
                imgView = new PhotoView(context);
            } else {
                imgView = new ImageView(context);
            }

            // Transition names are unique per position, e.g. page 3 gets imageView3; the API
            // exists only from Lollipop.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imgView.setTransitionName("imageView" + position);
            }
            imgView.setScaleType(zoomable ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);

            if (zoomable) {
                ((PhotoView) imgView).setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        if (itemClickListener != null)
                            itemClickListener.onPhotoTap(position);
                    }
                });
            }

            imgView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(position);
                }
            });

            imgView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemClickListener != null)
                        itemClickListener.onItemLongClick(position);
                    // Always returns true, so the long click is consumed even without a listener.
                    return true;
                }
            });

            // Loads only for positions inside the URL array; the placeholders in displayOptions
            // cover loading, empty and failed images.
            if (position < urls.length) {
                if (zoomable) {
                    ImageLoader3.getInstance().displayImage(urls[position], imgView,
                            displayOptions, imageLoadingListener, 6);
                } else {
                    ImageLoader3.getInstance().displayImage(urls[position], imgView,
                            displayOptions, imageLoadingListener, 5);
                }
            }

            container.addView(imgView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return imgView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The identity check matches the view returned from instantiateItem.
            return view == object;
        }
    }

    /**
     * onPhotoTap fires only for zoomable pages; onItemClick and onItemLongClick are wired on every
     * page.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
        void onPhotoTap(int position);
        void onItemLongClick(int position);
    }

    /**
     * Read when each page is instantiated, so setting it after pages exist affects only pages
     * created later.
     */
    private ImageLoadingListener imageLoadingListener = null;

    public ImageLoadingListener getImageLoadingListener() {
        return imageLoadingListener;
    }

    public void setImageLoadingListener(ImageLoadingListener imageLoadingListener) {
        this.imageLoadingListener = imageLoadingListener;
    }
}
