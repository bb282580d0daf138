/*
 * Shows a fixed help text on a full-screen activity. The text sits in a ScrollView so it can be
 * longer than the screen, over the same bg5 background the main screen starts with.
 */
package com.ellano.softmanage;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ellano.util.Utils;

/**
 * Tells how to use the app. BACK returns to the main screen.
 */
public class HelpActivity extends Activity {

	private static final String HELP_TEXT = "使用帮助\n\n"
			+ "菜单: 按菜单键显示按钮栏, 再按菜单键或返回键隐藏。\n"
			+ "刷新: 重新读取已安装的软件列表。\n"
			+ "全选/反选: 勾选全部软件, 或反转每个软件的勾选。\n"
			+ "卸载: 勾选要卸载的软件, 点击卸载并确认, 软件逐个卸载, 完成后列表自动刷新。\n"
			+ "软件详情: 点击列表中的一行, 打开该软件的系统详情页。\n"
			+ "安装APK: 浏览存储卡上的APK文件; 点击文件夹进入, 返回键回到上一级; "
			+ "点击APK或勾选后点击安装即可安装 (需在系统设置中允许安装非Market软件)。\n"
			+ "设置: 选择背景图片, 或点击颜色框选择自定义颜色, 点击确定应用, 下次启动仍然有效。\n"
			+ "去广告: 花费积分移除广告, 积分不足时可免费获取积分, 重启后生效。\n"
			+ "推荐: 打开积分墙。\n"
			+ "退出: 在主界面按返回键并确认。";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.fullScreen(this);
		TextView text = new TextView(this);
		text.setPadding(12, 12, 12, 12);
		text.setTextSize(16);
		text.setText(HELP_TEXT);
		// The ScrollView holds exactly one child, the TextView, and is itself the content view.
		ScrollView scroll = new ScrollView(this);
		scroll.setBackgroundResource(R.drawable.bg5);
		scroll.addView(text);
		setContentView(scroll);
	}
}
