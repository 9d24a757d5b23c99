/*
 * A debug screen lists diagnostic values for the app and lets a tester change server, token and
 * test-mode settings. Each DebugItem enum constant supplies one row's text through info(), plus
 * optional tap and long-press actions, and getData() builds the adapter's rows in enum order. Rows
 * are refreshed by the static updateList(), which posts to a main-looper Handler that rebuilds the
 * adapter; enum actions and token callbacks call it without holding the activity. onCreate refuses
 * to open unless the calling package passes a signature check, and onDestroy tears down the
 * handler, subscriptions and token listener.
 */
package com.daltedex.business.func.debug;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.daltedex.business.R;
import com.daltedex.business.base.AccountConfig;
import com.daltedex.business.bbase;
import com.daltedex.business.config.SettingId;
import com.daltedex.business.func.noah.eden.Activator;
import com.daltedex.business.func.noah.eden.TokenProvider;
import com.daltedex.business.func.noah.usage.UsageAssist;
import com.daltedex.business.utils.DavinciHelper;
import com.daltedex.business.utils.EmailChooser;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.business.utils.Utils;
import com.daltedex.ezalter.EzalterClient;
import com.daltedex.tark.serverlocating.ServerLocator;
import com.daltedex.tark.serverlocating.ServerRegion;
import com.daltedex.tark.serverlocating.Settings;
import com.google.firebase.iid.FirebaseInstanceId;

