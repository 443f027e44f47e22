/*
 * Image helpers on top of the universal image loader. One builds a blurred bitmap and caches it in
 * the loader's memory cache. The other updates a circular channel image, remembering on each
 * ImageView the last ID and selection so it reloads only when one of them changes.
 */
package com.Dranetra.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.Dranetra.Donbass.MyApp;
import com.Dranetra.Donbass.base.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageViewUtils {
    private static final String TAG = "ImageViewUtils";


    public static Bitmap getBlurredImage(Context ctx, Bitmap bitmap, String uri) {
        Bitmap res = ImageLoader.getInstance().getMemoryCache().get(uri + "_blured");

        if (res == null) {
            LogHelper.w(TAG, "Generate blurred image " + uri);

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // inSampleSize 4 decodes at a quarter of the width and height; opts is passed only to
            // the asset load.
            opts.inSampleSize = 4;

            if (bitmap == null) {

                if (uri.contains("drawable://")) {
                    bitmap = BitmapFactory.decodeResource(ctx.getResources(), Integer.valueOf(uri.replace("drawable://", "")));

                } else {
                    bitmap = FileUtils.loadImageFromAssets(ctx,uri,opts);

                }
            }

            res = BlurImageProcessor.fastblur(ctx, bitmap, 10);

            // Null results are not cached, so the next call tries again.
            if (res != null) {
                ImageLoader.getInstance().getMemoryCache().put(uri + "_blured", res);
            }

        }

        return res;
    }




    public static void updateImageView(ImageView img, String coverURL, int ID, boolean selected) {
        // Same ID with a changed selection reloads with the NoAnim options. Same ID and same
        // selection loads nothing. A new ID, or an ImageView with no tags yet, loads with the
        // regular options.
        if (img.getTag(R.id.tagID) != null) {
            int tagID = (int)img.getTag(R.id.tagID);
            boolean tagSelected = (boolean)img.getTag(R.id.tagSelected);
            if ((ID == tagID) && (selected != tagSelected)) {
                ImageLoader.getInstance().displayImage(coverURL, img, selected ? MyApp.getContext().circleSelectedDisplayOptionsNoAnim : MyApp.getContext().circleDisplayOptionsNoAnim);
            } else if (ID != tagID){
                ImageLoader.getInstance().displayImage(coverURL, img, selected ? MyApp.getContext().circleSelectedDisplayOptions : MyApp.getContext().circleDisplayOptions);
            }
        } else  {
            ImageLoader.getInstance().displayImage(coverURL, img, selected ? MyApp.getContext().circleSelectedDisplayOptions : MyApp.getContext().circleDisplayOptions);
        }

        // Tags are always refreshed so the next call compares against this ID and selection.
        img.setTag(R.id.tagID, ID);
        img.setTag(R.id.tagSelected, selected);


    }





}
