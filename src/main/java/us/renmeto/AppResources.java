package us.renmeto;

import us.renmeto.appbackup.R;

/**
 * The resource ids the shared us.renmeto classes use, taken from the app's R.
 */
public final class AppResources {

    public static final class layout {
        public static final int activity_material = R.layout.activity_material;
        public static final int activity_material_tabs = R.layout.activity_material_tabs;
        public static final int activity_material_tabs_drawer = R.layout.activity_material_tabs_drawer;
        public static final int drawerList = R.layout.drawer_list;
        public static final int drawerListMaterial = R.layout.drawer_list_material;
        public static final int a_actvity_list_item = R.layout.a_actvity_list_item;
    }

    public static final class id {
        public static final int toolbar = R.id.toolbar;
        public static final int container = R.id.container;
        public static final int pager = R.id.pager;
        public static final int tabs = R.id.tabs;
        public static final int tab_layout = R.id.tab_layout;
        public static final int drawer_layout = R.id.drawer_layout;
        public static final int navigation_drawer = R.id.navigation_drawer;
        public static final int listItemTextView = R.id.listItemTextView;
        public static final int listItemImageView = R.id.listItemImageView;
        public static final int rowTextView = R.id.rowTextView;
        public static final int rowImageView = R.id.rowImageView;
        public static final int rowDetailTextView = R.id.rowDetailTextView;
        public static final int rowCheckbox = R.id.rowCheckbox;
        public static final int action_button = R.id.action_button;
    }

    public static final class color {
        public static final int background_light = R.color.background_light;
        public static final int background_dark = R.color.background_dark;
        public static final int pager_background_light = R.color.pager_background_light;
        public static final int pager_background_dark = R.color.pager_background_dark;
        public static final int statusBarLight = R.color.status_bar_light;
        public static final int statusBarDark = R.color.status_bar_dark;
        public static final int tab_text_light = R.color.tab_text_light;
        public static final int tab_text_dark = R.color.tab_text_dark;
        public static final int White = R.color.white;
        public static final int BlackColor = R.color.black;
    }

    public static final class drawable {
        public static final int app_icon = R.drawable.app_icon;
        public static final int placeholder = R.drawable.placeholder;
        public static final int drawerShadow = R.drawable.drawer_shadow;
        public static final int action_bar_light = R.drawable.action_bar_light;
        public static final int action_bar_dark = R.drawable.action_bar_dark;
        public static final int actionBarLight = R.drawable.action_bar_light;
        public static final int actionBarDark = R.drawable.action_bar_dark;
    }

    public static final class string {
        public static final int app_name = R.string.app_name;
        public static final int title_settings = R.string.title_settings;
        public static final int share_via = R.string.share_via;
        public static final int drawerOpen = R.string.drawer_open;
        public static final int drawerClose = R.string.drawer_close;
    }

    public static final class style {
        public static final int theme_light = R.style.theme_light;
        public static final int theme_dark = R.style.theme_dark;
        public static final int popup_light = R.style.popup_light;
        public static final int popup_dark = R.style.popup_dark;
    }

    public static final class menu {
        public static final int drawerMenu = R.menu.drawer;
    }

    public static final class Messages {
        public static final int appNotFound = R.string.app_not_found;
    }

    public static final class StringIds {
        public static final int shareTitle = R.string.share_title;
    }
}
