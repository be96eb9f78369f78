/*
 * Lists filter option strings and draws the entry at the selected position with a highlighted
 * background and white text, and every other entry with the normal item background and text color.
 */
package com.mireno.wedding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mireno.wedding.R;

import java.util.List;

public class FilterListAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<String> textList;
    private Context context;
    /**
     * Position to highlight; a value outside 0 to size − 1, such as −1, highlights nothing.
     */
    private int selection;

    public FilterListAdapter(Context ctx, List<String> list, int select) {
        this.context = ctx;
        this.layoutInflater = LayoutInflater.from(ctx);
        this.textList = list;
        this.selection = select;
    }

    /**
     * Only stores the index; call notifyDataSetChanged afterwards for the list to redraw with the
     * new highlight.
     */
    public void setSelection(int select) {
        this.selection = select;
    }

    @Override
    public int getCount() {
        // A null list yields an empty view rather than an error.
        return textList != null ? textList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return textList != null ? textList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.check_item, null);
            holder = new ViewHolder();
            holder.tvText = (TextView) convertView.findViewById(R.id.item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvText.setText(textList.get(position));

        // Both branches reset background and text color because rows are recycled; with selection
        // 2, a view reused from row 2 for row 5 goes back to normal colors.
        if(position == selection){
            holder.tvText.setBackgroundResource(R.color.filter_item_text_bg);
            holder.tvText.setTextColor(context.getResources().getColor(R.color.white));
        }else{
            holder.tvText.setBackgroundResource(R.drawable.popup_window_list_item_bg);
            holder.tvText.setTextColor(context.getResources().getColor(R.color.filter_item_text_color));
        }

        return convertView;
    }

    private class ViewHolder {
        public TextView tvText;

    }
}
