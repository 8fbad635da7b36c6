/*
 * Adapts a list of call recordings, each a map whose "fname" entry is a recording file name, to
 * list rows. getView parses that name with RecordUtils.parseFileName into name, number, time and
 * direction. The name and number pass through highlightKeyword, so the current search keyword
 * shows in a reddish color. setKeyword only stores the keyword; rows pick it up the next time they
 * are bound.
 */
package lhg.app.callrecorderpastmaster;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class CallRecordAdapter extends BaseAdapter {
	Context context = null;
	private List<Map<String, Object>> items = null;
	private LayoutInflater inflater;
	/**
	 * An empty keyword turns highlighting off, and every text is returned without spans.
	 */
	private String keyword = "";
	private boolean highlightEnabled = true;

	public CallRecordAdapter(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = data;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * Only the first occurrence is colored: for src "13800138000" and keyword "138", only
	 * characters 0 to 3 turn red, and the second "138" stays plain. When the keyword is absent,
	 * the whole text is colored black. A null or empty src yields an empty builder.
	 */
	SpannableStringBuilder highlightKeyword(String src) {
		String keyword = getKeyword();
		if (TextUtils.isEmpty(src)) {
			src = "";
		}
		String dest = src;
		dest = dest == null ? "" : dest;
		SpannableStringBuilder ssb = new SpannableStringBuilder(dest);
		if (TextUtils.isEmpty(src) || TextUtils.isEmpty(keyword))
			return ssb;

		try {
			// contains and indexOf are case-sensitive, so "abc" does not highlight "ABC".
			if (dest.contains(keyword)) {
				int start = dest.indexOf(keyword);
                int end = start + keyword.length();
				ForegroundColorSpan span = new ForegroundColorSpan(
						Color.rgb(255, 106, 106));
				ssb.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				ForegroundColorSpan span = new ForegroundColorSpan(Color.BLACK);
				ssb.setSpan(span, 0, dest.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} catch (Exception e) {
		}
		return ssb;
	}

	@Override
	public int getCount() {
		if (items != null) {
			return items.size();
		}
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

	private final class ViewHolder {
		public TextView nameView;
		public TextView numberView;
		public TextView timeView;
		public ImageView inOutIcon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		ViewHolder viewHolder = null;
		// A new row inflates the layout and looks up its four child views once. A recycled
		// convertView brings its holder back through the tag set at the end of this method.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.search_list_listview_item,null);

			viewHolder.nameView = (TextView) view.findViewById(R.id.name);
			viewHolder.numberView = (TextView) view.findViewById(R.id.phonenumber);
			viewHolder.timeView = (TextView) view.findViewById(R.id.create_time);

			viewHolder.inOutIcon = (ImageView)view.findViewById(R.id.in_out);

		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		// Assumes each item map holds a String under "fname"; getItem is not used here, as rows
		// read the list directly.
		String fname = (String) items.get(position).get("fname");

		Map<String, String> parts = RecordUtils.parseFileName(context, fname);

		String name = parts.get("name");
		// A missing name, or the literal "NULL" coming from the parser, is shown as a single
		// space.
		name = TextUtils.isEmpty(name) || name.equals("NULL") ? " " : name;
		viewHolder.nameView.setText(highlightKeyword(name));

		String number = parts.get("number");
		viewHolder.numberView.setText(highlightKeyword(number));

		String time = parts.get("time");
		viewHolder.timeView.setText(time);


		String inout = parts.get("inout");
		// Any direction other than "out" gets the incoming icon.
		if (inout.equals("out"))
			viewHolder.inOutIcon.setBackgroundResource(R.drawable.sym_call_outgoing);
		else
			viewHolder.inOutIcon.setBackgroundResource(R.drawable.sym_call_incoming);
		
		// The tag is stored on every bind; for a recycled row it is the same holder that was read
		// above.
		view.setTag(viewHolder);

		return view;
	}
}
