/*
 * Loads per-employee counts for one start date from the account's server and draws them as a bar
 * chart. onCreate sets up the date field, the picker and the OK button. It then stores yesterday
 * as the default start date in AppSharedPrefs under "startDate" and starts the first
 * AsyncPageTask. Each task reads that stored date in onPreExecute, POSTs it in doInBackground, and
 * in onPostExecute refills the shared labels and barEntries lists before setupChart hands them to
 * the BarChart. A picked date reaches the request only through that preference, so it must be
 * saved before a task starts.
 */
package com.ixvelor.salestrack.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ReportActivity extends AppCompatActivity {
    LinearLayout editLayout;
    Button okButton;
    EditText startDateInput;
    DatePickerDialog datePicker;
    SimpleDateFormat displayFormat, apiFormat;
    BarChart barChart;
    /**
     * Created once in onCreate, then cleared and refilled by each finished task, so setupChart
     * draws only the latest response.
     */
    ArrayList<BarEntry> barEntries;
    ArrayList<String> labels;
    /**
     * startDate is the yyyy-MM-dd text also saved to preferences; requestStartDate is set on the
     * UI thread in onPreExecute and read by doInBackground as the sdate value.
     */
    String companyId,startDate,endDate,requestStartDate;
    /**
     * doInBackground resets this to null before each request, so a failed request leaves null and
     * onPostExecute shows the error toast instead of redrawing old data.
     */
    JSONArray reportData;
    JSONObject currentItem;

    /**
     * Shows text in the alertbox layout with no title bar, and its OK button only dismisses it.
     * onPostExecute calls this once for each response item with a non-null msg, so several such
     * items open several dialogs.
     */
    public void showAlert(String text) {
        final Dialog dialog = new Dialog(this);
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
            // Zero counts get no text above their bar. Other values go through the given
            // DecimalFormat: with "###,###,###", 1234 shows as "1,234" with no decimals.
            if (value == 0) {
                return "";
            }
            return decimalFormat.format(value);
        }
    }

    /**
     * Reads barEntries and labels as they are now, so it must run after onPostExecute has filled
     * them. The single data set has an empty name and the legend is hidden.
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
        barDataSet.setValueTextColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent_black_color));
        barDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
        barDataSet.setValueTextSize(8f);
        // BarData pairs labels with bars by position: the bar whose x index is i is captioned with
        // labels.get(i).
        BarData barData = new BarData(labels,barDataSet);
        barData.setValueFormatter(new MyValueFormatter(new DecimalFormat("###,###,###")));
        barChart.setDrawValueAboveBar(true);
        barChart.setDescriptionTextSize(5f);
        barChart.setHorizontalScrollBarEnabled(true);
        barChart.setData(barData);
        barChart.animateY(5000);
    }

    /**
     * Moves one day back from now, shows that day as dd-MM-yyyy in the field, and stores the
     * yyyy-MM-dd form under "startDate", where the next task's onPreExecute reads it.
     */
    public void setDefaultStartDate() {
        Calendar currentDate = Calendar.getInstance();
        currentDate.add(Calendar.DAY_OF_MONTH,-1);
        startDateInput.setText(displayFormat.format(currentDate.getTime()));
        startDate = apiFormat.format(currentDate.getTime());
        AppSharedPrefs.getInstance(this).putString(this,"startDate",startDate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Employee Reports");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Read once here, companyId becomes a path segment of the request URL built in
        // doInBackground.
        companyId = AppSharedPrefs.getInstance(this).getString(this,"companyId");
        barChart = findViewById(R.id.barchart1);
        editLayout = findViewById(R.id.ledit);
        // dd-MM-yyyy is what the user sees and yyyy-MM-dd is what is stored and sent; Locale.US
        // keeps the digits ASCII whatever the device locale.
        displayFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        apiFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        startDateInput = findViewById(R.id.input_startdate);
        okButton = findViewById(R.id.btnAttListOk);

        // The picker opens on today, while the stored default start date is yesterday.
        final Calendar currentDate = Calendar.getInstance();
        datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                Calendar currentDate = Calendar.getInstance();
                currentDate.add(Calendar.DAY_OF_MONTH,-1);
                // DatePicker months are zero-based, like Calendar's, so year, month and dayOfMonth
                // go straight into set.
                currentDate.set(year, month, dayOfMonth);
                startDateInput.setText(displayFormat.format(currentDate.getTime()));
                startDate = apiFormat.format(currentDate.getTime());
                // The task rereads this preference in onPreExecute; the field text and startDate
                // are not used by the request.
                AppSharedPrefs.getInstance(ReportActivity.this).putString
                        (ReportActivity.this,"startDate",startDate);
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
                // A new task is needed for each load, because an AsyncTask instance can be
                // executed only once.
                new AsyncPageTask().execute();
            }
        });

        barEntries = new ArrayList<>();
        labels = new ArrayList<>();
        // Must come before the first execute so onPreExecute finds a stored start date; the lists
        // above must exist before onPostExecute fills them.
        setDefaultStartDate();
        new AsyncPageTask().execute();
    }

    /**
     * Runs one report load: onPreExecute on the UI thread shows a progress dialog and fixes the
     * date, doInBackground does the HTTP call, and onPostExecute dismisses the dialog and updates
     * the chart.
     */
    private class AsyncPageTask extends AsyncTask<Object, Object, Object> {

        ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object[] params) {
            reportData = null;
            // The stored "accountIp", companyId and "/getStatusCountByDate" are joined with no
            // separator added, so any slash between them must come from the stored value; trim
            // only strips surrounding whitespace.
            String specialUrl = AppSharedPrefs.getInstance
                    (getApplicationContext()).getString(getApplicationContext(),"accountIp") +
                    companyId + "/getStatusCountByDate";
            try {
                URL url = new URL(specialUrl.trim());
                String parameter = "sdate=" + requestStartDate;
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
                // line, or any network or JSON error, lands in the catch and leaves reportData
                // null.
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
            progressDialog.dismiss();
            if (reportData != null) {
                labels.clear();
                barEntries.clear();
                try {
                    // For each item, employeeName becomes the label "<name>' Visits", statusCount
                    // becomes a bar, and msg opens an alert. Each key is checked on its own, so an
                    // item can add a label without a bar or the reverse.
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
            else Toast.makeText(ReportActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ReportActivity.this);
            progressDialog.setMessage("Wait ....");
            progressDialog.show();
            endDate = AppSharedPrefs.getInstance(ReportActivity.this).getString(ReportActivity.this,"endDate");
            // This is the date saved by setDefaultStartDate or the picker; copying it here on the
            // UI thread hands it to doInBackground.
            requestStartDate = AppSharedPrefs.getInstance(ReportActivity.this).getString(ReportActivity.this,"startDate");
            try {
                // Parsing and re-formatting with yyyy-MM-dd normalizes the text, so a single-digit
                // month or day comes back zero-padded. On ParseException the stored text is sent
                // unchanged.
                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(requestStartDate);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                requestStartDate = formatter.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
}
