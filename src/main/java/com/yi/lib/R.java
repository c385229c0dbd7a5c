package com.yi.lib;

/**
 * @desc lib的R文件内容生成
 */
public final class R {
    // 定义string
    public static final class string {
        public static final int app_name = 0x7f0e0024;
        public static final int network_error = 0x7f0e00b4;
        public static final int getdata_fail = 0x7f0e007b;
        public static final int compressing = 0x7f0e0068;
        public static final int loading =0x7f0e00b1;
    }
    
    // 定义integer 
    public static final class integer {
    	public static final int image_cache_length = 0x7f0a000a; // 磁盘中缓存图片的大小
    }

    // 定义id
    public static final class id {
        public static final int input_watcher_key = 0x7f0900d0;
        public static final int selected_view = 0x7f090158;
        
        public static final int mdActiveViewPosition = 0x7f0900f9;
        public static final int mdContent = 0x7f0900fa;
        public static final int mdMenu = 0x7f0900fb;
        
        public static final int md__content = 0x7f0900fc;
        public static final int md__drawer = 0x7f0900fd;
        public static final int md__menu = 0x7f0900fe;
    }
    
    // 定义dimens
    public static final class dimen {
        public static final int content_vertical_margin = 0x7f070056;
        public static final int activity_horizontal_margin = 0x7f07004c;
        public static final int activity_vertical_margin = 0x7f070050;
    }
    
    // 定义颜色
    public static final class color {
        public static final int tab_selected = 0x7f060087;
		public static final int loading_tip_color = 0x7f060054;
		
		public static final int bg  = 0x7f060021;
		public static final int md__defaultBackground = 0x7f060061;
    }

}
