/*
 * Base fragment for a list of record maps that switches between normal mode (0) and selection
 * mode. Subclasses fill the shared records list in loadData, which runs after the adapter is
 * attached. After the user confirms a deletion, the whole list is handed back through
 * onRecordsDeleted. Each map's "checked" string, "true" or "false", holds the selection: an item
 * click toggles it, a long press enters selection mode and clears every flag, and the inverse
 * button flips them all. setMode shows or hides the bottom bar and the checkboxes, and onPause
 * always returns to normal mode.
 */
package lhg.app.callrecorderpastmaster;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class RecordListFragment extends Fragment{
	ListView listView = null;
	RecordListAdapter adapter = null;
	private int mode = 0;
	/*
	 * 0: normal mode
	 * 1: edit (selection) mode
	 */
	public List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
	RelativeLayout bottomLayout = null;
	View rootView = null;
	
	/**
	 * bottomLayout and adapter exist only after onCreateView, so calling this earlier throws
	 * NullPointerException. Any mode other than 0 shows the bottom bar.
	 */
	public void setMode(int mode){
		this.mode = mode;
		if(this.mode==0){
			bottomLayout.setVisibility(RelativeLayout.GONE);
			
		}else{//1
			bottomLayout.setVisibility(RelativeLayout.VISIBLE);
			
		}
		adapter.notifyDataSetChanged();
	}
	
	Button actionButton = null;
	Button actionButton2 = null;
	Button actionButton3 = null;
	Button actionButton4 = null;
	/**
	 * Looks up btn1 on every call and makes it visible. rootView is set in onCreateView, so this
	 * must come after it.
	 */
	public void showActionButton(String text,View.OnClickListener listener){
		actionButton = (Button) rootView.findViewById(R.id.btn1);
    	actionButton.setText(text);
    	actionButton.setOnClickListener(listener);
    	actionButton.setVisibility(Button.VISIBLE);
	}
	
	public abstract void loadData();
	public abstract void onRecordsDeleted(List<Map<String, Object>> records);
	Button inverseButton = null;
	Button deleteButton = null;
	Button cancelButton = null;
	boolean checkable = true;
	
	public int getMode(){
		return this.mode;	
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	public void refreshList(){
		adapter.notifyDataSetChanged();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.lhg_list_fragment_one_lay, container,false);
		bottomLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_lay);
		listView = (ListView) rootView.findViewById(R.id.lhg_listview);
		adapter = new RecordListAdapter(getActivity());
		listView.setAdapter(adapter);
		// loadData runs after setAdapter, so the notify call that follows redraws with the filled
		// list. setMode(0) comes after bottomLayout is found because it needs that view.
		loadData();
		adapter.notifyDataSetChanged();
		setMode(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The flag toggles in both modes. In normal mode the checkbox is hidden, and the
				// next long press resets every flag before selection starts.
				String checked = (String)records.get(position).get("checked");
				Map<String, Object> item = records.get(position);
				if(checked.equals("true")){
					item.put("checked", "false");
				}else{
					item.put("checked", "true");
				}
				records.set(position, item);
				adapter.notifyDataSetChanged();
			}});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
	    		// A long press acts only in normal mode. Returning true consumes the event, so no
	    		// item click follows it.
	    		if(getMode()==0){
	                 setMode(1);
	                 for(int i=0;i<records.size();i++){
	                	 Map<String, Object> item = records.get(i);
	                	 item.put("checked", "false");
	                	 records.set(i, item);	 
	                 }
	                 adapter.notifyDataSetChanged();
	    		}
				return true;
			}});
		
        cancelButton = (Button)rootView.findViewById(R.id.cancel_btn);
		cancelButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				 setMode(0);
			}});
		inverseButton = (Button)rootView.findViewById(R.id.inverse_sel_btn);
		inverseButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				 // Any value other than "false" becomes "false". For example, [true, false, false]
				 // becomes [false, true, true].
				 for(int i=0;i<records.size();i++){
					 Map<String, Object> item = records.get(i);
					 if(((String)item.get("checked")).equals("false")){
						 item.put("checked", "true");
					 }else{
						 item.put("checked", "false");
					 }
					 records.set(i, item);
				 }
				 adapter.notifyDataSetChanged();
			}});
		deleteButton = (Button)rootView.findViewById(R.id.del_btn);
		deleteButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(arg0.getContext())
				.setTitle(R.string.lhg_auto_list_add_phone_content_alertdialog_sure_delete_selection_que)
	            .setNegativeButton(R.string.lhg_auto_list_add_phone_content_dialog_btm_cancel, null)
	            .setPositiveButton(R.string.lhg_auto_list_add_phone_content_dialog_btm_ok, new DialogInterface.OnClickListener() {          
				    @Override
					public void onClick(DialogInterface dialog, int which) {
					    // The bar is hidden before the callback runs. The callback receives the
					    // whole list with its flags intact, so it has to pick out the checked
					    // entries itself.
					    setMode(0);	
					    onRecordsDeleted(records);
					}
				}).show();
			}});
		return rootView;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onPause() {
		// Leaving the fragment drops selection mode. The flags stay as they are until the next
		// long press clears them.
		setMode(0);
		super.onPause();
    }
	
	public class RecordListAdapter extends BaseAdapter{
	    private LayoutInflater inflater;

		public RecordListAdapter(Context context){
			this.inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {	
				// Rows read records by position directly, so getItem and getItemId are not used by
				// this adapter.
				return records!=null?records.size():0;
	
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

	

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	    RecordListAdapter.ViewHolder holder = null;
			
		// Inflates a row view and finds its children only once. Recycled views get their holder
		// back from the tag.
		if (convertView == null) {
                
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.lhg_list_fragment_one_content_lay, null);
                holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.numberView = (TextView) convertView.findViewById(R.id.phone_num);
            
                  holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

                convertView.setTag(holder);
          } else {
                holder = (RecordListAdapter.ViewHolder) convertView.getTag();
          }
		// Visibility is set again on every bind, so the notifyDataSetChanged call in setMode shows
		// or hides every checkbox.
		if(getMode()==0){
			holder.checkBox.setVisibility(View.GONE);
		}else{
			holder.checkBox.setVisibility(View.VISIBLE);
		}
    	
		holder.nameView.setText((String)records.get(position).get("name"));
        holder.numberView.setText((String)records.get(position).get("number"));
        // Checked state is set on every bind because a recycled view still carries the state of
        // its previous row.
        if(((String)records.get(position).get("checked")).equals("true")){
            holder.checkBox.setChecked(true);
        }else{
            holder.checkBox.setChecked(false);
         }
          
		return convertView;
	    
	    }

		private final class ViewHolder {
	        public RelativeLayout layout;
	        public TextView nameView;//xingming
	        public TextView numberView;//shoujihao
	        public CheckBox checkBox;
	    }
	}
}
