/*
 * Pages through ad images loaded from the ad asset folder, reusing four AspectImageView instances
 * across a fixed count of 100 pages. The constructor creates ids 0 to 7 and shuffles them. Page p
 * shows the id stored at index p % 4, so only the first four shuffled ids are shown. Because
 * getItemPosition returns POSITION_NONE, each call to shuffleImageIds makes the pager rebuild its
 * pages in the new order.
 */
package com.velvitra.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.velvitra.utils.BitmapUtils;
import com.velvitra.utils.ScreenUtils;
import com.velvitra.view.AspectImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageAdPagerAdapter extends PagerAdapter {

    private List<AspectImageView> imageViews = new ArrayList<>();
    private List<Integer> imageIds = new ArrayList<>();
    private int width;

    public ImageAdPagerAdapter(Context context) {
        for (int i=0; i<8; i++) {
            imageIds.add(i);
            if(i<4){
                imageViews.add(new AspectImageView(context));
            }
        }
        shuffleImageIds();
        width = ScreenUtils.getScreenWidth();
    }

    public void shuffleImageIds() {
        Collections.shuffle(imageIds);
        Log.d("ImageAdAdapter", "mImgIds: " + imageIds);
        notifyDataSetChanged();
    }

    /**
     * Returns the id shown on page 0 and on every page whose position is a multiple of four.
     */
    public int getFirstImageId(){
        return imageIds.get(0);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Positions share views by remainder: page 6 uses view 2 and the image at imageIds index
        // 2.
        int pos = position%4;
        Bitmap bitmap = BitmapUtils.loadAssetBitmap("ad/"+ imageIds.get(pos) + ".jpg");

        imageViews.get(pos).setImageBitmap(bitmap);
        // Height scales with the full screen width to keep the aspect ratio: a 600x400 bitmap on a
        // 1080px screen becomes 1080x720.
        imageViews.get(pos).setImageSize(width, (int)(width*1f/bitmap.getWidth()*bitmap.getHeight()));
        // Positions with the same remainder reuse one view, which may already be attached, so it
        // is added only once.
        if(container.indexOfChild(imageViews.get(pos))==-1) {
            container.addView(imageViews.get(pos));
        }
        return imageViews.get(pos);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        int pos = position%4;
        container.removeView(imageViews.get(pos));
    }

    @Override
    public int getCount() {
        return 100;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