import io.reactivex.disposables.CompositeDisposable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BBaseTestActivity extends AppCompatActivity {
	private ListView mListView;
	private ArrayAdapter<String> mStringArrayAdapter;
	/**
	 * Static so that the static updateList() and the enum constants can reach it; it is null
	 * before onCreate and after onDestroy.
	 */
	private static Handler mHandler;
	private static final int UPDATE_LIST = 100;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Refreshes the rows when a token becomes available; registered in onCreate and unregistered
	 * in onDestroy, which must use this same instance.
	 */
	private Activator.OnTokenAvailable mOnTokenAvailable = token -> updateList();

	/**
	 * Static so the toggle state outlives this activity instance within the process; it reflects
	 * only toggles made from this screen, not the usage module's real state.
	 */
	private static boolean sUsageDebugStatus;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before any layout is inflated; the return keeps the rest of setup from running once
		// finish() is called.
		if (!checkReferrer()) {
			Toast.makeText(this, "Wrong Signature", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		setContentView(R.layout.activity_bbase_test);
		setTitle(getString(R.string.app_name));
		initHandler();
		mListView = findViewById(R.id.list_view);
		// Rows are in DebugItem.values() order, which the click listeners rely on to map a
		// position back to its item.
		mStringArrayAdapter = new ArrayAdapter<>(this, R.layout.item_debug_layout, getData());
		mListView.setAdapter(mStringArrayAdapter);
		initItemClickListener();
		mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
		// Waits one second, rebuilds the rows, then hides the refresh spinner.
		mSwipeRefreshLayout.setOnRefreshListener(() -> mSwipeRefreshLayout.postDelayed(() -> {
			updateList();
			mSwipeRefreshLayout.setRefreshing(false);
		}, 1000));
		Activator.getInstance(this).registerActivateListener(mOnTokenAvailable);
	}

	private boolean checkReferrer() {
		String signature = "61:7A:8D:97:22:02:67:75:A0:1A:35:EC:5B:C8:12:FF:1B:86:DD:2E";
		String packageName = getIntent().getStringExtra("packageName");
		// A missing or empty extra falls back to a fixed default package name.
		packageName = TextUtils.isEmpty(packageName) ? "matrix.bbase.debug" : packageName;
		// Null when the package is not installed, and null never equals the constant, so the check
		// fails.
		String signatureSHA1 = getPackageSignatureSHA1(this, packageName);
		// The named package must be the caller itself, which Android reports for a start for result.
		return signature.equals(signatureSHA1) && packageName.equals(getCallingPackage());
	}

	/**
	 * Returns the SHA1 digest of the package's first signing certificate as colon-separated
	 * upper-case hex pairs, for example bytes 0x0A,0xFF give "0A:FF"; any exception yields null.
	 */
	private String getPackageSignatureSHA1(Context context, String packageName) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			Signature s = pi.signatures[0];
			byte[] signatureBytes = s.toByteArray();
			MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
			byte[] cert = messageDigest.digest(signatureBytes);
			StringBuilder hexString = new StringBuilder();
			for (int j = 0; j < cert.length; j++) {
				// Masking with 0xFF avoids sign extension, so a byte of -1 gives "FF"; a one-digit
				// result such as "A" is padded to "0A" below.
				String appendString = Integer.toHexString(0xFF & cert[j]).toUpperCase(Locale.US);
				if (appendString.length() == 1) {
					hexString.append("0");
				}
				hexString.append(appendString);
				if (j != cert.length - 1) {
					hexString.append(":");
				}
			}
			return hexString.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void initHandler() {
		// Bound to the main looper so the adapter is rebuilt on the UI thread even when
		// updateList() is called from a callback on another thread.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case UPDATE_LIST: {
						// Every row's info() is evaluated again, so values read from storage or
						// services are current after each refresh.
						mStringArrayAdapter.clear();
						mStringArrayAdapter.addAll(getData());
						mStringArrayAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		};
	}

	private static void updateList() {
		// Silently does nothing before onCreate or after onDestroy.
		if (mHandler != null) {
			mHandler.sendEmptyMessage(UPDATE_LIST);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_test, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu is shown, so the check marks follow state changed elsewhere.
		menu.findItem(R.id.debug_mode).setChecked(bbase.isDebug());
		menu.findItem(R.id.usage_debug_mode).setChecked(sUsageDebugStatus);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		if (id == R.id.debug_mode) {
			// The checkable item is toggled by hand and its new state is pushed to the debug flag.
			item.setChecked(!item.isChecked());
			bbase.Ext.setDebug(item.isChecked());
		} else if (id == R.id.send_email) {
			EmailChooser chooser = new EmailChooser(this, "");
			chooser.setAdditionalInfo(DebugItem.getAllInfo());
			chooser.show();
		} else if (id == R.id.usage_debug_mode) {
			switchUsageDebugStatus();
		}
		return super.onOptionsItemSelected(item);
	}

	private void switchUsageDebugStatus() {
		// Turning off swaps the debug assist back for a UsageAssist; both branches call b() before
		// a(), in the same order.
		if (sUsageDebugStatus) {
			com.daltedex.usage.d.b();
			com.daltedex.usage.d.a(new UsageAssist(this));
			Toast.makeText(this, "关闭Usage测试模式成功", Toast.LENGTH_LONG).show();
			sUsageDebugStatus = false;
		} else {
			// A token cached from an earlier activation is reused; only when none is stored is a
			// new one fetched and saved under the same key.
			String usageToken = SharePreUtils.getInstance().getString("bbase_usage_debug_token", null);
			if (usageToken != null) {
				com.daltedex.usage.d.b();
				com.daltedex.usage.d.a(new UsageDebugAssist(usageToken));
				Toast.makeText(this, "开启Usage测试模式成功", Toast.LENGTH_LONG).show();
				sUsageDebugStatus = true;
			} else {
				// The subscription is kept in mCompositeDisposable so onDestroy disposes it; the
				// flag changes only on success, and on failure it stays off.
				mCompositeDisposable.
						add(new SimpleActivator("pre-usa.ime.example")
								.activate(this)
								.subscribe(token -> {
											SharePreUtils.getInstance().putString("bbase_usage_debug_token", token);
											com.daltedex.usage.d.b();
											com.daltedex.usage.d.a(new UsageDebugAssist(token));
											Toast.makeText(this, "开启Usage测试模式成功", Toast.LENGTH_LONG).show();
											sUsageDebugStatus = true;
										},
										e -> {
											e.printStackTrace();
											Toast.makeText(this, "开启Usage测试模式失败", Toast.LENGTH_LONG).show();
										}));
			}
		}
	}

	/**
	 * Init ListView item click listeners.
	 */
	private void initItemClickListener() {
		// Position i maps to DebugItem.values()[i] because getData() builds the rows in that same
		// order.
		mListView.setOnItemClickListener((adapterView, view, i, l) ->
				DebugItem.values()[i].clickAction(this));
		mListView.setOnItemLongClickListener((adapterView, view, i, l) -> {
			DebugItem.values()[i].longClickAction(this);
			// Returning true consumes the long press, so no tap action fires after it.
			return true;
		});
	}

	public List<String> getData() {
		List<String> data = new ArrayList<>();
		for (DebugItem item : DebugItem.values()) {
			data.add(item.display());
		}
		return data;
	}

	private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending refreshes are dropped and the static handler cleared, so later updateList()
		// calls from enum actions become no-ops.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		mCompositeDisposable.dispose();
		Activator.getInstance(this).unregisterActivateListener(mOnTokenAvailable);
	}

	private static void showExitDialog(Context context) {
		new AlertDialog.Builder(context)
				.setMessage("重启应用完全切换域名？")
				.setPositiveButton("确定", (dialog, which) -> {
					restart(context);
					dialog.dismiss();
				})
				.setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
				.show();
	}

	/**
	 * Schedules the app's launch intent 200 ms ahead, then kills the process so the relaunch
	 * starts with freshly loaded settings.
	 */
	private static void restart(Context context) {
		PendingIntent intent = PendingIntent.getActivity(context, 0x100,
				context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()),
				Intent.FLAG_ACTIVITY_NEW_TASK);
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		manager.set(AlarmManager.RTC, System.currentTimeMillis() + 200, intent);
		System.exit(0);
	}

	/**
	 * One constant per row: each must supply info(), may override clickAction(), and inherits a
	 * long press that copies and logs its info.
	 */
	enum DebugItem {
		ApplicationId {
			@Override
			String info() {
				return bbase.app().getPackageName();
			}
		},
		AppVersion {
			@Override
			String info() {
				return String.valueOf(Utils.getVersionCode(bbase.app()));
			}
		},
		BBaseVersion {
			@Override
			String info() {
				return "5.7.6.1";
			}
		},
		HadesVersion {
			@Override
			String info() {
				return "6.9.6.1";
			}
		},
		Server {
			@Override
			String info() {
				return DavinciHelper.getDomain();
			}

			@Override
			void clickAction(Context context) {
				// The dialog index maps to the stored region as index + 1, so the array order here
				// must match the region numbering.
				String[] servers = new String[]{ServerRegion.GLOBAL.getServerAddress(), ServerRegion.CHINA.getServerAddress(),
						ServerRegion.EU.getServerAddress(), ServerRegion.AP.getServerAddress()};
				int serverRegion = ServerLocator.getServerRegion(true);
				// For example a stored region of 3 preselects index 2; a region of 0 preselects
				// index 0, the first entry.
				final int[] selected = {serverRegion == 0 ? 0 : serverRegion - 1};
				new AlertDialog.Builder(context)
						.setTitle("Select Server Address")
						.setSingleChoiceItems(servers, selected[0], (dialog, which) -> selected[0] = which)
						.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
						.setPositiveButton("Activate", (dialog, which) -> {
							// always override custom server
							SharePreUtils.getInstance().putString("BBASE_DEBUG_CUSTOM_SERVER", "");
							// Stores the region as the chosen index plus one, for example index 1
							// becomes region 2.
							Settings.setServerRegion(context, selected[0] + 1);
							// clear token
							SharePreUtils.getInstance(context).setStringValue(SettingId.ACTIVATE_OLD_TOKEN, null);
							// The token is cleared in all three stores written by the Token item,
							// so TokenProvider.checkToken must fetch a new one.
							SharePreUtils.getInstance(context).setStringValue(SettingId.ACTIVATE_TOKEN, null);
							bbase.app().getSharedPreferences("token_recommendchannel", Context.MODE_PRIVATE)
									.edit().putString("token", null).apply();

							// The restart prompt only asks; the process restarts only if the user
							// confirms, and the new token request starts either way.
							showExitDialog(context);
							// request new token
							TokenProvider.checkToken(context);
							dialog.dismiss();
						})
						.setNeutralButton("Custom", (dialog, which) -> {
							dialog.dismiss();
							// Prefilled with the saved custom server, or empty when none is saved.
							AppCompatEditText editText = new AppCompatEditText(context);
							editText.setText(SharePreUtils.getInstance().getString("BBASE_DEBUG_CUSTOM_SERVER", ""));
							editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
							int padding = Utils.dp2px(context, 16);
							editText.setPadding(padding, padding, padding, padding);

							new AlertDialog.Builder(context)
									.setTitle("Custom Activate Server")
									.setView(editText)
									.setPositiveButton("Activator", (dialog1, which1) -> {
										String custom = editText.getText().toString().trim();
										// Empty or blank input saves nothing, clears no token and
										// shows no restart prompt.
										if (!TextUtils.isEmpty(custom)) {
											SharePreUtils.getInstance().putString("BBASE_DEBUG_CUSTOM_SERVER", custom);
											// Creates the config bean when absent so setDomain has
											// an object to write to.
											if (bbase.account().getDavinci() == null) {
												bbase.account().setDavinci(new AccountConfig.DavinciBean());
											}
											bbase.account().getDavinci().setDomain(custom);
											// clear token
											SharePreUtils.getInstance(context).setStringValue(SettingId.ACTIVATE_OLD_TOKEN, null);
											SharePreUtils.getInstance(context).setStringValue(SettingId.ACTIVATE_TOKEN, null);
											bbase.app().getSharedPreferences("token_recommendchannel", Context.MODE_PRIVATE)
													.edit().putString("token", null).apply();

											showExitDialog(context);
											// request new token
											TokenProvider.checkToken(context);
											dialog.dismiss();
										}
									})
									.show();
						}).show();
			}
		},
		Token {
			@Override
			String info() {
				// An empty or null token is shown as the text "null".
				return TextUtils.isEmpty(bbase.getToken()) ? "null" : bbase.getToken();
			}

			@Override
			void clickAction(Context context) {
				AppCompatEditText editText = new AppCompatEditText(context);
				editText.setText(bbase.getToken());
				editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				int padding = Utils.dp2px(context, 16);
				editText.setPadding(padding, padding, padding, padding);
				// The positive button exists only after show(), so its all-caps is turned off on
				// the returned dialog.
				new AlertDialog.Builder(context).setTitle("Modify Current Token")
						.setView(editText)
						.setPositiveButton("Modify", (dialog, which) -> {
							// The trimmed text is written to all three token stores; an empty
							// field stores an empty string rather than clearing them.
							String newToken = editText.getText().toString().trim();
							SharePreUtils.getInstance().setStringValue(SettingId.ACTIVATE_OLD_TOKEN, newToken);
							SharePreUtils.getInstance().setStringValue(SettingId.ACTIVATE_TOKEN, newToken);
							bbase.app().getSharedPreferences("token_recommendchannel", Context.MODE_PRIVATE)
									.edit().putString("token", newToken).apply();
							updateList();
						})
						.show().getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
			}
		},
		FirebaseToken {
			@Override
			String info() {
				try {
					// Any exception is reported as the text "null" rather than failing the row.
					return FirebaseInstanceId.getInstance().getToken();
				} catch (Exception e) {
					e.printStackTrace();
					return "null";
				}
			}
		},
		FacebookKeyHash {
			@Override
			String info() {
				StringBuilder builder = new StringBuilder();
				try {
					PackageInfo info = bbase.app().getPackageManager().getPackageInfo(bbase.app().getPackageName(), PackageManager
							.GET_SIGNATURES);
					MessageDigest md = MessageDigest.getInstance("SHA1");
					String hashKey = new String(Base64.encode(md.digest(info.signatures[0].toByteArray()), Base64.DEFAULT));
					// Base64.DEFAULT ends the encoding with a newline; trim() then removes both it
					// and the leading one, leaving only the bare key hash.
					builder.append("\n").append(hashKey);
					return builder.toString().trim();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return "null";
			}
		},
		KeystoreSHA1 {
			@Override
			String info() {
				String SHA1 = "null";
				try {
					PackageInfo info = bbase.app().getPackageManager().getPackageInfo(bbase.app().getPackageName(), PackageManager
							.GET_SIGNATURES);
					// Digests the first signing certificate of this app's own package.
					MessageDigest md = MessageDigest.getInstance("SHA256");
					if (md != null) {
						byte[] digest = md.digest(info.signatures[0].toByteArray());
						StringBuilder hex = new StringBuilder();
						for (byte temp : digest) {
							// 将每个字节的值+256转为整型，并转为16数制无符号字符串，然后消掉首字符，只留后两位
							hex.append(Integer.toHexString((temp & 0xFF) | 0x100), 1, 3);
						}
						// Each byte is now exactly two lower-case hex characters, for example 0x0A
						// becomes "0a".
						SHA1 = hex.toString();
						StringBuilder result = new StringBuilder();
						char[] c = SHA1.toCharArray();
						// A colon follows every odd index except the last, so "0a1b2c" becomes
						// "0a:1b:2c".
						for (int i = 0; i < c.length; i++) {
							result.append(c[i]);
							if (i % 2 != 0 && i != c.length - 1) {
								result.append(":");

							}
						}
						SHA1 = result.toString();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The leading newline puts the long value on its own line in the row; on failure
				// the row shows "null".
				return "\n" + SHA1;
			}
		},
		Identifier {
			@Override
			String info() {
				return Utils.getIdentifier(bbase.app());
			}
		},
		Ezalter {
			@Override
			String info() {
				return "IS_DEBUG_MODE: " + EzalterClient.b;
			}

			@Override
			void clickAction(Context context) {
				FragmentManager fragMgr = ((AppCompatActivity) context).getSupportFragmentManager();
				// A fragment already present under the tag is reused instead of creating a second
				// one.
				LocalExpTestFragment tempFrag = (LocalExpTestFragment) fragMgr.findFragmentByTag("BBase-Ezalter");
				if (tempFrag == null) {
					tempFrag = new LocalExpTestFragment();
				}
				tempFrag.show(fragMgr, "BBase-Ezalter");
				// Refreshes the rows once the fragment stops, so changes made in it appear in the
				// list.
				tempFrag.getLifecycle().addObserver(new LifecycleObserver() {
					@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
					public void onStop() {
						updateList();
					}
				});
			}
		},
		Lamech {
			@Override
			String info() {
				return "TestServer Enabled： " + bbase.lamech().isTestServerEnabled();
			}

			@Override
			void clickAction(Context context) {
				// Flips the test-server flag, then refreshes so the row shows the new value.
				bbase.lamech().enableTestServer(!bbase.lamech().isTestServerEnabled());
				updateList();
			}
		};

		abstract String info();

		/**
		 * Row text is the constant name, a colon and its info, for example "Token: null".
		 */
		String display() {
			return name() + ": " + info();
		}

		void clickAction(Context context) {
		}

		void longClickAction(Context context) {
			ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			// Without a clipboard service nothing is copied or toasted, but the value is still
			// logged.
			if (cmb != null) {
				// info() is called for the clip, the toast and the log, so each gets a fresh
				// evaluation.
				cmb.setPrimaryClip(ClipData.newPlainText(null, info()));
				Toast.makeText(context, String.format("%s: %s", "Copy", info()), Toast.LENGTH_LONG)
						.show();
			}
			bbase.log("DebugItem", "longClickAction: " + name() + ": " + info());
		}

		/**
		 * Builds the text sent with the email chooser: one display() line per item, in enum order.
		 */
		static String getAllInfo() {
			StringBuilder result = new StringBuilder();
			for (DebugItem item : DebugItem.values()) {
				result.append(item.display()).append("\n");
			}
			return result.toString();
		}
	}
}
