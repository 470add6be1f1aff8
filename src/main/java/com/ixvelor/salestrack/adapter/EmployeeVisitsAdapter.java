/*
 * Shows one row per ParseAttendance: its note, and its count after a "Total visits: " label. Rows
 * are reused through a tagged ViewHolder.
 */
package com.ixvelor.salestrack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvelor.salestrack.R;
import com.ixvelor.salestrack.data.ParseAttendance;

import java.util.List;

public class EmployeeVisitsAdapter extends BaseAdapter {
    public final Context context;
    private final List<ParseAttendance> visits;
    private LayoutInflater layoutInflater = null;

    /**
     * The list is kept by reference, so the owner can change it and then call
     * notifyDataSetChanged.
     */
    public EmployeeVisitsAdapter(Context context, List<ParseAttendance> visits, Context myContext) {
        this.context = context;
        this.visits = visits;
        layoutInflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return visits.size();
    }

    @Override
    public Object getItem(int i) {
        // Every row reports a null item and id 0, so click handlers must work from the position
        // and the list, not from getItem or the id.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolder holder;
        if (view == null) {

            view = layoutInflater.inflate(R.layout.item_att, parent, false);

            holder = new ViewHolder();
            holder.attendanceView = (TextView) view.findViewById(R.id.txtItemAttendance);
            holder.totalCountView = (TextView) view.findViewById(R.id.txtTotalCount);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ParseAttendance visit = visits.get(position);
        holder.attendanceView.setText(visit.fetchNote());
        // A count of 3 shows "Total visits: 3"; string concatenation turns the count into text.
        holder.totalCountView.setText("Total visits: " + visit.fetchCount());
        return view;
    }

    @Override
    public void notifyDataSetChanged() {

        // Only delegates to BaseAdapter, which tells attached views to rebind.
        super.notifyDataSetChanged();
    }

    private static class ViewHolder {
        TextView attendanceView;
        TextView totalCountView;
    }
}
