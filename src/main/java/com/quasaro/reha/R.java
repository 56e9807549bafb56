package com.quasaro.reha;

public final class R {
    public static final class attr {
    }
    public static final class string {
        public static final int display=0x7f040000;
    }
    public static final class style {
        public static final int AppTheme=0x7f050000;
        public static final int mainEdit=0x7f050001;
        public static final int mainLabel=0x7f050002;
        public static final int DlgTheme=0x7f050003;
        public static final int dlgNav=0x7f050004;
        public static final int mainNav=0x7f050005;
        public static final int mainRoot=0x7f050006;
        public static final int mainTitle=0x7f050007;
        public static final int mainTitle2=0x7f050008;
        public static final int vLine=0x7f050009;
    }
    public static final class color {
        public static final int rehaBG=0x7f060000;
        public static final int selBtnBG=0x7f060001;
    }
    public static final class drawable {
        public static final int back_small=0x7f020000;
        public static final int bar=0x7f020001;
        public static final int box_bg=0x7f020002;
        public static final int check=0x7f020003;
        public static final int fav_off=0x7f020004;
        public static final int fav_on=0x7f020005;
        public static final int fullscreen=0x7f020006;
        public static final int go=0x7f020007;
        public static final int header_bg=0x7f020008;
        public static final int ic_launcher=0x7f020009;
        public static final int kliniken=0x7f02000a;
        public static final int logo=0x7f02000b;
        public static final int menu=0x7f02000c;
        public static final int nav=0x7f02000d;
        public static final int nav_about=0x7f02000e;
        public static final int nav_bg=0x7f02000f;
        public static final int nav_fav=0x7f020010;
        public static final int nav_kbilder=0x7f020011;
        public static final int nav_search=0x7f020012;
        public static final int select=0x7f020013;
        public static final int splash=0x7f020014;
        public static final int trash=0x7f020015;
        public static final int unknown=0x7f020016;
        public static final int werbung=0x7f020017;
    }
    public static final class id {
        public static final int ad=0x7f070019;
        public static final int adImg=0x7f07001a;
        public static final int adImg2=0x7f070030;
        public static final int all=0x7f070016;
        public static final int anschrift=0x7f070015;
        public static final int back=0x7f07000a;
        public static final int back_logo=0x7f070009;
        public static final int behArt=0x7f07002f;
        public static final int btnBundesland=0x7f070028;
        public static final int btnIndikationen=0x7f070026;
        public static final int btnOrt=0x7f07002a;
        public static final int btns=0x7f07000c;
        public static final int bundesland=0x7f070027;
        public static final int cancel=0x7f070007;
        public static final int check=0x7f07001c;
        public static final int close=0x7f070017;
        public static final int content=0x7f070002;
        public static final int delim1=0x7f07000e;
        public static final int details=0x7f070010;
        public static final int dist=0x7f070022;
        public static final int doctitle=0x7f07000b;
        public static final int fav=0x7f070012;
        public static final int fav2=0x7f070013;
        public static final int form=0x7f070024;
        public static final int fullscreen=0x7f07000d;
        public static final int go=0x7f070018;
        public static final int header=0x7f070004;
        public static final int indikationen=0x7f070025;
        public static final int left=0x7f07001d;
        public static final int liste=0x7f070005;
        public static final int logo=0x7f070000;
        public static final int menu=0x7f07000f;
        public static final int menu_fragment=0x7f070008;
        public static final int name=0x7f070014;
        public static final int nav=0x7f070006;
        public static final int ok=0x7f070003;
        public static final int ort=0x7f070029;
        public static final int pattern=0x7f07002e;
        public static final int plz=0x7f07002b;
        public static final int t1=0x7f070011;
        public static final int tab_about=0x7f070021;
        public static final int tab_fav=0x7f07001f;
        public static final int tab_kbilder=0x7f070020;
        public static final int tab_search=0x7f07001e;
        public static final int titel=0x7f07001b;
        public static final int trash=0x7f070023;
        public static final int umkreis=0x7f07002d;
        public static final int umkreisLabel=0x7f07002c;
        public static final int ver=0x7f070001;
        public static final int version=0x7f070031;
    }
    public static final class layout {
        public static final int about_dlg=0x7f030000;
        public static final int bundesland_dlg=0x7f030001;
        public static final int detail_fragment=0x7f030002;
        public static final int detail_view=0x7f030003;
        public static final int empty_fragment=0x7f030004;
        public static final int empty_view=0x7f030005;
        public static final int fav_fragment=0x7f030006;
        public static final int fav_view=0x7f030007;
        public static final int fav_view_listitem=0x7f030008;
        public static final int indikationen_dlg=0x7f030009;
        public static final int kbild_detail_fragment=0x7f03000a;
        public static final int kbild_detail_view=0x7f03000b;
        public static final int kbild_fragment=0x7f03000c;
        public static final int kbild_listitem=0x7f03000d;
        public static final int kbild_view=0x7f03000e;
        public static final int listitem_check=0x7f03000f;
        public static final int orte_dlg=0x7f030010;
        public static final int reha_view=0x7f030011;
        public static final int result_fragment=0x7f030012;
        public static final int result_view=0x7f030013;
        public static final int result_view_listitem=0x7f030014;
        public static final int search_fragment=0x7f030015;
        public static final int search_view=0x7f030016;
        public static final int splash_view=0x7f030017;
    }
}
