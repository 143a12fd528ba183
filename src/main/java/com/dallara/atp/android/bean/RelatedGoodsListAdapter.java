/*
 * Binds RelatedGoodsBean items to list rows, each with a thumbnail, a name and a price. The item
 * list and the inflater come from ArrayListAdapter. getView reuses recycled rows through a
 * ViewHolder stored in the view's tag. The constructor builds one image-loading option set that
 * every row shares. The thumbnail size is fixed by the imageWidth passed in at construction.
 */
package com.dallara.atp.android.bean;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallara.atp.adatper.ArrayListAdapter;
import com.dallara.fulicenter.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RelatedGoodsListAdapter extends ArrayListAdapter<RelatedGoodsBean> {
    /**
     * A single ImageLoader instance serves all rows. It must already be initialised before getView
     * first runs.
     */
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mOptions;
    private int imageWidth;
    
    public RelatedGoodsListAdapter(Activity activity,int imageWidth) {
        super(activity);
        this.imageWidth = imageWidth;
        // The stub drawable shows while a thumbnail loads. Images are cached in memory and on
        // disc, and decoded as RGB_565, which uses 2 bytes per pixel instead of the 4 bytes of
        // ARGB_8888 and has no alpha channel.
        mOptions = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.shape_white_bg)
        .cacheInMemory()
        .cacheOnDisc()
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        RelatedGoodsBean good = mList.get(position);
        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // child views are looked up once and cached in the holder. A recycled row reads the holder
        // back from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_related_goods, null);
            holder = new ViewHolder();
            holder.thumb = (ImageView) convertView.findViewById(R.id.related_goods_thumb);
            holder.name = (TextView) convertView.findViewById(R.id.related_goods_name);
            holder.price = (TextView) convertView.findViewById(R.id.related_goods_price);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        
        mImageLoader.displayImage(good.goods_thumb,holder.thumb,mOptions);
        // Width and height are both set to imageWidth on every bind, so thumbnails are square.
        // Recycled rows also get this size reapplied.
        holder.thumb.getLayoutParams().width = imageWidth;
        holder.thumb.getLayoutParams().height = imageWidth;
        holder.name.setText(good.goods_name);
        // A promoted item (is_promote == 1) shows rank_price. Any other value, including 0, shows
        // currency_price, and promote_price is never shown.
        holder.price.setText(good.is_promote == 1 ? good.rank_price : good.currency_price);
        
        return convertView;
    }

    static class ViewHolder{
        ImageView thumb;
        TextView name;
        TextView price;
    }
}
