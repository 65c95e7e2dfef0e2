package in.galravio.blackmotivationalwallpapers;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131034145;
        public static int blackFour = 2131034146;
        public static int blackThree = 2131034147;
        public static int blackTwo = 2131034148;
        public static int colorAccent = 2131034163;
        public static int colorPrimary = 2131034164;
        public static int colorPrimaryDark = 2131034165;
        public static int green = 2131034212;
        public static int grey = 2131034213;
        public static int icons_default_color = 2131034216;
        public static int red = 2131034851;
        public static int textColor = 2131034864;
        public static int textColorTwo = 2131034865;
        public static int transparent = 2131034868;
        public static int white = 2131034869;
        public static int whiteThree = 2131034870;
        public static int whiteTwo = 2131034871;

        private color() {
        }
    }

    public static final class drawable {
        public static int fab_label_background = 2131165320;
        public static int hope_icon_background = 2131165321;
        public static int ic_favorite_borderwhite = 2131165331;
        public static int ic_fullscreen_black_24dp = 2131165332;
        public static int ic_share_default = 2131165342;
        public static int ic_wallpaper_default = 2131165343;
        public static int icon_arrow_downward_24dp = 2131165344;
        public static int icon_arrow_downward_default = 2131165345;
        public static int icon_download_done = 2131165346;
        public static int icon_favorite_border = 2131165347;
        public static int icon_favorite_filled = 2131165348;
        public static int icon_lotus = 2131165349;
        public static int icon_plus = 2131165350;
        public static int icon_rate = 2131165351;
        public static int icon_share_white = 2131165352;

        private drawable() {
        }
    }

    public static final class id {
        public static int activity_favouriteWallpaper_toolbar = 2131230790;
        public static int activity_favouriteWallpapers_recyclerView_wallpapers = 2131230791;
        public static int activity_favouriteWallpapers_textView_noFavWall = 2131230792;
        public static int activity_fullImageActivity_fabButton_favourite = 2131230793;
        public static int activity_fullImageActivity_fabButton_setAsBackground = 2131230794;
        public static int activity_fullImageActivity_fabButton_share = 2131230795;
        public static int activity_fullImageActivity_fabButton_viewFullResolution = 2131230796;
        public static int activity_fullImageActivity_fabMenu = 2131230797;
        public static int activity_fullImageActivity_imageViewDavemorris_imageView = 2131230798;
        public static int activity_fullImageActivity_imageView_fullImage = 2131230799;
        public static int activity_wallpaper_imageView_wallpaper = 2131230800;
        public static int activity_wallpaper_toolbar = 2131230801;
        public static int activity_wallpapers_recyclerView_wallpapers = 2131230802;
        public static int activity_wallpapers_spin_kit = 2131230803;
        public static int button_openInGallary = 2131230833;
        public static int dialog_activity_fullImageView_button_ok = 2131230884;
        public static int dialog_activity_fullImageView_textView_reason = 2131230885;
        public static int dialog_activity_fullImageView_textView_title = 2131230886;
        public static int dialog_download_progress_progressBar = 2131230888;
        public static int dialog_download_progress_textView_progress = 2131230889;
        public static int dialog_download_progress_textView_title = 2131230890;
        public static int drawerLayoutM = 2131230907;
        public static int group0 = 2131230950;
        public static int group1 = 2131230951;
        public static int imageDW = 2131230968;
        public static int imageViewWallpaper = 2131230969;
        public static int linearLayoutBottom = 2131230988;
        public static int nav_appShare = 2131231051;
        public static int nav_favourite_wallpapersxx = 2131231052;
        public static int nav_rateUs = 2131231053;
        public static int navigation_menu = 2131231061;
        public static int relativeLayout_parent = 2131231113;
        public static int rootView = 2131231120;
        public static int row_wallpaper_relativeLayout_parent = 2131231123;
        public static int row_wallpaper_textView = 2131231124;
        public static int textViewDownload = 2131231207;
        public static int textViewFavourite = 2131231208;
        public static int textViewSetWallpaper = 2131231209;
        public static int textViewShare = 2131231210;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_favourite_wallpapers = 2131427356;
        public static int activity_full_image_view = 2131427357;
        public static int activity_one_image = 2131427358;
        public static int activity_wallpapers = 2131427359;
        public static int dialog_permission_request_reason = 2131427376;
        public static int dialog_wallpaper_download_progress = 2131427377;
        public static int header = 2131427378;
        public static int row_recycler_view_wallpapers = 2131427438;
        public static int row_wallpaper = 2131427439;

        private layout() {
        }
    }

    public static final class menu {
        public static int drawer_menu = 2131558400;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int hope_icon = 2131623936;
        public static int hope_icon_foreground = 2131623937;
        public static int hope_icon_round = 2131623938;

        private mipmap() {
        }
    }

    public static final class string {
        public static int BASE_URL_FOR_FULL_IMAGES = 2131755008;
        public static int BASE_URL_FOR_IMAGES = 2131755009;
        public static int allImagesURL = 2131755037;
        public static int app_admob_id = 2131755039;
        public static int app_name = 2131755040;
        public static int just_a_sec = 2131755067;
        public static int share_app = 2131755177;
        public static int share_message = 2131755178;
        public static int storage_permission_req_message = 2131755182;
        public static int turn_on_storage_permission_message = 2131755183;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131820555;
        public static int fab_style = 2131821660;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
        public static int network_security_config = 2131951618;
        public static int provider_paths = 2131951619;

        private xml() {
        }
    }
}
