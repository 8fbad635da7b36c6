/*
 * Displays one text row with an optional search highlight, a checkbox and two image buttons, and
 * hands every click to abstract callbacks. SimpleStyleOneShowItem carries the text and per-row
 * flags. Bind copies those flags onto the holder's views each time and stores the position in each
 * clickable view's tag. The layout, view ids and backgrounds come from overridable getters, which
 * the holder reads once when it is built. Subclasses supply isMyItem and the five click callbacks.
 */
package lhg.lib.my.widget.componentrecyclerview.mycomponents;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import lhg.lib.my.R;
import lhg.lib.my.widget.componentrecyclerview.LhgRecyclerViewAdapter;

public abstract  class LhgAdapterComponentSimpleStyleOne extends LhgRecyclerViewAdapter.MyShowComponent {

    /**
     * By default the text is plain, the checkbox is hidden and unchecked, and both image buttons
     * are shown; the flags are read only during bind, so a change shows after the row is bound
     * again.
     */
    public static class SimpleStyleOneShowItem extends LhgRecyclerViewAdapter.MyShowItem {

        private String mShowText = "";
        private String mSearchText = "";
        private boolean mChecked = false;
        private boolean mCheckboxVisible = false;
        private boolean mShowImageButtonLeft = true;
        private boolean mShowImageButtonRight = true;
        private boolean mUseSearchText = false;

        public SimpleStyleOneShowItem() {
            mChecked = false;
            mCheckboxVisible = false;
            mShowImageButtonLeft = true;
            mShowImageButtonRight = true;
            mUseSearchText = false;
        }

        public String getSearchText() {
            return mSearchText;
        }
        public String getShowText() {
            return mShowText;
        }
        public boolean isCheckboxVisible() {
            return mCheckboxVisible;
        }
        public boolean isChecked() {
            return mChecked;
        }
        public boolean isShowImageButtonLeft() {
            return mShowImageButtonLeft;
        }
        public boolean isShowImageButtonRight() {
            return mShowImageButtonRight;
        }
        public boolean isUseSearchText() {
            return mUseSearchText;
        }

        public void setCheckboxVisible(boolean checkboxVisible) {
            mCheckboxVisible = checkboxVisible;
        }
        public void setChecked(boolean checked) {
            mChecked = checked;
        }
        /**
         * Stored as given, null included; the highlight method treats null like empty.
         */
        public void setSearchText(String searchText) {
            mSearchText = searchText;
        }
        public void setShowImageButtonLeft(boolean showImageButtonLeft) {
            mShowImageButtonLeft = showImageButtonLeft;
        }
        public void setShowImageButtonRight(boolean showImageButtonRight) {
            mShowImageButtonRight = showImageButtonRight;
        }
        public void setShowText(String showText) {
            mShowText = showText;
        }
        public void setUseSearchText(boolean useSearchText) {
            mUseSearchText = useSearchText;
        }
    }

    public LhgAdapterComponentSimpleStyleOne(Activity activity) {
        super(activity);
    }

    /**
     * Left to subclasses, so each one decides which item objects it claims.
     */
    @Override
    public abstract boolean isMyItem(LhgRecyclerViewAdapter.MyShowItem item);

    /**
     * Every callback receives the position saved in the clicked view's tag at the latest bind.
     */
    public abstract void OnAllLayoutItemClick(int position);

    public abstract void OnAllLayoutItemLongClick(int position);

    public abstract void OnCheckboxClick(int position);

    public abstract void OnImageButtonLeftClick(int position);

    public abstract void OnImageButtonRightClick(int position);

    //=>可以繼承來修改, 會有預設的值
    public int getMyXmlLayout() {return R.layout.lhg_adaptercomponent_simple_style_one;}
    public int getMyAllLayoutId() {return R.id.all_layout;}//會根據這個id去找到 view
    public int getMyAllLayoutBackground() {return -999;}//-999: keep the layout's own background
    public int getMyTextViewId() {return R.id.my_text_view;}//會根據這個id去找到 view
    public int getMyCheckboxId() {return R.id.my_checkbox;}//會根據這個id去找到 view
    public int getMyImageButtonLeftId() {return R.id.my_image_button_left;}
    public int getMyImageButtonLeftBackground() {return R.drawable.lhg_ic_arrow_upward_black_24dp;}
    public int getMyImageButtonRightId() {return R.id.my_image_button_right;}
    public int getMyImageButtonRightBackground() {return R.drawable.lhg_ic_arrow_downward_black_24dp;}
    //<=

