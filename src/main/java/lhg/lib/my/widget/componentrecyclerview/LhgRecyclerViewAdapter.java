/*
 * A RecyclerView adapter that passes every call to MyComponentManager. The manager keeps a list of
 * items and a set of components, each able to recognise and render one kind of item. Each
 * component registered is given an integer key, and that key is used as the view type. When
 * RecyclerView creates a holder, the key selects the component that creates it; when it binds a
 * holder, the type is worked out again from the item at that position.
 */
package lhg.lib.my.widget.componentrecyclerview;

import android.app.Activity;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class LhgRecyclerViewAdapter extends RecyclerView.Adapter {
    /**
     * isMyItem decides which items this component renders, and the manager sets
     * mMyComponentManager on registration so the component can reach the item list.
     */
    public static abstract class MyShowComponent {
        public Activity mActivity = null;
        public LhgRecyclerViewAdapter.MyComponentManager mMyComponentManager = null;
        public MyShowComponent(Activity _activity){
            mActivity = _activity;
        }
        public void setMyComponentManager(LhgRecyclerViewAdapter.MyComponentManager _mg){
            mMyComponentManager = _mg;
        }
        public abstract boolean isMyItem(MyShowItem _item);
        public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int position);
        public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);
    }
    /**
     * Base type for list items, with no members; components recognise items by inspecting them in
     * isMyItem.
     */
    public static abstract class MyShowItem{

    }
    public static class MyComponentManager{
        public List<MyShowItem> mItemList = new ArrayList<>();
        public SparseArrayCompat<MyShowComponent> mMyShowComponents = new SparseArrayCompat<>();
        public MyComponentManager(List<MyShowItem> _itemlist){
            mItemList = _itemlist;
        }
        /**
         * Only one instance per component class is kept; a new component gets the largest existing
         * key plus one, so with keys {0, 1} the next one gets 2, and the first one gets 0.
         */
        public void addComponent(MyShowComponent _myshowcomponent){
            boolean canadd = true;
            int maxDex = -1;
            if(mMyShowComponents != null && _myshowcomponent != null){
                for(int i = 0 ; i< mMyShowComponents.size() ; i++){
                    int key = mMyShowComponents.keyAt(i);
                    maxDex = key > maxDex ? key : maxDex;
                    MyShowComponent msc = mMyShowComponents.get(key);
                    if(msc.getClass().equals(_myshowcomponent.getClass())){
                       canadd = false;
                       break;
                    }
                }
            }
            if(canadd){
                int index = maxDex + 1;
                _myshowcomponent.setMyComponentManager(this);
                mMyShowComponents.put(index, _myshowcomponent);
            }
        }
        /**
         * Keys are visited in ascending order, which matches registration order, so the
         * earliest-registered component whose isMyItem accepts the item wins; if none does, the
         * invalid type is returned.
         */
        public int getItemViewType(int position, List<MyShowItem> _itemlist)
        {
            MyShowItem show = _itemlist.get(position);
            if(mMyShowComponents != null) {
                for (int i = 0; i < mMyShowComponents.size(); i++) {
                    int key = mMyShowComponents.keyAt(i);
                    MyShowComponent msc = mMyShowComponents.get(key);
                    if(msc != null) {
                        if (msc.isMyItem(show)) {
                            return key;
                        }
                    }
                }
            }
            return LHG_INVALID_VIEW_TYPE;
        }


        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The type is worked out again from the current item list rather than taken from the
            // holder.
            int type = getItemViewType(position, mItemList);
            if(type != LHG_INVALID_VIEW_TYPE){
                MyShowComponent component = mMyShowComponents.get(type);
                if(component != null){
                    component.onBindViewHolder(holder, position);
                }
            }
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh = null;
            // For the invalid type no component is asked, and null is returned.
            if(viewType != LHG_INVALID_VIEW_TYPE) {
                vh = mMyShowComponents.get(viewType).onCreateViewHolder(parent, viewType);
            }
            return vh;
        }



    }
    MyComponentManager mMyComponentManager = null;
    /**
     * Registered keys start at 0, so this negative value cannot match any component key.
     */
    public static int LHG_INVALID_VIEW_TYPE = -100;

    public LhgRecyclerViewAdapter(MyComponentManager _MyMg){
        mMyComponentManager = _MyMg;
    }

    @Override
    public int getItemCount() {
        // A null item list is treated as empty.
        return mMyComponentManager.mItemList == null ? 0 : mMyComponentManager.mItemList.size() ;
    }

    @Override
    public int getItemViewType(int position) {
        return mMyComponentManager.getItemViewType(position, mMyComponentManager.mItemList);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        mMyComponentManager.onBindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return mMyComponentManager.onCreateViewHolder(parent, viewType);
    }

}
