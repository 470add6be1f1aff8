/*
 * Binds a list of EmployeeBean objects to a RecyclerView, where each row shows the employee's
 * photo, or a default picture, and the name. Tapping a row copies the employee's fields into
 * AppSharedPrefs under Emp_* keys and then opens EmployeeDetail_Tab_Activity. That Intent carries
 * no extras, so those keys are how the chosen employee is handed over.
 */
package com.ixvelor.salestrack.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvelor.salestrack.R;
import com.ixvelor.salestrack.activity.EmployeeDetail_Tab_Activity;
import com.ixvelor.salestrack.data.AppSharedPrefs;
import com.ixvelor.salestrack.data.EmployeeBean;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * RecyclerView twin of EmployeeListAdapter for Employee_List_Fragment's grid. That fragment stores
 * the photo URL under PhotoUrl and the created date under Remarks, so those two columns are read
 * the other way round from EmployeeListAdapter.
 */
public class EmpListRecyclerAdpater extends RecyclerView.Adapter<EmpListRecyclerAdpater.ViewHolder> {
    /**
     * The list is kept by reference, not copied, so getItemCount follows its current size.
     */
    private final List<EmployeeBean> employees;
    private final Context context;

    public EmpListRecyclerAdpater(Context context, List<EmployeeBean> employeeBeanList) {
        this.context = context;
        employees = employeeBeanList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final EmployeeBean employee = employees.get(position);
        String imageName = employee.fetchPhotoUrl();
        // A null or empty URL falls back to the bundled default picture.
        if (imageName != null && !imageName.isEmpty()) {
            Picasso.with(context).load(imageName).into(holder.imageView);
        } else {
            // A recycled holder may still have a load pending from an earlier row; cancelling it
            // stops that older photo from replacing the default set next.
            Picasso.with(context).cancelRequest(holder.imageView);
            holder.imageView.setImageResource(R.drawable.defaultprofile);
        }
        holder.textView.setText(employee.fetchName());
        holder.statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppSharedPrefs prefs = AppSharedPrefs.getInstance(context);
                // Keys and getters are paired as written here, not by name: for example, Emp_mobno
                // takes fetchDesignation and Emp_email takes fetchDepartment. Change a pairing
                // only together with the code that fills the beans.
                prefs.putString(context, "Emp_id", employee.fetchCode());
                prefs.putString(context, "Emp_mobno", employee.fetchDesignation());
                prefs.putString(context, "Emp_address", employee.fetchHomeAddress());
                prefs.putString(context, "Emp_name", employee.fetchName());
                prefs.putString(context, "Emp_department", employee.fetchJoinDate());
                prefs.putString(context, "Emp_designation", employee.fetchPhone());
                prefs.putString(context, "Emp_email", employee.fetchDepartment());
                prefs.putString(context, "Emp_imei", employee.fetchGender());
                prefs.putString(context, "Emp_deviceInfo", employee.fetchCity());
                prefs.putString(context, "Emp_createdDate", employee.fetchRemarks());
                prefs.putString(context, "Emp_password", employee.fetchState());
                prefs.putString(context, "Emp_status", employee.fetchAddress());
                prefs.putString(context, "Emp_imageUrl", employee.fetchPhotoUrl());
                // Every key is written before the activity starts, so it reads this employee's
                // values rather than those of an earlier tap.
                context.startActivity(new Intent(context, EmployeeDetail_Tab_Activity.class));
            }
        });
    }

    @Override
    public int getItemCount() {
        return employees.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imageView;
        RelativeLayout statusLayout;

        ViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.text);
            statusLayout = (RelativeLayout) view.findViewById(R.id.relativeStatus);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            // FIT_XY stretches the photo to the view's bounds and ignores its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }
}
