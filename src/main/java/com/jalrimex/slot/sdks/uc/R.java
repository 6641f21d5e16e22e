package com.jalrimex.slot.sdks.uc;

public final class R {
    public static final class anim {
        public static final int slot_loading_animation=0x7f040000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int solt_ColorDarkGray=0x7f050000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int float_bg_a=0x7f020000;
        public static final int float_bg_b=0x7f020001;
        public static final int slot_bar=0x7f020002;
        public static final int slot_bar_bg=0x7f020003;
        public static final int slot_layoutshap=0x7f020004;
        public static final int slot_layoutshap2=0x7f020005;
        public static final int slot_loading_bg=0x7f020006;
        public static final int slot_title_bg=0x7f020007;
        public static final int slot_unknown=0x7f020008;
    }
    public static final class id {
        public static final int btn_param_log=0x7f0a0007;
        public static final int btn_runing_log=0x7f0a0006;
        public static final int float_handle=0x7f0a0002;
        public static final int float_layout=0x7f0a0005;
        public static final int paramLog_content=0x7f0a0003;
        public static final int runingLog_content=0x7f0a0000;
        public static final int slot_all=0x7f0a000d;
        public static final int slot_bar=0x7f0a000a;
        public static final int slot_bar_bg=0x7f0a0009;
        public static final int slot_loading_linear=0x7f0a0008;
        public static final int slot_logorootLayout=0x7f0a000c;
        public static final int slot_txt=0x7f0a000b;
        public static final int tv_paramlog=0x7f0a0004;
        public static final int tv_runinglog=0x7f0a0001;
    }
    public static final class layout {
        public static final int slot_float_window=0x7f030000;
        public static final int slot_loading_dialog=0x7f030001;
        public static final int slot_logo=0x7f030002;
        public static final int slot_pay_pop=0x7f030003;
    }
    public static final class style {
        public static final int slot_loading_dialog=0x7f070000;
    }
}
