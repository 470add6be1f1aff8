/*
 * Fragment form of the per-employee count report. It shows a start-date editor, a BarChart, and a
 * red TextView label holding the chosen date. A load starts when the fragment becomes visible with
 * its view created, or when OK is pressed. Each AsyncPageTask reads "startDate" from
 * AppSharedPrefs, POSTs it, and refills the labels and barEntries lists that setupChart draws. The
 * date picker and restoreStartDate keep that preference and the editor field in step, and the
 * round button toggles between the editor and the chart.
 */
package com.ixvelor.salestrack.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.ixvelor.salestrack.R;
import com.ixvelor.salestrack.data.AppSharedPrefs;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Reports_Fragment extends Fragment
{
    CircleButton floatButton;
    LinearLayout editLayout;
    RelativeLayout rootLayout;
    Button okButton;
    EditText startDateInput;
    DatePickerDialog datePicker;
    SimpleDateFormat displayFormat, apiFormat;
    BarChart barChart;
    ArrayList<BarEntry> barEntries;
    ArrayList<String> labels;
    /**
     * apiStartDate holds the yyyy-MM-dd value written to preferences by the picker and
     * restoreStartDate; startDate is what the task sends, reread from preferences in onPreExecute.
     */
    String companyId,startDate,endDate,apiStartDate;
    JSONArray reportData;
    JSONObject currentItem;
    private boolean hasLoaded = false;
    private boolean dataReady;

    /**
     * Builds the dialog on the host activity, so the fragment must be attached; onPostExecute
     * checks this before it can get here.
     */
    public void showAlert(String text) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alertbox);
        TextView tv = (TextView) dialog.findViewById(R.id.texdata);
        tv.setText(text);

        Button bt = dialog.findViewById(R.id.btn_ok);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private class MyValueFormatter implements ValueFormatter {
        private DecimalFormat decimalFormat;
        MyValueFormatter(DecimalFormat decimalFormat) {
            this.decimalFormat = decimalFormat;
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            // Zero counts print nothing; other values go through the DecimalFormat, e.g. 25000
            // shows as "25,000".
            if (value == 0) {
                return "";
            }
            return decimalFormat.format(value);
        }
    }
    /**
     * Draws from barEntries and labels as they stand, so it is called from onPostExecute after
     * both are refilled. It needs getActivity() to be non-null for the color lookup.
     */
    public void setupChart() {
        barChart.setMaxVisibleValueCount(60);
        barChart.setPinchZoom(false);
        barChart.setDrawBarShadow(false);
        barChart.setDrawGridBackground(false);
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        YAxis yAxis = barChart.getAxisLeft();
        yAxis.setDrawGridLines(false);
        barChart.animateY(2500);
        barChart.getLegend().setEnabled(false);
        BarDataSet barDataSet = new BarDataSet(barEntries,"");
        barDataSet.setValueTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.transparent_black_color));
        barDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
        barDataSet.setValueTextSize(8f);
        // Labels are matched to bars by x index: the bar whose x index is i shows labels.get(i).
        BarData barData = new BarData(labels,barDataSet);
        barData.setValueFormatter(new MyValueFormatter(new DecimalFormat("###,###,###")));
        barChart.setDrawValueAboveBar(true);
        barChart.setDescriptionTextSize(5f);
        barChart.setHorizontalScrollBarEnabled(true);
        barChart.setData(barData);
        barChart.animateY(5000);
    }

    /**
     * Parses the stored "startDate" with yyyy-MM-dd, shows it as dd-MM-yyyy, and writes the
     * re-formatted value back. If the key is missing or cannot be parsed, the exception is logged
     * and the field keeps its current text.
     */
    public void restoreStartDate() {
        Calendar currentDate = Calendar.getInstance();
        try {
            String previousDate =
                    AppSharedPrefs.getInstance(getActivity()).getString(getActivity().getApplicationContext(),"startDate");
            currentDate.setTime(apiFormat.parse(previousDate));
            startDateInput.setText(displayFormat.format(currentDate.getTime()));
            apiStartDate = apiFormat.format(currentDate.getTime());
            // Writing back normalizes the stored text; for example, a single-digit day comes back
            // zero-padded.
            AppSharedPrefs.getInstance(getActivity()).putString(getActivity().getApplicationContext(),"startDate",apiStartDate);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    @Override@Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent; the returned view is attached by the fragment machinery. No
        // load starts here: setUserVisibleHint or the OK button starts one.
        View view = inflater.inflate(R.layout.report_activity,null,false);
        companyId = AppSharedPrefs.getInstance(getActivity()).getString(getActivity().getApplicationContext(),"companyId");

        barChart = view.findViewById(R.id.barchart1);
        floatButton = view.findViewById(R.id.floatButton);
        editLayout = view.findViewById(R.id.ledit);
        rootLayout = view.findViewById(R.id.r1);
        // This date label is added at the top of rootLayout. setMargins takes pixels, so the 450
        // and 400 side margins do not scale with screen density.
        final TextView textView = new TextView(getContext());
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.setMargins(450,30,400,100);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        textView.setLayoutParams(relativeParams);
        textView.setTextColor(Color.parseColor("#ff0000"));

        displayFormat = new SimpleDateFormat("dd-MM-yyyy",Locale.US);
        apiFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
        startDateInput = view.findViewById(R.id.input_startdate);
        okButton = view.findViewById(R.id.btnAttListOk);

        final Calendar currentDate = Calendar.getInstance();
        // The label and the field both start at today, but nothing is written to preferences here.
        textView.setText(displayFormat.format(currentDate.getTime()));
        rootLayout.addView(textView);
        startDateInput.setText(displayFormat.format(currentDate.getTime()));
        // A tap on the root layout closes the editor and shows the chart without starting a load.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editLayout.setVisibility(View.INVISIBLE);
                barChart.setVisibility(View.VISIBLE);
            }
        });
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the editor first refills the field from the stored date and hides the
                // chart and label; closing it shows them again without loading.
                if (editLayout.getVisibility() == View.INVISIBLE) {
                    restoreStartDate();
                    textView.setVisibility(View.INVISIBLE);
                    editLayout.setVisibility(View.VISIBLE);
                    barChart.setVisibility(View.INVISIBLE);
                }
                else {
                    editLayout.setVisibility(View.INVISIBLE);
                    barChart.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);
                }
            }
        });

        // The picker opens at today. Its zero-based month goes straight into Calendar.set, and the
        // pick is saved under "startDate", the only way it reaches the next request.
        datePicker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                Calendar currentDate = Calendar.getInstance();
                currentDate.set(year, month, dayOfMonth);
                startDateInput.setText(displayFormat.format(currentDate.getTime()));
                apiStartDate = apiFormat.format(currentDate.getTime());
                AppSharedPrefs.getInstance(getActivity()).putString
                        (getActivity().getApplicationContext(),"startDate",apiStartDate);
            }
        }, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));

        // Keep the soft keyboard away and show the date picker instead
        startDateInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // With TYPE_NULL in place while the EditText handles this touch, it does not raise
                // the input method; the original type is restored right after.
                int inType = startDateInput.getInputType();
                startDateInput.setInputType(InputType.TYPE_NULL);
                startDateInput.onTouchEvent(motionEvent);
                startDateInput.setInputType(inType);
                startDateInput.setCursorVisible(false);
                datePicker.show();
                // Returning true consumes the event, so the EditText's default touch handling does
                // not run again.
                return true;
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editLayout.setVisibility(View.INVISIBLE);
                barChart.setVisibility(View.VISIBLE);
                // The label copies the field's dd-MM-yyyy text, while the request uses the
                // yyyy-MM-dd value stored in preferences.
                textView.setText(startDateInput.getText());
                textView.setVisibility(View.VISIBLE);
                // Each load needs a new task, because an AsyncTask instance can be executed only
                // once.
                new AsyncPageTask().execute();
            }
        });
        textView.setText(startDateInput.getText());
        // The lists are created as the view is built; a task starts only after the view exists, so
        // they are there before any onPostExecute.
        barEntries = new ArrayList<>();
        labels = new ArrayList<>();
        return view;
    }

    /**
     * One load per instance: onPreExecute reads the stored date on the UI thread, doInBackground
     * sends it, and onPostExecute redraws on the UI thread.
     */
    private class AsyncPageTask extends AsyncTask<Object, Object, Object> {

        ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object[] params) {
            reportData = null;
            // The stored "accountIp", companyId and "/getStatusCountByDate" are joined with no
            // separator added; trim only strips surrounding whitespace.
            String specialUrl = AppSharedPrefs.getInstance
                    (getActivity()).getString(getActivity().getApplicationContext(),"accountIp") +
                    companyId + "/getStatusCountByDate";
            try {
                URL url = new URL(specialUrl.trim());
                // startDate was set by onPreExecute from preferences just before this runs.
                String parameter = "sdate=" + startDate;
                Log.e("parameters",""+startDate);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                // Fixed-length streaming needs the exact body byte count; getBytes and the
                // PrintWriter both use the platform default charset, so the count matches what is
                // written.
                int fixedLength = parameter.getBytes().length;
                httpURLConnection.setFixedLengthStreamingMode(fixedLength);
                PrintWriter printWriter = new PrintWriter(httpURLConnection.getOutputStream());
                printWriter.print(parameter);
                printWriter.close();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader
                        (httpURLConnection.getInputStream()));
                // Only the first line is parsed, so the JSON array must arrive on one line. A null
                // line, or any network or JSON error, ends in the catch and leaves reportData
                // null, which later shows the toast.
                String stringLine = bufferedReader.readLine();
                JSONTokener newTokens = new JSONTokener(stringLine);
                reportData = new JSONArray(newTokens);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return reportData;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Once the fragment has left its activity (closed or rotated), its window and dialog are gone.
            if (getActivity() == null) return;
            progressDialog.dismiss();
            if (reportData != null) {
                labels.clear();
                barEntries.clear();
                try {
                    // Each key is checked on its own: employeeName adds the label "<name>'
                    // Visits", statusCount adds a bar, and msg opens an alert. An item can
                    // therefore add a label without a bar or the reverse.
                    for (int i = 0; i < reportData.length(); i++) {
                        currentItem = reportData.getJSONObject(i);
                        if (currentItem.has("employeeName") && !currentItem.isNull("employeeName")) {
                            labels.add(currentItem.getString("employeeName") + "' Visits");
                        }
                        if (currentItem.has("statusCount") && !currentItem.isNull("statusCount")) {
                            // The x index is the item's array position, so bar i sits under
                            // labels.get(i) only when every earlier item also added a label.
                            barEntries.add(new BarEntry(currentItem.getInt("statusCount"), i));
                        }
                        if (currentItem.has("msg") && !currentItem.isNull("msg")) {
                            showAlert(currentItem.getString("msg"));
                        }
                    }
                    if (labels != null)
                        setupChart();
                }
                catch (JSONException ex) {
                    // A failing getJSONObject, getString or getInt stops the loop here, leaving
                    // the lists partly refilled and setupChart not called.
                    ex.printStackTrace();
                }
            }
            else Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Wait ....");
            progressDialog.show();
            endDate = AppSharedPrefs.getInstance(getActivity()).getString(getActivity().getApplicationContext(),"endDate");
            // This is the value last saved by the picker or restoreStartDate.
            startDate = AppSharedPrefs.getInstance(getActivity()).getString(getActivity().getApplicationContext(),"startDate");
            try {
                // When format throws, the catch leaves startDate exactly as read from preferences,
                // and that text becomes the sdate value.
                startDate = apiFormat.format(startDate);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * A host such as a pager calls this when visibility changes; a call made before onCreateView
     * finds getView null and loads nothing. Each visible call after that resets the field to today
     * and starts a new load.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (getView() != null) {
                dataReady = true;
                Log.e("rj "," ready to display 2 ");
                Calendar today = Calendar.getInstance();
                // Only the field text changes; preferences are untouched, so the request still
                // sends the stored "startDate".
                startDateInput.setText(displayFormat.format(today.getTime()));
                new AsyncPageTask().execute();
            }
        }
    }
}
