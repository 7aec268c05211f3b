/*
 * Backs the photo-picking grid. Each cell shows a thumbnail loaded from an ImageItem path, plus a
 * badge. Tapping a cell first grades the photo by its EXIF size against width and height. It then
 * either makes the photo the single pick (edit-photo mode) or toggles it in a numbered
 * multi-selection capped at maxCount. Selection state lives on the shared ImageItem objects,
 * together with selectList and freedNumbers, and each click ends in notifyDataSetChanged so
 * getView redraws every badge. Cells are kept per position in viewCache instead of being reused,
 * so a cell's click listener stays bound to its own position.
 */
package com.elreno.android.adapter;

import android.media.ExifInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elreno.android.R;
import com.elreno.android.activity.SelectPhotoActivity;
import com.elreno.android.application.MyApplication;
import com.elreno.android.model.ImageItem;
import com.elreno.android.widget.SquareImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择图片GridView的 adapter
 * */
public class SelectPhotoAdapter extends BaseAdapter {
    /**
     * Host activity, used as the inflation context and as the target for title, button, toast,
     * gridview and viewsToRecycle calls.
     */
    private SelectPhotoActivity mContext = null;
    private ArrayList<ImageItem> mData;
    /**
     * Picked items in pick order; its size is shown in the title and checked against maxCount.
     */
    private ArrayList<ImageItem> selectList;
    private HashMap<Integer, View> viewCache;// 缓存
    /**
     * The oldest freed number is reused first, so badges stay compact after a deselection.
     */
    private List<Integer> freedNumbers;//序号牌的集合
    /**
     * A photo is graded too large only when its EXIF width exceeds this and its EXIF height
     * exceeds height.
     */
    private int width;
    private int height;
    private boolean isFromTemplate;
    private boolean isFromEditPhoto;
    private int maxCount;

