/*
 * Shows cart goods in swipeable rows for MainFourthActivity and turns taps into cart actions on
 * that activity. Each row is a SwipeItemView wrapping the item_shopping_cart layout. The adapter
 * remembers the last row slid open, so opening another row shrinks it. Binding fills image, name,
 * price, page count, quantity and selection icon, and reattaches click listeners that capture the
 * current position. Quantity and selection changes are written into the Goods objects, then
 * reported to the activity through updateCount, isAllSelect and calculateAmount.
 */
package com.elreno.android.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elreno.android.R;
import com.elreno.android.activity.MainFourthActivity;
import com.elreno.android.activity.PhotoAlbumActivity;
import com.elreno.android.activity.TemplateEditActivity;
import com.elreno.android.application.MyApplication;
import com.elreno.android.model.Goods;
import com.elreno.android.widget.CustomSwipeListView;
import com.elreno.android.widget.RecycledImageView;
import com.elreno.android.widget.SwipeItemView;

import java.util.List;

public class HistoryListViewAdapter extends BaseAdapter {

	private MainFourthActivity mContext;

	private List<Goods> mData;
	/**
	 * The last row reported as slid open, or null before any row has opened. The slide listener
	 * shrinks it when a different row slides.
	 */
	private SwipeItemView mLastSlideViewWithStatusOn;

	public HistoryListViewAdapter(MainFourthActivity context,
			List<Goods> mData) {
		this.mData = mData;
		this.mContext = context;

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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The cast holds because every row this adapter returns is a SwipeItemView.
		SwipeItemView slideView = (SwipeItemView) convertView;
		final ViewHolder holder;
		if (slideView == null) {
			View itemView = View.inflate(mContext, R.layout.item_shopping_cart,
					null);
			slideView = new SwipeItemView(mContext);
			slideView.setContentView(itemView);
			holder = new ViewHolder(slideView);
			slideView.setOnSlideListener(new SwipeItemView.OnSlideListener() {
				@Override
				public void onSlide(View view, int status) {
					// A slide event from any other row closes the remembered one, whatever the new
					// status is.
					if (mLastSlideViewWithStatusOn != null
							&& mLastSlideViewWithStatusOn != view) {
						mLastSlideViewWithStatusOn.shrink();
					}
					// remember the item that is now slid open
					if (status == SwipeItemView.SLIDE_STATUS_ON) {
						mLastSlideViewWithStatusOn = (SwipeItemView) view;
					}
				}
			});
			// The default bitmap is set only when a row is created, not on each bind.
			holder.iv_image.setImageBitmap(MyApplication
					.getDefaultBitmap(mContext));

			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
		}

		if (CustomSwipeListView.mFocusedItemView != null) {
			CustomSwipeListView.mFocusedItemView.shrink();
		}
		MyApplication.getImageLoder().loadImage(mData.get(position).getImage(),
				holder.iv_image, true);
		holder.tv_name.setText(mData.get(position).getName());
		holder.tv_price.setText("￥" + mData.get(position).getPrice());
		holder.tv_mode.setText("产品规格："
				+ mData.get(position).getPageSize() + "页");
		holder.tv_count.setText(mData.get(position).getCount() + "");
		// Selected is an int flag: 1 shows btn1a, and any other value shows btn2b.
		if (mData.get(position).getSelected() == 1) {
			holder.iv_select.setImageResource(R.drawable.btn1a);
		} else {
			holder.iv_select.setImageResource(R.drawable.btn2b);
		}

		holder.tv_edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Progress 0 sends the goods to the photo album with the count of images not yet
				// edited. Any other progress sends them to the template editor.
				if (mData.get(position).getProgress() == 0) {
					Intent intent = new Intent(mContext,
							PhotoAlbumActivity.class);
					intent.putExtra("isFromShopCar", true);
					intent.putExtra("albumId", mData.get(position).getAlbumId());
					intent.putExtra("count", mData.get(position)
							.getImageNoEditCount());
					intent.putExtra("goodId", mData.get(position).getGoodsId());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext,
							TemplateEditActivity.class);
					intent.putExtra("isFromShopCar", true);
					intent.putExtra("albumId", mData.get(position).getAlbumId());
					intent.putExtra("goodId", mData.get(position).getGoodsId());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}

			}
		});

		holder.tv_minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int num = mData.get(position).getCount();
				// A count of 1 or less is not decremented; the activity's toConfim decides what
				// happens at that position. Otherwise a count of 3, for example, becomes 2, the
				// label is updated directly, and the activity saves the count and recomputes the
				// total.
				if (num <= 1) {
					mContext.toConfim(position);
				} else {
					num--;
					mData.get(position).setCount(num);
					holder.tv_count.setText(num + "");
					mContext.updateCount(position);
					mContext.calculateAmount();
				}

			}
		});
		holder.tv_plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int num = mData.get(position).getCount();
				// No upper limit is checked here: each tap adds one.
				num++;
				mData.get(position).setCount(num);
				holder.tv_count.setText(num + "");
				mContext.updateCount(position);
				mContext.calculateAmount();
			}
		});
		holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion is handed to the activity with the captured position; the adapter does
				// not change mData itself.
				mContext.delete(position);
			}
		});
		holder.iv_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int progress = mData.get(position).getProgress();
				int isUpLoad = mData.get(position).getIsUpLoad();

				// An item can be selected only when its progress is not 0 and its isUpLoad is not
				// 0. Otherwise a toast names the missing step and the flag stays unchanged.
				if (progress == 0) {
					mContext.showToast(mContext.getResources().getString(
							R.string.plz_finish_edit));
				} else if (isUpLoad == 0) {
					mContext.showToast(mContext.getResources().getString(
							R.string.is_no_upload));
				} else {
					int select = mData.get(position).getSelected();
					if (select == 1) {
						mData.get(position).setSelected(0);
					} else {
						mData.get(position).setSelected(1);
					}
					// Runs after the flag is written, so the activity sees the new selection.
					// notifyDataSetChanged then redraws the icon.
					mContext.isAllSelect();
					mContext.calculateAmount();
					notifyDataSetChanged();
				}

			}

		});

		return slideView;
	}

	private static class ViewHolder {
		public ImageView iv_select;
		public RecycledImageView iv_image;
		public TextView tv_name;
		public TextView tv_price;
		public TextView tv_edit;
		public TextView tv_minus;
		public TextView tv_count;
		public TextView tv_plus;
		public TextView tv_mode;
		public ViewGroup deleteHolder;

		ViewHolder(View view) {
			iv_select = (ImageView) view.findViewById(R.id.iv_select);
			iv_image = (RecycledImageView) view.findViewById(R.id.iv_image);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_price = (TextView) view.findViewById(R.id.tv_price);
			tv_edit = (TextView) view.findViewById(R.id.tv_edit);
			tv_minus = (TextView) view.findViewById(R.id.tv_minus);
			tv_count = (TextView) view.findViewById(R.id.tv_count);
			tv_plus = (TextView) view.findViewById(R.id.tv_plus);
			tv_mode = (TextView) view.findViewById(R.id.tv_mode);
			// The delete area is the ViewGroup with id holder; its click handler calls delete.
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}
}
