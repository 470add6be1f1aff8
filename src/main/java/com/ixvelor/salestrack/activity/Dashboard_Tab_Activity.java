/*
 * Hosts a five-page dashboard: a ViewPager of fragments joined to a TabLayout, with a toolbar
 * title and tab icons that follow the current page. On creation it stores today's date as both
 * ends of a date range in the prefs, then starts two network loads: an AQuery fetch of the
 * employee list, and an AsyncTask that posts that range to fetch attendance. The task's
 * onPreExecute copies the range and company id from the prefs into fields that doInBackground
 * reads, so the prefs must be written before the task executes. It also shows a notification
 * dialog from intent extras, warns when offline, and exits only on a second back press within
 * three seconds.
 */
package com.ixvelor.salestrack.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixvelor.salestrack.R;
import com.ixvelor.salestrack.adapter.MyPagerAdapter;
import com.ixvelor.salestrack.chat.MainFragment;
import com.ixvelor.salestrack.data.AppSharedPrefs;
import com.ixvelor.salestrack.data.Network;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Dashboard_Tab_Activity extends AppCompatActivity {

	/**
	 * Static, so these hold the views of whichever instance of this activity last ran onCreate,
	 * not of a particular instance.
	 */
	static ViewPager viewPager;
	MyPagerAdapter pagerAdapter;
	TabLayout tabLayout;
	static TextView titleText;
	/**
	 * Set by the first back press and cleared three seconds later by the handler, or by onResume;
	 * onBackPressed exits only while it is true.
	 */
	private boolean backPressedOnce = false;
	Handler handler = new Handler();
	AQuery query;

	// Tab icons
	private int[] tabIconsNormal = { R.drawable.emp_list, R.drawable.track_emp,
			R.drawable.chat2,
			R.drawable.emp_reports, R.drawable.cmp_profile };

	/**
	 * Index i in both arrays belongs to the i-th fragment added in onCreate; entries from
	 * tabIconsNormal mark the current tab and entries from this array mark the others, as the tab
	 * listeners below apply them.
	 */
	private int[] tabIconsSelected = { R.drawable.semp_list,
			R.drawable.strack_emp, R.drawable.s_chat,
			R.drawable.semp_reports, R.drawable.scmp_profile };

	JSONArray attendanceArray;
	SimpleDateFormat dateFormat;
	/**
	 * startDate, endDate and companyId are filled by AsyncPageTask.onPreExecute on the UI thread
	 * and read by doInBackground; credit is read from the prefs inside doInBackground.
	 */
	String dayOfMonth, monthName, todayDate, endDate, startDate, credit,
			companyId, companyName;
	TextView dayTextView, monthTextView;

	/**
	 * Fetches the company's employee list with AQuery and walks each entry in the callback,
	 * reading the known keys; the whole array is printed first and the employee name is logged per
	 * entry.
	 */
	private void loadEmployeeList() {
		String account = AppSharedPrefs.getInstance(this).getString(this,
				"accountIp");
		String companyId = AppSharedPrefs.getInstance(this).getString(this,
				"companyId");
		// The account prefix and company id are joined with no separator added between them, so an
		// accountIp of "A/" and a companyId of "7" send the request to "A/7/getEmployeeList".
		String readURL = "" + account + companyId + "/getEmployeeList";
		query = new AQuery(this);
		query.ajax(readURL, JSONArray.class, new AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray employees, AjaxStatus status) {
				System.out.println(employees);
				// employees is null when the request fails or the body does not parse as an array,
				// and the callback then ends without touching anything.
				if (employees != null) {
					// a failure reading an array entry stops the whole loop
					try {
						for (int i = 0; i < employees.length(); i++) {
							JSONObject jsonObject = employees.getJSONObject(i);
							// Each key is read in its own try block, so a bad value for one key is
							// printed and the loop goes on to the next key of the same entry.
							try {
								if (jsonObject.has("employeeName")
										&& !jsonObject.isNull("employeeName")) {
									String customername = jsonObject
											.getString("employeeName");
									Log.e("name", customername);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								if (jsonObject.has("empStatus")
										&& !jsonObject.isNull("empStatus")) {
									String status1 = jsonObject
											.getString("empStatus");

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								if (jsonObject.has("empId")
										&& !jsonObject.isNull("empId")) {

									String id = jsonObject.getString("empId");
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

							// Starts empty, so an entry without a mobile number leaves an empty
							// string rather than null.
							String customermobile = "";
							try {
								if (jsonObject.has("mobileNo")
										&& !jsonObject.isNull("mobileNo")) {
									customermobile = customermobile
											+ jsonObject.getString("mobileNo");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								if (jsonObject.has("address")
										&& !jsonObject.isNull("address")) {
									String address = jsonObject
											.getString("address");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								if (jsonObject.has("department")
										&& !jsonObject.isNull("department")) {
									String department = jsonObject
											.getString("department");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								if (jsonObject.has("designation")
										&& !jsonObject.isNull("designation")) {
									String designation = jsonObject
											.getString("designation");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							String customeremail = "";
							try {
								if (jsonObject.has("email")
										&& !jsonObject.isNull("email")) {
									customeremail = customeremail
											+ jsonObject.getString("email");

								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								if (jsonObject.has("imeiNo")
										&& !jsonObject.isNull("imeiNo")) {
									String imei = jsonObject.getString("imeiNo");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								if (jsonObject.has("deviceInfo")
										&& !jsonObject.isNull("deviceInfo")) {
									String deviceInfo = jsonObject
											.getString("deviceInfo");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								if (jsonObject.has("password")
										&& !jsonObject.isNull("password")) {
									String password = jsonObject
											.getString("password");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								if (jsonObject.has("empImage")
										&& !jsonObject.isNull("empImage")) {
									String empImage = jsonObject
											.getString("empImage");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								if (jsonObject.has("createdDate")
										&& !jsonObject.isNull("createdDate")) {
									String showDate = "";
									String date = jsonObject
											.getString("createdDate");
									Log.e("showDate1", " " + date);
									DateFormat formatterSelf = new SimpleDateFormat(
											"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
									// The pattern matches the trailing Z only as a literal, so the
									// zone has to be set to UTC here for the timestamp to be read
									// as UTC; the output format then renders it in the device's
									// default zone, so the shown day can differ from the UTC day
									// near midnight.
									formatterSelf.setTimeZone(TimeZone
											.getTimeZone("UTC"));
									// A timestamp lacking the three millisecond digits or the Z
									// fails to parse; the exception is caught below and the loop
									// moves on to the next entry.
									showDate = new SimpleDateFormat(
											"d MMM yyyy").format(formatterSelf
											.parse(date));

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					return;
				}

			}
		});
	}

	/**
	 * Shows data in a titleless dialog built from the alertbox layout, whose OK button only
	 * dismisses it; onCreate uses it for the offline warning.
	 */
	public void showAlert(String data) {
		final Dialog dialog;
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		(dialog).setContentView(R.layout.alertbox);
		TextView textdata = (TextView) (dialog).findViewById(R.id.texdata);
		Button btn_ok = (Button) (dialog).findViewById(R.id.btn_ok);

		textdata.setText(data);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Shows the launching intent's notiData text and bitmap in a cancelable dialog, but only when
	 * both extras are present; with either one missing nothing is shown.
	 */
	public void showNotificationDialog() {
		Intent intent = getIntent();

		String notiData = intent.getStringExtra("notiData");
		Bitmap bitmap = intent.getParcelableExtra("bitmap");

		if (notiData != null && bitmap != null) {
			final Dialog dialog = new Dialog(Dashboard_Tab_Activity.this);
			dialog.setCancelable(true);

			LayoutInflater factory = LayoutInflater
					.from(getApplicationContext());
			final View deleteDialogView = factory.inflate(
					R.layout.notification_dialog, null);
			dialog.setContentView(deleteDialogView);

			TextView notificationTextDialog = (TextView) deleteDialogView
					.findViewById(R.id.text_dialog_noti);

			Button dismissButton = (Button) deleteDialogView
					.findViewById(R.id.btn_dialog_noti);
			ImageView imageViewNoti = (ImageView) deleteDialogView
					.findViewById(R.id.imageViewNoti);

			notificationTextDialog.setText(notiData);
			imageViewNoti.setImageBitmap(bitmap);

			dismissButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();

				}
			});
			dialog.show();
		}
	}

	/**
	 * Formats the day of month without a leading zero and the abbreviated month name, both in the
	 * default locale, shows them and saves them under "day_tab" and "month_tab". dayTextView and
	 * monthTextView must already be found, as onCreate does before its call.
	 */
	public void refreshDate() {
		dayOfMonth = new SimpleDateFormat("d").format(new Date());
		monthName = new SimpleDateFormat("MMM").format(new Date());
		monthTextView.setText(monthName);
		dayTextView.setText(dayOfMonth);
		AppSharedPrefs.getInstance(this).putString(this, "month_tab", monthName);
		AppSharedPrefs.getInstance(this).putString(this, "day_tab", dayOfMonth);
	}

	/**
	 * The first press only arms backPressedOnce, shows a toast and posts a reset for three seconds
	 * later; a second press while it is still armed runs the normal back handling. For example,
	 * presses one second apart exit, while presses four seconds apart each show the toast.
	 */
	@Override
	public void onBackPressed() {
		if (backPressedOnce) {
			super.onBackPressed();
			return;
		}

		this.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				backPressedOnce = false;

			}
		}, 3000);
		backPressedOnce = true;
		Toast.makeText(getApplicationContext(),
				"Please press again to exit", Toast.LENGTH_LONG)
				.show();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_layout);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// With five pages and a limit of four on each side of the current one, every fragment
		// stays alive while the user swipes.
		viewPager.setOffscreenPageLimit(4);
		tabLayout = (TabLayout) findViewById(R.id.tablayout);
		titleText = (TextView) findViewById(R.id.tv);
		titleText.setText("Employees");
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		Calendar c = Calendar.getInstance();
		dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		todayDate = dateFormat.format(c.getTime());
		// Both ends of the range are set to today in yyyy-MM-dd before AsyncPageTask runs, because
		// its onPreExecute reads them back from these prefs.
		AppSharedPrefs.getInstance(this).putString(this, "startDate", todayDate);
		AppSharedPrefs.getInstance(this).putString(this, "endDate", todayDate);
		loadEmployeeList();
		new AsyncPageTask().execute();

		// These views must be found before refreshDate, which sets their text.
		dayTextView = (TextView) findViewById(R.id.monthname1);
		monthTextView = (TextView) findViewById(R.id.dayofmonth1);
		refreshDate();
		showNotificationDialog();
		pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());

		// The order of the addFragment calls fixes the page positions 0 to 4 that the title switch
		// and the icon arrays rely on.
		Employee_List_Fragment mf1 = new Employee_List_Fragment();
		pagerAdapter.addFragment(mf1, null);

		TrackEmployee_Fragment mf2 = new TrackEmployee_Fragment();
		pagerAdapter.addFragment(mf2, null);

		MainFragment mf3 = new MainFragment();
		pagerAdapter.addFragment(mf3, null);

		Reports_Fragment rf = new Reports_Fragment();
		pagerAdapter.addFragment(rf, null);

		Bundle bundle = new Bundle();
		Profile_Fragment mf5 = new Profile_Fragment();
		pagerAdapter.addFragment(mf5, null);

		viewPager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(viewPager);

		// Page 0 is current at start, so only it gets its tabIconsNormal icon and the others get
		// tabIconsSelected, matching what the tab listeners set later.
		tabLayout.getTabAt(0).setIcon(tabIconsNormal[0]);
		tabLayout.getTabAt(1).setIcon(tabIconsSelected[1]);
		tabLayout.getTabAt(2).setIcon(tabIconsSelected[2]);
		tabLayout.getTabAt(3).setIcon(tabIconsSelected[3]);
		tabLayout.getTabAt(4).setIcon(tabIconsSelected[4]);

		// Sets the toolbar title for the chosen page; the chat and profile pages read companyName
		// from the prefs each time, so a changed name shows on the next visit.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					titleText.setText("Employees");
					break;
				case 1:
					titleText.setText("Track Employee");
					break;
				case 2:
					companyName = AppSharedPrefs.getInstance(
							Dashboard_Tab_Activity.this).getString(
							Dashboard_Tab_Activity.this, "companyName");
					// Names longer than 12 characters are cut to their first 12 plus "..", so
					// "ABCDEFGHIJKLMNO" gives "ABCDEFGHIJKL.. 's Chat Room"; a name of 12 or fewer
					// characters is shown whole.
					if (companyName.length() > 12) {
						titleText.setText(companyName.substring(0, 12)
								+ ".. 's Chat Room");
					} else {
						titleText.setText(companyName + "'s Chat Room");
					}
					break;
				case 3:
					titleText.setText("Report");
					break;
				case 4:
					companyName = AppSharedPrefs.getInstance(
							Dashboard_Tab_Activity.this).getString(
							Dashboard_Tab_Activity.this, "companyName");
					if (companyName.length() > 12) {
						titleText.setText(companyName.substring(0, 12)
								+ ".. 's Profile");
					} else {
						titleText.setText(companyName + "'s Profile");
					}
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
		// Keeps the tab strip's selection and indicator in step with pager swipes, separately from
		// the title listener above.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(
				tabLayout));
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}

			// Swaps the icon at the given position to its entry in tabIconsSelected. The method onTabSelected
			// below restores the entry from tabIconsNormal.
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				if (tab.getPosition() == 0) {
					tabLayout.getTabAt(0).setIcon(tabIconsSelected[0]);
				} else if (tab.getPosition() == 1) {
					tabLayout.getTabAt(1).setIcon(tabIconsSelected[1]);
				} else if (tab.getPosition() == 2) {
					tabLayout.getTabAt(2).setIcon(tabIconsSelected[2]);
				} else if (tab.getPosition() == 3) {
					tabLayout.getTabAt(3).setIcon(tabIconsSelected[3]);
				} else if (tab.getPosition() == 4) {
					tabLayout.getTabAt(4).setIcon(tabIconsSelected[4]);
				}
			}

			// Gives the newly chosen tab its tabIconsNormal icon, the counterpart of
			// onTabUnselected.
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				if (tab.getPosition() == 0) {
					tabLayout.getTabAt(0).setIcon(tabIconsNormal[0]);
				} else if (tab.getPosition() == 1) {
					tabLayout.getTabAt(1).setIcon(tabIconsNormal[1]);
				} else if (tab.getPosition() == 2) {
					tabLayout.getTabAt(2).setIcon(tabIconsNormal[2]);
				} else if (tab.getPosition() == 3) {
					tabLayout.getTabAt(3).setIcon(tabIconsNormal[3]);
				} else if (tab.getPosition() == 4) {
					tabLayout.getTabAt(4).setIcon(tabIconsNormal[4]);
				}
			}
		});

		// The warning is only shown; both loads started above run regardless of connectivity.
		boolean isConnected = Network.isOnline(getApplicationContext());
		if (!isConnected) {
			showAlert("Please turn on internet connection to continue");
		}

	}

	// Loads the attendance for the stored date range
	private class AsyncPageTask extends AsyncTask<Object, Object, Object> {
		ProgressDialog progressDialog;

		/**
		 * Posts the stored range and company id as a form body to the account's getAttnByDate
		 * endpoint and parses the reply into attendanceArray; any failure is printed and leaves
		 * the field as it was, null if no earlier run set it.
		 */
		@Override
		protected Object doInBackground(Object[] arg0) {
			String account = AppSharedPrefs.getInstance(
					Dashboard_Tab_Activity.this).getString(
					Dashboard_Tab_Activity.this, "accountIp");
			// Unlike the employee-list URL, the company id is not put in the path here but sent in
			// the body.
			String readURL = "" + account + "getAttnByDate";
			try {
				Log.e("url", readURL);
				URL url = new URL(readURL.trim());
				// Values are joined as given, so a one-day range for company 7 gives
				// sdate=D&edate=D&companyId=7, where D is the yyyy-MM-dd text stored in onCreate.
				String postParameters = "sdate=" + startDate.trim()
						+ "&edate=" + endDate.trim() + "&companyId="
						+ companyId.trim();
				Log.e("postParameters", "" + postParameters);
				HttpURLConnection con = (HttpURLConnection) url
						.openConnection();
				con.setRequestMethod("POST");

				con.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded;charset=UTF-8");

				con.setUseCaches(false);
				con.setDoInput(true);
				con.setDoOutput(true);
				// Fixed-length streaming needs the exact byte count of the body before it is
				// written, so the count is taken from the same string the writer prints next.
				con.setFixedLengthStreamingMode(postParameters.getBytes().length);

				PrintWriter out = new PrintWriter(con.getOutputStream());
				out.print(postParameters);
				// Closing the writer flushes the body and finishes the request before the response
				// is read.
				out.close();

				BufferedReader br = new BufferedReader(new InputStreamReader(
						(con.getInputStream())));
				// Only the first line of the response is read, so the whole array must arrive on
				// that line to parse.
				String json = br.readLine();
				Log.e("json", json);
				credit = AppSharedPrefs.getInstance(
						Dashboard_Tab_Activity.this).getString(
						Dashboard_Tab_Activity.this, "credit");

				JSONTokener tokener = new JSONTokener(json);
				attendanceArray = new JSONArray(tokener);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The field, not a local, is returned, and onPostExecute checks the field rather than
			// its argument.
			return attendanceArray;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The dialog was created and shown in onPreExecute, which runs on the UI thread before
			// doInBackground, so it exists here.
			progressDialog.dismiss();

			if (attendanceArray != null) {
				String showDate = null;
				// Unlike loadEmployeeList, the try sits inside the loop, so a row that is not an
				// object is printed and the loop goes on to the next row; each key within a row
				// has its own try as well.
				for (int i = 0; i < attendanceArray.length(); i++) {
					try {
						JSONObject jsonObject = attendanceArray
								.getJSONObject(i);
						try {
							if (jsonObject.has("empId")
									&& !jsonObject.isNull("empId")) {

								String id = jsonObject.getString("empId");
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						String date = "";
						try {
							if (jsonObject.has("attDate")
									&& !jsonObject.isNull("attDate")) {
								date = jsonObject.getString("attDate");
								Log.e("showDate1", " " + showDate);
								DateFormat formatterSelf = new SimpleDateFormat(
										"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
								// Same UTC reading of the literal Z as in loadEmployeeList; the
								// result is formatted as day, short month and year in the default
								// zone and logged.
								formatterSelf.setTimeZone(TimeZone
										.getTimeZone("UTC"));
								showDate = new SimpleDateFormat(
										"d MMM yyyy").format(formatterSelf
										.parse(date));
								Log.e("data", showDate);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							if (jsonObject.has("employeeName")
									&& !jsonObject.isNull("employeeName")) {
								String employeeName = jsonObject
										.getString("employeeName");
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							if (jsonObject.has("inImage")
									&& !jsonObject.isNull("inImage")) {
								String inImage = jsonObject.getString("inImage");
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				// A null array, from a failed request or an unparsable reply, only shows a short
				// Retry toast; nothing here starts the task again.
				Toast.makeText(Dashboard_Tab_Activity.this, "Retry",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(Dashboard_Tab_Activity.this);
			progressDialog.setMessage("Please Wait...");
			progressDialog.show();
			endDate = AppSharedPrefs
					.getInstance(Dashboard_Tab_Activity.this)
					.getString(
							Dashboard_Tab_Activity.this,
							"endDate");
			startDate = AppSharedPrefs.getInstance(Dashboard_Tab_Activity.this)
					.getString(
							Dashboard_Tab_Activity.this,
							"startDate");
			companyId = AppSharedPrefs.getInstance(
					Dashboard_Tab_Activity.this).getString(
					Dashboard_Tab_Activity.this, "companyId");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshDate();
		backPressedOnce = false;
	}
}
