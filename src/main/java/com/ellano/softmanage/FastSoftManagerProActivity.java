/*
 * Main screen that lists installed packages with checkboxes for batch uninstall, plus an overlay
 * button menu, a background setting dialog and ad setup. Loading runs on a worker thread that
 * calls pkgHelper.getCustomerInstalled, then posts WHAT_APPCOUNT and WHAT_UPDATELISTVIEW to
 * mHandler, which fills the header text, attaches the adapter on the UI thread and dismisses the
 * progress dialog. appList is shared with the adapter, whose checkboxes write isChecked;
 * selectAll, selectOther and getChecked work on those same objects. The background choice lives in
 * rid and bgColor, read from preferences in onCreate and saved in onPause.
 */
package com.ellano.softmanage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.ellano.util.Utils;

import java.util.ArrayList;
import java.util.List;

import net.youmi.android.AdManager;
import net.youmi.android.appoffers.AppOffersManager;

public class FastSoftManagerProActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Button btn;

	private Button selectAllBtn;

	private Button selectOtherBtn;

	private Button deleteBtn;
      
	private Button settingBtn;
	
	private Button helpBtn;
	
	private Button pushBtn;
	
	private Button removeadBtn;
	
	private Button apkBtn;

	private TextView tv;

	private ListView appListView;

	private AppListAdapter appListAdapter;

	private List<AppInfo> appList;

	private List<AppInfo> delAppList;

	private View menuView;
	
	private View settingView;	

	public  PkgHelper pkgHelper;
	
	private SharedPreferences preferences;
	
	/**
	 * Dialog ids for showDialog and onCreateDialog; they must differ from each other.
	 */
	private final int PROGRESS_DIALOG = 0x123123;
	
	private ProgressDialog progressDialog;
	
	private final int SETTING_DIALOG = 0x3444334;
	
	private AlertDialog settingDialog;
	
	/**
	 * Count of DELETE_REQUESTCODE results since the last deleteBatch; the list reloads when it
	 * equals delAppList.size().
	 */
	private int delCount = 0;
	
	/**
	 * Checked radio id of the background setting; for r1 to r5 bgColor holds a drawable resource
	 * id, for any other id it holds a color value.
	 */
	private int rid = 0;
	
	private int bgColor = 0;
	
	private LinearLayout adLayout;
	
	private EllanoAdManager ellanoAdManager;
	
	static {
		// Runs once when the class loads, so AdManager.init has run before any instance's onCreate
		// calls AppOffersManager.init or builds EllanoAdManager.
		AdManager.init(Constants.YOUMI_APPID, Constants.YOUMI_APPSEC, Constants.YOUMI_ADINTERVALSECOND, Constants.YOUMI_ADTESTMODE);
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main); 
		// This must come before loadInstalled: onCreateDialog assigns progressDialog here, and
		// loadInstalled calls progressDialog.isShowing(), which would throw on null.
		showDialog(PROGRESS_DIALOG);
		AppOffersManager.init(this, Constants.YOUMI_APPID, Constants.YOUMI_APPSEC, Constants.YOUMI_ADTESTMODE);
		// pkgHelper must exist before loadInstalled and before any getView, both of which call it;
		// it receives mHandler.
		this.pkgHelper = new PkgHelper(mHandler, this);
		this.tv = (TextView) this.findViewById(R.id.tv);
		this.appListView = (ListView) this.findViewById(android.R.id.list);		
		this.appListView.setOnItemClickListener(this);
		this.deleteBtn = (Button) this.findViewById(R.id.delete_btn);
		this.deleteBtn.setOnClickListener(this);
		// loadSetting looks up R.id.layout, so it has to follow setContentView.
		loadSetting();//加载设置信息
		this.buildMenu();//加载按钮控件
		this.loadInstalled();//加载列表数据	    
		this.adLayout = (LinearLayout) this.findViewById(R.id.ad_layout);	    
		ellanoAdManager = new EllanoAdManager(this);
		ellanoAdManager.addAd(adLayout);
		MobclickAgent.onError(this);
	}
	
	private void loadInstalled() {
		// On a reload from the menu or a returned result the spinner is shown again; on first
		// start onCreate has already shown it.
		if(!progressDialog.isShowing()){
			this.showDialog(PROGRESS_DIALOG);
		}
		this.appListView.removeAllViewsInLayout();	
		// The package query runs off the UI thread; all view changes are left to mHandler, which
		// runs on the main thread.
		new Thread(){
			public void run(){
				appList = pkgHelper.getCustomerInstalled();
		    	Message msg = new Message();
		    	Bundle data = new Bundle();
		    	// The count message is sent first, so the header text updates before the list is
		    	// attached; the handler handles messages in the order sent.
		    	data.putInt(Constants.ATTR_APPCOUNT, appList.size());
		    	msg.setData(data);
		    	msg.what = Constants.WHAT_APPCOUNT;
				mHandler.sendMessage(msg);
				// The adapter is assigned before WHAT_UPDATELISTVIEW is sent, because the handler
				// attaches it only when the field is non-null.
				appListAdapter = new AppListAdapter(FastSoftManagerProActivity.this, appList);
			    mHandler.sendEmptyMessage(Constants.WHAT_UPDATELISTVIEW);
			}
		}.start();		
	}
	
	private void loadSetting(){
		View mainLayout = findViewById(R.id.layout);
		this.preferences = getPreferences(MODE_PRIVATE);
		// With nothing saved, the defaults are r5 with the bg5 drawable.
		rid = preferences.getInt("rid", R.id.r5);
		bgColor = preferences.getInt("bgColor", R.drawable.bg5);
		// rid decides how bgColor is read: for r3, bgColor is a drawable id passed to
		// setBackgroundResource; after a custom pick (r6) it is the color read from colortv and
		// goes to setBackgroundColor.
		switch(rid){
		case R.id.r1:
		case R.id.r2:
		case R.id.r3:
		case R.id.r4:
		case R.id.r5:
			mainLayout.setBackgroundResource(bgColor);
			break;
		default:
			mainLayout.setBackgroundColor(bgColor);
			break;
		}
	}
	
	private void saveSetting(){
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("rid", rid);
		edit.putInt("bgColor", bgColor);
		// commit writes the preferences synchronously before returning.
		edit.commit();
	}

	/**
	 * Created during field initialization on the main thread, so the handler uses the main Looper
	 * and handleMessage runs there even for messages sent from the loader thread.
	 */
	private Handler mHandler = new Handler() {//内部匿名内部类声明处理器  
		public void handleMessage(Message msg) { //重新定义消息处理方法  
			switch (msg.what) {
			case Constants.WHAT_PACKAGE_STATS:
				PackageStats newPs = msg.getData().getParcelable(Constants.ATTR_PACKAGE_STATS);
				if(newPs != null){					
					String pkg = newPs.packageName;
					// Finds the row only while it is bound in the ListView, by the package-name
					// tag the adapter set; rows not currently bound are skipped, and only the
					// visible text changes, not appInfo.size.
					View itemView = appListView.findViewWithTag(pkg);
					if(itemView != null){
						TextView sizeTexView = (TextView) itemView.findViewById(R.id.size);
						// Shows codeSize alone, not other fields of PackageStats.
						sizeTexView.setText("大小: " + Utils.formatFileSize(newPs.codeSize));
					}
				}
				break;
			case Constants.WHAT_UPDATELISTVIEW:
				if (appListAdapter != null) {
					appListView.setAdapter(appListAdapter);
					// Also safe once the activity is destroyed, which drops its managed dialogs.
					progressDialog.dismiss();
				}
				break;
			case Constants.WHAT_APPCOUNT:
				// The header combines the app count with available/total internal and external
				// storage, each passed through Utils.formatFileSize.
				int conut = msg.getData().getInt(Constants.ATTR_APPCOUNT);		
				tv.setText("软件个数:" + conut + "\n手机内存:" + Utils.formatFileSize(MemoryHelper
						.getAvailableInternalMemorySize())
						+ "/" + Utils.formatFileSize(MemoryHelper.getTotalInternalMemorySize()) + "\n存  储  卡:"
						+ Utils.formatFileSize(MemoryHelper.getAvailableExternalMemorySize()) + "/"
						+ Utils.formatFileSize(MemoryHelper.getTotalExternalMemorySize()));
				break;
			default:         
				break;      
			}   
		}
	};

	/**
	 * Full-width, content-high params anchored bottom-left, used to lay the button menu over the
	 * bottom of the screen.
	 */
	public static ViewGroup.LayoutParams getLayerParams() {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
		return layoutParams;
	}
	
	/**
	 * 初始化按钮
	 */
	public void buildMenu(){
		// The menu is added as an extra content layer above the main layout and hidden at once, so
		// it appears only through onMenuOpened.
		this.menuView = View.inflate(this, R.layout.menu, null);
		addContentView(menuView, getLayerParams());
		this.hideMenu();
		this.btn = (Button) menuView.findViewById(R.id.btn);
		this.selectAllBtn = (Button) menuView.findViewById(R.id.selectall_btn);
		this.selectOtherBtn = (Button) menuView.findViewById(R.id.selectother_btn);		
		this.settingBtn = (Button) menuView.findViewById(R.id.setting_btn);
		this.helpBtn = (Button) menuView.findViewById(R.id.help_btn);
		this.pushBtn = (Button) menuView.findViewById(R.id.push_btn);
		this.apkBtn = (Button) menuView.findViewById(R.id.apk_btn);
		this.removeadBtn = (Button) menuView.findViewById(R.id.removead_btn);
		this.btn.setOnClickListener(this);		
		this.selectAllBtn.setOnClickListener(this);
		this.selectOtherBtn.setOnClickListener(this);
		this.settingBtn.setOnClickListener(this);
		this.helpBtn.setOnClickListener(this);
		this.pushBtn.setOnClickListener(this);
		this.apkBtn.setOnClickListener(this);
		this.removeadBtn.setOnClickListener(this);
	}
	
	/**
	 * 显示按钮
	 */
	private void showMenu(){
		menuView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 隐藏按钮
	 */
	private void hideMenu() {
		menuView.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		// One item is added so the system has a menu to open; onMenuOpened then shows the overlay
		// instead and returns false so the system menu is not shown.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		showMenu();
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// MENU closes an open overlay and consumes the key; otherwise it goes to super so the menu
		// can open. BACK closes the overlay first and only asks to quit when none is shown.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if(menuView != null && menuView.isShown()){				
				hideMenu();
				return true;
			}			
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(menuView != null && menuView.isShown()){				
				hideMenu();
				return true;
			}
			askQuit(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 退出确认
	 */
	private void askQuit(boolean ask){
		// false finishes at once; the only call here passes true, which asks first.
		if(!ask){
			this.finish();
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle("是否退出?");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						FastSoftManagerProActivity.this.finish();				
					}
				});
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
					// An empty handler: the dialog just closes and the activity stays.
					public void onClick(DialogInterface dialog, int whichButton) {}
			});
			builder.show();
		}
	}
	
	/**
	 * 构造设置对话框
	 */
	private void buildSetting(){
		// Built on each onCreateDialog call for SETTING_DIALOG; settingView is kept in a field
		// because applySetting reads its RadioGroup and colortv.
		this.settingView = View.inflate(this, R.layout.setting, null);
		this.settingDialog = new AlertDialog.Builder(this).create();
		this.settingDialog.setView(settingView);
		Button okBtn = (Button) settingView.findViewById(R.id.ok_btn);
		Button cancelBtn = (Button) settingView.findViewById(R.id.cancel_btn);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		this.colortv = (TextView) this.settingView.findViewById(R.id.colortv);
		colortv.setClickable(true);
		// The picked color for key "R6" is set as both background and text color, so the label
		// shows a swatch and applySetting can read the color back with getCurrentTextColor.
		colortv.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {	    	
			    new ColorPickerDialog(FastSoftManagerProActivity.this,
				    new ColorPickerDialog.OnColorChangedListener() {
				    public void colorChanged(String key, int color) {
					if ("R6".equals(key)) {
					    colortv.setBackgroundColor(color);
					    colortv.setTextColor(color);
					}
				    }
			    }, "R6", FastSoftManagerProActivity.this.getResources().getColor(R.color.green_bg2), FastSoftManagerProActivity.this.getResources()
				    .getColor(R.color.green_bg4)).show();
		    }
		});
	}
	
	/**
	 * 显示设置对话框
	 */
	private void showSetting() {		
		this.showDialog(SETTING_DIALOG);
	}

	/**
	 * 隐藏设置对话框
	 */
	private void hideSetting() {		
		// dismissDialog keeps the managed dialog, so the next showSetting reuses the same
		// settingView with its radio state.
		this.dismissDialog(SETTING_DIALOG);
	}
	
	/**
	 * 应用设置
	 */
	private void applySetting(){
		RadioGroup rg = (RadioGroup) this.settingView.findViewById(R.id.rg);
		int checkedid = rg.getCheckedRadioButtonId();
		View mainLayout = findViewById(R.id.layout);
		// getCheckedRadioButtonId returns -1 when nothing is checked, and then rid, bgColor and
		// the background stay unchanged.
		if (checkedid > -1) {
			rid = checkedid;
			switch (checkedid) {
			case R.id.r1:
				mainLayout.setBackgroundResource(R.drawable.bg1);
				bgColor = R.drawable.bg1;
				break;			
			case R.id.r2:
				mainLayout.setBackgroundResource(R.drawable.bg2);
				bgColor = R.drawable.bg2;
				break;
			case R.id.r3:
				mainLayout.setBackgroundResource(R.drawable.bg3);
				bgColor = R.drawable.bg3;
				break;
			case R.id.r4:
				mainLayout.setBackgroundResource(R.drawable.bg4);
				bgColor = R.drawable.bg4;
				break;
			case R.id.r5:
				mainLayout.setBackgroundResource(R.drawable.bg5);
				bgColor = R.drawable.bg5;
				break;
			// For r6 bgColor becomes a color value rather than a resource id, and loadSetting's
			// default branch passes it to setBackgroundColor.
			case R.id.r6:
				int color = colortv.getCurrentTextColor();
				mainLayout.setBackgroundColor(color);
				bgColor = color;
				break;
			}			
			
			
		}
	}

	@Override
	public void onClick(View view) {
		// Every click closes the overlay first; this also makes deleteBatch's menuView.isShown()
		// check pass for clicks routed here.
		hideMenu();
		switch (view.getId()) {
			case R.id.delete_btn:			
				deleteBatch();
				break;
			case R.id.btn:			
				loadInstalled();
				break;
			case R.id.selectall_btn:			
				selectAll();
				break;
			case R.id.selectother_btn:			
				selectOther();
				break;
			case R.id.apk_btn:
				if(MemoryHelper.externalMemoryAvailable()){
					Intent intent2 = new Intent(this, FileActivity.class);
					// Passes the current background choice to FileActivity as extras; its result
					// reloads the list in onActivityResult.
					intent2.putExtra("rid", rid);
					intent2.putExtra("bgColor", bgColor);
					this.startActivityForResult(intent2, Constants.FILE_REQUESTCODE); 
				}else{
					Utils.taost(this, "存储卡不可用!");
				}
				break;				
			case R.id.setting_btn:			
				showSetting();				
				break;
			case R.id.ok_btn:			
				// No break: OK falls through to cancel, so the dialog closes after the setting is
				// applied.
				applySetting();			
			case R.id.cancel_btn:			
				hideSetting();		    	
				break;
			case R.id.help_btn:
				Intent intent = new Intent(this, HelpActivity.class);
				this.startActivity(intent);				
				break;
			case R.id.removead_btn:
				ellanoAdManager.removeAd(150);
				break;
			case R.id.push_btn:				    			
				AppOffersManager.showAppOffers(this);
				break;
		}
	}

	/**
	 * 批量删除
	 */
	private void deleteBatch() {
		// Does nothing while the overlay menu is shown.
		if(!menuView.isShown()){
			// Kept in a field because onActivityResult compares the result count against this
			// snapshot's size.
			delAppList = this.getChecked();

			Utils.i("卸载数量:" + delAppList.size());

			// The counter restarts for each batch, including one that ends up cancelled or empty.
			delCount = 0;
			final int c = delAppList.size();
			if (c > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("确定卸载这 " + c + " 个软件吗?");
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// c is the size fixed when the dialog was built; an uninstall is requested
						// for each selected package, from last to first.
						for (int i = c - 1; i >= 0; i--) {
							AppInfo appInfo = delAppList.get(i);
							Utils.i(appInfo.name);
							pkgHelper.delete(appInfo.packageName);
						}
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {}
				});
				builder.show();
			} else {
				Utils.taost(this, "请选择要卸载的软件!");
			}
		}
	}

	/**
	 * 全选
	 */
	private void selectAll() {
		AppInfo appInfo = null;
		// Sets each flag, then syncs any bound checkbox; rows not bound pick the flag up on their
		// next getView.
		for (int size = appList.size(), i = 0; i < size; i++) {
			appInfo = appList.get(i);
			appInfo.isChecked = true;// 同时修改内存中的数据
			this.doCheck(appInfo, appInfo.isChecked);
		}
	}
	
	/**
	 * 反选
	 */
	private void selectOther() {
		AppInfo appInfo = null;
		for (int size = appList.size(), i = 0; i < size; i++) {
			appInfo = appList.get(i);
			// Flips each flag, so selected items become unselected and the rest become selected.
			appInfo.isChecked = !appInfo.isChecked;// 同时修改内存中的数据
			this.doCheck(appInfo, appInfo.isChecked);
		}
	}
	
	/**
	 * change CheckBox state
	 * @param tag
	 * @param checked
	 */
	private void doCheck(AppInfo tag, boolean checked){
		// Matches the CheckBox itself, whose tag is this AppInfo (row views carry the package
		// string); AppInfo has no equals override, so matching is by identity, and findViewById on
		// the CheckBox returns itself.
		View v = appListView.findViewWithTag(tag);
		if(v != null){
			View checkBox = v.findViewById(R.id.checked);
			if(checkBox != null){
				((CheckBox) checkBox).setChecked(checked);
			}
		}
	}
	
	/**
	 * 获取当前选中的
	 * @return
	 */
	private List<AppInfo> getChecked(){
		// A new list in appList order; empty when nothing is selected.
		List<AppInfo> tempList = new ArrayList<AppInfo>();
		AppInfo appInfo = null;			
		for(int size=appList.size(), i=0; i<size; i++){
			appInfo = appList.get(i);
			if(appInfo.isChecked){
				tempList.add(appInfo);
			}
		}		
		return tempList;
	}
	
	/**
	 * 获取当前未选中的
	 * @return
	 */
    private List<AppInfo> getUnChecked(){
    	List<AppInfo> tempList = new ArrayList<AppInfo>();
    	AppInfo appInfo = null;			
		for(int size=appList.size(), i=0; i<size; i++){
			appInfo = appList.get(i);
			if(!appInfo.isChecked){
				tempList.add(appInfo);
			}
		}
		return tempList;
    }
    
    private TextView colortv;
    
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The row's tag is the package name set by the adapter; other tags are ignored.
		Object tagObj = view.getTag();
		if(tagObj != null && tagObj instanceof String){			
			String pkg = (String) tagObj;
			pkgHelper.showDetail(pkg);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{	
		Utils.i(String.valueOf(requestCode)+","+resultCode+","+data);
	     switch(requestCode)
	     {
		     // Each result counts whatever resultCode it carries: with 3 selected the reload
		     // happens on the third, and later results pass the count and reload nothing.
		     case Constants.DELETE_REQUESTCODE:
			delCount++;
			if(delCount == delAppList.size()){
				loadInstalled();
			}
			break;
		    case Constants.FILE_REQUESTCODE:
			// Returning from FileActivity always rebuilds the list.
			loadInstalled();
			break;
	     }
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// showDialog calls this only once per id and reuses the dialog afterwards, so buildSetting
		// runs once and settingView persists. Restoring saved dialogs calls it again; the progress
		// dialog that onCreate showed is then reused, so no second one is left open.
		switch(id){
		case PROGRESS_DIALOG:
			// Kept in a field because loadInstalled and the handler use progressDialog directly.
			if(this.progressDialog == null) this.progressDialog = new ProgressDialog(this);
			this.progressDialog.setMessage("正在加载...");
			this.progressDialog.setCancelable(false);
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.progressDialog.setIndeterminate(false); 
			dialog = this.progressDialog;
			break;
		case SETTING_DIALOG:
			this.buildSetting();
			dialog = this.settingDialog;
			break;
		default:
			// Other ids go to super, which gives null here.
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saved on every pause so rid and bgColor survive if the process is later ended without
		// further callbacks.
		saveSetting();
		MobclickAgent.onPause(this);		
	}
}
