/*
 * Shows one row per EmployeeBean with the employee's name and photo, reusing row views through a
 * ViewHolder stored as the view's tag. Tapping a row's status area copies that employee's fields
 * into AppSharedPrefs under "Emp_" keys, then starts EmployeeDetail_Tab_Activity with an intent
 * that carries no extras, so the detail screen depends on those stored values. The string fields
 * are written only by that click handler and hold the values of the last tapped row.
 */
package com.ixvelor.salestrack.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvelor.salestrack.R;
import com.ixvelor.salestrack.activity.EmployeeDetail_Tab_Activity;
import com.ixvelor.salestrack.data.AppSharedPrefs;
import com.ixvelor.salestrack.data.EmployeeBean;
import com.squareup.picasso.Picasso;

import java.util.List;

public class EmployeeListAdapter extends BaseAdapter {
    private final List<EmployeeBean> employees;
    /**
     * Scratch slots for the click handler; each tap overwrites all of them before storing, so no
     * value carries over from an earlier tap.
     */
    private String employeeId;
    private String employeeName;
    private String mobileNumber;
    private String address;
    private String department;
    private String designation;
    private String email;
    private String status;
    private String imei;
    private String deviceInfo;
    private String createdDate;
    private String password;
    private String imageUrl;
    private LayoutInflater layoutInflater = null;
    private final Context context;

    /**
     * The list is kept by reference, so later changes to it show after the owner calls
     * notifyDataSetChanged.
     */
    public EmployeeListAdapter(Context context, List<EmployeeBean> employeeBeanArrayList) {
        this.context = context;
        employees = employeeBeanArrayList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return employees.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the boxed position, not the EmployeeBean, so a caller of getItem gets an Integer
        // equal to i.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolder holder;
        if (view == null) {

            // Passing parent with attachToRoot false lets the row's layout params resolve against
            // the list without adding the row, which ListView does itself.
            view = layoutInflater.inflate(R.layout.item_list, parent, false);

            holder = new ViewHolder();
            holder.textView = (TextView) view.findViewById(R.id.text);
            holder.statusLayout = (RelativeLayout) view.findViewById(R.id.relativeStatus);
            holder.imageView = (ImageView) view.findViewById(R.id.imageView);
            // FIT_XY stretches each photo to the view's bounds and ignores its aspect ratio.
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
try{
    // The photo URL comes from fetchRemarks. A missing or empty value cancels any load still
    // pending for the recycled view and shows the default picture.
    final String imageName = employees.get(position).fetchRemarks();
    if(imageName != null && !imageName.isEmpty()){
        Picasso.with(context).load(imageName)
                .into(holder.imageView);
    } else {
        Picasso.with(context).cancelRequest(holder.imageView);
        holder.imageView.setImageResource(R.drawable.defaultprofile);
    }
        }catch (ArrayIndexOutOfBoundsException e){
    e.printStackTrace();
        }

        // Set on every bind, so a recycled row always shows the current employee's name.
        holder.textView.setText(employees.get(position).fetchName());
        // A new listener replaces the old one on each bind, so a recycled row's click uses the
        // position it now shows.
        holder.statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, EmployeeDetail_Tab_Activity.class);

                // Each getter feeds the variable and pref key paired here, e.g. fetchDesignation
                // goes to mobileNumber and then to "Emp_mobno". The detail screen reads these
                // keys, so changing a pairing changes what it shows under that key.
                employeeId = employees.get(position).fetchCode();
                mobileNumber = employees.get(position).fetchDesignation();
                employeeName = employees.get(position).fetchName();
                address = employees.get(position).fetchHomeAddress();
                department = employees.get(position).fetchJoinDate();
                designation = employees.get(position).fetchPhone();
                email = employees.get(position).fetchDepartment();
                status = employees.get(position).fetchAddress();
                imei = employees.get(position).fetchGender();
                deviceInfo = employees.get(position).fetchCity();
                createdDate = employees.get(position).fetchPhotoUrl();
                password = employees.get(position).fetchState();
                imageUrl = employees.get(position).fetchRemarks();
                // All values are written before startActivity is called, so they are stored ahead
                // of the detail screen's launch.
                AppSharedPrefs.getInstance(context).putString(context, "Emp_id", employeeId);
                AppSharedPrefs.getInstance(context).putString(context, "Emp_mobno", mobileNumber);
                AppSharedPrefs.getInstance(context).putString(context, "Emp_address", address);
                AppSharedPrefs.getInstance(context).putString(context, "Emp_name", employeeName);
                AppSharedPrefs.getInstance(context).putString(context, "Emp_department", department);
                AppSharedPrefs.getInstance(context).putString(context, "Emp_designation", designation);
                AppSharedPrefs.getInstance(context).putString(context, "Emp_email", email);
                AppSharedPrefs.getInstance(context).putString(context, "Emp_imei", imei);
                AppSharedPrefs.getInstance(context).putString(context, "Emp_deviceInfo", deviceInfo);
                AppSharedPrefs.getInstance(context).putString(context, "Emp_createdDate", createdDate);
                AppSharedPrefs.getInstance(context).putString(context, "Emp_password", password);
                AppSharedPrefs.getInstance(context).putString(context, "Emp_status", status);
                AppSharedPrefs.getInstance(context).putString(context, "Emp_imageUrl", imageUrl);
                context.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Holds the three views found once per inflated row, so later binds skip findViewById.
     */
    private static class ViewHolder {
        TextView textView;
        ImageView imageView;
        RelativeLayout statusLayout;
    }
}
