/*
 * Shows a search box row inside a component-based RecyclerView adapter and passes each edit to a
 * subclass through OnMyAfterTextChanged. SearchStyleOneItem keeps the text and the delete-button
 * flag, so a recycled view can be restored from the item alone. On bind, the holder's old watcher
 * is detached and the item's text is written back. A new watcher then keeps the item, the delete
 * button and the subclass in step. The delete button clears the text, which goes through the same
 * watcher path.
 */
package lhg.lib.my.widget.componentrecyclerview.mycomponents;

import android.app.Activity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import lhg.lib.my.R;
import lhg.lib.my.global.GlobalFun;
import lhg.lib.my.widget.componentrecyclerview.LhgRecyclerViewAdapter;

public abstract class LhgAdapterComponentSearchStyleOne extends LhgRecyclerViewAdapter.MyShowComponent {

    public static class SearchStyleOneItem extends LhgRecyclerViewAdapter.MyShowItem {

        /**
         * Kept on the item because bind restores the button's visibility from this flag before any
         * text event can fire.
         */
        private boolean mShowDeleteButton = false;
        private String mSearchText = "";

        public SearchStyleOneItem() {
            mShowDeleteButton = false;
        }

        public String getSearchText() {
            return mSearchText;
        }
        public boolean isShowDeleteButton() {
            return mShowDeleteButton;
        }

        public void setSearchText(String value) {
            // Null is stored as empty text, so the equals check during bind never meets null.
            mSearchText = value == null ? "" : value;
        }
        public void setShowDeleteButton(boolean value) {
            mShowDeleteButton = value;
        }
    }

    public LhgAdapterComponentSearchStyleOne(Activity activity) {
        super(activity);
    }

    /**
     * Called after each edit, once the item holds the new text and the delete button is updated;
     * text restored during bind does not trigger it.
     */
    public abstract void OnMyAfterTextChanged(Editable s);

    public int getMyXmlLayout() {
        return R.layout.item_search_style_one;
    }

    @Override
    public boolean isMyItem(LhgRecyclerViewAdapter.MyShowItem item) {
        // True only for SearchStyleOneItem instances; null gives false.
        if (item!=null && item instanceof SearchStyleOneItem) {
            return true;
        }
        return false;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vholder, int position) {
        // The entry at this position must be a SearchStyleOneItem, or the cast throws.
        final SearchStyleOneItem item = (SearchStyleOneItem) this.mMyComponentManager.mItemList.get(position);
        if(vholder instanceof MyViewHolder){
            final MyViewHolder holder = (MyViewHolder) vholder;
            // The watcher of the holder's previous bind is removed first, so setText below does
            // not write this item's text into the earlier item and watchers do not pile up.
            if(holder.mTextWatcher != null){
                holder.mEditText.removeTextChangedListener(holder.mTextWatcher);
            }
            // Text is only replaced when it differs, because setText resets the cursor.
            if(!item.getSearchText().equals(holder.mEditText.getText().toString())){
                holder.mEditText.setText(item.getSearchText());
            }
            if(!TextUtils.isEmpty(holder.mEditText.getText().toString())){
                holder.mEditText.setSelection(holder.mEditText.getText().length());//滑到最後端
            }
            // A new watcher per bind captures this item and holder and is stored on the holder so
            // the next bind can detach it; it is attached after setText, so restoring the text
            // never calls OnMyAfterTextChanged.
            holder.mTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    GlobalFun.showLog("");
                    //=>實作delete button : 顯示/隱藏
                    if(s.length()==0){
                        item.setShowDeleteButton(false);
                        holder.mDeleteButton.setVisibility(View.GONE);
                    }
                    else{
                        item.setShowDeleteButton(true);
                        holder.mDeleteButton.setVisibility(View.VISIBLE);
                    }
                    //<==

                    item.setSearchText(s.toString());
                    OnMyAfterTextChanged(s);
                }
            };
            holder.mEditText.addTextChangedListener(holder.mTextWatcher);
            // The watcher did not see the restored text, so visibility comes from the item's saved
            // flag.
            if(item.isShowDeleteButton()){
                holder.mDeleteButton.setVisibility(View.VISIBLE);
            }else {
                holder.mDeleteButton.setVisibility(View.GONE);
            }
            //button
            holder.mDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View ui) {
                    // Clearing the item and then the EditText fires the watcher with empty text,
                    // which hides the button and calls OnMyAfterTextChanged.
                    item.setSearchText("");
                    holder.mEditText.setText("");
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.mActivity);
        // The parent supplies layout params but the view is not attached; the RecyclerView adds
        // it.
        View v = inflater.inflate(this.getMyXmlLayout(), parent, false);
        return new MyViewHolder(v);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public AppCompatEditText mEditText = null;
        public ImageButton mDeleteButton = null;
        /**
         * The watcher added by the latest bind, or null before the first bind.
         */
        public TextWatcher mTextWatcher = null;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.mDeleteButton=(ImageButton) itemView.findViewById(R.id.delete_btn);
            this.mEditText=(AppCompatEditText) itemView.findViewById(R.id.etSearch);
        }
    }


}
