/*
 * Binds photo albums to rows of item_photo_album for PhotoAlbumActivity. Each row's image view is
 * added to the activity's viewsToRecycle once, when the row is first inflated, and is then reused
 * through the ViewHolder tag. Binding shows the album name and its count and loads the album's
 * first image from its stored path.
 */
package com.elreno.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elreno.android.R;
import com.elreno.android.activity.PhotoAlbumActivity;
import com.elreno.android.application.MyApplication;
import com.elreno.android.model.ImageBucket;
import com.elreno.android.widget.RecycledImageView;

import java.util.List;

/**
 * 相册列表的 adapter：每行显示相册的第一张图片、名称和图片数。
 */
public class ImageBucketAdapter extends BaseAdapter {
	private PhotoAlbumActivity mContext;
	private List<ImageBucket> mData;

	public ImageBucketAdapter(PhotoAlbumActivity ctx, List<ImageBucket> data) {
		mContext = ctx;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_photo_album, null);
			holder = new ViewHolder();
			holder.iv_image = (RecycledImageView) convertView.findViewById(R.id.iv_image);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			// 退出相册页时回收
			mContext.viewsToRecycle.add(holder.iv_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageBucket bucket = mData.get(position);
		holder.tv_name.setText(bucket.bucketName);
		// The count is followed by the R.string.zhang text; for example, a count of 12 shows 12
		// followed by that text.
		holder.tv_count.setText(bucket.count + mContext.getString(R.string.zhang));
		// The view is reset before any load, so an album with no images shows the default bitmap
		// and a reused row does not keep another album's cover.
		holder.iv_image.setImageBitmap(MyApplication.getDefaultBitmap(mContext));
		// Only an album with at least one image starts a load. isNet false, together with the
		// false load flag, marks this source as not coming from the net.
		if (bucket.imageList.size() > 0) {
			String path = bucket.imageList.get(0).imagePath;
			holder.iv_image.isNet = false;
			holder.iv_image.path = path;
			MyApplication.getImageLoder().loadImage(path, holder.iv_image, false);
		}
		return convertView;
	}

	static class ViewHolder {
		RecycledImageView iv_image;
		TextView tv_name;
		TextView tv_count;
	}
}
