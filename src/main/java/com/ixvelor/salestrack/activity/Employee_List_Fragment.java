/*
 * Shows the company's employees in a two-column grid and keeps a local Realm copy that each server
 * fetch replaces. When the view is created, it reads the stored credit to decide whether to show a
 * low-credit banner and dialog. It then shows the cached Realm rows, or downloads the list if
 * there are none. onResume and pull-to-refresh always download again. The download callback wipes
 * the stored employees, writes one Realm object per JSON element, refills the static
 * displayedEmployees list, and rebuilds the adapter from Realm. Search text narrows allEmployees
 * by name into displayedEmployees, and the add button routes by company type, employee count and
 * credit.
 */
package com.ixvelor.salestrack.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixvelor.salestrack.R;
import com.ixvelor.salestrack.adapter.EmpListRecyclerAdpater;
import com.ixvelor.salestrack.data.AppSharedPrefs;
import com.ixvelor.salestrack.data.EmployeeBean;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class Employee_List_Fragment extends Fragment  implements SearchView.OnQueryTextListener
{
    CircleButton floatAddButton;
    /**
     * Full list that searches filter from. It is null until onCreateView, so fetchEmployees and
     * loadEmployeesFromRealm can run only after the view exists; loadEmployeesFromRealm refills it
     * with the Realm objects.
     */
    List<EmployeeBean> allEmployees = null;
    /**
     * Static, so every instance of this fragment shares it. It is cleared on refresh, resume and
     * stop, and refilled by the fetch callback and by filterEmployees.
     */
    static ArrayList<EmployeeBean> displayedEmployees = new ArrayList<EmployeeBean>();
    AQuery ajaxQuery;
    /**
     * Reassigned by clearEmployeeRealm and loadEmployeesFromRealm. The fetch loop writes through
     * whichever instance is held here, so clearEmployeeRealm has to run before that loop.
     */
    private Realm realm;
    RecyclerView recyclerView;
    /**
     * Set to a two-column grid by loadEmployeeList or the fetch callback; filterEmployees reuses
     * whatever value is held here.
     */
    private RecyclerView.LayoutManager layoutManager;
    EmpListRecyclerAdpater adapter;
    View rootView;
    /**
     * Built in onCreateView; it deletes the database instead of migrating when the stored schema
     * no longer matches.
     */
    RealmConfiguration realmConfig;
    /**
     * Replaced on each initial load and each refresh; the fetch callback dismisses whichever
     * dialog is current when the reply arrives.
     */
    ProgressDialog progressDialog;
    private SwipeRefreshLayout swipeRefresh;
    int credit;
    RelativeLayout creditLayout;

    /**
     * Requests the employee list as a JSON array and returns at once; all further work happens in
     * the callback. allEmployees is emptied immediately, so a search made before the reply arrives
     * matches nothing.
     */
    private void fetchEmployees()
    {
        allEmployees.clear();
        String accountIp =AppSharedPrefs.getInstance(getActivity()).getString(getActivity(),"accountIp");
        String companyId =AppSharedPrefs.getInstance(getActivity()).getString(getActivity(),"companyId");
        // Plain concatenation with no separator between accountIp and companyId, so the stored
        // accountIp must already end the way the server path expects.
        String empApi = accountIp + companyId + "/getEmployeeList";
        Log.e("show ", "api" + empApi);
        ajaxQuery = new AQuery(getActivity());
        ajaxQuery.ajax(empApi, JSONArray.class, new AjaxCallback<JSONArray>()
        {
            @Override
            public void callback(final String url, final JSONArray json, final AjaxStatus status)
            {
                Log.e("show ", "api"+ (json == null ? null : json.length()));
                // A null body leaves the Realm rows and the current adapter untouched; only the
                // dialog and the refresh spinner are stopped further down.
                if (json != null)
                {
                    progressDialog.dismiss();

                    try
                    {
                        // Old rows are deleted before new ones are written, so after the loop
                        // Realm holds only this reply. The call also leaves realm set to the
                        // instance the loop writes through.
                        clearEmployeeRealm();
                        displayedEmployees.clear();
                        for (int i = 0; i < json.length(); i++)
                        {
                            // Each element gets its own write transaction, committed at the end of
                            // the loop body; createObject below needs a write transaction to be
                            // open.
                            realm.beginTransaction();

                            final JSONObject jsonObject;
                            jsonObject = json.getJSONObject(i);
                            Log.e("show ", "api" + jsonObject.optString("empId"));
                            String employeeName;
                            // Every field is read the same way: a missing key or a JSON null gives
                            // null, and any error while reading also gives null, so one bad field
                            // never drops the employee.
                            try {
                                if (jsonObject.has("employeeName") && !jsonObject.isNull("employeeName")) {
                                    employeeName = jsonObject.getString("employeeName");
                                } else {
                                    employeeName = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                employeeName = null;
                            }
                            String status2;
                            try {
                                if (jsonObject.has("empStatus") && !jsonObject.isNull("empStatus")) {
                                    status2 = jsonObject.getString("empStatus");
                                } else {
                                    status2 = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                status2 = null;
                            }
                            String empId;
                            try {
                                if (jsonObject.has("empId") && !jsonObject.isNull("empId")) {
                                    empId = jsonObject.getString("empId");
                                } else {
                                    empId = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                empId = null;
                            }
                            String mobileNo;
                            try {
                                if (jsonObject.has("mobileNo") && !jsonObject.isNull("mobileNo")) {
                                    mobileNo = jsonObject.getString("mobileNo");
                                    // Appending an empty string leaves the value unchanged.
                                    mobileNo = mobileNo + "";
                                } else {
                                    mobileNo = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                mobileNo = null;
                            }
                            String address;
                            try {

                                if (jsonObject.has("address") && !jsonObject.isNull("address")) {
                                    address = jsonObject.getString("address");
                                    address = address+"";
                                } else {
                                    address = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                address = null;
                            }
                            String department;
                            try {

                                if (jsonObject.has("department") && !jsonObject.isNull("department")) {
                                    department = jsonObject.getString("department");
                                    department = department+"";
                                } else {
                                    department = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                department = null;
                            }
                            String designation;
                            try {
                                if (jsonObject.has("designation") && !jsonObject.isNull("designation")) {
                                    designation = jsonObject.getString("designation");
                                    designation = designation+"";
                                } else {
                                    designation = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                designation = null;
                            }
                            String email;
                            try {

                                if (jsonObject.has("email") && !jsonObject.isNull("email")) {
                                    email = jsonObject.getString("email");
                                    email=email+"";
                                } else {
                                    email = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                email = null;
                            }
                            String imeiNo;
                            try {
                                if (jsonObject.has("imeiNo") && !jsonObject.isNull("imeiNo")) {
                                    imeiNo = jsonObject.getString("imeiNo");
                                } else {
                                    imeiNo = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                imeiNo = null;
                            }
                            String deviceInfo;
                            try {
                                if (jsonObject.has("deviceInfo") && !jsonObject.isNull("deviceInfo")) {
                                    deviceInfo = jsonObject.getString("deviceInfo");
                                } else {
                                    deviceInfo = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                deviceInfo = null;
                            }
                            String password;
                            try {
                                if (jsonObject.has("password") && !jsonObject.isNull("password")) {
                                    password = jsonObject.getString("password");
                                } else {
                                    password = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                password = null;
                            }

                            String empImage;
                            try {
                                if (jsonObject.has("empImage") && !jsonObject.isNull("empImage")) {
                                    empImage = jsonObject.getString("empImage");
                                } else {
                                    empImage = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                empImage = null;
                            }
                            String createdDate;
                            try {
                                if (jsonObject.has("createdDate") && !jsonObject.isNull("createdDate")) {
                                    // The text is parsed against a pattern that ends in a literal
                                    // Z, read in the IST zone, then printed as day, short month
                                    // name and year. outputFormat has no zone set, so it uses the
                                    // device default.
                                    String outputDate = jsonObject.getString("createdDate");
                                    DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                                    inputFormat.setTimeZone(TimeZone.getTimeZone("IST"));
                                    DateFormat outputFormat = new SimpleDateFormat("d MMM yyyy", Locale.US);
                                    // Text that does not match the input pattern throws
                                    // ParseException here, which the catch below turns into a null
                                    // createdDate.
                                    Date date = inputFormat.parse(outputDate);
                                    createdDate = outputFormat.format(date);
                                    Log.e("rj date "," "+createdDate);
                                } else {
                                    createdDate = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                createdDate = null;
                            }

                            // The object is managed by Realm, so each update call below writes
                            // into the database inside the transaction opened above.
                            EmployeeBean employeeBean = realm.createObject(EmployeeBean.class);
                            employeeBean.updateCode(empId);
                            employeeBean.updateName(employeeName);
                            employeeBean.updateAddress(status2);
                            employeeBean.updateDesignation(mobileNo);
                            employeeBean.updateEmail(address);
                            employeeBean.updateJoinDate(department);
                            employeeBean.updatePhone(designation);
                            employeeBean.updateDepartment(email);
                            employeeBean.updateGender(imeiNo);
                            employeeBean.updateCity(deviceInfo);
                            employeeBean.updateRemarks(createdDate);
                            employeeBean.updateState(password);
                            employeeBean.updatePhotoUrl(empImage);
                            displayedEmployees.add(employeeBean);

                            realm.commitTransaction();
                        }
                        // These rows do not last: loadEmployeesFromRealm, called next, clears
                        // allEmployees and refills it from Realm.
                        allEmployees.addAll(displayedEmployees);
                        List<EmployeeBean> empListBeanList = loadEmployeesFromRealm();
                        layoutManager = new GridLayoutManager(getContext(),2);
                        recyclerView.setLayoutManager(layoutManager);
                        // The grid is bound to the Realm query results, not to displayedEmployees.
                        adapter = new EmpListRecyclerAdpater(getContext(),empListBeanList);
                        recyclerView.setAdapter(adapter);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
                // Runs whether or not json was null, so the dialog and the refresh spinner stop in
                // both cases.
                progressDialog.dismiss();
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * An empty string or "0" sends the user to buy credits, and any other text opens the add
     * screen. For example, "-1" or "5" both reach AddEmployeesActivity, and a null cmpCredit
     * throws at isEmpty.
     */
    public void openAddEmployee(String cmpCredit)
    {
        Intent intent;
        if(cmpCredit.isEmpty()|| cmpCredit.equalsIgnoreCase("0"))
        {
            intent = new Intent(getContext(), CreditActivity.class);
            startActivity(intent);
        }
        else
        {
            intent = new Intent(getContext(), AddEmployeesActivity.class);
            startActivity(intent);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.employee_list_activity, container, false);
        floatAddButton = (CircleButton) rootView.findViewById(R.id.floatAddEmployees);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Must exist before loadEmployeeList runs at the end of this method, because
        // loadEmployeesFromRealm clears and refills it.
        allEmployees = new ArrayList<>();
        creditLayout = (RelativeLayout) rootView.findViewById(R.id.l1);
        // Realm has to be initialised before the configuration is built and before any getInstance
        // call in this class.
        Realm.init(getContext());
        realmConfig = new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build();

        // The stored credit must be an integer string; anything else, such as an empty string,
        // throws NumberFormatException and the view is never returned.
        credit = Integer.parseInt(AppSharedPrefs.getInstance(getContext()).getString(getContext(), "cmpCredit"));
        // Zero or negative credit shows the banner and a dialog. Its OK button opens
        // CreditActivity and its cancel button only closes the dialog.
        if (credit <= 0) {
            creditLayout.setVisibility(View.VISIBLE);

            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.alertupdateapp);
            TextView tv1 = (TextView) dialog.findViewById(R.id.texdata);
            tv1.setText("Your credits have become 0."+"For Buying Credits click on OK");

            Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), CreditActivity.class);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancle);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            // INVISIBLE hides the banner but keeps its space in the layout.
            creditLayout.setVisibility(View.INVISIBLE);
        }


        floatAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Credit and type are read again at click time, so changes made after the view was
                // created are taken into account.
                String cmpCredit = AppSharedPrefs.getInstance(getContext()).getString(getContext(), "cmpCredit");
                String cmpType = AppSharedPrefs.getInstance(Employee_List_Fragment.this.getContext()).getString(Employee_List_Fragment.this.getContext(), "cmpType");
                Log.e("rj cmpType "," "+cmpType);

                // A null, empty, or other type than "Basic" or "Premium" makes the click do
                // nothing.
                if(cmpType!=null && !cmpType.isEmpty()) {
                    if (cmpType.equals("Basic")) {
                        List<EmployeeBean> empListBeanList1 = loadEmployeesFromRealm();

                        // Basic companies are sent to buy credits once they have five employees
                        int userSize = empListBeanList1.size();
                        // The count comes from Realm, that is, from the last stored fetch. With 5
                        // stored employees a Basic company goes to CreditActivity whatever its
                        // credit; with 4, openAddEmployee decides by credit.
                        if (userSize>=5) {
                            Intent intent;
                            intent = new Intent(Employee_List_Fragment.this.getContext(), CreditActivity.class);
                            startActivity(intent);
                        }else{
                            openAddEmployee(cmpCredit);
                        }
                    } else if (cmpType.equals("Premium")) {
                        openAddEmployee(cmpCredit);
                    }
                }
            }
        });
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // The work is posted 10 ms later through a Handler. It creates a fresh dialog,
                // clears the shared list and fetches; the fetch callback turns the spinner off
                // again.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage("Please wait....");
                        progressDialog.show();
                        swipeRefresh.setRefreshing(true);
                        displayedEmployees.clear();
                        fetchEmployees();
                    }
                }, 10);
            }
        });
        swipeRefresh.setRefreshing(false);
        // Shows the cached rows at once, or fetches when the cache is empty.
        loadEmployeeList();

        return rootView;
    }

    /**
     * Deletes every EmployeeBean in one transaction and leaves realm pointing at that instance,
     * which the caller goes on to write through.
     */
    public void clearEmployeeRealm()
    {
        realm = Realm.getInstance(realmConfig);
        realm.beginTransaction();
        RealmResults<EmployeeBean> result1 = realm.where(EmployeeBean.class).findAll();
        result1.deleteAllFromRealm();
        realm.commitTransaction();

    }



    /**
     * Lowercases with the default locale and filters on every keystroke. Returning false lets the
     * SearchView carry out its default handling.
     */
    @Override
    public boolean onQueryTextChange(String s)
    {
        String constraint1=s;
        constraint1 = constraint1.toLowerCase(Locale.getDefault());
        filterEmployees(constraint1);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s)
    {
        String constraint1=s;
        constraint1 = constraint1.toLowerCase(Locale.getDefault());
        filterEmployees(constraint1);
        return false;
    }

    /**
     * Expects a lowercased constraint. Empty text restores every employee; otherwise it keeps
     * names containing the text anywhere and skips null names. For example, "ab" keeps "XABY"
     * (compared as "xaby") and drops "AXB".
     */
    public void filterEmployees(String constraint) {
        displayedEmployees.clear();
        if (constraint.length() == 0)
        {
            displayedEmployees.addAll(allEmployees);
        } else {
            for (EmployeeBean employee : allEmployees)
            {
                String employeeName = employee.fetchName();
                if (employeeName != null && employeeName.toLowerCase(Locale.getDefault()).contains(constraint)) {
                    displayedEmployees.add(employee);
                }
            }
        }
        recyclerView.setLayoutManager(layoutManager);
        // A new adapter is built on every call, bound to the shared static list rather than to
        // Realm results.
        adapter = new EmpListRecyclerAdpater(getContext(), displayedEmployees);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Queries every stored EmployeeBean, replaces allEmployees with them, and returns the query
     * results themselves so callers can size or display them.
     */
    public List<EmployeeBean> loadEmployeesFromRealm() {
        allEmployees.clear();
        realm = Realm.getInstance(realmConfig);
        realm.beginTransaction();
        RealmResults<EmployeeBean> empList = realm.where(EmployeeBean.class).findAll();
        realm.commitTransaction();
        allEmployees.addAll(empList);
        return empList;
    }

    /**
     * Shows a dialog and then either binds the cached Realm rows and dismisses it, or starts a
     * fetch whose callback dismisses it. An empty Realm is the only case that triggers a download
     * here.
     */
    public void loadEmployeeList()
    {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait....");
        progressDialog.show();

        List<EmployeeBean> empListBeanList = loadEmployeesFromRealm();
        if (empListBeanList.size()>0)
        {
            Log.e("rj realm size ", " " + empListBeanList.size());
            layoutManager = new GridLayoutManager(getContext(),2);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new EmpListRecyclerAdpater(getContext(),empListBeanList);
            recyclerView.setAdapter(adapter);
            progressDialog.dismiss();
        } else {
            Log.e("rj realm size2 ", " " + empListBeanList.size());
            fetchEmployees();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int a = ContextCompat.checkSelfPermission(getContext(), permissions[0]);
    }
    /**
     * Always downloads on resume, so on a first display the cached grid from onCreateView is soon
     * replaced by the server reply.
     */
    @Override
    public void onResume() {
        super.onResume();
        displayedEmployees.clear();
        fetchEmployees();
    }
    /**
     * Only the shared static list is emptied; allEmployees and the Realm rows stay as they are.
     */
    @Override
    public void onStop() {
        super.onStop();
        displayedEmployees.clear();
    }
}
