/*
 * Lists the direct entries of one folder that are either APK files or folders holding an APK at
 * any depth, with folders first and a tick box on each row. The constructor does the scan and the
 * sort, so FileActivity builds the adapter off the UI thread; getView then reads each APK's label,
 * icon and version as its row is bound. Tick state flows both ways: getView copies
 * FileInfo.isChecked into the box, and onCheckedChanged copies box changes back, which is what
 * FileActivity reads when installing.
 */
package com.ellano.softmanage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellano.util.Utils;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FileListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener{

	/**
	 * Used for the package manager, the layout inflater and resources.
	 */
	private FileActivity context;
	private File root;
	private File[] files;
	/**
	 * Public so FileActivity's select actions can walk it; rows and getItem index into it in
	 * sorted order.
	 */
	public List<FileInfo> fileList;
	
	private PackageManager pm;
	
	/**
	 * Formats the last-modified time, as year-month-day hour:minute:second, for rows without
	 * package info.
	 */
	private SimpleDateFormat sdf;
	
	// 接受含有APK的目录和APK文件
	private FileFilter fileFilter = new FileFilter(){
		@Override
		public boolean accept(File file) {
			boolean accept=false;
			if(file.isDirectory()){
				// Recurses with this same filter, so a folder passes only when some APK sits
				// somewhere below it; listFiles gives null for an unreadable folder, which fails
				// as well.
				File[] files=file.listFiles(fileFilter);
				if(files!=null&&files.length!=0)
				accept= true;
				return accept;
			}else {
				String fname=file.getName();
				// The name must be longer than four characters, so a.apk passes and a bare .apk
				// does not; the suffix test ignores case, so GAME.APK passes.
				if(fname.length()>4){
					String last4Char=fname.substring(fname.length()-4, fname.length());
					if(".apk".equalsIgnoreCase(last4Char))return true;
				}
				return false;
			}
		}
	};
	private Comparator<FileInfo> comparator = new Comparator<FileInfo>(){

		@Override
		public int compare(FileInfo arg0, FileInfo arg1) {
			File f1=arg0.file;
			File f2=arg1.file;
			// Folders sort before files, and within each group names compare ignoring case; for
			// example b.apk, Games, a.apk becomes Games, a.apk, b.apk.
			return (f1.isDirectory()&&f2.isDirectory() || f1.isFile()&&f2.isFile() ) ? f1.getName().compareToIgnoreCase(f2.getName()) :(f1.isDirectory() ? -1 : 1);
		}
		
	};
	
	public FileListAdapter(FileActivity context, File root) {
		this.context = context;
		this.pm = context.getPackageManager();
		this.root = root;
		sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		
		initFiles();
	}

	private void initFiles() {
		fileList=new ArrayList<FileInfo>();
		// A null root falls back to the storage root.
		if (root == null) {
			root = Environment.getExternalStorageDirectory();
		}

		files = this.root.listFiles(fileFilter);
		// When listing fails, fileList stays empty and the activity shows its nothing-found toast.
		if(files!=null){
			for (File f : files){
				fileList.add(new FileInfo(f,false));
			}
			Collections.sort(fileList, comparator);
		}
		
	}

	/**
	 * 获取未安装apk信息
	 * 
	 * @param archiveFilePath
	 *            apk文件路径
	 */
	public AppInfo getUninatllApkInfo(String archiveFilePath) {
		// Reads the archive without installing it and returns null when it can't be parsed.
		PackageInfo packageInfo = pm.getPackageArchiveInfo(archiveFilePath,
				PackageManager.GET_ACTIVITIES);
		AppInfo tempInfo =null;
		if (packageInfo != null) {
			tempInfo = new AppInfo();
			tempInfo.packageInfo = packageInfo;
			tempInfo.name=packageInfo.applicationInfo.loadLabel(pm).toString();
			tempInfo.packageName = packageInfo.packageName;
			tempInfo.versionName = PkgHelper.dealVersionName(packageInfo.versionName);
			tempInfo.versionCode = packageInfo.versionCode;
			tempInfo.icon = packageInfo.applicationInfo.loadIcon(pm);
		}
		return tempInfo;
	}
	
	//use reflection
	public AppInfo getUninatllApkInfo2(String apkPath){
		// Reaches PackageParser and AssetManager through reflection. It parses the APK to get its
		// ApplicationInfo, then loads the APK's own resources to turn the labelRes and icon ids
		// into text and a drawable. Any exception along the way, including a class or method this
		// platform lacks, is caught and yields null.
		String PATH_PackageParser = "android.content.pm.PackageParser";
		String PATH_AssetManager = "android.content.res.AssetManager";
		AppInfo aInfo=null;
		try {
			//建立PackageParser
			aInfo=new AppInfo();
			Class<?>pkgParserCls = Class.forName(PATH_PackageParser);
			Class<?>[] typeArgs = new Class[1];
			typeArgs[0] = String.class;
			Constructor<?>pkgParserCt =pkgParserCls.getConstructor(typeArgs); 
			Object[] valueArgs = new Object[1];
			valueArgs[0] = apkPath;
			Object pkgParser = pkgParserCt.newInstance(valueArgs);
			Utils.i("pkgParser:" + pkgParser.toString());
			
			//通过parsePackage方法解析APK
			DisplayMetrics metrics = new DisplayMetrics();
			metrics.setToDefaults();
			typeArgs = new Class[4];
			typeArgs[0] = File.class;
			typeArgs[1] = String.class;
			typeArgs[2] = DisplayMetrics.class;
			typeArgs[3] = Integer.TYPE;
			Method pkgParser_parsePackageMtd = pkgParserCls.getDeclaredMethod("parsePackage", typeArgs);
			valueArgs = new Object[4];
			valueArgs[0] = new File(apkPath);
			valueArgs[1] = apkPath;
			valueArgs[2] = metrics;
			// A flags value of 0 parses with no options.
			valueArgs[3] = 0;
			Object pkgParserPkg = pkgParser_parsePackageMtd.invoke(pkgParser, valueArgs);
			
			
			//应用程序信息包，能获取到apk中定义的一些信息，如包名
			Field appInfoFld = pkgParserPkg.getClass().getDeclaredField("applicationInfo");
			ApplicationInfo info = (ApplicationInfo) appInfoFld.get(pkgParserPkg);
			Utils.i("pkg:" + info.packageName + " uid=" + info.uid);
			aInfo.packageName=info.packageName;
			
			//构造一个AssetManager并加入apk路径，再用它构造出apk的Resources
			Class<?>assetMagCls = Class.forName(PATH_AssetManager);
			// Null argument lists select the no-argument constructor.
			Constructor<?>assetMagCt = assetMagCls.getConstructor((Class[])null);
			Object assetMag = assetMagCt.newInstance((Object[])null);
			typeArgs = new Class[1];
			typeArgs[0] = String.class;
			Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath",typeArgs);
			valueArgs = new Object[1];
			valueArgs[0] = apkPath;
			assetMag_addAssetPathMtd.invoke(assetMag, valueArgs);
			
			// A Resources built from the APK's own assets, with this app's display metrics and
			// configuration, resolves ids that exist only inside that APK.
			Class<Resources>resourcesClass = Resources.class;
			{
			Resources res = context.getResources();
				typeArgs = new Class[3];
				typeArgs[0] = assetMag.getClass();
				typeArgs[1] = res.getDisplayMetrics().getClass();
				typeArgs[2] = res.getConfiguration().getClass();
				Constructor<Resources>resCt = resourcesClass.getConstructor(typeArgs);
				valueArgs = new Object[3];
				valueArgs[0] = assetMag;
				valueArgs[1] = res.getDisplayMetrics();
				valueArgs[2] = res.getConfiguration();
				Resources appResources = resCt.newInstance(valueArgs);
				
				CharSequence label = null;
				if (info.labelRes != 0) {
					label = appResources.getText(info.labelRes);
				}
				Utils.i("label="+label);
				aInfo.name=label.toString();
				
				// An icon id of 0 leaves aInfo.icon unset.
				if (info.icon != 0) {
					Drawable icon = appResources.getDrawable(info.icon);
					aInfo.icon=icon;
				}
				// Label and icon are read, so the APK's asset handles are released.
				assetMagCls.getMethod("close").invoke(assetMag);
			}
		} catch (Exception e) {
			e.printStackTrace();
			aInfo = null;
		}
		return aInfo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.app_row, null);
		}
		FileInfo fileInfo=(FileInfo) getItem(position);
		if (v != null && fileInfo != null) {
			
			File file=fileInfo.file;
			
			TextView nameTextView = (TextView) v.findViewById(R.id.text);

			ImageView iconImageView = (ImageView) v.findViewById(R.id.icon);
			TextView versionTextView = (TextView) v.findViewById(R.id.version);
			TextView sizeTextView = (TextView) v.findViewById(R.id.size);
			CheckBox checkBox = (CheckBox) v.findViewById(R.id.checked);

			
			AppInfo appInfo=null;
			AppInfo appInfo2 = null;
			// Folders skip both lookups, which leaves both infos null.
			if(file.isFile()){
				appInfo = getUninatllApkInfo(file.getAbsolutePath());
				appInfo2 = getUninatllApkInfo2(file.getAbsolutePath());
			}
			if (nameTextView != null) {
				// The reflective name and icon replace the package manager's only when both reads
				// succeeded; version and size come from the first read alone.
				if (appInfo != null) {
					nameTextView.setText(appInfo.name);
					if(appInfo2 != null)
					nameTextView.setText(appInfo2.name);
				} else {
					nameTextView.setText(file.getName());
				}
			}

			if (iconImageView != null) {
				if (appInfo != null) {
					iconImageView.setImageDrawable(appInfo.icon);
					if(appInfo2 != null)
						iconImageView.setImageDrawable(appInfo2.icon);
				} else {
					// Any row without package info gets the folder icon, whether it is a folder or
					// an APK that couldn't be read.
					iconImageView.setImageResource(R.drawable.folder);
				}

			}
			if (versionTextView != null) {
				if (appInfo != null) {
					versionTextView.setText("版本:" + appInfo.versionName);
				} else {
					// Rows without package info show the last-modified time instead of a version.
					Date d=new Date(file.lastModified());  
					versionTextView.setText("时间:" + sdf.format(d));
				}

			}
			if (sizeTextView != null) {
				if (appInfo != null) {
					sizeTextView.setText("大小: "+ Utils.formatFileSize(file.length()));
				} else {
					sizeTextView.setText("");
				}
			}
			if(checkBox!=null){
				// The listener and tag are set before setChecked: on a recycled row, setChecked
				// fires the listener, and the new tag makes it write to this row's FileInfo, not
				// the one the view showed before.
				checkBox.setOnCheckedChangeListener(this);
				checkBox.setTag(fileInfo);
				checkBox.setChecked(fileInfo.isChecked);
			}

			// The row tag is how onItemClick and doCheck in FileActivity find the row's entry.
			v.setTag(fileInfo); 
		}
		
		return v;
	}

	@Override
	public int getCount() {
		return fileList.size();
	}

	@Override
	public Object getItem(int position) {
		return fileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, since the list isn't reordered after construction.
		return position;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Object obj=buttonView.getTag();
		Utils.i("onCheckedChanged"+isChecked);
		// Copies the box state into the FileInfo tagged on it, so ticks survive row recycling and
		// reach installSelected.
		if(obj != null && obj instanceof FileInfo){
			((FileInfo)obj).isChecked=isChecked;
		}
	}
}