    // Highlights the first occurrence of searchText inside showText; otherwise paints the whole text black.
    SpannableStringBuilder getMyTextViewFormatString(String showText,String searchText) {
        // Null or empty show text gives an empty builder with no spans.
        if (TextUtils.isEmpty(showText)) {
            showText = "";
        }
        SpannableStringBuilder spannableStringBuilder=new SpannableStringBuilder(showText);
        if(!TextUtils.isEmpty(showText)){
            // With empty search text no span is set, so the TextView's own text color applies.
            if(!TextUtils.isEmpty(searchText)){
                try{
                    if(showText.contains(searchText)){
                        // Only the first match is colored: for "banana" with "an", start is 1 and
                        // end is 3, so characters 1 and 2 get the highlight color and the match at
                        // 3 stays plain.
                        int start=showText.indexOf(searchText);
                        int end=start+searchText.length();
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.rgb(255, 106, 106))
                                ,start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }else{
                        // When search text is given but not found, the whole text is forced to
                        // black whatever the TextView's color.
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLACK)
                                ,0,showText.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }catch(Exception e){
                }
            }
        }
        return spannableStringBuilder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vholder, int position) {
        if(vholder!=null){
            SimpleStyleOneShowItem item = null;
            // A failed lookup or cast is caught and leaves item null, so nothing is bound and the
            // row keeps the views' previous state.
            try{
                item = (SimpleStyleOneShowItem) this.mMyComponentManager.mItemList.get(position);
            }catch(Exception e){
            }
            if(item !=null){
                MyViewHolder holder = (MyViewHolder) vholder;
                //=>all layout
                holder.mAllLayout.setTag(position);
                // Listeners read the position from the tag at click time rather than capturing it;
                // each bind rewrites the tag, so a recycled row reports its current position.
                holder.mAllLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Integer pos=(Integer)v.getTag();
                        LhgAdapterComponentSimpleStyleOne.this.OnAllLayoutItemClick(pos);
                    }
                });
                holder.mAllLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Integer pos=(Integer)v.getTag();
                        LhgAdapterComponentSimpleStyleOne.this.OnAllLayoutItemLongClick(pos);
                        // Returning true consumes the long press, so the click listener does not
                        // also fire.
                        return true;
                    }
                });
                //<=

                //text view
                if(!item.isUseSearchText()){
                    // The search text is used only when the item enables it; otherwise the stored
                    // text is shown as it is.
                    holder.mTextView.setText(item.getShowText());
                }else{
                    holder.mTextView.setText(getMyTextViewFormatString(item.getShowText(),item.getSearchText()));
                }
                //image button left
                holder.mImageButtonLeft.setTag(position);
                holder.mImageButtonLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Integer pos=(Integer)v.getTag();
                        LhgAdapterComponentSimpleStyleOne.this.OnImageButtonLeftClick(pos);
                    }
                });
                // Visibility is set in both directions on every bind, so a recycled row never
                // keeps another item's state; the right button and the checkbox below follow the
                // same pattern.
                if(item.isShowImageButtonLeft()){
                    holder.mImageButtonLeft.setVisibility(View.VISIBLE);
                }else{
                    holder.mImageButtonLeft.setVisibility(View.GONE);
                }
                //image button right
                holder.mImageButtonRight.setTag(position);
                holder.mImageButtonRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Integer pos=(Integer)v.getTag();
                        LhgAdapterComponentSimpleStyleOne.this.OnImageButtonRightClick(pos);
                    }
                });
                if(item.isShowImageButtonRight()){
                    holder.mImageButtonRight.setVisibility(View.VISIBLE);
                }else{
                    holder.mImageButtonRight.setVisibility(View.GONE);
                }
                //category checkbox
                holder.mCheckbox.setTag(position);
                // The checkbox uses only a click listener, so this setChecked never calls
                // OnCheckboxClick. A user click toggles the box but not the item's flag, so
                // OnCheckboxClick must update the item or the next bind shows the old value.
                holder.mCheckbox.setChecked(item.isChecked());
                holder.mCheckbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Integer pos=(Integer)v.getTag();
                        LhgAdapterComponentSimpleStyleOne.this.OnCheckboxClick(pos);
                    }
                });
                if(item.isCheckboxVisible()){
                    holder.mCheckbox.setVisibility(View.VISIBLE);
                }else{
                    holder.mCheckbox.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params but the view is not attached; the RecyclerView adds
        // it.
        LayoutInflater inflater = LayoutInflater.from(this.mActivity);
        View v = inflater.inflate(this.getMyXmlLayout(), parent, false);
        return new MyViewHolder(v);
    }

    /**
     * Finds every view once per holder through the id getters; each id must exist in the layout
     * from getMyXmlLayout, since the results are used without null checks.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        public View mAllLayout = null;
        public TextView mTextView = null;
        public AppCompatCheckBox mCheckbox = null;
        public ImageButton mImageButtonLeft = null;
        public ImageButton mImageButtonRight = null;

        public MyViewHolder(View parent) {
            super(parent);

            this.mAllLayout = parent.findViewById(LhgAdapterComponentSimpleStyleOne.this.getMyAllLayoutId());
            if(LhgAdapterComponentSimpleStyleOne.this.getMyAllLayoutBackground() != -999){
                // Any value other than -999 is applied as a drawable resource id.
                this.mAllLayout.setBackgroundResource(LhgAdapterComponentSimpleStyleOne.this.getMyAllLayoutBackground());
            }

            this.mTextView = (TextView) parent.findViewById(LhgAdapterComponentSimpleStyleOne.this.getMyTextViewId());
            this.mCheckbox = (AppCompatCheckBox) parent.findViewById(LhgAdapterComponentSimpleStyleOne.this.getMyCheckboxId());
            this.mImageButtonLeft =  (ImageButton) parent.findViewById(LhgAdapterComponentSimpleStyleOne.this.getMyImageButtonLeftId());
            // Button backgrounds are set when the holder is built, not during bind, and the
            // getters take no item, so every row shares them.
            this.mImageButtonLeft.setBackgroundResource(LhgAdapterComponentSimpleStyleOne.this.getMyImageButtonLeftBackground());
            this.mImageButtonRight =  (ImageButton) parent.findViewById(LhgAdapterComponentSimpleStyleOne.this.getMyImageButtonRightId());
            this.mImageButtonRight.setBackgroundResource(LhgAdapterComponentSimpleStyleOne.this.getMyImageButtonRightBackground());
        }
    }
}
