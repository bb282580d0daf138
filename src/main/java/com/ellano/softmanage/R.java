package com.ellano.softmanage;

public final class R {
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int textColor=0x7f010001;
        public static final int backgroundTransparent=0x7f010002;
    }
    public static final class color {
        public static final int green_bg=0x7f050000;
        public static final int green_bg2=0x7f050001;
        public static final int green_bg3=0x7f050002;
        public static final int green_bg4=0x7f050003;
        public static final int green_border=0x7f050004;
        public static final int green_menubg=0x7f050005;
    }
    public static final class drawable {
        public static final int app_row_bg=0x7f020000;
        public static final int bg1=0x7f020001;
        public static final int bg2=0x7f020002;
        public static final int bg3=0x7f020003;
        public static final int bg4=0x7f020004;
        public static final int bg5=0x7f020005;
        public static final int btn=0x7f020006;
        public static final int btn_down=0x7f020007;
        public static final int btn_selector=0x7f020008;
        public static final int btn_selector2=0x7f020009;
        public static final int folder=0x7f02000a;
        public static final int icon=0x7f02000b;
        public static final int icon_small=0x7f02000c;
        public static final int menu_bg=0x7f02000d;
        public static final int title=0x7f02000e;
        public static final int title2=0x7f02000f;
        public static final int title_bg=0x7f020010;
    }
    public static final class id {
        public static final int ad_layout=0x7f070008;
        public static final int apk_btn=0x7f070011;
        public static final int back_btn=0x7f070016;
        public static final int btn=0x7f07000e;
        public static final int cancel_btn=0x7f070021;
        public static final int checked=0x7f070003;
        public static final int colortv=0x7f07001f;
        public static final int delete_btn=0x7f07000c;
        public static final int file_layout=0x7f070005;
        public static final int file_list=0x7f070007;
        public static final int help_btn=0x7f070013;
        public static final int icon=0x7f070000;
        public static final int install_btn=0x7f070009;
        public static final int layout=0x7f07000a;
        public static final int menulayout=0x7f07000d;
        public static final int ok_btn=0x7f070020;
        public static final int push_btn=0x7f070015;
        public static final int r1=0x7f070019;
        public static final int r2=0x7f07001a;
        public static final int r3=0x7f07001b;
        public static final int r4=0x7f07001c;
        public static final int r5=0x7f07001d;
        public static final int r6=0x7f07001e;
        public static final int removead_btn=0x7f070014;
        public static final int rg=0x7f070018;
        public static final int selectall_btn=0x7f07000f;
        public static final int selectother_btn=0x7f070010;
        public static final int setting_btn=0x7f070012;
        public static final int settinglayout=0x7f070017;
        public static final int size=0x7f070002;
        public static final int text=0x7f070001;
        public static final int titlebar=0x7f070006;
        public static final int tv=0x7f07000b;
        public static final int version=0x7f070004;
    }
    public static final class layout {
        public static final int app_row=0x7f030000;
        public static final int file=0x7f030001;
        public static final int main=0x7f030002;
        public static final int menu=0x7f030003;
        public static final int menu_file=0x7f030004;
        public static final int setting=0x7f030005;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int back=0x7f04000f;
        public static final int cancel=0x7f04000d;
        public static final int codesize=0x7f040007;
        public static final int hello=0x7f040000;
        public static final int help=0x7f040009;
        public static final int install=0x7f040006;
        public static final int installapk=0x7f04000e;
        public static final int ok=0x7f04000c;
        public static final int push=0x7f04000a;
        public static final int refresh=0x7f040002;
        public static final int removead=0x7f04000b;
        public static final int selectall=0x7f040003;
        public static final int selectother=0x7f040004;
        public static final int setting=0x7f040008;
        public static final int uninstall=0x7f040005;
    }
    public static final class style {
        public static final int btn=0x7f060000;
        public static final int btn2=0x7f060001;
        public static final int tv=0x7f060002;
    }
    public static final class styleable {
        public static final int[] net_youmi_android_AdView={
            0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int net_youmi_android_AdView_backgroundColor=0;
        public static final int net_youmi_android_AdView_backgroundTransparent=2;
        public static final int net_youmi_android_AdView_textColor=1;
    }
}
