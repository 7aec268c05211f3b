/*
 * Feeds the user's saved Goods to a swipeable list, where each row is an item_my_works layout
 * wrapped in a SwipeItemView. The row's buttons pass the row position back to the owning
 * MyWorksActivity for add-to-cart, preview and delete, or start TemplateEditActivity for editing.
 * The adapter remembers the last row slid open, so opening a different row first shrinks it. Each
 * bind also shrinks the row held in CustomSwipeListView's static focused field. The list is kept
 * by reference, so the activity must call notifyDataSetChanged after changing it.
 */
package com.elreno.android.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elreno.android.R;
import com.elreno.android.activity.MyWorksActivity;
import com.elreno.android.activity.TemplateEditActivity;
import com.elreno.android.application.MyApplication;
import com.elreno.android.model.Goods;
import com.elreno.android.widget.CustomSwipeListView;
import com.elreno.android.widget.RecycledImageView;
import com.elreno.android.widget.SwipeItemView;

import java.util.List;

public class MyWorksAdapter extends BaseAdapter {
	private MyWorksActivity mContext = null;
	private List<Goods> mData;
	/**
	 * The row most recently reported as slid open, used to close it when another row opens; it is
	 * only assigned on SLIDE_STATUS_ON and is not cleared in this class.
	 */
	private SwipeItemView mLastSlideViewWithStatusOn;

	
	/**
	 * Keeps the caller's list itself, not a copy, so the positions used by the click handlers
	 * index that same list at click time.
	 */
	public MyWorksAdapter(MyWorksActivity ctx, List<Goods> data) {
		mData = data;
		mContext = ctx;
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
		// The position doubles as the id, so an id follows the row slot rather than the Goods item
		// across inserts or deletes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		// Views handed back for reuse are the SwipeItemViews built below, so the cast holds for
		// views this adapter returned.
		SwipeItemView slideView = (SwipeItemView) convertView;
		ViewHolder holder;
		if (slideView == null) {
			View itemView = View
					.inflate(mContext, R.layout.item_my_works, null);
			slideView = new SwipeItemView(mContext);
			slideView.setContentView(itemView);
			// The holder is built from the wrapper after setContentView, so its id lookups run
			// once the inflated row has been added.
			holder = new ViewHolder(slideView);
			slideView.setOnSlideListener(new SwipeItemView.OnSlideListener() {

				@Override
				public void onSlide(View view, int status) {
					// Closes the previously open row only when a different row reports a slide, so
					// one row stays open at a time as rows are swiped; the same row sliding again
					// is left alone.
					if (mLastSlideViewWithStatusOn != null
							&& mLastSlideViewWithStatusOn != view) {
						mLastSlideViewWithStatusOn.shrink();
					}

					// remember the item that has just been slid open
					if (status == SwipeItemView.SLIDE_STATUS_ON) {
						mLastSlideViewWithStatusOn = (SwipeItemView) view;
					}
				}
			});
			// The default bitmap is set only when the row is first created; a reused row keeps its
			// previous image until loadImage below replaces it.
			holder.iv_image.setImageBitmap(MyApplication.getDefaultBitmap(mContext));
			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
		}

		// Whenever a row is bound, such as while scrolling, any row held open in
		// CustomSwipeListView's shared static field is closed.
		if (CustomSwipeListView.mFocusedItemView != null) {
			CustomSwipeListView.mFocusedItemView.shrink();
		}

		MyApplication.getImageLoder().loadImage(mData.get(position).getImage(), holder.iv_image,true);
		holder.tv_name.setText(mData.get(position).getWorkName());
		holder.tv_type.setText("产品类型："+ mData.get(position).getAlbumType());
		holder.tv_mode.setText("产品规格："+ mData.get(position).getPageSize()+"页");

		// Listeners are set again on every bind so that they capture this call's final position; a
		// recycled row would otherwise act on its old item.
		holder.tv_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TemplateEditActivity.class);
				// Sends the album and goods ids plus the whole Goods object, which putExtra only
				// accepts if Goods is Serializable or Parcelable; isFromMyWorks marks where the
				// launch came from.
				intent.putExtra("albumId", mData.get(position).getAlbumId());
				intent.putExtra("goodId", mData.get(position).getGoodsId());
				intent.putExtra("goods", mData.get(position));
				intent.putExtra("isFromMyWorks",true);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
		
		holder.tv_add_shopcar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Add-to-cart, preview and delete are handed to the activity by position, so they
				// act on whatever item sits at that position when clicked.
				mContext.addShopCar(position);
			}
		});
		
		holder.tv_preview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.toPreview(position);
			}
		});
		
		// 处理删除的点击事件
		holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.delete(position);
			}
		});
		return slideView;
	}

	/**
	 * Holds the row's child views once per SwipeItemView, stored as its tag; deleteHolder is the
	 * R.id.holder group whose click deletes the row.
	 */
	private static class ViewHolder {
		public RecycledImageView iv_image;
		public TextView tv_name, tv_type, tv_mode,tv_edit,tv_add_shopcar,tv_preview;
		public ViewGroup  deleteHolder;

		ViewHolder(View view) {
			iv_image = (RecycledImageView) view.findViewById(R.id.iv_image);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_edit = (TextView) view.findViewById(R.id.tv_edit);
			tv_type = (TextView) view.findViewById(R.id.tv_type);
			tv_mode = (TextView) view.findViewById(R.id.tv_mode);
			tv_add_shopcar = (TextView) view.findViewById(R.id.tv_add_shopcar);
			tv_preview = (TextView) view.findViewById(R.id.tv_preview);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}
}
