package com.google.accompanist.drawablepainter;

public final class R {

    public static final class color {
        public static int vector_tint_color = 2131099753;
        public static int vector_tint_theme_color = 2131099754;

        private color() {
        }
    }

    public static final class id {
        public static int accessibility_custom_action_0 = 2131361799;
        public static int accessibility_custom_action_1 = 2131361800;
        public static int accessibility_custom_action_10 = 2131361801;
        public static int accessibility_custom_action_11 = 2131361802;
        public static int accessibility_custom_action_12 = 2131361803;
        public static int accessibility_custom_action_13 = 2131361804;
        public static int accessibility_custom_action_14 = 2131361805;
        public static int accessibility_custom_action_15 = 2131361806;
        public static int accessibility_custom_action_16 = 2131361807;
        public static int accessibility_custom_action_17 = 2131361808;
        public static int accessibility_custom_action_18 = 2131361809;
        public static int accessibility_custom_action_19 = 2131361810;
        public static int accessibility_custom_action_2 = 2131361811;
        public static int accessibility_custom_action_20 = 2131361812;
        public static int accessibility_custom_action_21 = 2131361813;
        public static int accessibility_custom_action_22 = 2131361814;
        public static int accessibility_custom_action_23 = 2131361815;
        public static int accessibility_custom_action_24 = 2131361816;
        public static int accessibility_custom_action_25 = 2131361817;
        public static int accessibility_custom_action_26 = 2131361818;
        public static int accessibility_custom_action_27 = 2131361819;
        public static int accessibility_custom_action_28 = 2131361820;
        public static int accessibility_custom_action_29 = 2131361821;
        public static int accessibility_custom_action_3 = 2131361822;
        public static int accessibility_custom_action_30 = 2131361823;
        public static int accessibility_custom_action_31 = 2131361824;
        public static int accessibility_custom_action_4 = 2131361825;
        public static int accessibility_custom_action_5 = 2131361826;
        public static int accessibility_custom_action_6 = 2131361827;
        public static int accessibility_custom_action_7 = 2131361828;
        public static int accessibility_custom_action_8 = 2131361829;
        public static int accessibility_custom_action_9 = 2131361830;
        public static int androidx_compose_ui_view_composition_context = 2131361855;
        public static int compose_view_saveable_id_tag = 2131361869;
        public static int consume_window_insets_tag = 2131361870;
        public static int hide_in_inspector_tag = 2131361893;
        public static int inspection_slot_table_set = 2131361902;
        public static int wrapped_composition_tag = 2131362006;

        private id() {
        }
    }

    public static final class string {
        public static int close_drawer = 2131689514;
        public static int close_sheet = 2131689515;
        public static int default_error_message = 2131689567;
        public static int default_popup_window_title = 2131689569;
        public static int dropdown_menu = 2131689571;
        public static int in_progress = 2131689596;
        public static int indeterminate = 2131689597;
        public static int navigation_menu = 2131689598;
        public static int not_selected = 2131689599;
        public static int off = 2131689600;
        public static int on = 2131689601;
        public static int range_end = 2131689602;
        public static int range_start = 2131689603;
        public static int selected = 2131689606;
        public static int switch_role = 2131689610;
        public static int tab = 2131689611;
        public static int template_percent = 2131689612;

        private string() {
        }
    }

    public static final class style {
        public static int DialogWindowTheme = 2131755169;
        public static int FloatingDialogTheme = 2131755170;
        public static int FloatingDialogWindowTheme = 2131755171;

        private style() {
        }
    }

    private R() {
    }
}
