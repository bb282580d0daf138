/*
 * Lets the user browse external storage from its root through folders that hold APK files, tick
 * files and install them. loadFiles is the single way a folder gets shown: it shows the progress
 * dialog, records currentRoot and builds a FileListAdapter on a worker thread, and mHandler
 * attaches that adapter on the UI thread. A row click opens a folder or installs one APK. The
 * overlay menu view offers refresh, select all, invert selection, offers and close. Tick state
 * lives in each FileInfo, which the adapter shares, and installSelected reads it back. onCreate
 * must show the dialog before any loadFiles call, because loadFiles reads progressDialog.
 */
package com.ellano.softmanage;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mobclick.android.MobclickAgent;
import com.ellano.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.youmi.android.appoffers.AppOffersManager;

/**
 * Browses external storage for APK files and the folders that hold them, and lets the user select
 * and install them.
 */
public class FileActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	/**
	 * Storage root, fixed in onCreate; goBack compares against it to choose between finishing and
	 * moving up a folder.
	 */
	private File sdRoot;
	/**
	 * Folder most recently passed to loadFiles; refresh reloads it and goBack steps to its parent.
	 */
	private File currentRoot;

	private PkgHelper pkgHelper;

	private View menuView;
	private View mainLayout;
	private Button installBtn, btn, selectAllBtn, selectOtherBtn, pushBtn,
			backBtn;
	private LinearLayout adLayout;
	/**
	 * Both come from the starting intent: rid picks the background in applySetting, and bgColor is
	 * used only when rid is R.id.r6.
	 */
	private int rid=0, bgColor=0;
	private FileListAdapter fileListAdapter;
	private ListView fileListView;

	/**
	 * Managed dialog id, passed to showDialog and matched in onCreateDialog.
	 */
	private final int PROGRESS_DIALOG = 0x123123;
	private ProgressDialog progressDialog;
	
	private EllanoAdManager ellanoAdManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.file);
		// Shown here so that onCreateDialog assigns progressDialog before loadFiles calls
		// isShowing on it.
		showDialog(PROGRESS_DIALOG);
		AppOffersManager.init(this, "YOUR_APP_ID",
				"YOUR_APP_SECRET", false); // 初始化接口
		
		pkgHelper = new PkgHelper(mHandler, this);

		mainLayout = findViewById(R.id.file_layout);
		installBtn = (Button) findViewById(R.id.install_btn);
		fileListView = (ListView) findViewById(R.id.file_list);

		installBtn.setOnClickListener(this);
		fileListView.setOnItemClickListener(this);

		Intent intent = getIntent();
		// Without extras the activity falls back to rid r5, which applySetting maps to bg5.
		rid = intent.getIntExtra("rid", R.id.r5);
		bgColor = intent.getIntExtra("bgColor", R.drawable.bg5);
		applySetting();

		// Called after setContentView so the menu overlay is layered on top of the file layout.
		buildMenu();

		sdRoot = Environment.getExternalStorageDirectory();
		// Browsing starts at the storage root, and goBack never climbs above it.
		loadFiles(sdRoot);
		
		adLayout = (LinearLayout) findViewById(R.id.ad_layout); 
		ellanoAdManager = new EllanoAdManager(this);
		ellanoAdManager.addAd(adLayout);
		

	}

	/**
	 * currentRoot changes at once, so refresh and back act on the folder being loaded. The adapter
	 * is built off the UI thread because its filter walks every subfolder. It is handed over
	 * through WHAT_LISTFILE to mHandler.
	 */
	private void loadFiles(File root) {
		// Reshows the spinner only when it is hidden, so a refresh during a running load doesn't
		// show it twice.
		if (!progressDialog.isShowing())
			showDialog(PROGRESS_DIALOG);
		currentRoot = root;
		// Clears the old rows at once, so the previous folder's entries don't stay visible while
		// the new one loads.
		fileListView.removeAllViewsInLayout();
		new Thread() {
			public void run() {
				fileListAdapter = new FileListAdapter(FileActivity.this, root);
				mHandler.sendEmptyMessage(Constants.WHAT_LISTFILE);
			}
		}.start();

	}
	private void applySetting(){
		// An unknown id matches no case and keeps the layout's own background.
		switch(rid){
		case R.id.r1:
			mainLayout.setBackgroundResource(R.drawable.bg1);
			break;
		case R.id.r2:
			mainLayout.setBackgroundResource(R.drawable.bg2);
			break;
		case R.id.r3:
			mainLayout.setBackgroundResource(R.drawable.bg3);
			break;
		case R.id.r4:
			mainLayout.setBackgroundResource(R.drawable.bg4);
			break;
		case R.id.r5:
			mainLayout.setBackgroundResource(R.drawable.bg5);
			break;
		case R.id.r6:
			mainLayout.setBackgroundColor(bgColor);
			break;
		}
	}

	public void buildMenu() {
		menuView = View.inflate(this, R.layout.menu_file, null);
		// Added as an extra content layer over the file layout; it starts invisible, and showMenu
		// and hideMenu only toggle its visibility.
		this.addContentView(menuView, FastSoftManagerProActivity
				.getLayerParams());
		hideMenu();

		btn = (Button) menuView.findViewById(R.id.btn);
		selectAllBtn = (Button) menuView.findViewById(R.id.selectall_btn);
		selectOtherBtn = (Button) menuView.findViewById(R.id.selectother_btn);
		pushBtn = (Button) menuView.findViewById(R.id.push_btn);
		backBtn = (Button) menuView.findViewById(R.id.back_btn);

		btn.setOnClickListener(this);
		selectAllBtn.setOnClickListener(this);
		selectOtherBtn.setOnClickListener(this);
		pushBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	private void showMenu() {
		menuView.setVisibility(View.VISIBLE);
	}

	private void hideMenu() {
		menuView.setVisibility(View.INVISIBLE);
	}

	/**
	 * The activity creates a managed dialog once per id and reuses it after that; restoring saved
	 * dialogs gets the same instance. So progressDialog keeps pointing at the shown instance.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case PROGRESS_DIALOG:
			if (progressDialog == null) progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在加载...");
			// Not cancelable, so the user can't dismiss it before mHandler attaches the adapter.
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);

			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		Object tagObj = v.getTag();
		// getView tags each row with its FileInfo; a row without one is ignored.
		if (tagObj != null && tagObj instanceof FileInfo) {
			FileInfo fileInfo = (FileInfo) tagObj;
			File file = fileInfo.file;

			if (file.isDirectory()) {
				loadFiles(file);
			} else {
				// Permission is checked on every click; when it is missing, the user is sent to
				// the system setting and nothing is installed.
				if (pkgHelper.canInstallNonMarketApp()) {
					pkgHelper.install(file.getAbsolutePath());
				} else {
					Utils.taost(this, "请设置允许安装非Market软件!");
					pkgHelper.showAppSetting();
				}
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the overlay shows, MENU only hides it; otherwise super opens the options menu,
		// which onMenuOpened turns into showing the overlay.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (menuView != null && menuView.isShown()) {
				hideMenu();
				return true;
			}
		}else if(keyCode == KeyEvent.KEYCODE_BACK){
			if (menuView != null && menuView.isShown()) {
				hideMenu();
				return true;
			}
			goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single placeholder item gives the options menu something to open, so onMenuOpened gets
		// called.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		showMenu();
		// Returning false keeps the system menu from opening, so only the overlay shows.
		return false;
	}

	private void goBack() {
		Utils.i(currentRoot.getName() + "/" + sdRoot.getName());
		// Only the storage root itself ends the activity.
		if (currentRoot.equals(sdRoot)) {
			finish();
		} else {
			File parent = currentRoot.getParentFile();
			loadFiles(parent);
		}

	}

	private void parentFolder() {
		goBack();
	}

	@Override
	public void onClick(View v) {
		// Any overlay button closes the overlay before it acts.
		hideMenu();
		switch (v.getId()) {
		case R.id.install_btn:
			installSelected();
			break;
		case R.id.btn:
			// Refresh reloads the current folder; since a new adapter builds new FileInfo objects,
			// all ticks are dropped.
			loadFiles(currentRoot);
			break;
		case R.id.selectall_btn:
			selectAll();
			break;
		case R.id.selectother_btn:
			selectOther();
			break;
		case R.id.push_btn:
			AppOffersManager.showAppOffers(this);
			break;
		case R.id.back_btn:
			// Unlike the BACK key, this ends the activity from any folder.
			finish();
			break;
		}
	}

	private void selectAll() {
		// Sets the flag on every entry but syncs only the rows on screen; off-screen rows pick up
		// isChecked when getView binds them.
		for (FileInfo fileInfo : fileListAdapter.fileList) {
			fileInfo.isChecked = true;
			doCheck(fileInfo, fileInfo.isChecked);
		}

	}
	private void selectOther() {
		for (FileInfo fileInfo : fileListAdapter.fileList) {
			// Inverts each entry: with a and b ticked out of a, b and c, only c stays ticked.
			fileInfo.isChecked=!fileInfo.isChecked;
			doCheck(fileInfo, fileInfo.isChecked);
		}
	}
	private void doCheck(FileInfo tag, boolean checked) {
		// Matches the FileInfo that getView put on the row; FileInfo doesn't override equals, so
		// the match is by identity.
		View v = fileListView.findViewWithTag(tag);
		if (v != null) {
			View checkBox = v.findViewById(R.id.checked);
			if (checkBox != null) {
				((CheckBox) checkBox).setChecked(checked);
			}
		}

	}

	private void installSelected() {
		List<FileInfo> list = getSelectedApkFiles();
		// Checked folders are excluded, so a selection made only of folders also ends here.
		if (list.size() == 0) {
			Utils.taost(this, "请选择APK文件进行安装!");
			return;
		}
		if (pkgHelper.canInstallNonMarketApp()) {
			// Installs from the last selected entry back to the first.
			for (int i = list.size() - 1; i >= 0; i--) {
				FileInfo fileInfo = list.get(i);
				pkgHelper.install(fileInfo.file.getAbsolutePath());
			}
		} else {
			Utils.taost(this, "请设置允许安装非Market软件!");
			pkgHelper.showAppSetting();
		}
	}

	private List<FileInfo> getSelectedApkFiles() {
		List<FileInfo> list = new ArrayList<FileInfo>();
		// Before the first load finishes there is no adapter, so nothing counts as selected.
		if (fileListAdapter == null)
			return list;
		for (int i = 0; i < fileListAdapter.getCount(); i++) {
			FileInfo fileInfo = (FileInfo) fileListAdapter.getItem(i);
			if (fileInfo.isChecked) {
				if (fileInfo.file.isFile()) {
					list.add(fileInfo);
				}
			}

		}
		return list;
	}

	/**
	 * Created with the activity on the UI thread, so WHAT_LISTFILE touches the views there. It
	 * attaches the adapter, closes the dialog and warns when nothing was found.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.WHAT_LISTFILE:
				fileListView.setAdapter(fileListAdapter);
				// Also safe once the activity is destroyed, which drops its managed dialogs.
				progressDialog.dismiss();
				// An empty list means the folder had no APK and no subfolder holding one, or it
				// couldn't be listed.
				if (fileListAdapter.getCount() == 0) {
					Utils.taost(FileActivity.this, "没有找到APK文件!");
				}
				break;
			}
		}

	};

	protected void onResume() {
		super.onResume();
		// The MobclickAgent resume and pause calls stay paired with the activity's own lifecycle.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
