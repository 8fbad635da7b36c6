/*
 * Shows a dialog listing the phone's contacts, each with a check box, sorted by name and then by
 * number, and reports the choice to a registered listener. The constructor loads contacts into the
 * shared contacts list. Each entry is a map holding name, number and a checked flag stored as the
 * string "true" or "false", and the list view's adapter reads that same list. Row taps and the
 * invert button flip flags in place and refresh the adapter. Confirming hands the list to the
 * listener and closes the dialog, while the fallback button opens an AddContactDialog whose result
 * goes to the same listener.
 */
package lhg.app.callrecorderpastmaster;

import android.app.Dialog;
import android.content.Context;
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

import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SelectPhoneDialog extends Dialog {
	/**
	 * Backing data for both the adapter and every click handler. Each entry made by loadContacts
	 * carries a "checked" key, which the handlers cast and compare without a null check.
	 */
	public List<Map<String,Object>> contacts = new ArrayList<Map<String,Object>>();
	ListView listView=null;
	PhoneContentAdapter adapter = null;
	Button inverseSelectButton=null;
	Button sureButton=null;
	Button cancelButton=null;
	Button cannotFoundButton=null;
	
	AddContactDialog manualDialog=null;

	
	OnPhoneSelectedListener listener = null;
	
	boolean ready = true;
	
	public SelectPhoneDialog(Context context) {
		super(context);
		
		setContentView(R.layout.select_phone_content_dialog_lay);
		
		setTitle(R.string.lhg_auto_list_add_phone_content_dialog_select_phone_content);
		
		inverseSelectButton = (Button) findViewById(R.id.inverse_sel_btn);
		sureButton = (Button) findViewById(R.id.sure_btn);
		cancelButton = (Button) findViewById(R.id.cancel_btn);
		cannotFoundButton = (Button) findViewById(R.id.can_not_found_btn);
		
		
		// Contacts are loaded before the adapter is attached because loadContacts never notifies
		// the adapter, so the first layout pass must already see the full list.
		loadContacts();
		
		adapter = new PhoneContentAdapter(context);
		listView = (ListView)findViewById(R.id.lhg_listview); 
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The map created here is replaced at once. The toggle edits the entry stored in
				// contacts itself, so notifyDataSetChanged alone is enough to redraw the check
				// box.
				Map<String,Object> item = new HashMap<String,Object>();
				
				if(((String)contacts.get(position).get("checked")).equals("false")){
					item = contacts.get(position);
					item.put("checked", "true");
				}
				else{
					item = contacts.get(position);
					item.put("checked", "false");
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		inverseSelectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips every entry, so flags false, true, false become true, false, true. The
				// set() call writes back the same map object that was just edited.
				for(int i=0;i<contacts.size();i++){
					Map<String,Object> item = new HashMap<String,Object>();
					if(((String)contacts.get(i).get("checked")).equals("false")){
						item = contacts.get(i);
						item.put("checked", "true");
					}
					else{
						item = contacts.get(i);
						item.put("checked", "false");						
					}
					contacts.set(i, item);
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The whole list goes to the listener, unchecked entries included, and each
				// entry's "checked" string shows whether it was picked. The dialog closes even
				// when no listener is set.
				if(listener!=null){
					listener.onPhoneSelected(contacts);
				}
				cancel();
			}
		}); 
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		
		cannotFoundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At most one manual-entry dialog is kept, so an older one is cancelled before a
				// new one replaces it.
				if(manualDialog!=null){
					manualDialog.cancel();
				}
				manualDialog = new AddContactDialog(v.getContext());
				manualDialog.setContactsListener(new AddContactDialog.ContactsListener() {
					@Override
					public void onContactsSelected(List<Map<String, Object>> data) {
						// Manually entered contacts skip the list and go straight to the same
						// listener, and then this dialog closes too.
						if(listener!=null){
							listener.onPhoneSelected(data);
						}
						cancel();
					}
				});
				manualDialog.show();
			}
		});
	}
	
	/**
	 * Copies name and number from each map returned by ContactUtils.loadPhoneContacts into a new
	 * entry flagged "false". The source maps are not modified, and any other keys they hold are
	 * not carried over.
	 */
	void loadContacts(){
		//取得聯絡人
		List<Map<String, Object>> mapList = ContactUtils.loadPhoneContacts(getContext());
   	
		for(int i=0; i<mapList.size(); i++){
			String contactName = (String) mapList.get(i).get("name");
			String phoneNum =  (String) mapList.get(i).get("number");
		    
		    Map<String,Object>item = new HashMap<String,Object>();
		    item.put("name", contactName);
		    item.put("number", phoneNum);
		    item.put("checked", "false");
		    contacts.add(item);
		    
			// The sort runs after each insertion, so the list is ordered by name and then by
			// number at every step, including after the last one.
			ContactComparator pinyinComparator=new ContactComparator(0);				
		    Collections.sort(contacts, pinyinComparator);
		}
	}
	
	/**
	 * Orders contact maps with a collator for the Chinese locale. Mode 0 compares names and breaks
	 * ties by number, mode 1 does the reverse, and any other mode returns 0, so all entries
	 * compare equal.
	 */
	public class ContactComparator implements Comparator{
		int sortMode=0;
		RuleBasedCollator collator;
		public ContactComparator(int sortMode){
			this.sortMode=sortMode;
			collator = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);			
		}
		@Override
		public int compare(Object arg0, Object arg1) {
			Map<String,Object> item1 = (Map<String, Object>) arg0;
			Map<String,Object> item2 = (Map<String, Object>) arg1;

			int compareResult=0;
	        if(sortMode==0){
		        CollationKey k1 = collator.getCollationKey((String)item1.get("name"));      
		        CollationKey k2 = collator.getCollationKey((String)item2.get("name"));   
		        
		        // A collation key's source string is the text it was built from, so this compares
		        // the raw names under the collator's locale rules.
		        compareResult = collator.compare(k1.getSourceString(), k2.getSourceString());
		        if(compareResult==0){
			        k1 = collator.getCollationKey((String)item1.get("number"));      
			        k2 = collator.getCollationKey((String)item2.get("number"));   		        
			        compareResult = collator.compare(k1.getSourceString(), k2.getSourceString());		        	
		        }
	        }
	        else if(sortMode==1){
		        CollationKey k1 = collator.getCollationKey((String)item1.get("number"));      
		        CollationKey k2 = collator.getCollationKey((String)item2.get("number"));   

		        compareResult = collator.compare(k1.getSourceString(), k2.getSourceString());
		        if(compareResult==0){
			        k1 = collator.getCollationKey((String)item1.get("name"));      
			        k2 = collator.getCollationKey((String)item2.get("name"));   		        
			        compareResult = collator.compare(k1.getSourceString(), k2.getSourceString());		        	
		        }
	        }
	        
	        return compareResult;
		}
	}
	
	public interface OnPhoneSelectedListener{
		public void onPhoneSelected(List<Map<String,Object>> data);
	}
	
	/**
	 * A null argument is ignored, so a listener, once set, cannot be cleared through this method.
	 */
	public void setPhoneSelectedListener(OnPhoneSelectedListener listener){
		if(listener!=null){
			this.listener = listener;
		}
	}
	
	public class PhoneContentAdapter extends BaseAdapter {
        private LayoutInflater inflater;
 
        public PhoneContentAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }
 
        @Override
        public int getCount() {
        	if(contacts != null)
        		return contacts.size();
        	else 
        		return 0;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A new row inflates the item layout and looks up its views once,
            // while a reused row takes its ViewHolder back from the tag set on an earlier call.
            ViewHolder holder = null;
            if (convertView == null) { 
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.select_phone_content_dialog_content_lay, null);
				holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);				
				holder.numberView = (TextView) convertView.findViewById(R.id.phone_num);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            } else {
                holder = (ViewHolder) convertView.getTag(); 
            }            
             
        	//加载名字到view
			holder.nameView.setText((String)contacts.get(position).get("name"));
			holder.numberView.setText((String)contacts.get(position).get("number"));
			
			// The check box is set on every bind because a recycled row may still show the
			// previous entry's state.
			if(((String)contacts.get(position).get("checked")).equals("true")){
				holder.checkBox.setChecked(true);
			}
			else{				
				holder.checkBox.setChecked(false);
			}
			
            convertView.setTag(holder);
            return convertView;
        }
       
        private final class ViewHolder {
        	   public RelativeLayout layout;
        	   public TextView numberView;
        	   public TextView nameView;
        	   public CheckBox checkBox;
        }
	}
}
