/*
 * Lets the user pick one filter from a fixed set. Each row shows the filter's thumbnail, plus an
 * overlay on the selected row. The starting selection is the filter type currently held by
 * LVI_ConfigUtils. A tap on another row moves mSelected, rebinds the old and new rows so the
 * overlay moves, and reports the new type to the listener. A tap on the row already selected
 * reports onNoChanged with its position instead.
 */
package com.lf.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lf.filter.helper.LVI_FilterTypeHelper;
import com.lf.filter.helper.LVI_MagicFilterType;
import com.lf.utils.LVI_ConfigUtils;
import com.zenvitor.photovideoeditorwithsong.R;

public class LVI_FilterAdapter extends RecyclerView.Adapter<LVI_FilterAdapter.FilterHolder> {

    /**
     * Array order fixes both the display order and the index stored in mSelected.
     */
    private final LVI_MagicFilterType[] types = new LVI_MagicFilterType[]{  LVI_MagicFilterType.IFAmaroFilter,LVI_MagicFilterType.IFRiseFilter,
            LVI_MagicFilterType.IFHudsonFilter,LVI_MagicFilterType.IFXproIIFilter,LVI_MagicFilterType.IFSierraFilter,LVI_MagicFilterType.IFLomofiFilter,
            LVI_MagicFilterType.IFEarlybirdFilter,LVI_MagicFilterType.IFSutroFilter,
            LVI_MagicFilterType.IFToasterFilter,LVI_MagicFilterType.IFBrannanFilter,LVI_MagicFilterType.IFInkwellFilter,
            LVI_MagicFilterType.IFWaldenFilter,LVI_MagicFilterType.IFHefeFilter,LVI_MagicFilterType.IFValenciaFilter,
            LVI_MagicFilterType.IFNashvilleFilter,LVI_MagicFilterType.IF1977Filter,LVI_MagicFilterType.IFLordKelvinFilter};

    /**
     * Points at the same array as types. getItemCount still treats a null mFilters as an empty
     * list.
     */
    private  LVI_MagicFilterType[] mFilters = types;
    /**
     * Stays 0, the first filter, when the configured type is not in the array.
     */
    private int mSelected=0;
    private onFilterChangeListener mOnFilterChangeListener;
    private Context mContext;
    public LVI_FilterAdapter(Context context) {
        mContext = context;
        // No entry in types repeats, so at most one index matches. The loop runs to the end
        // without breaking.
        for (int i = 0; i < types.length; i++) {
            if (types[i] == LVI_ConfigUtils.getInstance().getMagicFilterType() ) {
                mSelected = i;
            }
        }
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.lvi_filter_item_layout, parent, false);
        return new FilterHolder(view);
    }

    @Override
    public void onBindViewHolder(FilterHolder holder, int position) {
        // The holder reads its own adapter position, not the position argument passed here.
        holder.onBindView();
    }

    @Override
    public int getItemCount() {
        return mFilters == null ? 0 : mFilters.length;
    }

    /**
     * May be null. Both click paths check for null before calling.
     */
    public void setOnFilterChangeListener(onFilterChangeListener onFilterChangeListener) {
        mOnFilterChangeListener = onFilterChangeListener;
    }



    class FilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView img_filter,img_filter1;
        RelativeLayout relative;
        public FilterHolder(View itemView) {
            super(itemView);
            img_filter=itemView.findViewById(R.id.img_filter);
            img_filter1=itemView.findViewById(R.id.img_filter1);
            relative=itemView.findViewById(R.id.relative);
            RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)img_filter.getLayoutParams();
            // Display metrics are read fresh from mContext for each dimension. On a 1080x1920
            // screen the thumbnail is 189 by 196 and the container 200 by 200.
            params.width=(189*mContext.getResources().getDisplayMetrics().widthPixels)/1080;
            params.height=(196*mContext.getResources().getDisplayMetrics().heightPixels)/1920;
            img_filter.setLayoutParams(params);
            // img_filter1 is the selection overlay. It matches the thumbnail's size so it covers
            // it exactly.
            RelativeLayout.LayoutParams param11=(RelativeLayout.LayoutParams)img_filter1.getLayoutParams();
            param11.width=(189*mContext.getResources().getDisplayMetrics().widthPixels)/1080;
            param11.height=(196*mContext.getResources().getDisplayMetrics().heightPixels)/1920;
            img_filter1.setLayoutParams(param11);

            RelativeLayout.LayoutParams param1=(RelativeLayout.LayoutParams)relative.getLayoutParams();
            param1.width=(200*mContext.getResources().getDisplayMetrics().widthPixels)/1080;
            param1.height=(200*mContext.getResources().getDisplayMetrics().heightPixels)/1920;
            relative.setLayoutParams(param1);
        }

        /**
         * The overlay is shown only on the row whose position equals mSelected. Rebinding a row is
         * what updates its overlay.
         */
        void onBindView() {
            int position = getAdapterPosition();
            img_filter.setImageResource(LVI_FilterTypeHelper.FilterType2Thumb(mFilters[position]));
            if (position == mSelected) {
                img_filter1.setVisibility(View.VISIBLE);
            } else {
                img_filter1.setVisibility(View.GONE);
            }
            // The holder itself is the click handler, and it is reattached on every bind.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();

            // A tap on the current selection changes nothing and only reports the position.
            if (mSelected == position) {
                if (mOnFilterChangeListener != null) {
                    mOnFilterChangeListener.onNoChanged(position);
                }
                return;
            }
            // For example, with row 2 selected and row 5 tapped: last = 2, mSelected = 5, rows 2
            // and 5 rebind, row 2 hides its overlay, row 5 shows it, and the listener receives
            // mFilters[5], IFLomofiFilter.
            int last = mSelected;
            mSelected = position;
            notifyItemChanged(last);
            notifyItemChanged(mSelected);
            if (mOnFilterChangeListener != null) {
                mOnFilterChangeListener.onFilterChanged(mFilters[position]);
            }
        }
    }

    /**
     * Implemented by the host to react to filter picks.
     */
    public interface onFilterChangeListener {
        void onFilterChanged(LVI_MagicFilterType filterType);
        void onNoChanged(int position);
    }

}
