/*
 * Shows the company's employees in a grid, backed by a local Realm store that is filled from the
 * server's employee list. When the view is created, showEmployees reads the stored rows and
 * downloads only when none exist, while a swipe-to-refresh always downloads. A download deletes
 * every stored employee, writes one new Realm object per JSON element, then rebuilds the grid from
 * the store. allEmployees holds the full unfiltered set and employees holds the shown subset, and
 * text queries rebuild the grid from allEmployees. onCreateView must run first, since it creates
 * both lists and the Realm configuration that the other methods use.
 */
package com.ixvelor.salestrack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import at.markushi.ui.CircleButton;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixvelor.salestrack.R;
import com.ixvelor.salestrack.adapter.EmployeeListAdapter;
import com.ixvelor.salestrack.data.AppSharedPrefs;
import com.ixvelor.salestrack.data.EmployeeBean;
import com.ixvelor.salestrack.data.ParseData;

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

public class ShowEmployee_Fragment extends Fragment implements SearchView.OnQueryTextListener {

    CircleButton addButton;
    AQuery ajaxQuery;
    EmployeeListAdapter employeeAdapter;
    protected GridView employeeGrid;
    RealmConfiguration realmConfig;
    /**
     * Full unfiltered set that filtering reads from, refilled from Realm by
     * loadEmployeesFromRealm; it is created in onCreateView, so it is null before the view exists.
     */
    List<EmployeeBean> allEmployees = null;
    View rootView;
    /**
     * Static, so one list is shared by every instance of this fragment; it holds the beans built
     * by the latest download or the last filter result, and is emptied on refresh and in onStop.
     */
    static ArrayList<EmployeeBean> employees;
    private Realm realm;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Downloads the employee list asynchronously; the callback runs later, so allEmployees stays
     * empty until the reply arrives and the grid keeps its old adapter meanwhile.
     */
    private void fetchEmployees() {
        allEmployees.clear();

        // The URL is the stored server base followed directly by the company id and
        // "/getEmployeeList"; nothing is inserted between the base and the id, so any separator
        // must already be part of the stored base.
        String api = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "accountIp") + AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "companyId") + "/" + "getEmployeeList";

        Log.e("show ", "api" + api);
        ajaxQuery = new AQuery(getActivity());
        ajaxQuery.ajax(api,
                JSONArray.class, new AjaxCallback<JSONArray>() {

                    @Override
                    public void callback(String url, JSONArray jsonArry, AjaxStatus status) {
                        // The spinner is stopped for every reply, including a null one, so a
                        // failed request ends the refresh without changing the grid.
                        refreshLayout.setRefreshing(false);
                        if (jsonArry != null) {
                            try {
                                realm = Realm.getInstance(realmConfig);
                                // Every stored employee is deleted before the new ones are
                                // written, so the store mirrors only this reply; an empty array
                                // leaves it empty.
                                clearParseData();
                                for (int index = 0; index < jsonArry.length(); index++) {
                                    String empName = null, empCode = null, empStatus = null, email = null, address = null, department = null, empPhone  =  null, designation = null, imeiNo= null, deviceInfo = null, password = null, empImage = null, createdDate = null;
                                    // Each element is written in its own transaction, so rows
                                    // committed for earlier elements stay stored even if a later
                                    // element fails.
                                    realm.beginTransaction();
                                    JSONObject jsonObject = jsonArry.getJSONObject(index);
                                    try {
                                        // Each field is read in its own try block and only when
                                        // present and not JSON null, so a missing or unreadable
                                        // field leaves that variable null without skipping the
                                        // employee.
                                        if (jsonObject.has("employeeName") && !jsonObject.isNull("employeeName"))
                                            empName = jsonObject.getString("employeeName");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        if (jsonObject.has("empStatus") && !jsonObject.isNull("empStatus"))
                                            empStatus = jsonObject.getString("empStatus");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        if (jsonObject.has("empId") && !jsonObject.isNull("empId"))
                                            empCode = jsonObject.getString("empId");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        if (jsonObject.has("mobileNo") && !jsonObject.isNull("mobileNo"))
                                            empPhone = "" + jsonObject.getString("mobileNo");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        if (jsonObject.has("address") && !jsonObject.isNull("address"))
                                            address = "" + jsonObject.getString("address");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        if (jsonObject.has("department") && !jsonObject.isNull("department"))
                                            department = "" + jsonObject.getString("department");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        if (jsonObject.has("designation") && !jsonObject.isNull("designation"))
                                            designation = "" + jsonObject.getString("designation");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        if (jsonObject.has("email") && !jsonObject.isNull("email"))
                                            email = "" + jsonObject.getString("email");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        if (jsonObject.has("imeiNo") && !jsonObject.isNull("imeiNo"))
                                            imeiNo = jsonObject.getString("imeiNo");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        if (jsonObject.has("deviceInfo") && !jsonObject.isNull("deviceInfo"))
                                            deviceInfo = jsonObject.getString("deviceInfo");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        if (jsonObject.has("password") && !jsonObject.isNull("password"))
                                            password = jsonObject.getString("password");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        if (jsonObject.has("empImage") && !jsonObject.isNull("empImage"))
                                            empImage = jsonObject.getString("empImage");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // createdDate comes as a UTC ISO-8601 timestamp and is shown as e.g. "5 Mar 2019"
                                        if (jsonObject.has("createdDate") && !jsonObject.isNull("createdDate")) {
                                            String input = jsonObject.getString("createdDate");
                                            // The input pattern expects milliseconds and a literal
                                            // Z; a timestamp without the fraction fails to parse,
                                            // the exception is only printed, and createdDate stays
                                            // null.
                                            DateFormat formatterInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                            formatterInput.setTimeZone(TimeZone.getTimeZone("UTC"));
                                            Date date = formatterInput.parse(input);

                                            // No time zone or locale is set on the output
                                            // formatter, so the day and month name follow the
                                            // device defaults rather than UTC, and a time close to
                                            // midnight UTC can show a neighbouring day.
                                            DateFormat formatterOutPut = new SimpleDateFormat("d MMM yyyy");
                                            createdDate = formatterOutPut.format(date);

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // createObject makes a managed object inside the open
                                    // transaction, so every setter below has to run before
                                    // commitTransaction.
                                    EmployeeBean bean = realm.createObject(EmployeeBean.class);
                                    bean.updateCode(empCode);
                                    bean.updateName(empName);
                                    bean.updateAddress(empStatus);
                                    bean.updateDesignation(empPhone);
                                    bean.updateEmail(address);
                                    bean.updateJoinDate(department);
                                    bean.updatePhone(designation);
                                    bean.updateDepartment(email);
                                    bean.updateGender(imeiNo);
                                    bean.updateCity(deviceInfo);
                                    bean.updatePhotoUrl(createdDate);
                                    bean.updateState(password);
                                    bean.updateRemarks(empImage);
                                    // The managed bean is also kept in the shared list, which a
                                    // refresh empties before calling this method.
                                    employees.add(bean);
                                    realm.commitTransaction();

                                }
                                // allEmployees was cleared at the start of fetchEmployees and is
                                // replaced again by loadEmployeesFromRealm two lines below, so the
                                // set the filter later uses is the Realm query result.
                                allEmployees.addAll(employees);
                                employeeGrid = (GridView) rootView.findViewById(R.id.gridView);
                                List<EmployeeBean> empList = loadEmployeesFromRealm();
                                employeeAdapter = new EmployeeListAdapter(getContext(), empList);
                                // A new adapter is attached instead of updating the old one, which
                                // resets the grid to the freshly stored list.
                                employeeGrid.setAdapter(employeeAdapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }


    /**
     * Expects filterName already lower-cased, as the query callbacks do, because only the stored
     * name is lower-cased here. An empty filter copies all employees back; otherwise a name
     * matches when it contains the text anywhere, so "an" keeps both "Anna" and "Jordan", and
     * employees without a name are dropped.
     */
    public void filterEmployees(String filterName) {
        employees.clear();
        if (filterName.length() == 0) {
            employees.addAll(allEmployees);
        } else {
            for (EmployeeBean empBean : allEmployees) {
                if (empBean.fetchName() != null && empBean.fetchName().toLowerCase(Locale.getDefault()).contains(filterName)) {
                    employees.add(empBean);
                }
            }
        }
        // The grid is looked up through rootView each time, so this works only after onCreateView
        // has set it.
        employeeGrid = (GridView) rootView.findViewById(R.id.gridView);
        employeeAdapter = new EmployeeListAdapter(getActivity(), employees);
        employeeGrid.setAdapter(employeeAdapter);

    }

    /**
     * Deletes every stored EmployeeBean in a transaction of its own; Realm does not allow a second
     * beginTransaction on an instance that is already in one, so callers must not hold an open
     * transaction.
     */
    public void clearParseData() {
        realm = Realm.getInstance(realmConfig);
        realm.beginTransaction();
        realm.where(EmployeeBean.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
    }


    /**
     * Replaces allEmployees with every stored employee and returns the query result itself; a
     * Realm result is live, so the returned list follows later writes to the store.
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

    public void showEmployees() {
        // show the stored employees, or download them when none are stored yet
        employeeGrid = (GridView) rootView.findViewById(R.id.gridView);
        // A non-empty store is shown without any network call; only an empty store triggers a
        // download, so stored data stays on screen until the user refreshes.
        List<EmployeeBean> employees = loadEmployeesFromRealm();
        if (employees.size() > 0) {
            employeeAdapter = new EmployeeListAdapter(getActivity(), employees);
            employeeGrid.setAdapter(employeeAdapter);
        } else {
            fetchEmployees();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's layout parameters are not resolved
        // against the container.
        rootView = inflater.inflate(R.layout.employee_list_activity, null, false);
        addButton = (CircleButton) rootView.findViewById(R.id.floatAddEmployees);
        employeeGrid = (GridView) rootView.findViewById(R.id.gridView);
        // Both lists are created here, before showEmployees runs below, because every loading and
        // filtering method writes into them.
        employees = new ArrayList<EmployeeBean>();
        allEmployees = new ArrayList<>();

        // Realm.init is static, so calling it through the still-null realm field is valid; it has
        // to run before the configuration is built.
        realm.init(getContext());
        // With deleteRealmIfMigrationNeeded a schema change wipes the local store instead of
        // failing, and showEmployees then falls back to downloading.
        realmConfig = new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build();

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), AddEmployeesActivity.class));
            }
        });

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                final Handler handler = new Handler();
                // The reload is posted 10 ms later on the main thread; it shows the spinner,
                // empties the shared list so the download rebuilds it from scratch, then starts
                // the request whose callback stops the spinner.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                        employees.clear();
                        fetchEmployees();
                    }
                }, 10);
            }
        });
        refreshLayout.setRefreshing(false);

        // Runs last so the grid, refresh layout, lists and Realm configuration all exist before
        // loading.
        showEmployees();
        return rootView;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Lower-casing with the default locale matches how filterEmployees lower-cases names, so
        // matching ignores case.
        String input = newText.toLowerCase(Locale.getDefault());
        filterEmployees(input);
        // Returning false leaves the SearchView free to take its default action as well.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        String input = query.toLowerCase(Locale.getDefault());
        filterEmployees(input);
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the shared list is emptied when the fragment stops; allEmployees and the stored
        // rows are kept, so the next filter or refresh rebuilds it.
        employees.clear();

    }


}