    public SelectPhotoAdapter(SelectPhotoActivity ctx, ArrayList<ImageItem> data,int width,int height,boolean isFromTemplate,boolean isFromEditPhoto,int maxCount) {
        this.mContext = ctx;
        this.mData = data;
        this.width = width;
        this.height = height;
        this.isFromTemplate = isFromTemplate;
        this.isFromEditPhoto = isFromEditPhoto;
        this.maxCount = maxCount;

        freedNumbers = new ArrayList<>();
        selectList = new ArrayList<>();
        viewCache = new HashMap<>();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * The list is cloned, so the caller's list structure is not shared, but the ImageItem objects
     * are; the cache is cleared because cached cells are bound to old positions, and null input is
     * ignored.
     */
    public void setData(ArrayList<ImageItem> data) {
        if (data != null) {
            this.mData = (ArrayList<ImageItem>) data.clone();
            viewCache.clear();
            notifyDataSetChanged();
        }
    }

    public void notifyThis() {
        notifyDataSetChanged();
    }

    /**
     * Unlike setData this does not notify, so the caller must refresh the grid itself.
     */
    public void clear() {
        this.mData = new ArrayList<ImageItem>();
        viewCache.clear();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holderView;
        // The cache is keyed by position and takes the place of convertView reuse, so a cell is
        // built once and rebuilt only after setData, clear or eviction.
        if (viewCache.get(position) == null) {
            holderView = new ViewHolder();
            //赋值
            convertView = View.inflate(mContext, R.layout.item_photo, null);
            holderView.iv_1 = (SquareImageView) convertView.findViewById(R.id.iv_1);
            holderView.iv_warning = (ImageView) convertView.findViewById(R.id.iv_warning);

            // The placeholder bitmap shows until the loader fills in the thumbnail.
            holderView.iv_1.setImageBitmap(MyApplication.getDefaultBitmap(mContext));
            holderView.iv_1.isNet = false;
            holderView.iv_1.path = mData.get(position).imagePath;
            MyApplication.getImageLoder().loadImageSmall(mData.get(position).imagePath, holderView.iv_1,false);
            mContext.viewsToRecycle.add(holderView.iv_1);
            holderView.iv_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int w = 0;
                    int h = 0;

                    String strwidth = null;
                    String strheight = null;
                    try {
                        ExifInterface exif = new ExifInterface(mData.get(position).imagePath);
                        // getAttribute returns null when a tag is absent, and such photos are
                        // treated as usable below, as are photos whose metadata cannot be read.
                        strheight = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
                        strwidth = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                        System.out.println("");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Example with width 800 and height 600: a 1024x768 photo exceeds both, so it
                    // is marked unusable with isQualified 1 and the button is disabled; a 1024x500
                    // photo exceeds only one bound and stays usable with isQualified 2.
                    if(strwidth != null && strheight != null){
                        w = Integer.parseInt(strwidth);
                        h = Integer.parseInt(strheight);
                        if (w > width && h > height) {
                            mData.get(position).isUsable = false;
                            mData.get(position).isQualified = 1;
                            mContext.changeBtn(false);
                        } else {
                            mData.get(position).isUsable = true;
                            mData.get(position).isQualified = 2;
                        }
                    }
                    else{
                        mData.get(position).isUsable = true;
                        mData.get(position).isQualified = 2;
                    }


                    // Edit-photo mode is single choice: every count is reset and only this item
                    // gets count 1, while selectList and freedNumbers are left alone.
                    if(isFromEditPhoto){
                        for (int i = 0; i < mData.size(); i++) {
                            mData.get(i).count = 0;
                        }
                        mData.get(position).count = 1;
                        mContext.changeBtn(true);
                    }
                    else{
                        int count = 0;
                        boolean isPicked = false;

                        // Deselecting hands the badge number back to freedNumbers for reuse.
                        if (mData.get(position).isSelected == true) {
                            mData.get(position).isSelected = false;
                            mData.get(position).isUsable = false;
                            freedNumbers.add(mData.get(position).count);
                            mData.get(position).count = 0;
                            // The item is also dropped from the pick order, so the next pick
                            // within maxCount is allowed again.
                            selectList.remove(mData.get(position));
                            mContext.changeTitle(selectList.size());
                        } else {
                            if (selectList.size() < maxCount) {
                                mData.get(position).isSelected = true;
                                // The count includes the item just selected; with two items
                                // already selected it becomes 3.
                                for (int k = 0; k < mData.size(); k++) {
                                    if (mData.get(k).isSelected == true) {
                                        count = count + 1;
                                    }
                                }
                                mData.get(position).count = count;
                                isPicked = true;
                            } else {
                                // Limit reached: nothing is selected and the toast shows maxCount.
                                isPicked = false;
                                mContext.changeBtn(true);
                                mContext.showToast(mContext.getString(R.string.max_photo) + maxCount + mContext.getString(R.string.zhang_photo));
                            }
                            if (isPicked) {
                                // A freed number overrides the computed count: after picks 1, 2
                                // and 3, deselecting 2 frees it, and the next pick counts three
                                // selected items but takes badge 2 instead of 3.
                                if (freedNumbers.size() > 0) {
                                    mData.get(position).count = freedNumbers.get(0);
                                    freedNumbers.remove(0);
                                }
                                selectList.add(mData.get(position));
                                mContext.changeTitle(selectList.size());
                            }
                        }
                    }
                    notifyDataSetChanged();
                }
            });
            convertView.setTag(holderView);
            viewCache.put(position, convertView);
        } else {
            convertView = viewCache.get(position);
            holderView = (ViewHolder) convertView.getTag();
        }

        // Badges are rebuilt on every bind: usable items show icon1f, and other items show icon1h
        // only while they hold a selection number.
        if (mData.get(position).isUsable) {
            holderView.iv_warning.setVisibility(View.VISIBLE);
            holderView.iv_warning.setImageResource(R.drawable.icon1f);
        } else {
            holderView.iv_warning.setVisibility(View.GONE);
            if (mData.get(position).count > 0) {
                holderView.iv_warning.setVisibility(View.VISIBLE);
                holderView.iv_warning.setImageResource(R.drawable.icon1h);
            }
        }

        // Once more than 40 cells are cached, entries well before the first visible position and
        // from three past the last visible position are dropped; these are rebuilt, with a new
        // listener, when scrolled back.
        if (viewCache.size() > 40) {
            synchronized (convertView) {
                for (int i = 1; i < ((mContext.gridview.getFirstVisiblePosition() - 3)); i++) {
                    viewCache.remove(i);
                }
                for (int i = mContext.gridview.getLastVisiblePosition() + 3; i < getCount(); i++) {
                    viewCache.remove(i);
                }
            }
        }

        return convertView;
    }

    /**
     * Stored as the cell's tag, so a cached cell gives back its views without repeated
     * findViewById calls.
     */
    static class ViewHolder {
        SquareImageView iv_1;
        ImageView iv_warning;

    }
}
